package jp.daldalor.iqon.image;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Volley listener that shows the loaded bitmap cut to a circle, e.g. for profile icons. The view
 * must be set before the request starts.
 */
public class RoundImageListener implements ImageLoader.ImageListener {

    protected ImageView imageView;

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // The immediate call of a request still loading carries no bitmap; the view is left as is.
        Bitmap bitmap = response.getBitmap();
        if (bitmap != null) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
            round(drawable);
            imageView.setImageDrawable(drawable);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    protected void round(RoundedBitmapDrawable drawable) {
        drawable.setCircular(true);
    }
}
