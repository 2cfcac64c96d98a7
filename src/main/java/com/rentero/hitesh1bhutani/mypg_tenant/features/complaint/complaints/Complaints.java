/*
 * Shows the signed-in tenant's complaints in two tabs, unresolved and resolved, each held by a
 * fragment in a view pager, and lets the tenant file a new complaint or mark one resolved. Setup
 * runs in a fixed chain: onCreate, initializeViews, setInitialValues, setListeners. That way the
 * views and the database query exist before any listener uses them. Complaints are read once from
 * the tenant's pg-list and cached in complaintData; setData gives that snapshot to the selected
 * tab, or starts a read when the cache is empty. Fragments reach this activity through
 * ComplaintsInteractionListener, and a successful status update clears the cache so the lists are
 * rebuilt.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.complaints;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.rentero.hitesh1bhutani.mypg_tenant.R;
import com.rentero.hitesh1bhutani.mypg_tenant.base.BaseActivity;
import com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.ComplaintStrings;
import com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.newcomplaint.AddNewComplaintsOne;
import com.rentero.hitesh1bhutani.mypg_tenant.util.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Complaints extends BaseActivity implements ComplaintsInteractionListener, ComplaintStrings {

    /**
     * Request code passed to startActivityForResult for the new-complaint screen; onActivityResult
     * only reacts to results carrying this code.
     */
    public static final int REQUEST_CODE_FOR_COMPLAINT = 1;
    /**
     * Child key on each pg-list entry; an entry whose value is the string "0" is the one whose
     * complaints are shown.
     */
    private final String key_IS_INACTIVE = "isInactive";
    private final String key_COMPLAINTS = "complaints";

    /**
     * Root view of the layout, used as the anchor for snackbars.
     */
    private View activityView;
    private UnresolvedComplaintsFragment unresolvedComplaintsFragment;
    private ResolvedComplaintsFragment resolvedComplaintsFragment;
    private TabLayout tabLayout;
    /**
     * Points at tenants/<uid>/pg-list; every complaints read starts here.
     */
    private Query complaint;
    private FloatingActionButton newComplaint;
    /**
     * Cached complaints node of the active pg-list entry; null means not yet read, or dropped
     * after an update, and makes setData start a new read.
     */
    private DataSnapshot complaintData;

    @Override

    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaints);

        // Must run before initializeViews, because setInitialValues reads mUser.getUid() to build
        // the query path.
        setUser(mAuth.getCurrentUser());

        initializeViews();

    }

    @Override
    public void initializeViews() {

        Toolbar toolbar = findViewById(R.id.toolbar_activity_complaints);
        newComplaint = findViewById(R.id.fab_activity_complaints_new_complaint);
        activityView = findViewById(R.id.view_activity_complaints);

        // Both fragments are created before setupViewPager. The adapter and setData must hold the
        // same instances so that setListAdapter reaches the fragments actually shown; after a
        // rotation those are the ones the fragment manager restored.
        unresolvedComplaintsFragment = UnresolvedComplaintsFragment.newInstance();
        resolvedComplaintsFragment = ResolvedComplaintsFragment.newInstance();
        // Scans every fragment the manager holds; fragments of other types are ignored, and on a
        // fresh start none match, so the new instances are kept.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof UnresolvedComplaintsFragment)
                unresolvedComplaintsFragment = (UnresolvedComplaintsFragment) restored;
            else if (restored instanceof ResolvedComplaintsFragment)
                resolvedComplaintsFragment = (ResolvedComplaintsFragment) restored;
        }

        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = findViewById(R.id.viewpager_activity_complaints);
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabsactivity_complaints);
        // Called after setupViewPager so the tabs take their count and titles from the adapter's
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // Runs last, because setListeners attaches to tabLayout and newComplaint, which are
        // assigned above.
        setInitialValues();

    }

    @Override
    public void setInitialValues() {

        mDatabase = FirebaseDatabase.getInstance().getReference();
        complaint = mDatabase.getRoot().child("tenants").child(mUser.getUid()).child("pg-list");

        setListeners();

    }

    @Override
    public void setListeners() {

        newComplaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AddNewComplaintsOne.class);
                startActivityForResult(intent, REQUEST_CODE_FOR_COMPLAINT);
            }
        });

        // Only selection changes refresh data; reselecting the current tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * With no cache this only starts a read; the read's callback fills complaintData and calls
     * setData again, which then fills the selected tab. Only the selected tab's fragment gets the
     * snapshot, so the other tab is filled when it is selected.
     */
    private void setData() {

        if (complaintData == null) {
            doSomeAction(null, "getComplaints");
        } else {
            int position = tabLayout.getSelectedTabPosition();
            // Position 0 is the unresolved fragment because setupViewPager adds it first; every
            // other position goes to the resolved fragment.
            if (position == 0) {
                Log.d("tabSelected", String.valueOf(position));
                unresolvedComplaintsFragment.setListAdapter(complaintData);
            } else {
                Log.d("tabSelected", String.valueOf(position));
                resolvedComplaintsFragment.setListAdapter(complaintData);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A null intent, for example when the new-complaint screen is closed without setting a
        // result, shows nothing.
        if (requestCode == REQUEST_CODE_FOR_COMPLAINT && data != null) {
            // The default of 2 matches neither branch, so a missing extra also shows no snackbar;
            // 1 reports success and 0 reports failure.
            int result = data.getIntExtra("complaintSubmitted", 2);
            if (result == 1) {
                createSnackBar(activityView, getString(R.string.activity_complaint_complaint_submitted), Snackbar.LENGTH_LONG);
            } else if (result == 0) {
                createSnackBar(activityView, getString(R.string.activity_complaint_complaint_not_submitted), Snackbar.LENGTH_LONG);
            }
        }

    }

    /**
     * Shared entry point for database work, chosen by actionToPerform; any other action string
     * falls through the switch and does nothing.
     */
    @Override
    public void doSomeAction(final Map<String, String> data, final String actionToPerform) {

        switch (actionToPerform) {
            case "getComplaints":
                // A single-value read does not follow later changes. After updateStatus writes,
                // the cached snapshot is dropped and read again.
                complaint.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Walks the pg-list entries in order and stops at the first one marked
                        // active. If none is, complaintData stays null and neither list is filled.
                        for (DataSnapshot keyId : dataSnapshot.getChildren()) {
                            if (keyId.child(key_IS_INACTIVE).getValue(String.class).equals("0")) {
                                complaintData = keyId.child(key_COMPLAINTS);
                                setData();
                                break;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        createAlertOnError(Complaints.this, databaseError.getMessage(), this.getClass().getName(), actionToPerform);
                    }
                });
                break;
            // Needs a data map holding "complaintId"; unlike getComplaints, this branch
            // dereferences data.
            case "updateStatus":
                Map<String, Object> updates = new HashMap<>();
                // Seater key from shared preferences; it picks the owner's per-tenant copy of the
                // complaint in the third path of each group below.
                String seaterKey = new SharedPreference(getApplicationContext()).getSeaterKey();

                // Each field is written to three copies of the complaint: the tenant's own, the
                // owner's pg-level copy, and the owner's copy under this tenant. One
                // updateChildren call sends them together, so the copies are updated as one
                // multi-path write.
                updates.put("/tenants/" + mUser.getUid() + "/pg-list/" + pgId + "/complaints/" + data.get("complaintId") + "/status", "Resolved");
                updates.put("/pg-owners/" + ownerId + "/pg-list/" + pgId + "/complaints/" + data.get("complaintId") + "/status", "Resolved");
                updates.put("/pg-owners/" + ownerId + "/pg-list/" + pgId + "/tenants/" + seaterKey + "/" + mUser.getUid() + "/complaints/" + data.get("complaintId") + "/status", "Resolved");

                updates.put("/tenants/" + mUser.getUid() + "/pg-list/" + pgId + "/complaints/" + data.get("complaintId") + "/isTenantResolved", "1");
                updates.put("/pg-owners/" + ownerId + "/pg-list/" + pgId + "/complaints/" + data.get("complaintId") + "/isTenantResolved", "1");
                updates.put("/pg-owners/" + ownerId + "/pg-list/" + pgId + "/tenants/" + seaterKey + "/" + mUser.getUid() + "/complaints/" + data.get("complaintId") + "/isTenantResolved", "1");

                updates.put("/tenants/" + mUser.getUid() + "/pg-list/" + pgId + "/complaints/" + data.get("complaintId") + "/resolvedDate", getCurrentDate());
                updates.put("/pg-owners/" + ownerId + "/pg-list/" + pgId + "/complaints/" + data.get("complaintId") + "/resolvedDate", getCurrentDate());
                updates.put("/pg-owners/" + ownerId + "/pg-list/" + pgId + "/tenants/" + seaterKey + "/" + mUser.getUid() + "/complaints/" + data.get("complaintId") + "/resolvedDate", getCurrentDate());

                SharedPreference sharedPreference = new SharedPreference(getApplicationContext());

                // Notification entry for the owner, stored under the owner's notifications at a
                // random UUID key, so repeated resolves never overwrite an earlier notification.
                Map<String, String> notificationObject = new HashMap<>();
                String notificationId = UUID.randomUUID().toString();
                notificationObject.put("notificationId", notificationId);
                notificationObject.put("pgId", pgId);
                notificationObject.put("tenantId", mUser.getUid());
                notificationObject.put("ownerId", ownerId);
                notificationObject.put("context", getResources().getStringArray(R.array.notificationContext)[1]);
                notificationObject.put("status", "UnAcknowledged");
                notificationObject.put("description", getString(R.string.activity_complaint_update_complaint));
                notificationObject.put("name", sharedPreference.getTenantName());
                notificationObject.put("postedOn", getCurrentDate());
                notificationObject.put("postedTime", getCurrentTime());
                notificationObject.put("seaterKey", seaterKey);
                notificationObject.put("complaintId", data.get("complaintId"));
                notificationObject.put("tenantPhone", sharedPreference.getTenantPhone());
                updates.put("/pg-owners/" + ownerId + "/notifications/" + notificationId, notificationObject);

                // Failure is surfaced via an alert. Success drops complaintData, so the lists are
                // read again with the new status.
                mDatabase.getRoot().updateChildren(updates)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                createAlertOnError(Complaints.this, e.getMessage(), this.getClass().getName(), actionToPerform);
                            }
                        })
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                complaintData = null;
                                setData();
                            }
                        });

                break;
        }

    }

    /**
     * Adds the pages in index order; the tab-position check in setData relies on this order.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(unresolvedComplaintsFragment, "Unresolved");
        adapter.addFragment(resolvedComplaintsFragment, "Resolved");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void complaintsDoSomeAction(Map<String, String> data, String actionToPerform) {
        doSomeAction(data, actionToPerform);
    }

    @Override
    public void startNewActivity(Bundle bundle, Class className) {
        // Hands off to the base activity's helper, using the application context.
        startNewActivity(getApplicationContext(), bundle, className);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Serves the two fragment instances chosen in initializeViews. Titles are kept in a parallel
     * list, so index i of each list belongs to the same page.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
