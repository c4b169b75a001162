/*
 * Holds the row's SearchConditionsCellView as a typed field, so an adapter can call its setters
 * and build without casting itemView.
 */
package jp.daldalor.iqon.ui;

import android.support.v7.widget.RecyclerView;

/**
 * 検索条件セルのViewHolder
 */
public class SearchConditionsCellViewHolder extends RecyclerView.ViewHolder {

  public final SearchConditionsCellView searchConditionsCellView;

  public SearchConditionsCellViewHolder(SearchConditionsCellView v) {
    super(v);
    searchConditionsCellView = v;
  }
}
