/*
 * Wraps one models.User; getUser returns null until setUser runs, and the inherited success flag
 * starts false.
 */
package jp.daldalor.iqon.events;

import jp.daldalor.iqon.models.User;

/**
 * The session user's profile (models.User).
 */
public class LoadUserEvent extends AbstractEvent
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
