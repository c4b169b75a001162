/*
 * Maps each of fifteen taste constants, with SELECT first, to the drawable resource used as its
 * cover image; the blank lines only group the constants in fives.
 */
package jp.daldalor.iqon.enums;

import android.support.annotation.DrawableRes;

import jp.daldalor.iqon.R;

public enum UobBrandTasteType {

    SELECT(R.drawable.taste_cover_image_select),
    CASUAL(R.drawable.taste_cover_image_casual),
    FEMININE(R.drawable.taste_cover_image_feminine),
    GIRLY(R.drawable.taste_cover_image_girly),
    ELEGANT(R.drawable.taste_cover_image_elegant),

    CONSERVATIVE(R.drawable.taste_cover_image_conservative),
    SHIBUYA(R.drawable.taste_cover_image_shibuya),
    SPORTY(R.drawable.taste_cover_image_sporty),
    LUXURY(R.drawable.taste_cover_image_luxury),
    MODE(R.drawable.taste_cover_image_mode),

    TRAD(R.drawable.taste_cover_image_trad),
    NATURAL(R.drawable.taste_cover_image_natural),
    HARAJUKU(R.drawable.taste_cover_image_harajuku),
    STREET(R.drawable.taste_cover_image_street),
    COSMETICS(R.drawable.taste_cover_image_cosmetics),
    /**
     * This lone semicolon ends the constant list; Java accepts the comma before it, so a new
     * constant can be added above without editing this line.
     */
    ;

    private int coverImageRes;

    UobBrandTasteType(@DrawableRes int coverImageRes) {
        this.coverImageRes = coverImageRes;
    }

    public int getCoverImageRes() {
        return coverImageRes;
    }
}
