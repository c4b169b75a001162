/*
 * Shows a full-screen popup that logs a page view, records in the default SharedPreferences that
 * it has been shown, and sizes its bottom-centred background image to fit the screen. A tap
 * anywhere on the layout or on the close button finishes it.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.logs.Logger;

/**
 * コレクション UOB ポップアップ画面
 */
public class CollectionUobPopupActivity extends AppCompatActivity {

    @BindView(R.id.background_image)
    AppCompatImageView backgroundImage;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets start be called from a Context that is not an Activity.
     */
    private static Intent createIntent(@NonNull Context context) {
        return new Intent(context, CollectionUobPopupActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void start(@NonNull Context context) {
        context.startActivity(createIntent(context));
    }

    /***
     * 画面生成
     * @param savedInstanceState セーブデータ
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_uob_popup);
        ButterKnife.bind(this);

        // ログ
        UserSession userSession = new UserSession(getApplicationContext());
        Logger.publishPv("/collection_uob_popup/", userSession.getUserId());

        // ポップアップ表示済みフラグを保存
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("popup_collection_uob_flag", true);
        editor.apply();

        Drawable drawable = backgroundImage.getBackground();
        int width = this.getResources().getDisplayMetrics().widthPixels;
        int height = this.getResources().getDisplayMetrics().heightPixels;
        // Each ratio says how much the drawable must grow to fill that screen dimension: 1080x1920
        // pixels with a 540x900 drawable gives 2.0 and about 2.13.
        float scaleWidth = (float)width / (float)drawable.getIntrinsicWidth();
        float scaleHeight = (float)height / (float)drawable.getIntrinsicHeight();
        float scale;
        // 縦横の倍率差が 0.1 未満なら大きい方に合わせる
        if(Math.abs(scaleWidth - scaleHeight) < 0.1) {
            scale = Math.max(scaleWidth, scaleHeight);
        }
        // 差が大きい時は、縦横の内で画面におさまる小さい方に合わせる
        else {
            // In the example the gap of about 0.13 picks 2.0, giving 1080x1800, which fits; ratios
            // of 2.0 and 2.05 would instead pick 2.05 and overflow the width by 2.5%.
            scale = Math.min(scaleWidth, scaleHeight);
        }

        // The scaled size replaces the view's layout params, anchored to the bottom and centred
        // horizontally, so any overflow extends evenly past both sides.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) ((float)drawable.getIntrinsicWidth() * scale),
                (int) ((float)drawable.getIntrinsicHeight() * scale));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        backgroundImage.setLayoutParams(params);
    }

    /**
     * A tap anywhere on the popup layout closes it, the same as the close button.
     */
    @OnClick(R.id.collection_uob_popup_layout)
    public void onClickUobImage() {
        finish();
    }

    @OnClick(R.id.close_button)
    public void onClickCloseButton() {
        finish();
    }

}
