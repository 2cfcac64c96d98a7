/*
 * Tests password reset inside LoginActivity, where the login and reset fragments take turns in one
 * container; shown() reports which one is there. forgot() opens the reset fragment from the login
 * link, types an email and presses continue; the outcome is judged by which of the email field and
 * the sent message is visible, and by the snackbar. A rotation must keep the reset fragment, and
 * Back must return to login before a second Back closes the activity.
 */
package com.rentero.hitesh1bhutani.mypg_tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.rentero.hitesh1bhutani.mypg_tenant.features.login.ForgotPasswordFragment;
import com.rentero.hitesh1bhutani.mypg_tenant.features.login.LoginActivity;
import com.rentero.hitesh1bhutani.mypg_tenant.features.login.LoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 2: reset password. */
public class ForgotPasswordTest extends AppTest {

    /**
     * Set by open() or by the rotation test; every helper below reads views from it.
     */
    private LoginActivity activity;

    private void open() {
        activity = start(LoginActivity.class, null);
        click(activity, R.id.tv_fragment_login_forgot_password);
        assertTrue(shown() instanceof ForgotPasswordFragment);
    }

    private void forgot(String email) {
        open();
        ((EditText) activity.findViewById(R.id.tiet_fragment_forgot_password_email)).setText(email);
        click(activity, R.id.cpb_fragment_forgot_password_continue);
    }

    private Object shown() {
        // Read from the platform FragmentManager, where these fragments are kept.
        return activity.getFragmentManager().findFragmentById(R.id.view_activity_login_fragment);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Job 2: a known email gets the reset mail and the sent message replaces the field. */
    @Test
    public void knownEmailShowsTheSentMessage() {
        forgot(TENANT);
        assertEquals(View.VISIBLE, visibility(R.id.fragment_forgot_password_message));
        assertEquals(View.GONE, visibility(R.id.view_fragment_forgot_password_email_view));
        // Success shows only the message, with no snackbar.
        assertNull(snackbar(activity));
    }

    /** Job 2: an unknown email gets the invalid-email snackbar and no sent message. */
    @Test
    public void unknownEmailGetsTheInvalidEmailSnackbar() {
        forgot("nobody@example.com");
        assertEquals(activity.getString(R.string.app_invalid_email), snackbar(activity));
        // The email field stays up so another address can be tried.
        assertEquals(View.VISIBLE, visibility(R.id.view_fragment_forgot_password_email_view));
        assertEquals(View.GONE, visibility(R.id.fragment_forgot_password_message));
    }

    /** Job 2: after a rotation the forgot-password screen stays, sends the mail, and Back returns to login. */
    @Test
    public void rotationKeepsTheForgotPasswordScreen() {
        // Built here rather than through start() so the controller is kept for recreate().
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
        click(activity, R.id.tv_fragment_login_forgot_password);
        // recreate() gives a new activity, so the field is set again before any view is read.
        activity = controller.recreate().get();
        idle();
        assertTrue(shown() instanceof ForgotPasswordFragment);
        ((EditText) activity.findViewById(R.id.tiet_fragment_forgot_password_email)).setText(TENANT);
        click(activity, R.id.cpb_fragment_forgot_password_continue);
        assertEquals(View.VISIBLE, visibility(R.id.fragment_forgot_password_message));
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof LoginFragment);
        // Back from the reset fragment only swaps fragments and leaves the activity open.
        assertFalse(activity.isFinishing());
    }

    /** Job 2: the back link and Back both return to login; Back on login closes. */
    @Test
    public void backLinkAndBackReturnToLogin() {
        open();
        click(activity, R.id.tv_fragment_forgot_password_back_to_login);
        assertTrue(shown() instanceof LoginFragment);
        click(activity, R.id.tv_fragment_login_forgot_password);
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof LoginFragment);
        activity.onBackPressed();
        // With login showing, Back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
