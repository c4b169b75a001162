package jp.daldalor.iqon.events;

import java.util.List;

import jp.daldalor.iqon.models.SetComment;

/**
 * Comments of a set reloaded after a reply, with the position of the parent comment.
 */
public class CommentRefreshEvent extends AbstractEvent
{
    private List<SetComment> comments;
    private int position;

    public List<SetComment> getComments()
    {
        return comments;
    }

    public void setComments(List<SetComment> comments)
    {
        this.comments = comments;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }
}
