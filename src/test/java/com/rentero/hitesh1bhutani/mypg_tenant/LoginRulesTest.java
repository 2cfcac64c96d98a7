/*
 * Tests the sign-in screen's guard rules: field validation, refusing a non-tenant account, a
 * denied profile read, and forwarding a user who is already signed in. Each test sets the shared
 * activity field first. The login helper fills both fields and presses the button, and error reads
 * the error set on one field, so both helpers depend on that field being set.
 */
package com.rentero.hitesh1bhutani.mypg_tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.rentero.hitesh1bhutani.mypg_tenant.features.login.LoginActivity;

import org.junit.Test;

/** Job 1: sign-in rules around the main path. */
public class LoginRulesTest extends AppTest {

    /**
     * Set at the start of each test; login and error read it, so calling them before start would
     * fail on null.
     */
    private LoginActivity activity;

    private void login(String email, String password) {
        ((EditText) activity.findViewById(R.id.tiet_fragment_login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.tiet_fragment_login_password)).setText(password);
        click(activity, R.id.cpb_fragment_login_login);
    }

    private CharSequence error(int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /** Job 1: empty, invalid email and short (trimmed) password are flagged and nothing is sent. */
    @Test
    public void fieldChecksStopTheSignIn() {
        activity = start(LoginActivity.class, null);
        // With both fields blank, each field must be flagged on the same press.
        login("", "");
        assertEquals(activity.getString(R.string.app_empty_input_error), error(R.id.tiet_fragment_login_email));
        assertEquals(activity.getString(R.string.app_empty_input_error), error(R.id.tiet_fragment_login_password));
        // A value with no email form gets the invalid-email error while the password is valid.
        login("asha", PASSWORD);
        assertEquals(activity.getString(R.string.app_invalid_email), error(R.id.tiet_fragment_login_email));
        // This password has eight characters with its spaces but five after trimming, so failing
        // the minimum length shows that the check trims before it counts.
        login(TENANT, "  abcde ");
        assertEquals(activity.getString(R.string.app_minimum_password_length), error(R.id.tiet_fragment_login_password));
        // None of the attempts may reach sign-in: there is no snackbar, no user, the button is
        // still enabled and no next screen has started.
        assertNull(snackbar(activity));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(activity.findViewById(R.id.cpb_fragment_login_login).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Job 1: an account whose profile is not a tenant gets the dialog, is signed out, and OK reverts the button. */
    @Test
    public void nonTenantIsRefusedAndSignedOut() {
        activity = start(LoginActivity.class, null);
        // The credentials sign in, but the profile is not a tenant's. The button stays disabled
        // while the dialog is up, and only the negative button re-enables it.
        login("owner@example.com", PASSWORD);
        assertEquals(activity.getString(R.string.activity_login_not_a_tenant), dialogMessage());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.findViewById(R.id.cpb_fragment_login_login).isEnabled());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.findViewById(R.id.cpb_fragment_login_login).isEnabled());
    }

    /** Job 1: a cancelled profile read shows the error alert, signs out and reverts the button. */
    @Test
    public void cancelledProfileReadSignsOut() {
        // deny makes the read of this profile path fail, so the failure comes after a successful
        // auth sign-in.
        FirebaseDatabase.deny("tenants/tenant1/profile");
        activity = start(LoginActivity.class, null);
        login(TENANT, PASSWORD);
        assertEquals(activity.getString(R.string.app_unexpected_error_logs), dialogMessage());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(activity.findViewById(R.id.cpb_fragment_login_login).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Job 1: a user already signed in goes straight to Home. */
    @Test
    public void signedInUserIsForwardedToHome() {
        // Signed in before the start, so the login screen forwards to Home with no input and
        // finishes itself.
        signIn(TENANT);
        activity = start(LoginActivity.class, null);
        follow(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
    }
}
