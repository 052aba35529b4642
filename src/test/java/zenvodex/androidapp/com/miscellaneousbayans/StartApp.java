/*
 * Finds the app's launcher activity from the package manager's launch intent, builds it under
 * Robolectric with that intent, and prints its title and one line per list row. Each line is the
 * serial number, the name, two spaces and the duration, with [delete] added when the row's delete
 * button is visible.
 */
package zenvodex.androidapp.com.miscellaneousbayans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, not a test: runs the launcher activity under Robolectric from its launcher
 * intent and prints each row of its list. The README names it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is looked up by name, so whichever activity the manifest marks as launcher is
        // run; asSubclass fails fast if it is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.darsList);
        ListAdapter adapter = list.getAdapter();
        System.out.println(activity.getTitle());
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            System.out.println(text(row, R.id.SrNum) + text(row, R.id.tv_name) + "  " + text(row, R.id.dars_duration)
                    + (row.findViewById(R.id.imageButton).getVisibility() == View.VISIBLE ? "  [delete]" : ""));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
