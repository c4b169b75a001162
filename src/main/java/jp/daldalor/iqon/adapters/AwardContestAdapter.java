/*
 * Builds rows for ContestAward entries, each showing the rank label, the collection title (split
 * into a presents line and a short title when presents text exists), a dotted publish date, a
 * contest banner and a thumbnail of the awarded set. The banner width comes from displayWidth,
 * columnsNum and a 15dp margin, and its height keeps a 320:670 ratio. Tapping the thumbnail opens
 * SetsDetailActivity for the set, while tapping elsewhere in the row opens the contest page in a
 * web view. columnsNum must be set to a positive value before getView runs, or the width division
 * throws.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.SetsDetailActivity;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Contest;
import jp.daldalor.iqon.models.ContestAward;

public class AwardContestAdapter extends ArrayAdapter<Object> {
    private LayoutInflater  inflater    = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private int             columnsNum;
    private int             displayWidth;
    private int             cellMarginSize;

    public AwardContestAdapter(Context ctx, int resourceId, List<Object> objects) {
        super(ctx, resourceId, objects);

        DisplayMetrics displayMetrics = Util.getDisplayMetrics(getContext());
        displayWidth    = displayMetrics.widthPixels;
        cellMarginSize  = (int) (15 * displayMetrics.density); // dip=15
    }

    public void setColumnsNum(int columnsNum) { this.columnsNum = columnsNum; }
    public void setDisplayWidth(int displayWidth) { this.displayWidth = displayWidth; }

    @Override
    @NonNull
    public View getView(final int position, View view, @NonNull ViewGroup parent) {
        // Reuses the recycled row when one is passed in.
        if ( view == null ) {
            view = inflater.inflate( R.layout.award_contest_list_cell, null );
        }

        // The row stays hidden while its fields are replaced and is shown again once the banner is
        // sized.
        view.setVisibility( View.GONE );

        final ContestAward contestAward = (ContestAward) getItem(position);

        //画像幅だけを計算
        int mPad = cellMarginSize * (columnsNum * 2); //両側マージン設定

        // アワードラベル
        TextView awardLabel = (TextView) view.findViewById(R.id.award_label);
        awardLabel.setText(contestAward.getRankName());

        // タイトル
        TextView contestTitlePresents   = (TextView) view.findViewById(R.id.contest_title_presents);
        TextView contestTitle           = (TextView) view.findViewById(R.id.contest_title);
        // Set first, then overwritten by whichever branch below runs.
        contestTitle.setText(contestAward.getCollectionTitle());

        if (contestAward.getCollectionTitlePresents() != null) {
            contestTitlePresents.setText(contestAward.getCollectionTitlePresents());
            contestTitle.setText(contestAward.getCollectionTitleShort());
        } else {
            contestTitlePresents.setText("");
            contestTitle.setText(contestAward.getCollectionTitle());
        }

        // アワード日付
        TextView awardDateText = (TextView) view.findViewById(R.id.award_date_text);
        awardDateText.setText(contestAward.getPublishDay().replaceAll("-", "."));

        // コンテスト画像の設定
        final ImageView contestBannerImageView = (ImageView) view.findViewById(R.id.contest_image);
        // e.g. width 1080 and mPad 90 with 1 column give a banner 990 px wide and 990 * 320 / 670
        // = 472 px tall.
        int sImage              = (displayWidth - mPad) / columnsNum;
        int cEdge               = 10;
        // 10dp converted to pixels for the top and bottom banner margins.
        int cEdgeSize           = (int)(cEdge * getContext().getResources().getDisplayMetrics().density);  // dip=10
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sImage, sImage * 320 / 670);
        lp.setMargins(0, cEdgeSize, 0, cEdgeSize); //上下に余白あり
        contestBannerImageView.setLayoutParams(lp);

        view.setVisibility( View.VISIBLE );

        // コンテスト画像設定
        ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                Bitmap bitmap = imageContainer.getBitmap();
                if (bitmap != null) {
                    contestBannerImageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        };

        ImageViewUpdater.updateImageView(getContext(), contestBannerImageView, Util.getContestImageUrl(contestAward.getCollectionId()), imageListener, false);

        // サムネイル画像の設定
        ImageView thumbnailImageView = (ImageView) view.findViewById(R.id.thumbnail);
        ImageViewUpdater.updateImageView(getContext(), thumbnailImageView, Util.getSetsImageUrl(contestAward.getSetId(), "_m.jpg"));

        FrameLayout thumbnailWrapperView = (FrameLayout) view.findViewById(R.id.thumbnail_wrapper);
        // The thumbnail wrapper's own listener takes its taps, so they go to the set detail screen
        // instead of the row's contest link.
        thumbnailWrapperView.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), SetsDetailActivity.class);
            intent.putExtra("ID", contestAward.getSetId());
            getContext().startActivity(intent);
        });

        // 各項目クリック処理
        view.setOnClickListener(v -> Util.intentToWebViewActivity(getContext(), Contest.buildContestUrl(contestAward.getCollectionId())));

        return view;
    }
}
