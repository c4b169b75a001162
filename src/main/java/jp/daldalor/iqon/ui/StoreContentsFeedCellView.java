/*
 * Renders one cell of a store contents feed: a date label, a tap action that opens the post's
 * link, and a thumbnail sized from a width the caller supplies. Callers set the width, content
 * type and post through the setters and then call build, which reads all three. ButterKnife fills
 * the child view fields in onFinishInflate, so build only works after inflation. Guest status is
 * read once at construction, and a guest's tap shows a dialog instead of opening the link.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.StoreDetailContentType;
import jp.daldalor.iqon.fragments.GuestUserDialogFragment;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.StoreData;

public class StoreContentsFeedCellView extends FrameLayout {
    @BindView(R.id.feed_image_container)
    RelativeLayout feedImageContainer;
    @BindView(R.id.feed_image)
    AppCompatImageView feedImage;
    @BindView(R.id.feed_date_text)
    AppCompatTextView dateText;

    private StoreData.ContentsFeedThumbnail postData;
    private StoreDetailContentType type;
    /**
     * Read once in the constructor, so a sign-in after this view is created is not seen by it.
     */
    private boolean isGuestUser;
    /**
     * Width in pixels that build uses for the thumbnail; if it is not set before build it stays 0
     * and the image gets no size.
     */
    private int imageWidth;

    public StoreContentsFeedCellView(@NonNull Context context) {
        this(context, null);
    }

    public StoreContentsFeedCellView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreContentsFeedCellView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        UserSession userSession = new UserSession(getContext());
        // A user counts as a guest when the session has no user id.
        isGuestUser = userSession.getUserId() == null;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setType(@NonNull StoreDetailContentType type) {
        this.type = type;
    }

    public void setPost(@NonNull StoreData.ContentsFeedThumbnail postData) {
        this.postData = postData;
    }

    /**
     * Any exception, such as a null postData when setPost was never called, is caught at the end
     * and only printed, which can leave the cell partly filled.
     */
    public void build() {
        try {
            // An empty time leaves the date text as it was inflated.
            if(!TextUtils.isEmpty(postData.time)) {
                dateText.setText(postData.time);
            }
            // A click listener is attached only when the post has a URL; otherwise this call
            // leaves the view's click behaviour unchanged.
            if(!TextUtils.isEmpty(postData.url)) {
                this.setOnClickListener(view -> {
                    if (isGuestUser) {
                        // The host context must be an AppCompatActivity; this cast runs at click
                        // time, outside build's try block.
                        AppCompatActivity activity = (AppCompatActivity)getContext();
                        GuestUserDialogFragment dialogFragment = new GuestUserDialogFragment();
                        dialogFragment.show(activity.getSupportFragmentManager(),"dialog_guest_user");
                    } else {
                        try {
                            // Instagram posts open in the Instagram app when it is installed, with
                            // the intent pinned to that package; every other case opens the in-app
                            // web view.
                            if(type == StoreDetailContentType.INSTAGRAM && Util.isAppInstall(getContext(), "com.instagram.android")) {
                                Uri uri = Uri.parse(postData.url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.setPackage("com.instagram.android");
                                getContext().startActivity(intent);
                            } else {
                                Util.intentToWebViewActivity(getContext(), postData.url);
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                            Util.intentToWebViewActivity(getContext(), postData.url);
                        }
                    }
                });
            }
            if(!TextUtils.isEmpty(postData.imageUrl)) {
                if(type == StoreDetailContentType.SNAP) {
                    // Snap cells keep a 104 by 136 dp design shape scaled to imageWidth; with
                    // density 2 and imageWidth 312, ratio is 312 / 208 = 1.5 and the container
                    // height is 136 * 2 * 1.5 = 408 px.
                    float ratio = imageWidth / (104 * getResources().getDisplayMetrics().density);
                    float baseImageHeight = 136 * getResources().getDisplayMetrics().density * ratio;

                    feedImageContainer.setLayoutParams(
                            new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    (int)baseImageHeight
                            )
                    );
                    // When the bitmap arrives it is scaled from the top-left corner to fill
                    // imageWidth, and the image view's height is set to the scaled bitmap height;
                    // a 600 by 900 bitmap with imageWidth 300 gives scale 0.5 and height 450.
                    ImageViewUpdater.updateImageView(getContext(), feedImage, postData.imageUrl,
                            new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                    Bitmap feedSetImage = response.getBitmap();
                                    // Volley can report a response before the bitmap is loaded;
                                    // nothing changes until a bitmap is present.
                                    if (feedSetImage != null) {
                                        BitmapDrawable feedSetDrawable = new BitmapDrawable(getResources(), feedSetImage);
                                        float scale = (float)imageWidth / feedSetDrawable.getIntrinsicWidth();
                                        feedImage.setScaleType(ImageView.ScaleType.MATRIX);
                                        Matrix matrix = feedImage.getImageMatrix();
                                        matrix.setScale(scale, scale, 0, 0);
                                        feedImage.setLayoutParams(new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                                (int)((float)feedSetDrawable.getIntrinsicHeight() * scale)
                                        ));
                                        feedImage.setImageMatrix(matrix);
                                        feedImage.setImageBitmap(feedSetImage);
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {}
                            }
                            , false);
                } else {
                    // Other types show a square of imageWidth on each side, cropped from the
                    // centre.
                    feedImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    feedImage.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageWidth));
                    ImageViewUpdater.updateImageView(getContext(), feedImage, postData.imageUrl, imageWidth, imageWidth);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding here is what makes the annotated fields non-null before build uses them.
        ButterKnife.bind(this);
    }
}
