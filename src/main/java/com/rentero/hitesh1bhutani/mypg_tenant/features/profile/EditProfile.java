/*
 * Edits the signed-in tenant's display name. onCreate sets the user, then runs a fixed chain:
 * initializeViews, setInitialValues, setListeners. This way the views exist before
 * SharedPreference fills them, and before the submit listener is attached. Submit packs the edited
 * name under key_NAME and hands it to createSnackBar with the action key key_saveName.
 * doSomeAction's key_saveName case reads that same map key. The save writes the name to two
 * database paths and, on success, to SharedPreference as well.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.features.profile;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.FirebaseDatabase;
import com.rentero.hitesh1bhutani.mypg_tenant.R;
import com.rentero.hitesh1bhutani.mypg_tenant.base.BaseActivity;
import com.rentero.hitesh1bhutani.mypg_tenant.util.SharedPreference;

import java.util.HashMap;
import java.util.Map;

public class EditProfile extends BaseActivity {

    private TextInputEditText name;
    private TextView email;
    private TextView mobile;
    private ImageView displayPicture;
    private Button changePicture;
    private Button submit;
    private View activityView;
    /**
     * Final with a literal initializer, so it is a compile-time constant and can serve as a case
     * label in doSomeAction's switch.
     */
    private final String key_saveName = "saveName";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // Runs before initializeViews, because the save later builds both of its database paths
        // from mUser.getUid().
        setUser(mAuth.getCurrentUser());
        initializeViews();
    }

    @Override
    public void initializeViews() {
        activityView = findViewById(R.id.view_activity_edit_profile);
        name = findViewById(R.id.tiet_activity_edit_profile_name);
        email = findViewById(R.id.tv_activity_edit_profile_email);
        mobile = findViewById(R.id.tv_activity_edit_profile_mobile);
        changePicture = findViewById(R.id.btn_activity_edit_profile_change_picture);
        submit = findViewById(R.id.btn_activity_edit_profile_submit);
        setInitialValues();
    }

    @Override
    public void setInitialValues() {
        // Assigned before the submit listener exists, so the save in doSomeAction writes through
        // this reference.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        SharedPreference pref = new SharedPreference(getApplicationContext());
        name.setText(pref.getTenantName());
        mobile.setText(pref.getTenantPhone());
        email.setText(pref.getTenantEmail());
        setListeners();
    }

    @Override
    public void setListeners() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map carries only the name; its key must match the one doSomeAction reads
                // back with data.get(key_NAME).
                Map<String, String> values = new HashMap<>();
                values.put(key_NAME, getStringFromEditTextView(name));
                createSnackBar(activityView, getString(R.string.app_no_internet), Snackbar.LENGTH_INDEFINITE,
                        getString(R.string.app_retry), EditProfile.this, values, key_saveName);
            }
        });
    }

    @Override
    public void doSomeAction(final Map<String, String> data, final String actionToPerform) {
        switch (actionToPerform) {
            case key_saveName:
                // The tenant's profile and the owner's copy change together in one updateChildren.
                Map<String, Object> childUpdate = new HashMap<>();
                childUpdate.put("/tenants/" + mUser.getUid() + "/profile/" + key_NAME, data.get(key_NAME));
                // The owner-side copy sits under the owner's PG entry. It is grouped by the seater
                // key stored in SharedPreference, then by the tenant uid, so the same name lands
                // in two places.
                childUpdate.put("/pg-owners/" + ownerId + "/pg-list/" + pgId + "/tenants/"
                        + (new SharedPreference(getApplicationContext())).getSeaterKey() + "/"
                        + mUser.getUid() + "/profile/" + key_NAME, data.get(key_NAME));
                mDatabase.getRoot().updateChildren(childUpdate).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The local cache changes only after the server accepts both writes, so a
                        // failed save leaves SharedPreference holding the previous name.
                        new SharedPreference(getApplicationContext()).setTenantName(data.get(key_NAME));
                        createSnackBar(activityView, "Profile updated", Snackbar.LENGTH_LONG);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Passes actionToPerform, here key_saveName, so the error handler receives
                        // which action failed.
                        createAlertOnError(EditProfile.this, e.getMessage(), getClass().getName(), actionToPerform);
                    }
                });
                break;
        }
    }
}
