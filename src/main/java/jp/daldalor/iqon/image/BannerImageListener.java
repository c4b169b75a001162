/*
 * Acts as a Volley image callback for a banner: it fits the loaded bitmap to the display width at
 * the bitmap's own aspect ratio, shows it, and then sends a beacon request. All four setters need
 * to be called before the loader responds.
 */
package jp.daldalor.iqon.image;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.tasks.BeaconRequestTask;

public class BannerImageListener implements ImageLoader.ImageListener {

    private ImageView imageView;
    private UserSession userSession;
    private String beaconImageUrl;
    private int displayWidth;

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley calls back with a null bitmap when the image is not yet cached, so layout and the
        // beacon wait for a call that carries a bitmap.
        if (response.getBitmap() != null) {
            Bitmap image = response.getBitmap();
            // For example, displayWidth 1080 and a 540×200 bitmap give scale 2.0 and a height of
            // 400; the cast truncates fractional heights.
            float scale = (float) this.displayWidth / (float) image.getWidth();
            // These params assume the ImageView's parent is a LinearLayout.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.displayWidth, (int)((float)image.getHeight() * scale));
            this.imageView.setLayoutParams(layoutParams);
            this.imageView.setImageBitmap(response.getBitmap());

            // A new beacon task starts for each callback that delivers a bitmap.
            BeaconRequestTask beaconRequestTask = new BeaconRequestTask(this.userSession, this.beaconImageUrl);
            beaconRequestTask.execute();
        }
    }

    /**
     * A failed load changes nothing and sends no beacon.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setUserSession(UserSession userSession) {
        this.userSession = userSession;
    }

    public void setBeaconImageUrl(String beaconImageUrl) {
        this.beaconImageUrl = beaconImageUrl;
    }

    /**
     * Width is in pixels; a value of 0 gives a view that is zero wide and zero high.
     */
    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }
}
