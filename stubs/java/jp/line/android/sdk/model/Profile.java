// Stand-in for the LINE SDK 3.x (jp.line.android.sdk): a sign-in service that can't run here.
package jp.line.android.sdk.model;

/**
 * The signed-in user's profile; pictureUrl is empty when the user has no picture.
 */
public class Profile {

    public final String mid;
    public final String displayName;
    public final String pictureUrl;

    public Profile(final String mid, final String displayName, final String pictureUrl) {
        this.mid = mid;
        this.displayName = displayName;
        this.pictureUrl = pictureUrl;
    }
}
