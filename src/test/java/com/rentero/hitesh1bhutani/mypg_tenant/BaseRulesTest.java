/*
 * Checks behaviour shared by all screens through BaseActivity: what a screen does without network,
 * what the error alert offers, and where the Up arrow leads. The offline test swaps the shadow
 * ConnectivityManager's active network to null and back, which is what NetworkUtil reads, and taps
 * the snackbar's Retry in each state. The error test follows the alert's button to the started
 * intent and then registers a mail app to prove that intent can only resolve to an app accepting
 * mailto.
 */
package com.rentero.hitesh1bhutani.mypg_tenant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.complaints.Complaints;
import com.rentero.hitesh1bhutani.mypg_tenant.features.documents.Documents;
import com.rentero.hitesh1bhutani.mypg_tenant.features.login.LoginActivity;
import com.rentero.hitesh1bhutani.mypg_tenant.features.notifications.Notifications;
import com.rentero.hitesh1bhutani.mypg_tenant.features.rent.RentHistory;

import org.junit.Test;

import java.time.Duration;

/** Rules of BaseActivity that the jobs rest on. */
public class BaseRulesTest extends AppTest {

    private static void retry(Activity activity) {
        click(activity, android.support.design.R.id.snackbar_action);
        // idleFor moves the looper clock on by two seconds, so work the retry posts with a delay
        // runs too; plain idle() would only run what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Offline, a screen shows the no-internet snackbar and loads nothing; Retry keeps it until online, then loads. */
    @Test
    public void offlineLoadWaitsForRetryOnline() {
        MainActivity home = home();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same connected network can be put back for the second retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, NetworkUtil.isNetworkConnected returns false for every screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_notifications));
        Notifications activity = follow(home, Notifications.class);
        ListView list = activity.findViewById(R.id.lv_activity_notifications);
        assertEquals(activity.getString(R.string.app_no_internet), snackbar(activity));
        assertEquals(activity.getString(R.string.app_retry), text(activity, android.support.design.R.id.snackbar_action));
        // No adapter means the screen started no list load while offline.
        assertNull(list.getAdapter());
        retry(activity);
        // Still offline, so Retry shows the same snackbar again and loads nothing.
        assertEquals(activity.getString(R.string.app_no_internet), snackbar(activity));
        assertNull(list.getAdapter());
        shadowOf(cm).setActiveNetworkInfo(online);
        retry(activity);
        assertNull(snackbar(activity));
        // Back online, one retry clears the snackbar and loads the list, three rows from the seed
        // data.
        assertEquals(3, list.getAdapter().getCount());
    }

    /** createAlertOnError shows the error title and the send-logs message; Send Logs mails the error to support through a mail app. */
    @Test
    public void errorAlertOffersToSendLogs() {
        LoginActivity activity = start(LoginActivity.class, null);
        // Of the three strings, "boom" is the one later looked for in the mail body.
        activity.createAlertOnError(activity, "boom", "X", "y");
        idle();
        AlertDialog alert = (AlertDialog) dialog();
        assertEquals(activity.getString(R.string.app_error), shadowOf(alert).getTitle());
        assertEquals(activity.getString(R.string.app_unexpected_error_logs), dialogMessage());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does, so the
        // mail intent is read from there.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        ComponentName mailApp = new ComponentName("mail.app", "mail.app.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        // A mail app with an ACTION_SENDTO filter for the mailto scheme is registered; one match
        // shows the mail intent uses that action and scheme.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailApp, filter);
        assertEquals(1, activity.getPackageManager().queryIntentActivities(mail, 0).size());
    }

    /** The Up arrow of Complaints, Documents, Notifications and RentHistory goes up to Home. */
    @Test
    public void upArrowGoesToHome() {
        home();
        // Each screen is started directly, with no intent from Home; the home() call above leaves
        // the session and current PG that Home saves.
        for (Class<? extends AppCompatActivity> type : new Class[]{Complaints.class, Documents.class, Notifications.class, RentHistory.class}) {
            AppCompatActivity activity = start(type, null);
            assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
            // Only the parent intent is checked, not an activity actually started by the click.
            assertEquals(MainActivity.class.getName(), activity.getSupportParentActivityIntent().getComponent().getClassName());
        }
    }
}
