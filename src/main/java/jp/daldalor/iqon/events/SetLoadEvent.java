/*
 * Carries one Set model object, which is null until setSet stores it.
 */
package jp.daldalor.iqon.events;

import jp.daldalor.iqon.models.Set;

public class SetLoadEvent extends AbstractEvent
{
    private Set set;

    public void setSet(Set set)
    {
        this.set = set;
    }

    public Set getSet()
    {
        return set;
    }
}
