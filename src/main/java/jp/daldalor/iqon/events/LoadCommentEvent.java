/*
 * Carries a loaded list of SetComment objects; the setter stores the given reference and the
 * getter returns it.
 */
package jp.daldalor.iqon.events;

import java.util.List;

import jp.daldalor.iqon.models.SetComment;

public class LoadCommentEvent extends AbstractEvent
{
    private List<SetComment> comments;

    public void setComments(List<SetComment> comments)
    {
        this.comments = comments;
    }

    public List<SetComment> getComments()
    {
        return comments;
    }
}
