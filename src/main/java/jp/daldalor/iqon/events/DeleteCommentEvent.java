/*
 * Carries a list of SetComment objects for comment deletion; the setter stores the given reference
 * and the getter returns it.
 */
package jp.daldalor.iqon.events;

import java.util.List;

import jp.daldalor.iqon.models.SetComment;

public class DeleteCommentEvent extends AbstractEvent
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
