/*
 * Checks two parts of app.util: the string encoding PrefStore applies to its stored keys and
 * values, and the privilege check that gates features. The first test reads raw entries through
 * sharedPrefs and defaultPrefs to see what each save or put method wrote and where. The second
 * test opens VoiceAssistantActivity with no activation and clicks a gated switch. setUp clears the
 * static PrefStore instance before each test.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.hondamaster.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.prefs.PrefStore;
import cn.norlelin.hondamaster.activity.VoiceAssistantActivity;
import standin.RidgeServiceManagerShadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RidgeServiceManagerShadow.class)
public class AppUtilsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the static instance keeps a store built in an earlier test from being used
        // here.
        PrefStore.instance = null;
    }

    /** PrefStore's stored form: keys and values encoded with "HondaMaster"; saveX writes both prefs, putX the default only. */
    @Test
    public void prefStoreEncodesAndFindsValues() {
        // An empty string, an ASCII word and mixed Chinese text with separators must each come
        // back unchanged after encrypting and decrypting with the same key.
        for (String s : new String[]{"", "crv", "车型 1|3|5"}) {
            assertEquals(s, AppUtils.decryptString(AppUtils.encryptString(s, "HondaMaster"), "HondaMaster"));
        }
        // The stored form must differ from the plain text.
        assertNotEquals("crv", AppUtils.encryptString("crv", "HondaMaster"));
        PrefStore store = PrefStore.getInstance(app);
        store.saveString("car_model", "crv");
        store.saveBoolean("seat_belt_alarm", true);
        store.putString2("order_no", "T100001");
        store.putInt("custom_meter_init", 2);
        String model = AppUtils.encryptString("car_model", "HondaMaster");
        // Entries are stored under encoded keys, so a raw lookup has to encode the key name with
        // the same secret first.
        assertEquals("crv", AppUtils.decryptString(store.sharedPrefs.getString(model, ""), "HondaMaster"));
        assertEquals("crv", AppUtils.decryptString(store.defaultPrefs.getString(model, ""), "HondaMaster"));
        assertEquals("crv", store.getString("car_model", ""));
        assertEquals(true, store.getBoolean("seat_belt_alarm", false));
        // A true boolean is stored as the string T, encoded like any other value.
        assertEquals("T", AppUtils.decryptString(store.sharedPrefs.getString(AppUtils.encryptString("seat_belt_alarm", "HondaMaster"), ""), "HondaMaster"));
        assertEquals("T100001", store.getString("order_no", ""));
        // putString2 writes no encoded entry into sharedPrefs, yet getString still finds the
        // value.
        assertNull(store.sharedPrefs.getString(AppUtils.encryptString("order_no", "HondaMaster"), null));
        assertEquals(2, store.getInt("custom_meter_init", -1));
        // A key that was never written gives back the default passed in.
        assertEquals("x", store.getString("missing", "x"));
    }

    /** Without an activation the check refuses: level none, no feature, and a gated switch shows the privilege dialog. */
    @Test
    public void licenceCheckRefusesWithoutActivation() {
        // -1 is the level reported when there is no activation.
        assertEquals(-1, AppUtils.getPrivilegeLevel());
        assertFalse(AppUtils.isFeatureAllowed("voice_assist"));
        VoiceAssistantActivity a = Robolectric.buildActivity(VoiceAssistantActivity.class).setup().get();
        PreferenceFragment f = (PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.frameLayout);
        SwitchPreference voice = (SwitchPreference) f.findPreference("voice_assist");
        // The click is refused: the switch stays off, the stored value stays false, and the latest
        // dialog carries the no-privilege message.
        voice.performClick(f.getPreferenceScreen());
        assertFalse(voice.isChecked());
        assertFalse(PrefStore.getInstance(app).getBoolean("voice_assist", false));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.message_no_privilege_none_main), shadowOf(d).getMessage().toString());
    }
}
