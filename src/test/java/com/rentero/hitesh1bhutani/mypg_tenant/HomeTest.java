/*
 * Robolectric tests for the Home screen (MainActivity). Each test opens Home through the inherited
 * AppTest helpers, then checks one of these: the drawer header, the stay summary, the stored
 * session, or the sign-out and navigation paths. The small static helpers find the drawer, find
 * its header picture, count open alerts and check that the user was signed out to login. Tests
 * that click a dialog button call idle() afterwards, so queued work such as the sign-out and the
 * next activity start has run before the assertions.
 */
package com.rentero.hitesh1bhutani.mypg_tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.rentero.hitesh1bhutani.mypg_tenant.base.BaseActivity;
import com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.complaints.Complaints;
import com.rentero.hitesh1bhutani.mypg_tenant.features.documents.Documents;
import com.rentero.hitesh1bhutani.mypg_tenant.features.login.LoginActivity;
import com.rentero.hitesh1bhutani.mypg_tenant.features.notifications.Notifications;
import com.rentero.hitesh1bhutani.mypg_tenant.features.profile.ChangePassword;
import com.rentero.hitesh1bhutani.mypg_tenant.features.profile.Profile;
import com.rentero.hitesh1bhutani.mypg_tenant.features.rent.RentHistory;
import com.rentero.hitesh1bhutani.mypg_tenant.util.SharedPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


/** Job 3: Home. */
public class HomeTest extends AppTest {

    /**
     * Looks the drawer up on the given activity on every call, because each test starts a fresh
     * activity and a cached view would belong to an old one.
     */
    private static NavigationView nav(Activity activity) {
        return activity.findViewById(R.id.nav_view);
    }

    private static ImageView picture(Activity activity) {
        // The picture sits inside header view 0 of the NavigationView, not in the activity layout,
        // so it has to be found through the header.
        return nav(activity).getHeaderView(0).findViewById(R.id.nav_header_main_display_picture);
    }


    /**
     * Counts only AlertDialogs that are still showing among all dialogs Robolectric recorded, so
     * dismissed dialogs and other Dialog types are left out. This lets the no-PG test demand
     * exactly 1 and catch a duplicate.
     */
    private static int alertsShown() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog && d.isShowing()) n++;
        return n;
    }

    /**
     * Both checks are needed: a null current user proves the sign-out, and the next started
     * activity must be LoginActivity. getNextStartedActivity takes the intent off the queue, so a
     * second call on the same activity would not see it again.
     */
    private static void assertSignedOutToLogin(Activity activity) {
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 3: Home shows the current (not the past) PG stay, saves the session and loads the picture. */
    @Test
    public void homeShowsTheCurrentStayAndSavesTheSession() throws Exception {
        // The values asserted below are the seeded pg2 stay as shown once home() has let every
        // read finish.
        MainActivity activity = home();
        assertEquals("Asha Rao", ((TextView) nav(activity).getHeaderView(0).findViewById(R.id.nav_header_main_name)).getText().toString());
        assertEquals("Double Seater", text(activity, R.id.tv_content_main_seater_type));
        assertEquals("8000", text(activity, R.id.tv_content_main_rent));
        assertEquals("100", text(activity, R.id.tv_content_main_late_rent));
        assertEquals("16000", text(activity, R.id.tv_content_main_security_amount));
        assertEquals("8650", text(activity, R.id.tv_content_main_next_payment_amount));
        assertEquals("05-Dec-2026", text(activity, R.id.tv_content_main_next_payment_date));
        assertEquals("8600", text(activity, R.id.tv_content_main_amount));
        assertEquals("06-Nov-2026", text(activity, R.id.tv_content_main_last_payment_paid_on));
        assertEquals("2", text(activity, R.id.tv_content_main_unresolved));
        assertEquals("1", text(activity, R.id.tv_content_main_resolved));
        // A new SharedPreference over the same context reads what MainActivity stored, so these
        // checks prove the values were persisted and not only displayed.
        SharedPreference session = new SharedPreference(activity);
        assertEquals("Asha Rao", session.getTenantName());
        assertEquals("pg2", session.getPgId());
        assertEquals("owner1", session.getOwnerId());
        assertEquals("double-seater", session.getSeaterKey());
        // BaseActivity.pgId is static state shared across activities, so it is checked separately
        // from the preferences.
        assertEquals("pg2", BaseActivity.pgId);
        // A verified tenant with an active PG must see no alert, and the shared dialog() must not
        // be showing.
        assertEquals(0, alertsShown());
        assertFalse(dialog().isShowing());
        assertTrue(glideLoaded(picture(activity)));
    }

    /** Job 3: an unverified email gets the dialog, its Cancel signs out to login, nothing is loaded. */
    @Test
    public void unverifiedEmailIsSignedOut() {
        // Signing in before the start means MainActivity finds an unverified user already signed
        // in. The null tenant name shows that no tenant data was stored before the dialog
        // appeared.
        signIn("unverified@example.com");
        MainActivity activity = start(MainActivity.class, null);
        assertEquals(activity.getString(R.string.activity_main_email_not_verified_message), dialogMessage());
        assertNull(new SharedPreference(activity).getTenantName());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work queued by the click, so the sign-out and the login start have happened
        // before the check.
        idle();
        assertSignedOutToLogin(activity);
    }

    /** Job 3: with no active PG one "no PG" dialog shows and its button signs out. */
    @Test
    public void noActivePgGivesOneDialogThatSignsOut() {
        // Marking the only stay inactive before home() leaves no active PG; exactly one dialog
        // must then appear.
        write("tenants/tenant1/pg-list/pg2/isInactive", "1");
        MainActivity activity = home();
        assertEquals(1, alertsShown());
        // The no-PG text is the dialog title, read from the appcompat alertTitle view, not the
        // dialog message.
        assertEquals(activity.getString(R.string.activity_main_no_pg), ((TextView) dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertSignedOutToLogin(activity);
    }

    /** Job 3: the drawer opens jobs 9, 10, 11, 4 and 14. */
    @Test
    public void drawerOpensItsScreens() {
        MainActivity activity = home();
        // items and screens are parallel arrays: entry i of one must match entry i of the other,
        // so reordering one means reordering both.
        int[] items = {R.id.nav_documents, R.id.nav_notifications, R.id.nav_rent_history, R.id.nav_complaints, R.id.nav_change_password};
        Class<?>[] screens = {Documents.class, Notifications.class, RentHistory.class, Complaints.class, ChangePassword.class};
        for (int i = 0; i < items.length; i++) {
            // Calls the listener directly with the menu's real item. Each start is consumed by
            // getNextStartedActivity, so each pass of the loop sees only its own intent.
            activity.onNavigationItemSelected(nav(activity).getMenu().findItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Job 3: the options menu item signs out. */
    @Test
    public void menuItemSignsOut() {
        MainActivity activity = home();
        // The options item action_settings is expected to sign out, which assertSignedOutToLogin
        // confirms.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertSignedOutToLogin(activity);
    }

    /** Job 3: the header opens Profile; a new picture coming back is shown and saved. */
    @Test
    public void headerOpensProfileAndTakesTheNewPicture() throws Exception {
        MainActivity activity = home();
        assertTrue(glideLoaded(picture(activity)));
        // Clicking the header view starts Profile for a result, and request code 1 is the code the
        // returning result is matched against.
        nav(activity).getHeaderView(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Profile.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        // Clearing the drawable first means the later glideLoaded check can pass only if the
        // returned result triggered a fresh load.
        picture(activity).setImageDrawable(null);
        String url = "stubs/images/document.png";
        // The result carries an empty-key extra set to 0 and the imageURL extra; the URL must then
        // reach the session and the header picture.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("", 0).putExtra("imageURL", url));
        assertEquals(url, new SharedPreference(activity).getTenantImageURL());
        assertTrue(glideLoaded(picture(activity)));
    }
}
