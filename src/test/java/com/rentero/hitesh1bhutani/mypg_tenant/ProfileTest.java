/*
 * Tests the Profile, ChangePassword and EditProfile screens against the seeded tenant. Profile is
 * opened from Home's drawer header for a result with request code 1, and its result is fed back
 * into Home with receiveResult to check the session. pickPicture answers the chooser with a copied
 * image file, so the upload works on a real file. Picture and name changes are checked both in
 * tenants/tenant1/profile and in the copy under OWNER_PROFILE, and signsIn reports which password
 * the auth accepts. Native graphics mode makes Robolectric decode and draw images for real.
 */
package com.rentero.hitesh1bhutani.mypg_tenant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;
import com.rentero.hitesh1bhutani.mypg_tenant.features.login.LoginActivity;
import com.rentero.hitesh1bhutani.mypg_tenant.features.profile.ChangePassword;
import com.rentero.hitesh1bhutani.mypg_tenant.features.profile.EditProfile;
import com.rentero.hitesh1bhutani.mypg_tenant.features.profile.Profile;
import com.rentero.hitesh1bhutani.mypg_tenant.util.SharedPreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Jobs 13, 14 and 17: profile, change password, edit profile. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

    /**
     * This is the owner's copy of the tenant profile, nested under owner, PG and seater key; it
     * must change together with the tenant's own profile.
     */
    private static final String OWNER_PROFILE = "pg-owners/owner1/pg-list/pg2/tenants/double-seater/tenant1/profile/";

    private static IntentForResult openProfile(MainActivity home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        return shadowOf(home).getNextStartedActivityForResult();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void passwords(ChangePassword activity, String old, String fresh, String confirm) {
        type(activity, R.id.tiet_activity_change_password_old_password, old);
        type(activity, R.id.tiet_activity_change_password_new_password, fresh);
        type(activity, R.id.tiet_activity_change_password_confirm_new_password, confirm);
        click(activity, R.id.btn_activity_change_password);
    }

    /**
     * Signs out first so a leftover session cannot make it pass. The result is only whether this
     * sign-in left a current user.
     */
    private static boolean signsIn(String password) {
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(TENANT, password);
        idle();
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    /** Picks a picture through the chooser that Change picture opens. */
    private static File pickPicture(Profile profile) throws Exception {
        click(profile, R.id.btn_activity_profile_change_picture);
        IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        // The started intent is a chooser that wraps the GET_CONTENT request, so the action is
        // read from its EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The image is copied into target on every run, and the uploaded bytes are later compared
        // with this file.
        File picked = new File("target/picked-profile.png");
        Files.copy(new File("stubs/images/laundry.png").toPath(), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return picked;
    }

    /** Job 13: session name/phone; a picked picture is uploaded, written to both copies and returned to Home. */
    @Test
    public void profilePictureSavedAndReturnedToHome() throws Exception {
        MainActivity home = home();
        IntentForResult opened = openProfile(home);
        assertEquals(1, opened.requestCode);
        Profile profile = start(Profile.class, opened.intent);
        assertEquals("Asha Rao", text(profile, R.id.tv_activity_profile_name));
        assertEquals("9876543210", text(profile, R.id.tv_activity_profile_phone));
        click(profile, R.id.ib_activity_profile_edit);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_activity_profile_change_picture).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_activity_profile_save).getVisibility());

        File picked = pickPicture(profile);
        click(profile, R.id.btn_activity_profile_save);

        String url = value("tenants/tenant1/profile/imageURL");
        // The stored URL is a file URI whose path holds the uploaded bytes, and those must equal
        // the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()));
        assertEquals(url, value(OWNER_PROFILE + "imageURL"));
        assertEquals(View.GONE, profile.findViewById(R.id.btn_activity_profile_save).getVisibility());

        profile.onBackPressed();
        Intent result = shadowOf(profile).getResultIntent();
        // A default of 2 makes a missing empty-key extra fail; Home then gets the same result code
        // and intent that Profile set.
        assertEquals(0, result.getIntExtra("", 2));
        assertEquals(url, result.getStringExtra("imageURL"));
        shadowOf(home).receiveResult(opened.intent, shadowOf(profile).getResultCode(), result);
        idle();
        assertEquals(url, new SharedPreference(RuntimeEnvironment.getApplication()).getTenantImageURL());
    }

    /** Job 13: leaving with Yes while the picture uploads cancels it; Home stays and keeps its picture. */
    @Test
    public void leavingDuringUploadKeepsHome() throws Exception {
        MainActivity home = home();
        ImageView header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.nav_header_main_display_picture);
        assertTrue(glideLoaded(header));
        Drawable picture = header.getDrawable();
        IntentForResult opened = openProfile(home);
        Profile profile = start(Profile.class, opened.intent);
        click(profile, R.id.ib_activity_profile_edit);
        pickPicture(profile);
        // Save and then exit are clicked with no idle in between, so the upload is still pending
        // when the leave dialog appears.
        profile.findViewById(R.id.btn_activity_profile_save).performClick();
        profile.findViewById(R.id.ib_activity_profile_exit).performClick();
        idle();
        assertEquals(profile.getString(R.string.activity_profile_image_upload_task_in_progress), dialogMessage());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(profile.isFinishing());

        // Home receives whatever result the abandoned Profile set. It must not finish or swap its
        // picture, and the stored imageURL must keep its earlier value.
        shadowOf(home).receiveResult(opened.intent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        idle();
        assertFalse(home.isFinishing());
        assertSame(picture, header.getDrawable());
        assertEquals("stubs/images/profile.png", value("tenants/tenant1/profile/imageURL"));
    }

    /** Job 13: dismissing the leave dialog during an upload resumes it, and the picture is saved. */
    @Test
    public void dismissingLeaveDialogResumesUpload() throws Exception {
        Profile profile = start(Profile.class, openProfile(home()).intent);
        click(profile, R.id.ib_activity_profile_edit);
        pickPicture(profile);
        profile.findViewById(R.id.btn_activity_profile_save).performClick();
        profile.onBackPressed();
        // cancel() closes the dialog without pressing a button; the paused upload then resumes,
        // and idle lets it finish.
        dialog().cancel();
        idle();
        assertFalse(profile.isFinishing());
        assertTrue(value("tenants/tenant1/profile/imageURL").startsWith("file:"));
        // The progress bar being gone confirms that the resumed upload completed.
        assertEquals(View.GONE, profile.findViewById(R.id.pbar_activity_profile_image_progress).getVisibility());
    }

    /** Job 13: the sign-out link signs out and opens the sign-in screen. */
    @Test
    public void signOutLinkSignsOutToLogin() {
        MainActivity home = home();
        Profile profile = start(Profile.class, openProfile(home).intent);
        click(profile, R.id.tv_activity_profile_logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 14: with the right old password the password changes, and sign-in then needs the new one. */
    @Test
    public void rightOldPasswordChangesPassword() {
        ChangePassword activity = fromDrawer(R.id.nav_change_password, ChangePassword.class);
        passwords(activity, PASSWORD, "newsecret1", "newsecret1");
        assertEquals("Password updated", snackbar(activity));
        // After the change, the old password must fail and the new one must work.
        assertFalse(signsIn(PASSWORD));
        assertTrue(signsIn("newsecret1"));
    }

    /** Job 14 rules (opened from Profile): mismatch sends nothing, blank old and short new are refused, wrong old alerts. */
    @Test
    public void changePasswordChecksFieldsAndOldPassword() {
        MainActivity home = home();
        Profile profile = start(Profile.class, openProfile(home).intent);
        click(profile, R.id.tv_activity_profile_change_password);
        ChangePassword activity = follow(profile, ChangePassword.class);
        EditText old = activity.findViewById(R.id.tiet_activity_change_password_old_password);

        // The new passwords do not match: nothing is sent, and the old-password field carries no
        // error.
        passwords(activity, PASSWORD, "newsecret1", "newsecret2");
        assertNull(snackbar(activity));
        assertNull(old.getError());
        passwords(activity, "", "newsecret1", "newsecret1");
        assertEquals("Old Password cannot be blank.", old.getError().toString());
        // Three characters is below the six-character minimum. This rule is reported as a
        // snackbar, while the blank old password is a field error.
        passwords(activity, PASSWORD, "abc", "abc");
        assertEquals("Minimum Password Length: 6 characters", snackbar(activity));
        // A wrong old password shows the generic error dialog, and the original password must
        // still sign in afterwards.
        passwords(activity, "wrong-one", "newsecret1", "newsecret1");
        assertEquals("An unexpected error occurred. Send the error logs?", dialogMessage());
        assertTrue(signsIn(PASSWORD));
    }

    /** Job 17: the session's name, email and mobile shown; a new name is saved to both copies and the session. */
    @Test
    public void editProfileSavesName() {
        // home() fills the session from which EditProfile reads its name, email and mobile.
        home();
        EditProfile activity = start(EditProfile.class, null);
        assertEquals("Asha Rao", text(activity, R.id.tiet_activity_edit_profile_name));
        assertEquals(TENANT, text(activity, R.id.tv_activity_edit_profile_email));
        assertEquals("9876543210", text(activity, R.id.tv_activity_edit_profile_mobile));
        type(activity, R.id.tiet_activity_edit_profile_name, "Asha R. Rao");
        click(activity, R.id.btn_activity_edit_profile_submit);

        assertEquals("Profile updated", snackbar(activity));
        assertEquals("Asha R. Rao", value("tenants/tenant1/profile/name"));
        assertEquals("Asha R. Rao", value(OWNER_PROFILE + "name"));
        // The session must hold the new name as well as both database copies.
        assertEquals("Asha R. Rao", new SharedPreference(RuntimeEnvironment.getApplication()).getTenantName());
    }
}
