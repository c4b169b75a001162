package jp.daldalor.iqon.libs;

/**
 * Timing of the "add to collection" button that slides in at the bottom of a screen, in ms.
 */
public class CollectionUtil {

    /**
     * Delay before the button enters, so the previous bottom button has left.
     */
    public static final long ENTER_BOTTOM_BUTTON_DURATION = 300;

    /**
     * How long the button stays before it leaves again.
     */
    public static final long SHOW_BOTTOM_BUTTON_DURATION = 3000;
}
