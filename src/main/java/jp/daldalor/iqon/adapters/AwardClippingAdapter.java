/*
 * Fills list or grid cells for ClippingAward entries in an ArrayAdapter. getView picks a
 * one-column list cell, or, when columnsNum is 2 or more, a landscape card whose square image is
 * sized from displayWidth, the column count and a fixed 15dp margin. Both cell kinds show the
 * award image, title and a dotted publish date, and a tap opens the clipping URL in a web view
 * when it is set or the set detail screen otherwise. setColumnsNum and setDisplayWidth need to be
 * called before the list draws, since getView reads both.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.SetsDetailActivity;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.ClippingAward;

public class AwardClippingAdapter extends ArrayAdapter<Object> {
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * context here.
     */
    private LayoutInflater  inflater    = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private int             columnsNum;
    private int             displayWidth;
    private int             cellMarginSize;

    public AwardClippingAdapter(Context ctx, int resourceId, List<Object> objects) {
        super(ctx, resourceId, objects);

        DisplayMetrics displayMetrics = Util.getDisplayMetrics(getContext());
        displayWidth    = displayMetrics.widthPixels;
        // 15dp converted to pixels with the screen density, e.g. 45 px at density 3.
        cellMarginSize  = (int) (15 * displayMetrics.density); // dip=15
    }

    /**
     * Defaults to 0, which selects the list cell.
     */
    public void setColumnsNum(int columnsNum) { this.columnsNum = columnsNum; }
    public void setDisplayWidth(int displayWidth) { this.displayWidth = displayWidth; }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is never reused; each call inflates a new cell.
        return columnsNum >= 2 ? makeCollectionCardView(position, inflater.inflate(R.layout.award_clipping_list_cell_landscape, null))
                : makeCollectionListView(position, inflater.inflate(R.layout.award_clipping_list_cell, null));
    }

    private View makeCollectionListView(int position, View view) {
        final ClippingAward clippingAward = (ClippingAward) getItem(position);
        ImageView thumbnailImageView = (ImageView) view.findViewById(R.id.thumbnail);
        ImageViewUpdater.updateImageView(getContext(), thumbnailImageView, clippingAward.getImageUrl());

        // アワードタイトル
        TextView awardText = (TextView) view.findViewById(R.id.award_text);
        awardText.setText(clippingAward.getClippingTitle());

        // アワード日付
        TextView awardDateText = (TextView) view.findViewById(R.id.award_date_text);
        // Replaces every hyphen with a dot, so a-b-c is shown as a.b.c.
        awardDateText.setText(clippingAward.getPublishDay().replaceAll("-", "."));

        // 各項目クリック処理
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty clipping URL sends the tap to SetsDetailActivity with the set id
                // under "ID".
                if (!TextUtils.isEmpty(clippingAward.getClippingUrl())) {
                    Util.intentToWebViewActivity(getContext(), clippingAward.getClippingUrl());
                } else {
                    Intent intent = new Intent(getContext(), SetsDetailActivity.class);
                    intent.putExtra("ID", clippingAward.getSetId());
                    getContext().startActivity(intent);
                }
            }
        });

        return view;
    }

    private View makeCollectionCardView(int position, View view) {
        final ClippingAward clippingAward = (ClippingAward) getItem(position);

        //一覧項目（コレクション全体）
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(clippingAward.getClippingUrl())) {
                    Util.intentToWebViewActivity(getContext(), clippingAward.getClippingUrl());
                } else {
                    Intent intent = new Intent(getContext(), SetsDetailActivity.class);
                    intent.putExtra("ID", clippingAward.getSetId());
                    getContext().startActivity(intent);
                }
            }
        });

        //画像設定
        RelativeLayout awardCellContent         = (RelativeLayout) view.findViewById(R.id.award_cell_content);
        // Left plus right padding of the cell content, counted once per column below.
        int mPad                                = awardCellContent.getPaddingLeft() + awardCellContent.getPaddingRight();  // 両側padding
        // e.g. width 1080, 2 columns, padding 20 and margin 45: (1080 - (2 * 20 + 45 * 3)) / 2 =
        // 905 / 2 = 452 px with integer division.
        int setImageSize                        = ( displayWidth - ((columnsNum * mPad) + (cellMarginSize * (columnsNum + 1))) ) / columnsNum;   // セルの幅
        ImageView setImageView                  = (ImageView) view.findViewById(R.id.thumbnail);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(setImageSize, setImageSize);
        // -1 is the value RelativeLayout reads as true for a verb rule, so the image is pinned to
        // the top.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        setImageView.setLayoutParams(layoutParams);

        // 画像表示
        ImageViewUpdater.updateImageView(getContext(), setImageView, clippingAward.getImageUrl());

        // アワードタイトル
        TextView awardText = (TextView) view.findViewById(R.id.award_text);
        awardText.setText(clippingAward.getClippingTitle());

        // アワード日付
        TextView awardDateText = (TextView) view.findViewById(R.id.award_date_text);
        awardDateText.setText(clippingAward.getPublishDay().replaceAll("-", "."));
        return view;
    }
}
