/*
 * Shows one image, from a URL given in the arguments, as a full-screen zoomable view with a close
 * button. onCreateView inflates and binds the layout, shows a loading overlay, optionally moves
 * the close button below the status bar, and asks ImageViewUpdater to load the image. The listener
 * then hides the overlay and shows the image, or on error shows only the close button. Closing
 * goes through the activity's back press, both from the button and when no URL was given.
 */
package jp.daldalor.iqon.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.iQONAnimation;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewFragment extends Fragment {

    /**
     * Length passed to the fade-in animation of the loaded bitmap.
     */
    private static final int FADE_DURATION = 250;
    private Unbinder unbinder;

    @BindView(R.id.imageView)
    ImageView imageView;

    @BindView(R.id.close_button)
    ImageView closeButton;

    @BindView(R.id.loading) RelativeLayout loading;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        RelativeLayout photoViewLayout = (RelativeLayout) inflater.inflate(R.layout.photo_view_fragment, null);
        this.unbinder = ButterKnife.bind(this, photoViewLayout);

        // ローディング開始
        loading.setVisibility(View.VISIBLE);

        Bundle args = getArguments();
        String imageUrl = args.getString("IMAGE_URL");
        if (imageUrl == null) {
            // This requests a back press and returns, so the rest of setup does not run.
            this.onClickCloseButton();
            return photoViewLayout;
        }

        // With a translucent status bar the close button is pinned top-left and pushed down by the
        // status bar height. The value -1 is RelativeLayout.TRUE for these rules, and the new
        // params replace the layout's own.
        if(args.getBoolean("TRANSLUCENT_STATUS", false)) {
            int statusHeight = Util.getStatusBarHeight(this.getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            lp.setMargins(0,statusHeight,0,0);
            closeButton.setLayoutParams(lp);
        }

        ImageViewUpdater.updateImageView(getActivity(), imageView, imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                // A NullPointerException, such as one from views already cleared by unbind when
                // the response arrives late, is printed and ignored.
                try {
                    // ローディング非表示に
                    loading.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);

                    Bitmap bitmap = imageContainer.getBitmap();
                    iQONAnimation.setBitmapToImageViewWithAlphaAnimation(imageView, bitmap, FADE_DURATION);

                    // PhotoViewAttacher adds pinch-zoom and panning to the ImageView once the
                    // bitmap is set.
                    new PhotoViewAttacher(imageView);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    // On failure the image stays hidden and only the close button is offered.
                    loading.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, false);

        return photoViewLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the view fields and removes the close button's click listener.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @OnClick(R.id.close_button)
    public void onClickCloseButton() {
        // Leaves through the activity's back handling rather than removing the fragment directly.
        this.getActivity().onBackPressed();
    }
}
