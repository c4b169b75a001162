/*
 * Carries a keyword for a brand search.
 */
package jp.daldalor.iqon.events;

import android.support.annotation.Nullable;

public class BrandSearchEvent extends AbstractEvent
{
    private String keyword;

    /**
     * Null is accepted, so getKeyword may return null.
     */
    public void setKeyword(@Nullable String keyword)
    {
        this.keyword = keyword;
    }

    public String getKeyword()
    {
        return keyword;
    }
}
