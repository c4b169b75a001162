/*
 * Binds a list of Brand objects into BrandCellView rows of a RecyclerView, passing the adapter's
 * BrandListType to every cell so each one is built for that list kind. There is a single view
 * type. It also feeds the fast scroller bubble with the brand initial at the position being
 * scrolled to.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.enums.BrandListType;
import jp.daldalor.iqon.models.Brand;
import jp.daldalor.iqon.ui.BrandCellView;
import jp.daldalor.iqon.ui.RecyclerViewFastScroller;

/**
 * ブランド一覧を表示するためのアダプター
 */
public class BrandListAdapter extends RecyclerBaseAdapter implements RecyclerViewFastScroller.BubbleTextGetter {
    private BrandListType   brandListType;
    private Context         context;

    /**
     * コンストラクタ
     */
    public BrandListAdapter(@NonNull List<Object> objects, @NonNull Context context, @NonNull BrandListType brandListType) {
        super(objects);

        this.context        = context;
        this.brandListType  = brandListType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BrandCellView view = (BrandCellView) LayoutInflater.from(context).inflate(R.layout.brand_list_cell, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every entry must be a Brand; any other class throws ClassCastException here.
        final Brand brand = (Brand) objects.get(position);

        final BrandCellView brandCellView = ((ViewHolder) holder).brandCellView;
        brandCellView.build(brand, brandListType);
    }

    @Override
    public int getItemViewType(int position) {
        // One view type, so all holders are interchangeable.
        return 1;
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private final BrandCellView brandCellView;

        public ViewHolder(@NonNull BrandCellView itemView) {
            super(itemView);

            this.brandCellView  = itemView;
        }
    }

    // Public Function
    // --------------------------------------------------------------------------------
    @Override
    public String getTextToShowInBubble(int position) {
        // Stays null when the position is out of range or the entry is not a Brand, since the
        // exception is caught and only printed.
        String  textToShowInBubble  = null;
        Brand   brand;

        try {
            brand               = (Brand)objects.get(position);
            textToShowInBubble  = brand.getBrandInitial();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return textToShowInBubble;
    }
}
