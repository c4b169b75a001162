package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import jp.daldalor.iqon.editor.EditorTopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Home's create menu: with a set left half-made in the editor it offers to go on with it, and the
 * entry opens the editor's top and closes the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateDialogActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theMenuOffersToGoOnWithAHalfMadeSetAndOpensTheEditor() {
        this.context.getSharedPreferences("editor_local_data", Context.MODE_PRIVATE).edit()
                .putString("layouts", "[]").commit();

        final CreateDialogActivity menu = Robolectric.buildActivity(CreateDialogActivity.class,
                new Intent(this.context, CreateDialogActivity.class)).setup().get();
        assertEquals(this.context.getString(R.string.editor_top_continue),
                ((TextView) menu.findViewById(R.id.fab_create_set_text)).getText().toString());

        menu.findViewById(R.id.fab_create_set_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent editor = shadowOf(menu).getNextStartedActivity();
        assertEquals(EditorTopActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("home_option_menu", editor.getStringExtra("FROM"));
        assertTrue(menu.isFinishing());
    }
}
