/*
 * Gives named getters and setters for tenant profile, PG and seater fields plus a logout flag,
 * each mapped to one fixed key in the default preferences through AbsPrefs. String values read as
 * null until set, so callers must handle null. Every instance reads the same store, so a value set
 * through one instance is seen by any other.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.util;

import android.content.Context;

public class SharedPreference extends AbsPrefs {

    /**
     * These strings are the stored key names; changing one leaves data saved under the old name
     * unreadable, and the getter falls back to its default.
     */
    private final String KEY_SEATER_KEY = "seaterKey";
    private final String KEY_SEATER_VALUE = "seaterValue";
    private final String KEY_LOGOUT_STATUS = "logoutStatus";
    private final String KEY_PG_ID = "pgId";
    private final String KEY_OWNER_ID = "ownerId";
    private final String KEY_TENANT_NAME = "tenantName";
    private final String KEY_TENANT_EMAIL = "tenantEmail";
    private final String KEY_TENANT_PHONE = "tenantPhone";
    private final String KEY_TENANT_IMAGE_URL = "imageURL";
    private final String KEY_PG_NAME = "pgName";

    public SharedPreference(Context mContext) {
        super(mContext);
    }

    /**
     * Passing null makes the platform remove the key, so the getter then returns null as if it
     * were never set.
     */
    public void setTenantImageURL(String url) {
        setString(KEY_TENANT_IMAGE_URL, url);
    }

    public String getTenantImageURL() {
        return getString(KEY_TENANT_IMAGE_URL, null);
    }

    public void setTenantPhone(String phone) {
        setString(KEY_TENANT_PHONE, phone);
    }

    public String getTenantPhone() {
        return getString(KEY_TENANT_PHONE, null);
    }

    public String getSeaterKey() {
        return getString(KEY_SEATER_KEY, null);
    }

    public void setSeaterKey(String seaterKey) {
        setString(KEY_SEATER_KEY, seaterKey);
    }

    public String getSeaterValue() {
        return getString(KEY_SEATER_VALUE, null);
    }

    public void setSeaterValue(String seaterValue) {
        setString(KEY_SEATER_VALUE, seaterValue);
    }

    /**
     * Defaults to true, so a store where this key was never set reads as logged out.
     */
    public boolean getLogoutStatus() {
        return getBoolean(KEY_LOGOUT_STATUS, true);
    }

    public void setLogoutStatus(boolean logoutStatus) {
        setBoolean(KEY_LOGOUT_STATUS, logoutStatus);
    }

    public String getPgId() {
        return getString(KEY_PG_ID, null);
    }

    public void setPgId(String pgId) {
        setString(KEY_PG_ID, pgId);
    }

    public String getOwnerId() {
        return getString(KEY_OWNER_ID, null);
    }

    public void setOwnerId(String ownerId) {
        setString(KEY_OWNER_ID, ownerId);
    }

    public String getTenantName() {
        return getString(KEY_TENANT_NAME, null);
    }

    public void setTenantName(String tenantName) {
        setString(KEY_TENANT_NAME, tenantName);
    }

    public String getTenantEmail() {
        return getString(KEY_TENANT_EMAIL, null);
    }

    public void setTenantEmail(String tenantEmail) {
        setString(KEY_TENANT_EMAIL, tenantEmail);
    }

    public String getPgName() {
        return getString(KEY_PG_NAME, null);
    }

    public void setPgName(String pgName) {
        setString(KEY_PG_NAME, pgName);
    }

}
