/*
 * Shows one complaint of the signed-in tenant and lets the tenant mark it resolved. onCreate sets
 * the user and calls initializeViews, which calls setInitialValues, which calls setListeners, so
 * the whole setup runs from one call. Both the initial load and the status update go through
 * createSnackBar, which runs doSomeAction at once when a network is present and otherwise shows an
 * indefinite retry snackbar. doSomeAction then switches on the action name. Database paths are
 * built from the static pgId and ownerId in BaseActivity, which must already hold the current PG
 * and its owner.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.complaints;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rentero.hitesh1bhutani.mypg_tenant.R;
import com.rentero.hitesh1bhutani.mypg_tenant.base.BaseActivity;
import com.rentero.hitesh1bhutani.mypg_tenant.base.BaseInterface;
import com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.ComplaintStrings;
import com.rentero.hitesh1bhutani.mypg_tenant.util.SharedPreference;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Implementing ComplaintStrings lets the keys be used unqualified. Through BaseActivity the
 * activity is also a SnackBarAction, so it is passed to createSnackBar as the callback.
 */
public class Complaint extends BaseActivity implements BaseInterface, ComplaintStrings {

    private TextView name, postedOn, resolvedOn, description, status, subject;
    private Button updateStatus;
    private ProgressBar bar;
    private View activityView;
    /**
     * Action name for loading the complaint. It is a constant so it can serve as a case label in
     * doSomeAction, and it differs from the getComplaints key in ComplaintStrings.
     */
    private final String key_GetComplaint = "getComplaint";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
        // The user must be set before initializeViews, since every database path built in
        // doSomeAction reads mUser.getUid().
        setUser(mAuth.getCurrentUser());
        initializeViews();
    }

    @Override
    public void initializeViews() {
        name = findViewById(R.id.tv_activity_complaint_name);
        postedOn = findViewById(R.id.tv_activity_complaint_posted_date);
        resolvedOn = findViewById(R.id.tv_activity_complaint_resolved_date);
        description = findViewById(R.id.tv_activity_complaint_description);
        status = findViewById(R.id.tv_activity_complaint_status);
        subject = findViewById(R.id.tv_activity_complaint_subject);
        updateStatus = findViewById(R.id.btn_activity_complaint_update_status);
        activityView = findViewById(R.id.view_activity_complaint);

        // Lets a long description scroll inside its TextView instead of being cut off.
        description.setMovementMethod(new ScrollingMovementMethod());

        // The bar has to be found before setInitialValues, because with a network the load action
        // runs at once and shows it.
        bar = findViewById(R.id.pbar_activity_complaint);

        setInitialValues();
    }

    @Override
    public void setInitialValues() {
        // Assigned before the createSnackBar call because, when online, doSomeAction runs
        // synchronously inside that call and reads mDatabase.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // values is null here because the load branch takes the complaint id from the intent, not
        // from values. When offline, the retry button rechecks the network and shows the snackbar
        // again until a connection is found.
        createSnackBar(activityView, getString(R.string.app_no_internet), Snackbar.LENGTH_INDEFINITE, getString(R.string.app_retry), this, null, key_GetComplaint);
        setListeners();
    }

    @Override
    public void setListeners() {
        updateStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the shown status, ignoring case, with the third entry of the
                // complaintStatus array. A match only shows the already-resolved toast. The text
                // checked is whatever the load or a successful update last set.
                if (!status.getText().toString().equalsIgnoreCase(getResources().getStringArray(R.array.complaintStatus)[2])) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Complaint.this);
                    dialog.setMessage(getString(R.string.fragment_unresolved_complaints_is_resolved));
                    dialog.setPositiveButton(getString(R.string.app_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Map<String, String> values = new HashMap<>();
                            // The id is copied into values because the updateStatus branch reads
                            // it from there.
                            values.put(key_ComplaintId, getIntent().getStringExtra(key_ComplaintId));
                            // Goes through the same network check as the load, so a confirm made
                            // while offline waits on the retry snackbar.
                            createSnackBar(activityView, getString(R.string.app_no_internet), Snackbar.LENGTH_INDEFINITE, getString(R.string.app_retry), Complaint.this, values, key_updateStatus);
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.app_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    dialog.show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.activity_complaint_resolved_already), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void doSomeAction(final Map<String, String> values, final String action) {
        switch (action) {
            case key_GetComplaint:
                bar.setVisibility(View.VISIBLE);
                // Reads tenants/<uid>/pg-list/<pgId>/complaints/<complaintId> once. The listener
                // is not kept, so later changes in the database do not refresh the screen.
                mDatabase.getRoot().child(key_TENANTS).child(mUser.getUid()).child(key_PG_LIST).child(pgId).child(key_Complaints).child(getIntent().getStringExtra(key_ComplaintId)).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        name.setText(dataSnapshot.child(key_NAME).getValue(String.class));
                        String date = "Posted On: " + dataSnapshot.child(key_PostedOn).getValue(String.class);
                        postedOn.setText(date);
                        // A complaint not yet resolved has no resolvedDate; the label stays bare.
                        String resolvedDate = dataSnapshot.child(key_ResolvedDate).getValue(String.class);
                        date = "Resolved On: " + (resolvedDate == null ? "" : resolvedDate);
                        resolvedOn.setText(date);
                        description.setText(dataSnapshot.child(key_ComplaintDescription).getValue(String.class));
                        status.setText(dataSnapshot.child(key_Status).getValue(String.class));
                        subject.setText(dataSnapshot.child(key_ComplaintSubject).getValue(String.class));
                        // The bar is hidden only after every field is filled.
                        bar.setVisibility(View.INVISIBLE);

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On a failed read the bar is hidden, and an alert offers to send the
                        // error, this class name and the action by e-mail.
                        bar.setVisibility(View.INVISIBLE);
                        createAlertOnError(Complaint.this, databaseError.getMessage(), getClass().getName(), action);
                    }
                });
                break;

            case key_updateStatus:
                // All writes go into one map so that a single updateChildren call applies them
                // together: either every copy of the complaint changes or none does.
                Map<String, Object> updates = new HashMap<>();

                SharedPreference sharedPreference = new SharedPreference(getApplicationContext());
                // The seater key comes from shared preferences and places the complaint under the
                // owner's per-seater list of tenants.
                String seaterKey = sharedPreference.getSeaterKey();

                // The complaint exists in four copies: the tenant's PG list, the owner's PG list,
                // the owner's per-seater tenant entry and the owner's own complaints. Each copy
                // gets the status Resolved.
                updates.put("/" + key_TENANTS + "/" + mUser.getUid() + "/" + key_PG_LIST + "/" + pgId + "/" + key_Complaints + "/" + values.get(key_ComplaintId) + "/" + key_Status, key_ResolvedComplaints);
                updates.put("/" + key_PG_OWNERS + "/" + ownerId + "/" + key_PG_LIST + "/" + pgId + "/" + key_Complaints + "/" + values.get(key_ComplaintId) + "/" + key_Status, key_ResolvedComplaints);
                updates.put("/" + key_PG_OWNERS + "/" + ownerId + "/" + key_PG_LIST + "/" + pgId + "/" + key_TENANTS + "/" + seaterKey + "/" + mUser.getUid() + "/" + key_Complaints + "/" + values.get(key_ComplaintId) + "/" + key_Status, key_ResolvedComplaints);
                updates.put("/" + key_PG_OWNERS + "/" + ownerId + "/" + key_Complaints + "/" + values.get(key_ComplaintId) + "/" + key_Status, key_ResolvedComplaints);

                // The same four copies get today's date in dd-MMM-yyyy form, which the load branch
                // shows after "Resolved On".
                updates.put("/" + key_TENANTS + "/" + mUser.getUid() + "/" + key_PG_LIST + "/" + pgId + "/" + key_Complaints + "/" + values.get(key_ComplaintId) + "/" + key_ResolvedDate, getCurrentDate());
                updates.put("/" + key_PG_OWNERS + "/" + ownerId + "/" + key_PG_LIST + "/" + pgId + "/" + key_Complaints + "/" + values.get(key_ComplaintId) + "/" + key_ResolvedDate, getCurrentDate());
                updates.put("/" + key_PG_OWNERS + "/" + ownerId + "/" + key_PG_LIST + "/" + pgId + "/" + key_TENANTS + "/" + seaterKey + "/" + mUser.getUid() + "/" + key_Complaints + "/" + values.get(key_ComplaintId) + "/" + key_ResolvedDate, getCurrentDate());
                updates.put("/" + key_PG_OWNERS + "/" + ownerId + "/" + key_Complaints + "/" + values.get(key_ComplaintId) + "/" + key_ResolvedDate, getCurrentDate());

                // isTenantResolved is stored as the string "1", not as a number.
                updates.put("/" + key_TENANTS + "/" + mUser.getUid() + "/" + key_PG_LIST + "/" + pgId + "/" + key_Complaints + "/" + values.get(key_ComplaintId) + "/" + key_IsTenantResolved, "1");
                updates.put("/" + key_PG_OWNERS + "/" + ownerId + "/" + key_PG_LIST + "/" + pgId + "/" + key_Complaints + "/" + values.get(key_ComplaintId) + "/" + key_IsTenantResolved, "1");
                updates.put("/" + key_PG_OWNERS + "/" + ownerId + "/" + key_PG_LIST + "/" + pgId + "/" + key_TENANTS + "/" + seaterKey + "/" + mUser.getUid() + "/" + key_Complaints + "/" + values.get(key_ComplaintId) + "/" + key_IsTenantResolved, "1");
                updates.put("/" + key_PG_OWNERS + "/" + ownerId + "/" + key_Complaints + "/" + values.get(key_ComplaintId) + "/" + key_IsTenantResolved, "1");

                Map<String, String> notification = new HashMap<>();
                // A random UUID serves both as the notification's id field and as its key under
                // the owner's notifications.
                String notificationId = UUID.randomUUID().toString();

                notification.put(key_NOTIFICATIONID, notificationId);
                notification.put(key_PGID, pgId);
                notification.put(key_TENANTID, mUser.getUid());
                notification.put(key_OWNERID, ownerId);
                // The notification context is the second entry of the notificationContext array.
                notification.put(key_CONTEXT, getResources().getStringArray(R.array.notificationContext)[1]);
                notification.put(key_STATUS, "UnAcknowledged");
                notification.put(key_DESCRIPTION, getString(R.string.activity_complaint_update_complaint));
                notification.put(key_POSTED_ON, getCurrentDate());
                notification.put(key_POSTED_TIME, getCurrentTime());
                notification.put(key_SEATERKEY, seaterKey);
                notification.put(key_ComplaintId, values.get(key_ComplaintId));
                notification.put(key_NAME, sharedPreference.getTenantName());
                notification.put(key_ComplaintId, values.get(key_ComplaintId));
                notification.put(key_tenantPhone, sharedPreference.getTenantPhone());
                // currentDateTime uses the 24-hour dd-MMM-yyyy HH:mm:ss form, while postedTime
                // holds the 12-hour text from getCurrentTime.
                notification.put(key_currentDateTime, getCurrentDateTimeKey());

                // The whole notification map is a value in the same update, so it is written only
                // together with the status changes.
                updates.put("/" + key_PG_OWNERS + "/" + ownerId + "/" + key_NOTIFICATIONS + "/" + notificationId, notification);
                mDatabase.getRoot().updateChildren(updates).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // On success the fields are set locally rather than reloaded from the
                        // database, and the date comes from a fresh getCurrentDate call.
                        status.setText(key_ResolvedComplaints);
                        String date = "Resolved On: " + getCurrentDate();
                        resolvedOn.setText(date);
                        Toast.makeText(getApplicationContext(), "Status successfully updated", Toast.LENGTH_LONG).show();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure nothing was written, so the screen keeps its old values, and
                        // an alert offers to send the error.
                        createAlertOnError(Complaint.this, e.getMessage(), getClass().getName(), action);

                    }
                });
                break;
        }
    }
}
