/*
 * Wraps the app's default SharedPreferences and a second private file named share, storing every
 * key and value as a string passed through AppUtils.encryptString with a fixed key. The get
 * methods read only the default file and the put methods write only the default file. The save
 * methods write the same entry to both files. getInstance creates one instance lazily and reuses
 * it afterwards.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.util.AppUtils;

// 键和值都以"HondaMaster"加密后以字符串存储
public class PrefStore
{
    public static PrefStore instance;
    public SharedPreferences defaultPrefs;//默认的SharedPreferences
    public SharedPreferences sharedPrefs;//名为share的共享SharedPreferences
    public static PrefStore getInstance(Context context)
    {
        // The first caller's context builds the instance and later contexts are ignored; the
        // constructor keeps only the two SharedPreferences, not the context.
        if (instance == null)
        {
            instance = new PrefStore(context);
        }
        return instance;
    }

    public PrefStore(Context context)
    {
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPrefs = context.getSharedPreferences("share", Context.MODE_PRIVATE);
    }

    public void clearAll() {
        // commit writes synchronously, and its success result is ignored here and in every writer
        // below.
        defaultPrefs.edit().clear().commit();
        sharedPrefs.edit().clear().commit();
    }

    //for readData
    public boolean getBoolean(String key, boolean defValue)
    {
        String val = defaultPrefs.getString(AppUtils.encryptString(key, "HondaMaster"),"");
        // An empty stored string counts as missing and yields the default.
        if (val.isEmpty())
        {
            return  defValue;
        }
        // Only a decrypted "T" is true; any other stored value, including "F", returns false.
        if (AppUtils.decryptString(val, "HondaMaster").equals("T"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public int getInt(String key, int defValue)
    {
        String val = defaultPrefs.getString(AppUtils.encryptString(key, "HondaMaster"), "");
        if (val.isEmpty())
        {
            return  defValue;
        }
        // A stored value that does not decrypt to a decimal integer throws NumberFormatException
        // instead of returning the default.
        return Integer.valueOf(AppUtils.decryptString(val, "HondaMaster"));
    }

    public String getString(String key, String defValue)
    {
        String val = defaultPrefs.getString(AppUtils.encryptString(key, "HondaMaster"), "");
        if (val.isEmpty())
        {
            return  defValue;
        }
        return AppUtils.decryptString(val, "HondaMaster");
    }

    //for saveData
    public void putBoolean(String key, boolean value)
    {
        // Writes only the default file; saveBoolean writes the same pair to both files.
        if (value)
        {
            defaultPrefs.edit().putString(AppUtils.encryptString(key, "HondaMaster"), AppUtils.encryptString("T", "HondaMaster")).commit();
        }
        else
        {
            defaultPrefs.edit().putString(AppUtils.encryptString(key, "HondaMaster"), AppUtils.encryptString("F", "HondaMaster")).commit();
        }
    }

    public void saveBoolean(String key, boolean value)
    {
        String val = null;
        if (value)
        {
            val = "T";
        }
        else
        {
            val = "F";
        }
        defaultPrefs.edit().putString(AppUtils.encryptString(key, "HondaMaster"), AppUtils.encryptString(val, "HondaMaster")).commit();
        sharedPrefs.edit().putString(AppUtils.encryptString(key, "HondaMaster"), AppUtils.encryptString(val, "HondaMaster")).commit();
    }

    public void putInt(String key, int value)
    {
        defaultPrefs.edit().putString(AppUtils.encryptString(key, "HondaMaster"), AppUtils.encryptString(String.valueOf(value), "HondaMaster")).commit();
    }

    public void saveInt(String key, int value)
    {
        defaultPrefs.edit().putString(AppUtils.encryptString(key, "HondaMaster"), AppUtils.encryptString(String.valueOf(value), "HondaMaster")).commit();
        sharedPrefs.edit().putString(AppUtils.encryptString(key, "HondaMaster"), AppUtils.encryptString(String.valueOf(value), "HondaMaster")).commit();
    }

    /**
     * Passes value unchanged, unlike saveString, which wraps it in String.valueOf.
     */
    public void putString2(String key, String value)
    {
        defaultPrefs.edit().putString(AppUtils.encryptString(key, "HondaMaster"), AppUtils.encryptString(value, "HondaMaster")).commit();
    }

    public void saveString(String key, String value)
    {
        // String.valueOf turns a null value into the text "null", which getString then returns
        // instead of the default.
        defaultPrefs.edit().putString(AppUtils.encryptString(key, "HondaMaster"), AppUtils.encryptString(String.valueOf(value), "HondaMaster")).commit();
        sharedPrefs.edit().putString(AppUtils.encryptString(key, "HondaMaster"), AppUtils.encryptString(String.valueOf(value), "HondaMaster")).commit();
    }
}
