package app.prefs;

import android.content.Context;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Key-remap state. While remapping is enabled, the key hook's reports (MainServiceStub transaction
 * 1) are kept in selectedIndex and changed. The saved remaps are the "key_func_N" settings,
 * "keyCode|option id|option label|L" (or "|S").
 */
public class RemapKeyManager {
    private static RemapKeyManager instance;
    private final Context context;
    private final List<String[]> keys = new ArrayList<>();
    public boolean remapEnabled;
    public int selectedIndex;
    public boolean changed;

    private RemapKeyManager(Context context) {
        // The application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized RemapKeyManager getInstance(Context context) {
        if (instance == null) {
            instance = new RemapKeyManager(context);
        }
        return instance;
    }

    public void setRemapEnabled(boolean enabled) {
        remapEnabled = enabled;
    }

    /** Reads the saved remaps from slot 0 up to the first empty slot. */
    public void loadKeysFromSettings() {
        // Cleared first, so a reload drops slots that were removed.
        keys.clear();
        PrefStore settings = PrefStore.getInstance(context);
        // keys.size() doubles as the next slot number, so slots must be contiguous. With
        // key_func_0, _1 and _3 set, only two load.
        for (String entry; !(entry = settings.getString("key_func_" + keys.size(), "")).isEmpty(); ) {
            keys.add(entry.split("\\|"));
        }
    }

    /** The key of slot funcIndex and its flag, e.g. "KEYCODE_MEDIA_NEXT (L)"; "" for an empty slot. */
    public String getKeyLabel(int funcIndex) {
        // Any slot at or past the loaded count reads as empty. A negative index throws.
        if (funcIndex >= keys.size()) {
            return "";
        }
        String[] parts = keys.get(funcIndex);
        // parts[0] is the keyCode and the last part is the L/S flag. A non-numeric keyCode throws
        // NumberFormatException.
        return KeyEvent.keyCodeToString(Integer.parseInt(parts[0])) + " (" + parts[parts.length - 1] + ")";
    }
}
