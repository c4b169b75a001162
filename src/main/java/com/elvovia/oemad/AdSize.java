/*
 * Pairs a width and height with one of eight fixed size types, or FREE_SIZE for any other pair,
 * and turns a fixed type back into dimensions.
 */
package com.elvovia.oemad;

final class AdSize {
    enum SizeType {
        W320_H180,
        W640_H360,
        W300_H250,
        W600_H500,
        W180_H320,
        W360_H640,
        W250_H300,
        W500_H600,
        FREE_SIZE,
    }

    int width;
    int height;
    SizeType sizeType;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Only exact pairs match, so 320x181 becomes FREE_SIZE.
        this.sizeType =
                (width == 320 && height == 180) ? SizeType.W320_H180
                        : (width == 640 && height == 360) ? SizeType.W640_H360
                        : (width == 300 && height == 250) ? SizeType.W300_H250
                        : (width == 600 && height == 500) ? SizeType.W600_H500
                        : (width == 180 && height == 320) ? SizeType.W180_H320
                        : (width == 360 && height == 640) ? SizeType.W360_H640
                        : (width == 250 && height == 300) ? SizeType.W250_H300
                        : (width == 500 && height == 600) ? SizeType.W500_H600
                        : SizeType.FREE_SIZE;
    }

    static AdSize fromSizeType(SizeType sizeType) {
        if (sizeType == SizeType.FREE_SIZE) {
            throw new IllegalArgumentException("Require non-FREE_SIZE");
        }

        try {
            // Parses the enum name: W320_H180 splits on the underscore into W320 and H180, and
            // dropping the first letter leaves 320 and 180. Any parse failure is rethrown as
            // IllegalArgumentException.
            int width = Integer.parseInt(sizeType.toString().split("_")[0].substring(1));
            int height = Integer.parseInt(sizeType.toString().split("_")[1].substring(1));

            return new AdSize(width, height);
        } catch (Throwable t) {
            throw new IllegalArgumentException("Unexpected SizeType");
        }
    }

    /**
     * A square such as 250x250 counts as both portrait and landscape.
     */
    final boolean isPortrait() {
        return width <= height;
    }

    final boolean isLandscape() {
        return width >= height;
    }
}
