/*
 * Stores and reads typed values in the app's default SharedPreferences for the Context given at
 * construction, fetching that store again on every call. Each setter writes with commit, which
 * saves synchronously before returning. Long and double values are kept as strings and parsed back
 * on read, so the supplied default is also turned into a string and parsed.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.util;

import android.content.Context;
import android.preference.PreferenceManager;

class AbsPrefs {

    private Context mContext;

    AbsPrefs(Context mContext) {
        this.mContext = mContext;
    }

    protected void setString(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(key, value).commit();
    }

    protected String getString(String key, String value) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString(key, value);
    }

    protected void setBoolean(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(key, value).commit();
    }

    protected boolean getBoolean(String key, boolean value) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(key, value);
    }

    protected void setInt(String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt(key, value).commit();
    }

    protected int getInt(String key, int value) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(key, value);
    }

    /**
     * Written with putString rather than putLong, so the value must be read back through getLong
     * here; the platform's own getLong on this key would find a string.
     */
    protected void setLong(String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(key, String.valueOf(value)).commit();
    }

    /**
     * A missing key with default 5 reads "5" and returns 5; a stored string that is not a valid
     * long makes parseLong throw NumberFormatException.
     */
    protected long getLong(String key, long value) {
        String valueDef = PreferenceManager.getDefaultSharedPreferences(mContext).getString(key, String.valueOf(value));
        return Long.parseLong(valueDef);
    }

    protected void setDouble(String key, double value) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(key, String.valueOf(value)).commit();
    }

    protected double getDouble(String key, double value) {
        String valueDef = PreferenceManager.getDefaultSharedPreferences(mContext).getString(key, String.valueOf(value));
        return Double.parseDouble(valueDef);
    }
}
