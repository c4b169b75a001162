/*
 * Pairs the liked sets with the id of the user they belong to, so a subscriber can tell whose list
 * the result is for; both fields are null until set.
 */
package jp.daldalor.iqon.events;

import java.util.ArrayList;

import jp.daldalor.iqon.models.Set;

/**
 * Sets liked by a user, tagged with that user's id.
 */
public class LoadLikeSetsEvent extends AbstractEvent
{
    private String userId;
    private ArrayList<Set> sets;

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public ArrayList<Set> getSets()
    {
        return sets;
    }

    public void setSets(ArrayList<Set> sets)
    {
        this.sets = sets;
    }
}
