/*
 * Runs a two-step complaint flow and writes the finished complaint to Firebase. The two steps are
 * a topic screen listing the PG's facilities and a details screen, swapped in one container. On
 * start it loads facility names and image URLs into two parallel arrays and shows the topic
 * fragment with them. If pgId or ownerId is unset, it first finds the tenant's active PG. The
 * fragments call back through the two interaction interfaces to store the subject, switch screens
 * or request actions, and doSomeAction switches on an action key to either load facilities or
 * submit. fragmentName records the visible screen and drives onBackPressed, and the activity
 * returns RESULT_FIRST_USER with a result code in the complaintSubmitted extra.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.newcomplaint;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rentero.hitesh1bhutani.mypg_tenant.R;
import com.rentero.hitesh1bhutani.mypg_tenant.base.BaseActivity;
import com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.ComplaintStrings;
import com.rentero.hitesh1bhutani.mypg_tenant.features.rent.RentHistory;
import com.rentero.hitesh1bhutani.mypg_tenant.util.SharedPreference;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Serves as the callback target for both fragments, so the screen switches and submission requests
 * they make arrive here.
 */
public class AddNewComplaint extends BaseActivity implements ComplaintDetailsFragment.ComplaintDetailsFragmentInteraction, ComplaintTopicFragment.ComplaintTopicInteractionFragment, ComplaintStrings{

    // Firebase Strings
    private final String key_Facilities = "facilities";
    /**
     * Child flag under each facility entry; only entries whose value equals "true", ignoring case,
     * are offered as topics.
     */
    private final String key_IsFacility = "isFacility";
    /**
     * Used both as the database child holding a facility's name and as the bundle key for the
     * facility-name array passed to the topic fragment.
     */
    public static final String key_FacilityName = "name";
    /**
     * Likewise doubles as the database child for a facility's image and as the bundle key for the
     * matching URL array.
     */
    public static final String key_ImageURL = "imageURL";
    /**
     * Value of fragmentName and fragment tag for the topic screen; onBackPressed finishes the
     * activity while this screen is current.
     */
    public static final String key_ComplaintTopic = "complaintTopic";
    /**
     * Value of fragmentName and fragment tag for the details screen.
     */
    public static final String key_ComplaintDetails = "complaintDetails";
    /**
     * Action key for loading facilities; key_SubmitComplaint below is the action key for
     * submission, and doSomeAction matches both.
     */
    public static final String key_FacilityList = "facilitiesList";
    public static final String key_SubmitComplaint = "submitComplaint";
    /**
     * Extra key under which the result code is returned; AddNewComplaintsOne reuses it, so a
     * caller reads one key from either activity.
     */
    public static final String complaintSubmitted = "complaintSubmitted";

    /**
     * Parallel arrays in which imageUrls[k] belongs to facilities[k]. Both stay null until the
     * first load completes, and doSomeAction uses that to decide whether to fetch.
     */
    private String[] facilities, imageUrls;

    /**
     * Result code sent back to the caller: 2 means nothing was submitted, 1 a successful write and
     * 0 a failed one.
     */
    private int addComplaintResult = 2;

    // Fragments
    private ComplaintDetailsFragment complaintDetailsFragment;
    private ComplaintTopicFragment complaintTopicFragment;
    /**
     * Either key_ComplaintTopic or key_ComplaintDetails, naming the screen now shown.
     */
    private String fragmentName;

    // Variables
    private View activityView;
    /**
     * Subject picked on the topic screen, kept here so it can be handed to the details fragment.
     */
    private String complaintSubject;
    /**
     * Details saved from the details fragment when the user backs out of it; read again when that
     * screen is reopened for editing.
     */
    private Map<String,String> complaintDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_complaints);
        // Runs before initializeViews, which leads straight into the facility load.
        setUser(mAuth.getCurrentUser());
        initializeViews();
    }

    @Override
    public void initializeViews() {
        activityView = findViewById(R.id.view_activity_add_new_complaints);
        setInitialValues();
    }

    @Override
    public void setInitialValues() {
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // The flow always starts on the topic screen.
        fragmentName = key_ComplaintTopic;
        // Starts the facility fetch directly; this action needs no field map, so null is passed.
        doSomeAction(null, key_FacilityList);
        setListeners();
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void doSomeAction(Map<String, String> map, String context) {
        // Only the two action keys are handled; any other key does nothing.
        switch (context) {

            case key_SubmitComplaint:

                // Path-to-value map for a single multi-location write.
                Map<String, Object> childUpdates = new HashMap<>();

                SharedPreference complaintPreference = new SharedPreference(getApplicationContext());

                String seaterKey = complaintPreference.getSeaterKey();

                SharedPreference sharedPreference = new SharedPreference(getApplicationContext());

                // Stamps the caller's subject and description map with PG, owner and tenant data,
                // so every stored copy carries the same fields.
                map.put("pgId", pgId);

                map.put("ownerId", ownerId);

                map.put("seaterType", sharedPreference.getSeaterValue());

                map.put("pgName", sharedPreference.getPgName());

                // Both resolution flags start as "0", and the status is the first entry of the
                // complaintStatus array.
                map.put("isOwnerResolved", "0");

                map.put("isTenantResolved", "0");

                map.put("postedOn", getCurrentDate());

                map.put("status", getResources().getStringArray(R.array.complaintStatus)[0]);

                map.put("tenantPhone", sharedPreference.getTenantPhone());

                map.put("name", sharedPreference.getTenantName());

                // A fresh random id per submission keys the complaint under every path, so the
                // copies can be matched; a repeated submit creates a second complaint rather than
                // overwriting.
                String complaintId = UUID.randomUUID().toString();

                map.put("complaintId", complaintId);

                map.put("tenantId", mUser.getUid());

                // Notifications

                String notificationId = UUID.randomUUID().toString();

                // The owner's notification gets its own random id and repeats complaintId and
                // seaterKey, linking it back to the complaint.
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

                // The same complaint map goes under four paths: the tenant's PG entry, the owner's
                // PG entry, the owner's per-seater tenant entry and the owner's overall list. Only
                // the owner receives the notification.
                childUpdates.put("/tenants/" + mUser.getUid() + "/pg-list" + "/" + pgId + "/complaints/" + complaintId, map);

                childUpdates.put("/pg-owners/" + ownerId + "/pg-list" + "/" + pgId + "/complaints/" + complaintId, map);

                childUpdates.put("/pg-owners/" + ownerId + "/pg-list" + "/" + pgId + "/tenants" + "/" + seaterKey + "/" + mUser.getUid() + "/complaints/" + complaintId, map);

                childUpdates.put("/pg-owners/" + ownerId + "/complaints/" + complaintId, map);

                childUpdates.put("/pg-owners/" + ownerId + "/notifications/" + notificationId, notificationChildUpdates);

                // One updateChildren call on the root sends all five paths together, so Firebase
                // applies them as one atomic write: either every copy appears or none does.
                Task<Void> AddComplaint = mDatabase.getRoot().updateChildren(childUpdates);

                AddComplaint.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Whether or not the write succeeded, the activity reports 1 or 0 to the
                        // caller and closes; no retry is made here.
                        Intent submitted = new Intent();
                        if (task.isSuccessful()) {
                            addComplaintResult = 1;
                        } else {
                            addComplaintResult = 0;
                        }
                        submitted.putExtra(complaintSubmitted, addComplaintResult);
                        setResult(RESULT_FIRST_USER, submitted);
                        finish();
                    }
                });
                break;

            case key_FacilityList:
                // Fetches only while both arrays are null; once loaded, this action just reshows
                // the topic screen from the cached arrays.
                if (facilities == null && imageUrls == null) {
                    // Without a known PG or owner, the tenant's pg-list is read first to find the
                    // active entry.
                    if (ownerId == null || pgId == null) {
                        mDatabase.getRoot().child("tenants").child(mUser.getUid()).child("pg-list").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                    // An entry counts as active when isInactive is "0". Its ids
                                    // are stored in the static RentHistory fields and form the
                                    // path of the facilities read; each active entry triggers its
                                    // own read.
                                    if (snapshot.child("isInactive").getValue(String.class).equals("0")) {
                                        RentHistory.pgId = snapshot.child("pgId").getValue(String.class);
                                        RentHistory.ownerId = snapshot.child("ownerId").getValue(String.class);
                                        mDatabase.getRoot().child("pg-owners").child(RentHistory.ownerId).child("pg-list").child(RentHistory.pgId).child(key_Facilities).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                getFacilityNameAndURL(dataSnapshot);
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    } else {
                        // Reads facilities from the path built from RentHistory's static ids.
                        mDatabase.getRoot().child("pg-owners").child(RentHistory.ownerId).child("pg-list").child(RentHistory.pgId).child(key_Facilities).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                getFacilityNameAndURL(dataSnapshot);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                } else {
                    // Arrays already loaded: log their sizes and show the topic screen again.
                    Log.d("length", facilities.length + " " + imageUrls.length);
                    ComplaintDetailsShowOtherFragment();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // On the topic screen, back closes the activity with the current code, which is 2 unless a
        // submission has set it.
        if (fragmentName.equals(AddNewComplaint.key_ComplaintTopic)) {
            Intent intent = new Intent();
            intent.putExtra(complaintSubmitted, addComplaintResult);
            setResult(RESULT_FIRST_USER, intent);
            finish();
        } else {
            // Saves what the user typed before leaving the details screen, so reopening it with
            // fromEdit can refill the fields.
            complaintDetail = complaintDetailsFragment.getFinalDetails();
            // Set before the swap so the next back press finishes instead of returning here again.
            fragmentName = AddNewComplaint.key_ComplaintTopic;
            ComplaintDetailsShowOtherFragment();
        }
    }

    @Override
    public void SetComplaintSubject(String complaintSubject) {
        this.complaintSubject = complaintSubject;
    }

    @Override
    public String GetComplaintSubject() {
        return complaintSubject;
    }

    @Override
    public void ComplaintDetailsDoSomeAction(Map<String, String> completeDetails, String action) {
        createSnackBar(activityView, AddNewComplaint.this.getString(R.string.app_no_internet), Snackbar.LENGTH_INDEFINITE, AddNewComplaint.this.getString(R.string.app_retry), AddNewComplaint.this, completeDetails, action);
    }

    @Override
    public void ComplaintDetailsShowOtherFragment() {
        // Hands the cached facility arrays to a fresh topic fragment; fragmentName is not changed
        // here, so callers set it themselves.
        Bundle args = new Bundle();
        args.putStringArray(key_FacilityName, facilities);
        args.putStringArray(key_ImageURL, imageUrls);
        complaintTopicFragment = ComplaintTopicFragment.newInstance(args);
        // Replaces whatever the container shows, so only the new topic fragment is seen.
        AddNewComplaint.this.getFragmentManager().beginTransaction().replace(R.id.ll_activity_add_new_complaint_fragment, complaintTopicFragment, AddNewComplaint.key_ComplaintTopic).commit();
    }

    @Override
    public void ComplaintTopicShowOtherFragment(boolean fromEdit) {
        Bundle bundle = new Bundle();
        bundle.putString("complaintSubject", complaintSubject);
        // Marks the details screen as current, so a back press returns to the topic screen instead
        // of finishing.
        fragmentName = key_ComplaintDetails;
        // When editing, the earlier description and date come from complaintDetail, which only
        // onBackPressed fills, so this path needs the user to have left the details screen once.
        if (fromEdit) {
            bundle.putString("complaintDescription", complaintDetail.get("complaintDescription"));
            bundle.putSerializable("complaintDate", complaintDetail.get("complaintDate"));
        }
        complaintDetailsFragment = ComplaintDetailsFragment.newInstance(bundle);
        AddNewComplaint.this.getFragmentManager().beginTransaction().replace(R.id.ll_activity_add_new_complaint_fragment, complaintDetailsFragment, AddNewComplaint.key_ComplaintDetails).commit();
    }

    /**
     * A first pass counts the facilities flagged true to size the arrays, and a second pass fills
     * them in the same child order. For children A ("true"), B ("false") and C ("TRUE"), count is
     * 2, facilities becomes [A's name, C's name] and imageUrls holds their URLs in the same order.
     * It ends by showing the topic screen.
     */
    void getFacilityNameAndURL(DataSnapshot dataSnapshot) {
        int count = 0;

        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
            if (snapshot.child(key_IsFacility).getValue(String.class).equalsIgnoreCase("true")) {
                count++;
            }
        }
        int i = 0;
        facilities = new String[count];
        imageUrls = new String[count];
        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
            if (snapshot.child(key_IsFacility).getValue(String.class).equalsIgnoreCase("true")) {
                facilities[i] = snapshot.child(key_FacilityName).getValue(String.class);
                imageUrls[i] = snapshot.child(key_ImageURL).getValue(String.class);
                i++;
            }
        }

        ComplaintDetailsShowOtherFragment();
    }
}
