/*
 * Describes the three walkthrough pages: each has a layout resource, an array of drawable
 * resources for its images, and string resources for a title and two lines of text. The image
 * counts differ per page (two, one and three), so code that fills a layout should size its work by
 * the array length rather than assume a fixed count.
 */
package jp.daldalor.iqon.enums;

import jp.daldalor.iqon.R;

public enum WalkthroughEnum {
    PAGE1(R.layout.walkthrough_page_1,
            new int[]{
                    R.drawable.walkthrough_1_1,
                    R.drawable.walkthrough_1_2
            },
            R.string.uob_walk_through_page_1_title,
            R.string.uob_walk_through_page_1_line_1,
            R.string.uob_walk_through_page_1_line_2),
    PAGE2(R.layout.walkthrough_page_2,
            new int[]{
                    R.drawable.walkthrough_2_1
            },
            R.string.uob_walk_through_page_2_title,
            R.string.uob_walk_through_page_2_line_1,
            R.string.uob_walk_through_page_2_line_2),
    PAGE3(R.layout.walkthrough_page_3,
            new int[]{
                    R.drawable.walkthrough_3_1,
                    R.drawable.walkthrough_3_2,
                    R.drawable.walkthrough_3_3
            },
            R.string.uob_walk_through_page_3_title,
            R.string.uob_walk_through_page_3_line_1,
            R.string.uob_walk_through_page_3_line_2);

    private int layoutId;
    private int[] resourceIds;
    private int title;
    private int line1;
    private int line2;

    WalkthroughEnum(int layoutId, int[] resourceIds, int title, int line1, int line2) {
        this.layoutId = layoutId;
        this.resourceIds = resourceIds;
        this.title = title;
        this.line1 = line1;
        this.line2 = line2;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Returns the enum's own array rather than a copy, so writing into it changes that page for
     * every later caller.
     */
    public int[] getResourceIds() {
        return resourceIds;
    }

    public int getTitle() {
        return title;
    }

    public int getLine1() {
        return line1;
    }

    public int getLine2() {
        return line2;
    }
}
