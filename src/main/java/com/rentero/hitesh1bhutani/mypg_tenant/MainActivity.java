/*
 * Builds the tenant's home screen: a navigation drawer that opens the other feature screens, plus
 * a dashboard filled from the signed-in tenant's record under "tenants" in Firebase. onCreate sets
 * the user and wires the toolbar and drawer, then calls initializeViews, which calls
 * setInitialValues, which calls setListeners. setInitialValues either signs an unverified user out
 * through a dialog, or hands key_GetUserNameAndPicture to createSnackBar. doSomeAction dispatches
 * on an action key. One branch reads the record once, stores profile and stay data in
 * SharedPreference and fills the dashboard. The other loads the header picture with Glide, and
 * onActivityResult reuses it after Profile returns.
 */
package com.rentero.hitesh1bhutani.mypg_tenant;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rentero.hitesh1bhutani.mypg_tenant.base.BaseActivity;
import com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.complaints.Complaints;
import com.rentero.hitesh1bhutani.mypg_tenant.features.documents.Documents;
import com.rentero.hitesh1bhutani.mypg_tenant.features.login.LoginActivity;
import com.rentero.hitesh1bhutani.mypg_tenant.features.notifications.Notifications;
import com.rentero.hitesh1bhutani.mypg_tenant.features.profile.ChangePassword;
import com.rentero.hitesh1bhutani.mypg_tenant.features.profile.Profile;
import com.rentero.hitesh1bhutani.mypg_tenant.features.rent.RentHistory;
import com.rentero.hitesh1bhutani.mypg_tenant.util.SharedPreference;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the drawer's item listener itself, so onCreate registers this instance with the
 * NavigationView.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Root view that setInitialValues passes to createSnackBar.
     */
    private View activityView;
    private NavigationView navigationView;
    /**
     * Dashboard fields written only by setValues, from the first active pg-list entry and its
     * rent-history and complaints children.
     */
    private TextView seaterType;
    private TextView rent;
    private TextView lateRentPerDay;
    private TextView security;
    private TextView nextPaymentDate;
    private TextView lastPaymentPaidOn;
    private TextView lastPaymentAmount;
    private TextView unresolvedComplaint;
    private TextView resolvedComplaint;
    /**
     * Shown in setInitialValues and dismissed by setValues, onCancelled or logout. If no active
     * entry exists, setValues never runs and the dialog stays up until the alert's logout.
     */
    private ProgressDialog progressDialog;
    private TextView nextPaymentAmount;

    /**
     * Action keys for doSomeAction. Being final fields with literal values makes them constants,
     * which the String switch there needs for its case labels.
     */
    private final String key_GetUserNameAndPicture = "getUserNameAndPicture";
    private final String key_GetUserPicture = "getUserPicture";
    /**
     * These name database children. key_imageURL is also the Profile result extra and the map key
     * that the picture branch reads.
     */
    private final String key_profile = "profile";
    private final String key_imageURL = "imageURL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before initializeViews, because setInitialValues reads mUser.isEmailVerified().
        setUser(mAuth.getCurrentUser());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle
                (this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Runs after navigationView is assigned, since setListeners (reached through
        // setInitialValues) attaches a click listener to its header.
        initializeViews();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and only leaves the activity when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The action_settings item signs the user out instead of opening settings.
        if (id == R.id.action_settings) {
            logout();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes for every item, including ids that match no branch. Returning true
        // marks the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        if (id == R.id.nav_documents) {
            startNewActivity(getApplicationContext(), Documents.class);
        } else if (id == R.id.nav_notifications) {
            startNewActivity(getApplicationContext(), Notifications.class);
        } else if (id == R.id.nav_rent_history) {
            startNewActivity(getApplicationContext(), RentHistory.class);
        } else if (id == R.id.nav_complaints) {
            startNewActivity(getApplicationContext(), Complaints.class);
        } else if (id == R.id.nav_change_password) {
            startNewActivity(getApplicationContext(), ChangePassword.class);
        }
        return true;
    }

    @Override
    public void initializeViews() {
        activityView = findViewById(R.id.view_activity_main);
        seaterType = findViewById(R.id.tv_content_main_seater_type);
        rent = findViewById(R.id.tv_content_main_rent);
        lateRentPerDay = findViewById(R.id.tv_content_main_late_rent);
        security = findViewById(R.id.tv_content_main_security_amount);
        nextPaymentDate = findViewById(R.id.tv_content_main_next_payment_date);
        lastPaymentPaidOn = findViewById(R.id.tv_content_main_last_payment_paid_on);
        lastPaymentAmount = findViewById(R.id.tv_content_main_amount);
        unresolvedComplaint = findViewById(R.id.tv_content_main_unresolved);
        resolvedComplaint = findViewById(R.id.tv_content_main_resolved);
        nextPaymentAmount = findViewById(R.id.tv_content_main_next_payment_amount);
        // Created here so that setInitialValues can show it straight away.
        progressDialog = new ProgressDialog(this);
        setInitialValues();
    }

    @Override
    public void setInitialValues() {
        // The dialog cannot be cancelled. It is dismissed at the end of setValues, in onCancelled
        // or on logout.
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Must be assigned before the GetUserNameAndPicture branch of doSomeAction queries it.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // For an unverified email, the non-cancelable dialog's two buttons both end in logout.
        // Only the positive one first sends a verification email, and the loading dialog stays
        // behind it until then.
        if (!mUser.isEmailVerified()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.activity_main_email_not_verified_message));
            builder.setTitle(getString(R.string.activity_main_email_not_verified_title));
            builder.setPositiveButton("Send Verification Email", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mUser.sendEmailVerification();
                    logout();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logout();
                }
            });
            builder.setCancelable(false);
            builder.show();
        } else {
            // Verified users get an indefinite snackbar with a retry label. The snackbar receives
            // this activity and the name-and-picture key with no map, and the data load is not
            // started directly here.
            createSnackBar(activityView, getString(R.string.app_no_internet), Snackbar.LENGTH_INDEFINITE, getString(R.string.app_retry), this, null, key_GetUserNameAndPicture);
        }
        // Runs on both paths, so the header is clickable even while the verification dialog is up.
        setListeners();
    }

    private void logout() {
        progressDialog.dismiss();
        mAuth.signOut();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK starts LoginActivity in a fresh task and clears the current
        // one, so the user cannot navigate back into this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void setListeners() {
        // Header 0 is the drawer's first header. Tapping it opens Profile with request code 1,
        // which onActivityResult checks.
        navigationView.getHeaderView(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), Profile.class), 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is read from an extra whose key is the empty string. The default 2
        // matches neither branch. A cancelled Profile returns no Intent and changes nothing here.
        if (requestCode == 1 && data != null) {
            int result = data.getIntExtra("", 2);
            if (result == 0) {
                // Result 0 reloads the header picture from the returned URL right away and also
                // saves that URL as the tenant image.
                Map<String, String> map = new HashMap<>();
                map.put(key_imageURL, data.getStringExtra(key_imageURL));
                doSomeAction(map, key_GetUserPicture);
                SharedPreference pref = new SharedPreference(getApplicationContext());
                pref.setTenantImageURL(data.getStringExtra(key_imageURL));
            } else if (result == 1) {
                // Result 1 only shows a short toast. Any other value does nothing.
                Toast.makeText(getApplicationContext(), "not", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * An action key matching neither case does nothing. A null key throws, because a String switch
     * calls hashCode on it. The first branch ignores the map.
     */
    @Override
    public void doSomeAction(Map<String, String> map, String actionToPerform) {
        switch (actionToPerform) {
            case key_GetUserNameAndPicture:
                // Declared final so the anonymous listener below can use it.
                final SharedPreference preference = new SharedPreference(getApplicationContext());
                // Reads tenants/<uid> once and then detaches, so later database changes do not
                // refresh this screen.
                mDatabase.getRoot().child("tenants").child(mUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.d("MainActivity", "doSomeAction(): " + dataSnapshot.toString());
                        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.nav_header_main_name)).setText(dataSnapshot.child(key_profile).child("name").getValue(String.class));
                        preference.setTenantName(dataSnapshot.child(key_profile).child("name").getValue(String.class));
                        preference.setTenantPhone(dataSnapshot.child(key_profile).child("phone").getValue(String.class));
                        preference.setTenantEmail(dataSnapshot.child(key_profile).child("email").getValue(String.class));
                        boolean activePg = false;
                        // Picks the first pg-list child, in snapshot order, whose isInactive is
                        // the string "0". For children marked "1", "0", "0", the second one is
                        // used and the loop stops there.
                        for (DataSnapshot snapshot : dataSnapshot.child("pg-list").getChildren()) {
                            String isInactive = snapshot.child("isInactive").getValue(String.class);
                            if (isInactive.equals("0")) {
                                // pgId and ownerId are fields inherited from BaseActivity, and
                                // they are also saved to preferences for other screens.
                                pgId = snapshot.child("pgId").getValue(String.class);
                                ownerId = snapshot.child("ownerId").getValue(String.class);
                                System.out.println(ownerId);
                                preference.setPgId(pgId);
                                preference.setOwnerId(ownerId);
                                preference.setPgName(snapshot.child("pgName").getValue(String.class));
                                String seaterValue = snapshot.child("seaterType").getValue(String.class);
                                preference.setSeaterValue(seaterValue);
                                // Derives a key from the display value, for example "Double Seater
                                // AC" becomes "double-seater-ac", since replace swaps every space.
                                String seaterKey = seaterValue.toLowerCase().replace(" ", "-");
                                preference.setSeaterKey(seaterKey);
                                setValues(snapshot);
                                activePg = true;
                                break;
                            }
                        }
                        if (!activePg) {
                            // Raised once when no entry is active. Its only button signs out.
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                            alertDialogBuilder.setTitle(getString(R.string.activity_main_no_pg));
                            alertDialogBuilder.setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    logout();
                                }
                            });
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.show();
                        }
                        // Runs whether or not an active entry was found. A stored URL is saved,
                        // then loaded through a direct call to the picture branch.
                        String imageURL = dataSnapshot.child(key_profile).child(key_imageURL).getValue(String.class);
                        if (imageURL != null) {
                            preference.setTenantImageURL(dataSnapshot.child(key_profile).child(key_imageURL).getValue(String.class));
                            Map<String, String> map = new HashMap<>();
                            map.put(key_imageURL, imageURL);
                            doSomeAction(map, key_GetUserPicture);
                        }
                    }

                    // Fills the dashboard from one pg-list entry. It is the only place, apart from
                    // onCancelled and logout, that dismisses the loading dialog.
                    private void setValues(DataSnapshot snapshot) {
                        seaterType.setText(snapshot.child("seaterType").getValue(String.class));
                        security.setText(snapshot.child("security").getValue(String.class));
                        rent.setText(snapshot.child("rent").getValue(String.class));
                        lateRentPerDay.setText(snapshot.child("lateRentAmountPerDay").getValue(String.class));
                        DataSnapshot rentSnapshot = snapshot.child("rent-history");
                        // The position test below needs the total up front, so the long count is
                        // narrowed to int.
                        int childCount = (int) rentSnapshot.getChildrenCount();
                        int i = 0;
                        // The last entry is the upcoming payment, the one before it the last payment made
                        for (DataSnapshot snap : rentSnapshot.getChildren()) {
                            // With 3 entries, index 2 fills the next payment, index 1 fills the
                            // last payment and index 0 is ignored. With 1 entry, only the next
                            // payment is set, and with none, all four views keep their earlier
                            // text.
                            if (i == childCount - 1) {
                                nextPaymentAmount.setText(snap.child("totalRentAmount").getValue(String.class));
                                nextPaymentDate.setText(snap.child("toBePaidTill").getValue(String.class));
                            } else if (i == childCount - 2) {
                                lastPaymentAmount.setText(snap.child("totalRentAmount").getValue(String.class));
                                lastPaymentPaidOn.setText(snap.child("rentDate").getValue(String.class));
                            }
                            i++;
                        }
                        // j counts complaints whose isTenantResolved is "0", and k counts every
                        // other value.
                        int j = 0, k = 0;
                        for (DataSnapshot snap : snapshot.child("complaints").getChildren()) {
                            if (snap.child("isTenantResolved").getValue(String.class).equals("0"))
                                j++;
                            else
                                k++;
                        }
                        unresolvedComplaint.setText(String.valueOf(j));
                        resolvedComplaint.setText(String.valueOf(k));
                        // Dismissed only after every field above has been written.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        progressDialog.dismiss();
                        createAlertOnError(MainActivity.this, databaseError.getMessage(), this.getClass().getName(), actionToPerform);
                    }
                });
                break;
            case key_GetUserPicture:
                // Loads map's key_imageURL into the header picture using the application context.
                // The map must not be null here.
                Glide.with(getApplicationContext()).load(map.get(key_imageURL)).into((ImageView) navigationView.getHeaderView(0).findViewById(R.id.nav_header_main_display_picture));
                break;
        }
    }
}
