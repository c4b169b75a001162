/*
 * Wraps the loaded theme list; the getter returns the list that was set, or null before setThemes
 * runs.
 */
package jp.daldalor.iqon.events;

import java.util.ArrayList;

import jp.daldalor.iqon.models.Theme;

/**
 * Themes for the editor's theme list.
 */
public class LoadThemeListEvent extends AbstractEvent
{
    private ArrayList<Theme> themes;

    public ArrayList<Theme> getThemes()
    {
        return themes;
    }

    public void setThemes(ArrayList<Theme> themes)
    {
        this.themes = themes;
    }
}
