/*
 * Carries a single follow flag for a user follow event.
 */
package jp.daldalor.iqon.events;

public class UserFollowEvent extends AbstractEvent
{
    /**
     * Defaults to false until setFollow is called.
     */
    private boolean isFollow;

    public void setFollow(boolean follow)
    {
        this.isFollow = follow;
    }

    public boolean isFollow()
    {
        return isFollow;
    }
}
