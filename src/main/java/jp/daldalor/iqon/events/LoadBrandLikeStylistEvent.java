/*
 * Holds the loaded users, but this class exposes no getter for the list.
 */
package jp.daldalor.iqon.events;

import java.util.ArrayList;

import jp.daldalor.iqon.models.User;

/**
 * Stylists who like a brand.
 */
public class LoadBrandLikeStylistEvent extends AbstractEvent
{
    private ArrayList<User> users;

    public void setUsers(ArrayList<User> users)
    {
        this.users = users;
    }
}
