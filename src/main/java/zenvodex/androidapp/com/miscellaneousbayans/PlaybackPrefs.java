package zenvodex.androidapp.com.miscellaneousbayans;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's small saved state (last dars, volume, last position, notification id) in one
 * SharedPreferences file, with one instance per process.
 */
public class PlaybackPrefs {
    private static final String NOTIFICATION_ID = "notification_id";
    private static PlaybackPrefs instance;
    private final Context context;
    private final SharedPreferences preferences;

    private PlaybackPrefs(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("playback_prefs", Context.MODE_PRIVATE);
    }

    /**
     * A call with a different application context, such as a new test application, replaces the
     * instance. Synchronized so two callers cannot both build one.
     */
    public static synchronized PlaybackPrefs getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PlaybackPrefs(context.getApplicationContext());
        }
        return instance;
    }

    public void save(String key, int value) {
        // apply() writes to disk later, but reads on this same preferences object see the value at
        // once.
        preferences.edit().putInt(key, value).apply();
    }

    /** The stored value, or -1 when nothing is stored. */
    public int load(String key, Context context) {
        return preferences.getInt(key, -1);
    }

    public void saveInt(String key, int value) {
        save(key, value);
    }

    /** The stored value, or 0 when nothing is stored. */
    public int getInt(String key, Context context) {
        return preferences.getInt(key, 0);
    }

    public static int getNotificationId() {
        if (!instance.preferences.contains(NOTIFICATION_ID)) {
            instance.save(NOTIFICATION_ID, 1);
        }
        return instance.preferences.getInt(NOTIFICATION_ID, 1);
    }
}
