/*
 * Lets the signed-in tenant change their Firebase password after re-entering the old one. The
 * button handler checks the three fields. When they pass, it raises a retry snackbar bound to
 * key_changePassword. doSomeAction handles that key by reauthenticating with the stored tenant
 * email and the old password, then calling updatePassword. The progress bar appears when the
 * action starts and is hidden on each of its three outcomes.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.features.profile;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.rentero.hitesh1bhutani.mypg_tenant.R;
import com.rentero.hitesh1bhutani.mypg_tenant.base.BaseActivity;
import com.rentero.hitesh1bhutani.mypg_tenant.util.SharedPreference;

import java.util.Map;

public class ChangePassword extends BaseActivity {

    /**
     * Must stay a compile-time constant because doSomeAction uses it as a case label.
     */
    private final String key_changePassword = "changePassword";

    private Button changePassword;
    private View activityView;
    private TextInputEditText oldPassword, newPassword, confirmNewPassword;
    private ProgressBar bar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // mUser must be set here, since doSomeAction calls reauthenticate and updatePassword on
        // it.
        setUser(mAuth.getCurrentUser());
        initializeViews();
    }

    @Override
    public void initializeViews() {
        oldPassword = findViewById(R.id.tiet_activity_change_password_old_password);
        newPassword = findViewById(R.id.tiet_activity_change_password_new_password);
        confirmNewPassword = findViewById(R.id.tiet_activity_change_password_confirm_new_password);
        changePassword = findViewById(R.id.btn_activity_change_password);
        activityView = findViewById(R.id.view_activity_change_password);
        bar = findViewById(R.id.pbar_activity_change_password);
        setInitialValues();
    }

    @Override
    public void setInitialValues() {
        mDatabase = FirebaseDatabase.getInstance().getReference();
        setListeners();
    }

    @Override
    public void setListeners() {
        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The match check comes first. When the new and confirm entries differ, only the
                // mismatch is flagged on the confirm field.
                if(newPassword.getText().toString().equals(confirmNewPassword.getText().toString())) {
                    // Only the first failing check is reported per tap, in the order old, new,
                    // confirm, then length.
                    if(TextUtils.isEmpty(oldPassword.getText())) {
                        oldPassword.setError("Old Password cannot be blank.");
                    }
                    else if(TextUtils.isEmpty(newPassword.getText())) {
                        newPassword.setError("New Password cannot be blank.");
                    }
                    else if(TextUtils.isEmpty(confirmNewPassword.getText())) {
                        confirmNewPassword.setError("Confirm New Password cannot be blank.");
                    }
                    else if(newPassword.getText().toString().length() < 6) {
                        createSnackBar(activityView, "Minimum Password Length: 6 characters", Snackbar.LENGTH_LONG);
                    }
                    else {
                        // The change itself is not started here. It runs through doSomeAction once
                        // the snackbar's retry path fires with key_changePassword.
                        createSnackBar(activityView, getString(R.string.app_no_internet), Snackbar.LENGTH_INDEFINITE,
                                getString(R.string.app_retry), ChangePassword.this, null, key_changePassword);
                    }
                }
                else {
                    confirmNewPassword.setError("Passwords do not match.");
                }
            }
        });
    }

    @Override
    public void doSomeAction(Map<String, String> params, final String actionToPerform) {
        switch (actionToPerform) {
            case key_changePassword:
                bar.setVisibility(View.VISIBLE);
                // Reauthentication uses the email kept in SharedPreference, not the one on mUser.
                // Firebase requires a recent sign-in before updatePassword, which is why this step
                // comes first.
                AuthCredential credential = EmailAuthProvider.getCredential(new SharedPreference(getApplicationContext()).getTenantEmail(), oldPassword.getText().toString());
                mUser.reauthenticate(credential).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The new password is read from the field when this callback runs, not
                        // when the button was tapped. Any edit made in between is what gets sent.
                        mUser.updatePassword(newPassword.getText().toString()).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // A failed update shows both an alert and a snackbar, then hides
                                // the bar and clears all three fields.
                                createAlertOnError(ChangePassword.this, e.getMessage(), getClass().getName(), actionToPerform);
                                createSnackBar(activityView, getString(R.string.app_unexpected_error), Snackbar.LENGTH_LONG);
                                bar.setVisibility(View.INVISIBLE);
                                oldPassword.setText("");
                                newPassword.setText("");
                                confirmNewPassword.setText("");
                            }
                        }).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid1) {
                                // Fields are cleared before the confirmation snackbar is shown.
                                oldPassword.setText("");
                                newPassword.setText("");
                                confirmNewPassword.setText("");
                                createSnackBar(activityView, getString(R.string.activity_change_password_updated), Snackbar.LENGTH_LONG);
                                bar.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed reauthentication hides the bar but leaves the typed fields in
                        // place, unlike a failed update.
                        createAlertOnError(ChangePassword.this, e.getMessage(), getClass().getName(), actionToPerform);
                        bar.setVisibility(View.INVISIBLE);
                    }
                });
                break;
        }
    }
}
