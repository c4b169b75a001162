/*
 * Carries a list of SetComment objects together with a parent comment id kept as a string.
 */
package jp.daldalor.iqon.events;

import java.util.List;

import jp.daldalor.iqon.models.SetComment;

public class PostCommentEvent extends AbstractEvent
{
    private List<SetComment> comments;
    /**
     * Null unless setParentCommentId is called; stored as given, with no parsing or check.
     */
    private String parentCommentId;

    public void setComments(List<SetComment> comments)
    {
        this.comments = comments;
    }

    public List<SetComment> getComments()
    {
        return comments;
    }

    public void setParentCommentId(String parentCommentId)
    {
        this.parentCommentId = parentCommentId;
    }

    public String getParentCommentId()
    {
        return parentCommentId;
    }
}
