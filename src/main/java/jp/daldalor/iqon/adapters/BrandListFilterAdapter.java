/*
 * Shows Brand rows in a ListView and supports section-based fast scrolling through SectionIndexer.
 * getView recycles rows, resets the like icon and unlike button, fills name, initial and Japanese
 * name, and tags the row with the brand id. Callers fill the public sections list and the indexer
 * map from section to first position; getPositionForSection reads both, and getSectionForPosition
 * answers 1 for every position.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Brand;

/**
 * ブランド一覧にフィルター機能を搭載したアダプターを提供するクラス
 */
public class BrandListFilterAdapter extends ArrayAdapter<Brand> implements SectionIndexer {

    /**
     * Maps a section name to the row position of that section's first brand; filled by callers.
     */
    public HashMap<String, Integer>    indexer     = new HashMap<String, Integer>();
    /**
     * Ordered section names; an index into this list is the sectionIndex used by
     * getPositionForSection, and getSections returns it as an array.
     */
    public ArrayList<String>           sections    = new ArrayList<String>();

    /**
     * コンストラクタ
     *
     * @param context  アプリケーションコンテキスト
     * @param resourceId カスタムレイアウトのリソースID
     * @param items     ブランドリストデータ
     */
    public BrandListFilterAdapter(Context context, int resourceId, ArrayList<Brand> items) {
        super(context, resourceId, items);
    }

    /*
     * セルにデータを設定する
     */
    @Override
    public View getView(int position, View convertView, ViewGroup  parent) {
        View view = convertView;
        try {
            final Brand brandListData = getItem(position);
            if (view == null) {

                LayoutInflater inflater =
                        (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.brand_search_list_row, null);
            }

            TextView brandNameTextView                  = (TextView) view.findViewById(R.id.brand_name);
            TextView brandNameInitialTextView           = (TextView) view.findViewById(R.id.brand_name_initial);
            TextView brandNameJaTextView                = (TextView) view.findViewById(R.id.brand_name_ja);
            ImageView brandLikedIcon                    = (ImageView) view.findViewById(R.id.brand_liked_icon);
            RelativeLayout brandUnlikeLayout            = (RelativeLayout) view.findViewById(R.id.brand_unlike_layout);

            // A recycled row may carry an earlier brand's state, so both views are hidden and the
            // click listener cleared before the icon is shown again for liked brands.
            brandLikedIcon.setVisibility(View.GONE);
            brandUnlikeLayout.setVisibility(View.GONE);
            brandUnlikeLayout.setOnClickListener(null);
            if (brandListData.isLike())
                brandLikedIcon.setVisibility(View.VISIBLE);

            // Passes the brand name through Util.roundString with a limit of 23.
            brandNameTextView.setText(Util.roundString(brandListData.getBrandName(), 23));
            brandNameInitialTextView.setText(brandListData.getBrandInitial());

            String brandNameJa = brandListData.getBrandNameJa();
            brandNameJaTextView.setText(brandNameJa);

            // ブランドIDをタグに設定
            view.setTag(brandListData.getBrandId());
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * 指定セクションの先頭位置を返す。見つからなければ0
     *
     * @param sectionIndex セクションインデックス
     * @return 位置
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        int position = 0;

        try {
            // An out-of-range index, or a section missing from indexer whose null value fails to
            // unbox, is caught and leaves 0.
            position = indexer.get(sections.get(sectionIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return position;
    }

    @Override
    public int getSectionForPosition(int position) {

        return 1;
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }
}
