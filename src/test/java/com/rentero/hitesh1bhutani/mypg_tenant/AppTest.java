/*
 * Shared base for the Robolectric tests: before each test it resets the seed data, clears
 * BaseActivity's static pgId and ownerId, and resets Glide, and it gives helpers that drive
 * activities and read or write database paths. Almost every helper ends with idle(), because
 * database callbacks, dialogs and snackbars are posted to the main looper and only run once it is
 * drained; a check made without idling would see the state from before those callbacks. Screens
 * are chained by following the intent the previous one started, so a test opens them in the order
 * a user would.
 */
package com.rentero.hitesh1bhutani.mypg_tenant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.firebase.Seed;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rentero.hitesh1bhutani.mypg_tenant.base.BaseActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

/** Base of the app's tests: the stand-ins start from the sample seed before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * signIn always sends PASSWORD whatever the email, so tests that sign in with another account
     * use this password too.
     */
    protected static final String TENANT = "tenant@example.com";
    protected static final String PASSWORD = "secret123";

    @Before
    public void seed() throws Exception {
        Seed.reset();
        // pgId and ownerId are static, so without clearing them one test's PG and owner would
        // carry into the next.
        BaseActivity.pgId = null;
        BaseActivity.ownerId = null;
        // A Glide load left unfinished by an earlier test would hold back the same load later.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        // tearDown is static, so it is invoked with a null target; setAccessible is needed because
        // the method isn't reachable from this package.
        tearDown.invoke(null);
    }

    /** Runs what is posted to the main thread: the stand-ins' callbacks, dialogs, snackbars. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void signIn(String email) {
        // The sign-in result comes back through a posted callback, so the idle below must run
        // before an activity looks for the current user.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PASSWORD);
        idle();
    }

    /** Signs the seeded tenant in and opens Home, which saves the session and the current PG. */
    protected static MainActivity home() {
        signIn(TENANT);
        return start(MainActivity.class, null);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the idle after it
        // lets the screen's first database reads arrive.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens Home, then the drawer item, and follows to the screen it starts. */
    protected static <T extends Activity> T fromDrawer(int item, Class<T> type) {
        MainActivity home = home();
        // Calls Home's drawer handler directly with the menu item, as a tap on that drawer entry
        // would.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(item));
        idle();
        return follow(home, type);
    }

    /** Waits (bounded) for Glide, which decodes on its own threads, to show a picture. */
    protected static boolean glideLoaded(ImageView image) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 seconds, each draining the main looper so a result
        // Glide posts from its threads can reach the view.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof GlideDrawable); i++) {
            idle();
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a timeout gives false for the caller to assert
        // rather than failing here.
        return image.getDrawable() instanceof GlideDrawable;
    }

    /** Opens the activity that from started last, checking that it is the expected one. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity hands back the oldest started intent and removes it, so each
        // started activity can be followed once; if nothing was started it is null and the next
        // line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    protected static DataSnapshot read(String path) {
        // A one-element array lets the anonymous listener pass the snapshot out; it stays null if
        // the read was cancelled or its callback didn't run during idle().
        final DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return result[0];
    }

    /** The one notification the app wrote for the owner. */
    protected static DataSnapshot ownerNotification() {
        DataSnapshot notifications = read("pg-owners/owner1/notifications");
        // Exactly one notification must exist, so an action that notifies twice, or not at all,
        // fails here.
        assertEquals(1, notifications.getChildrenCount());
        return notifications.getChildren().iterator().next();
    }

    protected static String value(String path) {
        // A path with no data gives null rather than throwing.
        return read(path).getValue(String.class);
    }

    protected static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        idle();
    }

    protected static String text(Activity activity, int id) {
        // Works for any TextView, including EditText fields and buttons.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The text of the snackbar showing in the activity, or null. */
    protected static String snackbar(Activity activity) {
        // Searched by the design library's snackbar text id across the whole window; null means no
        // snackbar view is attached.
        View view = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    protected static Dialog dialog() {
        // The shadow keeps the last dialog shown, even after it closes, so tests compare it by
        // identity to tell whether a new one appeared.
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the latest dialog (platform or support AlertDialog). */
    protected static String dialogMessage() {
        // Both dialog kinds put their body text in android.R.id.message; if no dialog was ever
        // shown, dialog() is null and this line throws.
        TextView message = dialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }
}
