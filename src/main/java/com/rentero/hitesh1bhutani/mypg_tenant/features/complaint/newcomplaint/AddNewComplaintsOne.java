/*
 * Collects a complaint on a single screen: a spinner of the PG's facilities plus an "Other"
 * choice, a description field and a submit button. Start-up hands key_FacilityList to
 * createSnackBar, and doSomeAction's load branch reads the facilities for the current ownerId and
 * pgId, fills the spinner and hides the progress bar. Choosing "Other" reveals a free-text subject
 * field. Submit packs the subject and description into a map and hands it with key_SubmitComplaint
 * to createSnackBar. The submit branch writes the complaint to the same database paths as
 * AddNewComplaint and finishes with a result code under AddNewComplaint.complaintSubmitted.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.newcomplaint;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rentero.hitesh1bhutani.mypg_tenant.R;
import com.rentero.hitesh1bhutani.mypg_tenant.base.BaseActivity;
import com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.ComplaintStrings;
import com.rentero.hitesh1bhutani.mypg_tenant.util.SharedPreference;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AddNewComplaintsOne extends BaseActivity implements ComplaintStrings {

    /**
     * Result code with the same meaning as in AddNewComplaint: 2 nothing submitted, 1 success, 0
     * failure.
     */
    private int addComplaintResult = 2;

    // Strings
    private final String key_FacilityName = "name";
    /**
     * Appended as the last spinner entry. Selecting it shows the free-text subject field, and so
     * does a facility whose name matches it ignoring case.
     */
    private final String otherOption =  "Other";
    private final String key_IsFacility = "isFacility";
    private final String key_FacilityList = "facilitiesList";
    private final String key_SubmitComplaint = "submitComplaint";
    public static final int DatePicker = 1;

    //Other Variables
    private String[] facilities;
    /**
     * Made visible while the facility list loads and hidden once it arrives or fails.
     */
    private ProgressBar pBar;
    /**
     * Holds the free-text subject; its visibility is also what submit checks to choose the
     * subject's source.
     */
    private LinearLayout subjectView;
    private Spinner subjectList;
    private EditText description, otherSubject;
    private Button submitComplaint;
    private View activityView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_complaints_one);
        setUser(mAuth.getCurrentUser());
        initializeViews();
    }

    @Override
    public void initializeViews() {
        // ProgressBar
        pBar = findViewById(R.id.pbar_activity_add_new_complaints);

        // Views
        activityView = findViewById(R.id.view_activity_add_new_complaint_one);

        // Input Fields
        description = findViewById(R.id.et_activity_add_new_complaint_complaint_description);
        subjectList = findViewById(R.id.sp_activity_add_new_complaint_facilities);

        //Submit Button
        submitComplaint = findViewById(R.id.btn_activity_add_new_complaint_submit);

        subjectView = findViewById(R.id.ll_activity_add_new_complaint_subject);
        otherSubject = findViewById(R.id.et_activity_add_new_complaint_subject);

        setInitialValues();
    }

    @Override
    public void setInitialValues() {
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // The facility load goes through createSnackBar with a null map and key_FacilityList, the
        // same key and map pair that doSomeAction switches on, rather than calling doSomeAction
        // directly.
        createSnackBar(activityView, AddNewComplaintsOne.this.getString(R.string.app_no_internet), Snackbar.LENGTH_INDEFINITE, AddNewComplaintsOne.this.getString(R.string.app_retry), AddNewComplaintsOne.this, null, key_FacilityList);
        setListeners();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Back always closes the activity, reporting 2 unless a submit result has already been
        // set.
        intent.putExtra(AddNewComplaint.complaintSubmitted, addComplaintResult);
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }

    @Override
    public void setListeners() {
        subjectList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected text decides the field's visibility.
                if (subjectList.getSelectedItem().toString().equalsIgnoreCase(otherOption)) {
                    subjectView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the field's layout space, so the form does not reflow when
                    // the field hides.
                    subjectView.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected, the free-text field is hidden as well.
                subjectView.setVisibility(View.INVISIBLE);
            }
        });

        submitComplaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the facility list loads, no subject can be picked and nothing is submitted.
                if (subjectList.getSelectedItem() == null)
                    return;
                // Only description and subject are set here; doSomeAction adds the PG, owner and
                // tenant fields.
                Map<String, String> map = new HashMap<>();
                map.put("complaintDescription", description.getText().toString());
                // The free-text field's visibility, not the spinner text, decides which subject is
                // sent; that text is sent as typed, even if empty.
                if (subjectView.getVisibility() == View.VISIBLE) {
                    map.put("complaintSubject", otherSubject.getText().toString());
                } else {
                    map.put("complaintSubject", subjectList.getSelectedItem().toString());
                }
                createSnackBar(activityView, AddNewComplaintsOne.this.getString(R.string.app_no_internet), Snackbar.LENGTH_INDEFINITE, AddNewComplaintsOne.this.getString(R.string.app_retry), AddNewComplaintsOne.this, map, key_SubmitComplaint);
            }
        });
    }

    @Override
    public void doSomeAction(Map<String, String> map, String context) {
        switch (context) {
            case key_SubmitComplaint:

                // Builds the same four complaint copies and one owner notification as
                // AddNewComplaint.
                Map<String, Object> childUpdates = new HashMap<>();

                SharedPreference sharedPreference = new SharedPreference(getApplicationContext());

                // The seater key places the complaint under the owner's per-seater tenant entry
                // and is repeated in the notification.
                String seaterKey = sharedPreference.getSeaterKey();

                map.put("pgId", pgId);

                map.put("ownerId", ownerId);

                map.put("seaterType", sharedPreference.getSeaterValue());

                map.put("pgName", sharedPreference.getPgName());

                map.put("isOwnerResolved", "0");

                map.put("isTenantResolved", "0");

                map.put("postedOn", getCurrentDate());

                map.put("status", getResources().getStringArray(R.array.complaintStatus)[0]);

                map.put("tenantPhone", sharedPreference.getTenantPhone());

                map.put("name", sharedPreference.getTenantName());

                // A new random id per submission, so submitting twice creates two complaints.
                String complaintId = UUID.randomUUID().toString();

                map.put("complaintId", complaintId);

                map.put("tenantId", mUser.getUid());

                // Notifications

                String notificationId = UUID.randomUUID().toString();

                Map<String, String> notificationChildUpdates = new HashMap<>();

                notificationChildUpdates.put("notificationId", notificationId);

                notificationChildUpdates.put("pgId", pgId);

                notificationChildUpdates.put("tenantId", mUser.getUid());

                notificationChildUpdates.put("ownerId", ownerId);

                notificationChildUpdates.put("context", getResources().getStringArray(R.array.notificationContext)[1]);

                notificationChildUpdates.put("status", "UnAcknowledged");

                notificationChildUpdates.put("description", getString(R.string.activity_complaint_new_complaint));

                notificationChildUpdates.put("name", sharedPreference.getTenantName());

                notificationChildUpdates.put("postedOn", getCurrentDate());

                notificationChildUpdates.put("postedTime", getCurrentTime());

                notificationChildUpdates.put("seaterKey", seaterKey);

                notificationChildUpdates.put("complaintId", complaintId);

                notificationChildUpdates.put("tenantPhone", sharedPreference.getTenantPhone());

                notificationChildUpdates.put("currentDateTime", getCurrentDateTimeKey());

                // The same complaint map is written under the tenant's PG entry, the owner's PG
                // entry, the owner's per-seater tenant entry and the owner's overall list.
                childUpdates.put("/tenants/" + mUser.getUid() + "/pg-list" + "/" + pgId + "/complaints/" + complaintId, map);

                childUpdates.put("/pg-owners/" + ownerId + "/pg-list" + "/" + pgId + "/complaints/" + complaintId, map);

                childUpdates.put("/pg-owners/" + ownerId + "/pg-list" + "/" + pgId + "/tenants" + "/" + seaterKey + "/" + mUser.getUid() + "/complaints/" + complaintId, map);

                childUpdates.put("/pg-owners/" + ownerId + "/complaints/" + complaintId, map);

                childUpdates.put("/pg-owners/" + ownerId + "/notifications/" + notificationId, notificationChildUpdates);

                // A single updateChildren call applies all five paths atomically.
                Task<Void> AddComplaint = mDatabase.getRoot().updateChildren(childUpdates);

                // Failure returns 0 and success returns 1; either way the activity finishes.
                AddComplaint.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Intent intent = new Intent();
                        addComplaintResult = 0;
                        intent.putExtra(AddNewComplaint.complaintSubmitted, addComplaintResult);
                        setResult(RESULT_FIRST_USER, intent);
                        finish();
                        pBar.setVisibility(View.INVISIBLE);
                    }
                }).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        pBar.setVisibility(View.INVISIBLE);
                        Intent intent = new Intent();
                        addComplaintResult = 1;
                        intent.putExtra(AddNewComplaint.complaintSubmitted, addComplaintResult);
                        setResult(RESULT_FIRST_USER, intent);
                        finish();
                        pBar.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            case key_FacilityList:
                pBar.setVisibility(View.VISIBLE);
                // Uses ownerId and pgId as they stand, with no lookup of the active PG first.
                mDatabase.getRoot().child("pg-owners").child(ownerId).child("pg-list").child(pgId).child("facilities").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Two passes as in AddNewComplaint. For example, children A ("true"), B
                        // ("false") and C ("True") give count 2, an array of 3 and the entries
                        // [A's name, C's name, "Other"].
                        int count = 0;

                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            if (snapshot.child(key_IsFacility).getValue(String.class).equalsIgnoreCase("true")) {
                                count++;
                            }
                        }
                        int i = 0;
                        // one extra slot for the "Other" option
                        facilities = new String[count+1];
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            if (snapshot.child(key_IsFacility).getValue(String.class).equalsIgnoreCase("true")) {
                                facilities[i] = snapshot.child(key_FacilityName).getValue(String.class);
                                i++;
                            }
                        }
                        // After the loop i equals count, so "Other" fills the one spare slot.
                        facilities[i] = AddNewComplaintsOne.this.otherOption;
                        // Each reload replaces the spinner's adapter with the new array.
                        subjectList.setAdapter(new ArrayAdapter(AddNewComplaintsOne.this, android.R.layout.simple_dropdown_item_1line, facilities));
                        pBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        pBar.setVisibility(View.INVISIBLE);
                        // On cancellation the bar is hidden and an alert reports the database
                        // message with key_FacilityList.
                        createAlertOnError(getApplicationContext(), databaseError.getMessage(), this.getClass().getName(), key_FacilityList);
                    }
                });
                break;
        }
    }
}
