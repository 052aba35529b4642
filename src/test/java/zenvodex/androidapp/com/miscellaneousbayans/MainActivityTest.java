/*
 * Robolectric tests of the launcher screen. Each test first creates empty .mp3 files in the app's
 * files directory for the dars that should count as saved, then builds MainActivity and drives its
 * list, menu, delete dialog and floating button. Where a screen is opened, the test reads the
 * started intent and builds the target activity from it to check what that screen shows.
 */
package zenvodex.androidapp.com.miscellaneousbayans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/** The launcher screen's jobs: the list, delete, open, resume and about. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ListView list;
    private String[] names;

    /**
     * Files are made before the activity is built so the adapter sees them on its first pass;
     * assertTrue fails if a file of that name already exists.
     */
    private void launch(int... saved) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        names = app.getResources().getStringArray(R.array.dars_names);
        for (int i : saved) {
            assertTrue(new File(app.getFilesDir(), names[i] + ".mp3").createNewFile());
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.darsList);
    }

    /**
     * Inflates a fresh row with no view to recycle, which is not the row on screen;
     * list.getChildAt reads the shown one.
     */
    private View row(int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEveryDarsWithDeleteOnlyForSavedOnes() throws IOException {
        launch(0, 2);
        String[] durations = activity.getResources().getStringArray(R.array.dars_durations);
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View row = row(i);
            // Serial numbers count from one with a trailing dot and space: row 0 reads "1. ".
            assertEquals((i + 1) + ". ", text(row, R.id.SrNum));
            assertEquals(names[i], text(row, R.id.tv_name));
            assertEquals(durations[i], text(row, R.id.dars_duration));
            // With dars 0 and 2 saved, only row 1 hides its delete button, so this check assumes a
            // list of three dars.
            assertEquals(i != 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.imageButton).getVisibility());
        }
    }

    @Test
    public void aboutShowsVersionContactAndAboutText() throws IOException {
        launch();
        shadowOf(activity).clickMenuItem(R.id.about);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(informationContent.class.getName(), about.getComponent().getClassName());

        informationContent screen = Robolectric.buildActivity(informationContent.class, about).setup().get();
        TextView text = (TextView) screen.findViewById(R.id.informationID);
        // Only the fixed labels are checked, not the details after them.
        assertTrue(text.getText().toString().startsWith("Version: 1.0\nDeveloper: "));
        assertTrue(text.getText().toString().contains("\nEmail: "));
        assertTrue(text.getText().toString().contains("Disclaimer:"));
        assertTrue(text.getMovementMethod() instanceof ScrollingMovementMethod);
    }

    @Test
    public void deleteAsksAndYesDeletesTheFileWhileNoKeepsIt() throws IOException {
        launch(0, 1);
        row(0).findViewById(R.id.imageButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Dars", shadowOf(dialog).getTitle().toString());
        // Until the dialog is answered, the shown row keeps its button.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imageButton).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work up to a second ahead, so the delete and the list
        // refresh it triggers have happened before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(new File(activity.getFilesDir(), names[0] + ".mp3").exists());
        // The shown row, not a fresh one, must hide its button, which proves the list itself was
        // refreshed.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imageButton).getVisibility());

        row(1).findViewById(R.id.imageButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(activity.getFilesDir(), names[1] + ".mp3").exists());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.imageButton).getVisibility());
    }

    @Test
    public void tappingARowOpensThePlayerOnThatDars() throws IOException {
        launch();
        for (int i : new int[] {1, 2}) {
            // Position and id are both i; the extra must carry the position, and the default -1
            // would show it was absent.
            list.performItemClick(row(i), i, i);
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(MusicPlayer.class.getName(), open.getComponent().getClassName());
            assertEquals(i, open.getIntExtra("zenvodex.androidapp.com.miscellaneousbayans.message_key", -1));
            // No file is saved, yet the player still titles itself with the chosen dars.
            MusicPlayer player = Robolectric.buildActivity(MusicPlayer.class, open).setup().get();
            assertEquals(names[i], ((TextView) player.findViewById(R.id.mmusictext)).getText().toString());
        }
    }

    @Test
    public void floatingButtonOpensThePlayerToResume() throws IOException {
        launch();
        activity.findViewById(R.id.fab).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicPlayer.class.getName(), open.getComponent().getClassName());
        // The default 0 makes an absent extra fail the check.
        assertEquals(1, open.getIntExtra("zenvodex.androidapp.com.miscellaneousbayans.message_key_fab", 0));
    }
}
