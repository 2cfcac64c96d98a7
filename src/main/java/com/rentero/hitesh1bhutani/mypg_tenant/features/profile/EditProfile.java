package com.rentero.hitesh1bhutani.mypg_tenant.features.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.rentero.hitesh1bhutani.mypg_tenant.R;
import com.rentero.hitesh1bhutani.mypg_tenant.base.BaseActivity;
import com.rentero.hitesh1bhutani.mypg_tenant.util.SharedPreference;

import java.util.Map;

/**
 * Screen for editing the tenant's name, with email and mobile shown for reference. Initial values
 * come from the locally cached SharedPreference copy, not from the database.
 */
public class EditProfile extends BaseActivity {

    private TextInputEditText name;
    private TextView email;
    private TextView mobile;
    private ImageView displayPicture;
    private Button changePicture;
    private Button submit;
    private View activityView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        setUser(mAuth.getCurrentUser());
        // initializeViews starts the whole setup chain: it calls setInitialValues, which calls
        // setListeners. Each step must stay at the end of the one before it.
        initializeViews();
    }

    @Override
    public void initializeViews() {
        activityView = findViewById(R.id.view_activity_edit_profile);
        changePicture = findViewById(R.id.btn_activity_edit_profile_change_picture);
        submit = findViewById(R.id.btn_activity_edit_profile_submit);
        setInitialValues();
    }

    @Override
    public void setInitialValues() {
        // Assigned here so the reference exists before any listener is attached.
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

            }
        });
    }

    @Override
    public void doSomeAction(Map<String, String> data, String actionToPerform) {

    }
}
