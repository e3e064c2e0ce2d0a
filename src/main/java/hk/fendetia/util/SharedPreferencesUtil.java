/*
 * A lazily created singleton that reads, writes and removes string, boolean and integer values in
 * SharedPreferences. Each method takes a Context, and in one form also a file name; the forms
 * without a name use the APP_STORE file. Every method checks the context first and does nothing
 * when it is null, returning the type's default. Each call fetches the preferences object again
 * into the shared preferences field, so methods do not depend on the order in which they are
 * called.
 */
package hk.fendetia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Map;
import java.util.Map.Entry;

public class SharedPreferencesUtil {
    /**
     * The default preferences file for the overloads that take no name.
     */
    private static final String SP_NAME = "APP_STORE";
    private SharedPreferences preferences;

    /**
     * Private, so instances come only from getinstance.
     */
    private SharedPreferencesUtil() {
    }

    /**
     * The holder class is loaded on the first call, which creates the single instance lazily. JVM
     * class initialization ensures that creation happens once, even across threads.
     */
    public static SharedPreferencesUtil getinstance() {
        return SharedPreferencesUtilHolder.instance;
    }
    /**
     * Writes each entry of the map as a string in APP_STORE. apply stores asynchronously without
     * reporting success, and a null map writes nothing.
     */
    public void setStringSharedPreferences(Context context, Map<String, String> map) {
        if(context!=null){
            preferences =	context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            Editor editor	=	preferences.edit();
            if (map != null) {
                for (Entry<String, String> e : map.entrySet()) {
                    editor.putString(e.getKey(), e.getValue());
                    editor.apply();
                }
            }
        }

    }
    /**
     * Same as the APP_STORE version, but writes to the named file.
     */
    public void setStringSharedPreferences(Context context,String spName, Map<String, String> map) {
        if(context!=null){
            preferences =	context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            Editor editor	=	preferences.edit();
            if (map != null) {
                for (Entry<String, String> e : map.entrySet()) {
                    editor.putString(e.getKey(), e.getValue());
                    editor.apply();
                }
            }
        }

    }
    /**
     * Each value is unboxed for putBoolean, so map values must not be null.
     */
    public void setBooleanSharedPreferences(Context context, Map<String, Boolean> map) {
        if(context!=null){
            preferences =	context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            Editor editor	=	preferences.edit();
            if (map != null) {
                for (Entry<String, Boolean> e : map.entrySet()) {
                    editor.putBoolean(e.getKey(), e.getValue());
                    editor.apply();
                }
            }
        }

    }
    public void setBooleanSharedPreferences(Context context,String spName, Map<String, Boolean> map) {
        if(context!=null){
            preferences =	context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            Editor editor	=	preferences.edit();
            if (map != null) {
                for (Entry<String, Boolean> e : map.entrySet()) {
                    editor.putBoolean(e.getKey(), e.getValue());
                    editor.apply();
                }
            }
        }

    }
    /**
     * Each value is unboxed for putInt, so map values must not be null.
     */
    public void setIntegerSharedPreferences(Context context, Map<String, Integer> map) {
        if(context!=null){
            preferences =	context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            Editor editor	=	preferences.edit();
            if (map != null) {
                for (Entry<String, Integer> e : map.entrySet()) {
                    editor.putInt(e.getKey(), e.getValue());
                    editor.apply();
                }
            }
        }

    }
    public void setIntegerSharedPreferences(Context context,String spName, Map<String, Integer> map) {
        if(context!=null){
            preferences =	context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            Editor editor	=	preferences.edit();
            if (map != null) {
                for (Entry<String, Integer> e : map.entrySet()) {
                    editor.putInt(e.getKey(), e.getValue());
                    editor.apply();
                }
            }
        }

    }
    /**
     * Returns an empty string when the context is null or the key is absent, so callers cannot
     * tell those cases from a stored empty string.
     */
    public String getStringSharedPreferences(Context context, String name) {
        String result = "";
        if(context != null){
            preferences = context.getSharedPreferences(SP_NAME,
                    Context.MODE_PRIVATE);
            result = preferences.getString(name, "");
        }
        return result;
    }
    public String getStringSharedPreferences(Context context, String spName, String key) {
        String result = "";
        if(context != null){
            preferences = context.getSharedPreferences(spName,
                    Context.MODE_PRIVATE);
            result = preferences.getString(key, "");
        }
        return result;
    }
    /**
     * Zero means a missing key, a null context or a stored zero.
     */
    public int getIntegerSharedPreferences(Context context,String key) {
        int result =  0;
        if(context != null){
            preferences = context.getSharedPreferences(SP_NAME,
                    Context.MODE_PRIVATE);
            result = preferences.getInt(key, 0);
        }
        return result;
    }
    public int getIntegerSharedPreferences(Context context, String spName, String key) {
        int result =  0;
        if(context != null){
            preferences = context.getSharedPreferences(spName,
                    Context.MODE_PRIVATE);
            result = preferences.getInt(key, 0);
        }
        return result;
    }
    /**
     * Returns false for a missing key or a null context.
     */
    public boolean getBooleanrSharedPreferences(Context context,String key) {
        boolean result =false;
        if(context != null){
            preferences = context.getSharedPreferences(SP_NAME,
                    Context.MODE_PRIVATE);
            result = preferences.getBoolean(key, false);
        }
        return result;
    }
    /**
     * Same as the method above, except a missing key reads as true. A null context still gives
     * false.
     */
    public boolean getBooleanrSharedPreferencesDefual(Context context,String key) {
        boolean result =false;
        if(context != null){
            preferences = context.getSharedPreferences(SP_NAME,
                    Context.MODE_PRIVATE);
            result = preferences.getBoolean(key, true);
        }
        return result;
    }
    /**
     * A missing key returns defaultvalue, but a null context returns false whatever defaultvalue
     * is. Example: a null context with defaultvalue true still gives false.
     */
    public boolean getBooleanrSharedPreferences(Context context,String key,boolean defaultvalue) {
        boolean result =false;
        if(context != null){
            preferences = context.getSharedPreferences(SP_NAME,
                    Context.MODE_PRIVATE);
            result = preferences.getBoolean(key, defaultvalue);
        }
        return result;
    }
    /**
     * Reads from the named file, with false as the default.
     */
    public boolean getBooleanrSharedPreferences(Context context, String spName, String key) {
        boolean result =false;
        if(context != null){
            preferences = context.getSharedPreferences(spName,
                    Context.MODE_PRIVATE);
            result = preferences.getBoolean(key, false);
        }
        return result;
    }
    /**
     * Uses commit, which writes synchronously and returns whether the write succeeded. The result
     * is also false when the context is null.
     */
    public boolean removeSharedPreferences(Context context,String key) {
        boolean isSuccess =false;
        if(context!=null){
            preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            Editor edit	=	preferences.edit();
            edit.remove(key);
            isSuccess =	edit.commit();
        }
        return isSuccess;
    }
    public boolean removeSharedPreferences(Context context, String spName, String key) {
        boolean isSuccess =false;
        if(context!=null){
            preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            Editor edit	=	preferences.edit();
            edit.remove(key);
            isSuccess =	edit.commit();
        }
        return isSuccess;
    }
    /**
     * Initialization-on-demand holder: instance is built when getinstance first touches this
     * class.
     */
    private static class SharedPreferencesUtilHolder {
        private static final SharedPreferencesUtil instance = new SharedPreferencesUtil();
    }
}
