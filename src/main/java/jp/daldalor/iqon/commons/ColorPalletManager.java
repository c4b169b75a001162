/*
 * Provides a fixed palette of color code strings and a substitution applied only when a color is
 * displayed.
 */
package jp.daldalor.iqon.commons;

import java.util.HashMap;

public class ColorPalletManager {

    /**
     * getColors returns this array itself, not a copy, so a caller that changes an element changes
     * it for every caller.
     */
    private static final String[] COLORS = {
            "000000", "431717", "fe6b31", "a91a35", "94366b", "072257", "1b3d24",
            "646464", "ad5b2a", "ff6e6e", "e62432", "6e1ea0", "3250b3", "5a6e5a",
            "dcdcdc", "a58c6e", "ffca4c", "ff3287", "ccaae7", "505a91", "32a47d",
             "ffffff", "d8c4a5", "ffff00", "fb8cc4", "bed7dc", "6ebeec", "69b348",
            "00000000", "ece7cf", "ffff8c", "cf8888",
            "00000000",
            "87aad2", "b3d649", "close",
            "00000000", "00000000", "f8d0c5", "00000000", "c3f5fa", "9cccb7"
    };

    // 表示時にだけ別の色に置き換える色コード
    private static final HashMap<String, String> DISPLAY_COLOR_MAP = new HashMap<String, String>() {{
        put("bed7dc", "e5e3fd");
    }};

    public static String[] getColors() {
        return COLORS;
    }

    /**
     * Returns the display replacement when one exists, e.g. "bed7dc" gives "e5e3fd". Any other
     * code, including null, comes back unchanged.
     */
    public static String getDisplayColor(String colorCode) {
        if (DISPLAY_COLOR_MAP.containsKey(colorCode)) {
            return DISPLAY_COLOR_MAP.get(colorCode);
        } else {
            return colorCode;
        }
    }

}
