/*
 * End-to-end sign-in tests: the seeded tenant reaches Home with uid tenant1, and each kind of bad
 * credential gets its own snackbar text. login starts a fresh LoginActivity on every call, so the
 * two attempts in one test share no screen state.
 */
package com.rentero.hitesh1bhutani.mypg_tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.rentero.hitesh1bhutani.mypg_tenant.features.login.LoginActivity;

import org.junit.Test;

/** Job 1: sign in. */
public class LoginTest extends AppTest {

    /**
     * Fills both fields and presses the login button, then returns the activity so the caller can
     * check what followed.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity activity = start(LoginActivity.class, null);
        ((EditText) activity.findViewById(R.id.tiet_fragment_login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.tiet_fragment_login_password)).setText(password);
        click(activity, R.id.cpb_fragment_login_login);
        return activity;
    }

    @Test
    public void tenantSignsInToHome() {
        LoginActivity activity = login(TENANT, PASSWORD);
        follow(activity, MainActivity.class);
        // The uid check ties the signed-in user to the tenants/tenant1 records that the other
        // tests read.
        assertEquals("tenant1", FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void unknownEmailAndWrongPasswordEachGetTheirSnackbar() {
        // An unknown email and a wrong password for a known email must map to different messages.
        assertEquals("Please check Email/Username", snackbar(login("nobody@example.com", PASSWORD)));
        assertEquals("Please check Password", snackbar(login(TENANT, "wrong-one")));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
