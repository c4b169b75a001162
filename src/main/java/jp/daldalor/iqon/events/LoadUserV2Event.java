package jp.daldalor.iqon.events;

import jp.daldalor.iqon.models.v2.User;

/**
 * A user loaded through the v2 API (models.v2.User).
 */
public class LoadUserV2Event extends AbstractEvent
{
    private User user;

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }
}
