/*
 * Keeps the editor's set, ask, template, contest and theme ids, tags and layout strings in the
 * private SharedPreferences file editor_local_data. The constructor loads stored values into the
 * public fields through sync. Callers change the fields and call save to write them back, and
 * deleteLocalData nulls every field and saves. hasLocalData and hasTemplateLocalData report
 * whether layouts or templateLayouts is present.
 */
package jp.daldalor.iqon.editor;

import android.content.Context;
import android.content.SharedPreferences;

// ローカルデータ管理コントローラー
public class EditorLocalDataController {
    public String setId;
    public String askId;
    public String templateId;
    public String contestId;
    public String themeId;
    public String tags;
    public String layouts;
    public String templateLayouts;
    Context context;
    SharedPreferences sharedPreferences;

    public EditorLocalDataController(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("editor_local_data", Context.MODE_PRIVATE);
        sync();
    }

    /**
     * Clears fields in memory only; call save to persist the change.
     */
    public void init() {
        setId = null;
        askId = null;
        templateId = null;
        contestId = null;
        themeId = null;
        layouts = null;
        tags = null;
        templateLayouts = null;
    }

    @Override
    public String toString() {
        return String.format("setId:%s askId:%s templateId:%s contestId:%s layouts:%s templateLayouts:%s", setId, askId, templateId, contestId, layouts, templateLayouts);
    }

    /**
     * apply writes asynchronously. A null passed to putString removes that key, so sync later
     * reads it back as null.
     */
    public void save() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("set_id", setId);
        editor.putString("ask_id", askId);
        editor.putString("template_id", templateId);
        editor.putString("contest_id", contestId);
        editor.putString("theme_id", themeId);
        editor.putString("tags", tags);
        editor.putString("layouts", layouts);
        editor.putString("template_layouts", templateLayouts);
        editor.apply();
    }

    /**
     * Every saved field is null, so all stored keys are removed.
     */
    public void deleteLocalData() {
        init();
        save();
    }

    /**
     * Absent keys load as null, overwriting any in-memory values.
     */
    public void sync() {
        setId = sharedPreferences.getString("set_id", null);
        askId = sharedPreferences.getString("ask_id", null);
        templateId = sharedPreferences.getString("template_id", null);
        contestId = sharedPreferences.getString("contest_id", null);
        themeId = sharedPreferences.getString("theme_id", null);

        tags = sharedPreferences.getString("tags", null);
        layouts = sharedPreferences.getString("layouts", null);
        templateLayouts = sharedPreferences.getString("template_layouts", null);
    }

    /**
     * Data counts as present only when layouts is set, whatever the other fields hold.
     */
    public boolean hasLocalData() {
        return layouts != null;
    }

    public boolean hasTemplateLocalData() {
        return templateLayouts != null;
    }
}
