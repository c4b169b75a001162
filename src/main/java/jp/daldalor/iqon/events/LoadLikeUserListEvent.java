/*
 * Holds the loaded users behind a setter only; this class offers no getter.
 */
package jp.daldalor.iqon.events;

import java.util.ArrayList;

import jp.daldalor.iqon.models.User;

/**
 * Users who liked a set.
 */
public class LoadLikeUserListEvent extends AbstractEvent
{
    private ArrayList<User> users;

    public void setUsers(ArrayList<User> users)
    {
        this.users = users;
    }
}
