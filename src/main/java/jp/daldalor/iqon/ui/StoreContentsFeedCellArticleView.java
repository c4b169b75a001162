/*
 * One article-style row in a store content card, with title, body, time and a 72dp square image. A
 * click opens the post link. The owner calls setType and setPost, then build(), after inflation
 * has bound the child views. The guest flag is read from the session once, in the constructor, and
 * decides at click time whether a guest dialog appears instead of the link opening.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.StoreDetailContentType;
import jp.daldalor.iqon.fragments.GuestUserDialogFragment;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.StoreData;

public class StoreContentsFeedCellArticleView extends FrameLayout {

    /**
     * Fixed when the view is constructed; a later sign-in does not change it for this instance.
     */
    private boolean isGuestUser;
    private StoreData.ContentsFeedArticle postData;
    private StoreDetailContentType type;

    @BindView(R.id.feed_article_image)
    AppCompatImageView articleImage;
    @BindView(R.id.feed_article_title)
    AppCompatTextView articleTitle;
    @BindView(R.id.feed_article_body)
    AppCompatTextView articleBody;
    @BindView(R.id.feed_article_time)
    AppCompatTextView articleTime;

    /**
     * Screen density used to turn the dp sizes below into pixels.
     */
    private float density = getResources().getDisplayMetrics().density;

    public StoreContentsFeedCellArticleView(@NonNull Context context) {
        this(context, null);
    }

    public StoreContentsFeedCellArticleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreContentsFeedCellArticleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        UserSession userSession = new UserSession(getContext());
        isGuestUser = userSession.getUserId() == null;
    }

    public void setType(@NonNull StoreDetailContentType type) {
        this.type = type;
    }

    public void setPost(@NonNull StoreData.ContentsFeedArticle post) {
        this.postData = post;
    }

    /**
     * Needs setPost to have run; a null post or unbound views throw, and the exception is caught
     * and printed, leaving the row partly filled.
     */
    public void build() {
        try {
            // The title is shown only when non-empty; otherwise it keeps its layout visibility.
            if (!TextUtils.isEmpty(this.postData.title)) {
                articleTitle.setVisibility(View.VISIBLE);
                articleTitle.setText(this.postData.title);
            }
            if (!TextUtils.isEmpty(this.postData.body)) {
                // News bodies get two lines and other types get three.
                if (this.type == StoreDetailContentType.NEWS) {
                    articleBody.setLines(2);
                } else {
                    articleBody.setLines(3);
                }
                // Only the TWITTER type's body is parsed as HTML; other bodies have their line
                // breaks removed so they run as one paragraph.
                if (this.type == StoreDetailContentType.TWITTER) {
                    articleBody.setText(Html.fromHtml(this.postData.body));
                } else {
                    articleBody.setText(this.postData.body.replace("\n", ""));
                }
            }
            if (!TextUtils.isEmpty(this.postData.time)) {
                articleTime.setText(this.postData.time);
            }

            final RelativeLayout.LayoutParams articleImageLayoutParams;
            // A fixed 72dp square with a 16dp right margin, for example 144px with a 32px margin
            // at density 2. The same 72dp size is passed to the image loader.
            articleImageLayoutParams = new RelativeLayout.LayoutParams(
                    (int) (72 * density), (int) (72 * density)
            );
            articleImageLayoutParams.setMargins(0, 0, (int) (16 * density), 0);
            articleImage.setLayoutParams(articleImageLayoutParams);

            // A missing image URL shows a placeholder drawable instead of leaving the image empty.
            if (!TextUtils.isEmpty(this.postData.imageUrl)) {
                articleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageViewUpdater.updateImageView(getContext(), articleImage, this.postData.imageUrl, (int) (72 * density), (int) (72 * density));
            } else {
                Util.updateDrawable(getContext(), articleImage, R.drawable.store_detail_no_image);
            }

            // Rows without a URL get no click listener at all.
            if (!TextUtils.isEmpty(this.postData.url)) {
                setOnClickListener(v -> {
                    if (isGuestUser) {
                        // Needs the hosting context to be an AppCompatActivity; the inner try
                        // below does not cover this branch.
                        AppCompatActivity activity = (AppCompatActivity)getContext();
                        GuestUserDialogFragment dialogFragment = new GuestUserDialogFragment();
                        dialogFragment.show(activity.getSupportFragmentManager(), "dialog_guest_user");
                    } else {
                        try {
                            // The app intent is used only when the type matches and the named
                            // package is installed; otherwise the link opens in the in-app web
                            // view.
                            if (this.type == StoreDetailContentType.TWITTER && Util.isAppInstall(getContext(), "com.twitter.android")) {
                                final Uri uri = Uri.parse(this.postData.url);
                                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.setPackage("com.twitter.android");
                                getContext().startActivity(intent);
                            } else if (this.type == StoreDetailContentType.FACEBOOK && Util.isAppInstall(getContext(), "com.facebook.katana")) {
                                final Uri uri = Uri.parse(this.postData.url);
                                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.setPackage("com.facebook.katana");
                                getContext().startActivity(intent);
                            } else {
                                Util.intentToWebViewActivity(getContext(), this.postData.url);
                            }
                        } catch (Exception e) {
                            // If starting an app intent fails, the link falls back to the in-app
                            // web view.
                            e.printStackTrace();
                            Util.intentToWebViewActivity(getContext(), this.postData.url);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the four child views; build() depends on them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }
}
