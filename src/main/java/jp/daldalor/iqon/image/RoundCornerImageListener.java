package jp.daldalor.iqon.image;

import android.support.v4.graphics.drawable.RoundedBitmapDrawable;

/**
 * Volley listener that shows the loaded bitmap with rounded corners of 4dp.
 */
public class RoundCornerImageListener extends RoundImageListener {

    @Override
    protected void round(RoundedBitmapDrawable drawable) {
        drawable.setCornerRadius(4 * imageView.getResources().getDisplayMetrics().density);
    }
}
