/*
 * Carries the id and the display name of the picked brand together, so the filter can query by id
 * and show the name; both are null until set.
 */
package jp.daldalor.iqon.events;

/**
 * A brand picked in the item search brand filter.
 */
public class EditorBrandFilterEvent extends AbstractEvent
{
    private String brandId;
    private String brandName;

    public String getBrandId()
    {
        return brandId;
    }

    public void setBrandId(String brandId)
    {
        this.brandId = brandId;
    }

    public String getBrandName()
    {
        return brandName;
    }

    public void setBrandName(String brandName)
    {
        this.brandName = brandName;
    }
}
