/*
 * Carries an edited User together with three separate error messages, one each for the iQONID,
 * nickname and blog URL. Each value has its own setter and getter, and none depends on another.
 */
package jp.daldalor.iqon.events;

import jp.daldalor.iqon.models.User;

/**
 * ユーザー編集ダイアログイベント
 */
public class UpdateUserEvent extends AbstractEvent
{
    /**
     * Null until setUser is called; the setter stores the object as given.
     */
    private User user;

    public void setUser(User user)
    {
        this.user = user;
    }

    /**
     * These three are package-private, unlike user, so classes in this package can read them
     * directly; each stays null until its own setter runs.
     */
    String errorMessageForiQONID;
    String errorMessageForNickname;
    String errorMessageForBlogUrl;

    public void setErrorMessageForiQONID(String message)
    {
        this.errorMessageForiQONID = message;
    }

    public void setErrorMessageForNickname(String message)
    {
        this.errorMessageForNickname = message;
    }

    public void setErrorMessageForBlogUrl(String message)
    {
        this.errorMessageForBlogUrl = message;
    }

    public User getUser()
    {
        return user;
    }

    public String getErrorMessageForiQONID()
    {
        return errorMessageForiQONID;
    }

    public String getErrorMessageForNickname()
    {
        return errorMessageForNickname;
    }

    public String getErrorMessageForBlogUrl()
    {
        return errorMessageForBlogUrl;
    }
}
