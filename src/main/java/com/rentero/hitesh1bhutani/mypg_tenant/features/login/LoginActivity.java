/*
 * Hosts the login and password-reset fragments in one container and carries out the Firebase
 * Authentication requests they ask for. A user who is already signed in is sent straight to
 * MainActivity from onStart. A login request signs in, then reads the profile's isTenant flag,
 * admitting only tenants and signing everyone else out. A reset request probes the address with a
 * sign-in attempt before sending the reset email. The fragments call LoginFragmentInteraction,
 * which goes through createSnackBar to doSomeAction, and showOtherFragment switches fragments
 * while fragmentName tracks the one on screen for the back button.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.features.login;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rentero.hitesh1bhutani.mypg_tenant.MainActivity;
import com.rentero.hitesh1bhutani.mypg_tenant.R;
import com.rentero.hitesh1bhutani.mypg_tenant.base.BaseActivity;

import java.util.Map;

@SuppressWarnings("ALL")
public class LoginActivity extends BaseActivity implements LoginFragmentInteractionListener {

    private LoginFragment login;
    private ForgotPasswordFragment forgotPassword;
    private String fragmentName;
    private View activityView;

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate, so the fragment has already been added when a signed-in
        // user is sent on and the activity is finished.
        mUser = mAuth.getCurrentUser();
        if (mUser != null) {
            startNewActivity(getApplicationContext(), MainActivity.class);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initializeViews();
    }

    @Override
    public void initializeViews() {
        activityView = findViewById(R.id.view_activity_login);
        login = LoginFragment.newInstance();
        setInitialValues();
    }

    @Override
    public void setInitialValues() {
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // After a rotation the restored fragment is kept, and the fields point at it.
        Fragment shown = getFragmentManager().findFragmentById(R.id.view_activity_login_fragment);
        if (shown == null)
            getFragmentManager().beginTransaction().add(R.id.view_activity_login_fragment, login, "login").commit();
        else if (shown instanceof LoginFragment)
            login = (LoginFragment) shown;
        else
            forgotPassword = (ForgotPasswordFragment) shown;
        // A restored fragment's tag is the name it was added or replaced with, "login" or
        // "forgotPassword", so onBackPressed keeps working after a rotation.
        fragmentName = shown == null ? "login" : shown.getTag();
        setListeners();
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void doSomeAction(Map<String, String> data, String actionToPerform) {
        switch (actionToPerform) {
            case "login": {
                mAuth.signInWithEmailAndPassword(data.get("email"), data.get("password"))
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // The error is recognised by comparing the exception's message
                                // text, ignoring case, and any other message opens an error alert.
                                if (e.getMessage().equalsIgnoreCase("There is no user record corresponding to this identifier. The user may have been deleted."))
                                    createSnackBar(activityView, "Please check Email/Username", Snackbar.LENGTH_LONG);
                                else if (e.getMessage().equalsIgnoreCase("The password is invalid or the user does not have a password."))
                                    createSnackBar(activityView, "Please check Password", Snackbar.LENGTH_LONG);
                                else
                                    createAlertOnError(LoginActivity.this, e.getMessage(), getClass().getName(), actionToPerform);
                                // Runs after every failed sign-in, whichever message was shown.
                                login.notTenant();
                            }
                        })
                        .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                            @Override
                            public void onSuccess(AuthResult authResult) {
                                mDatabase.child("tenants").child(mAuth.getCurrentUser().getUid()).child("profile")
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                // Starts as "false", and that value remains if
                                                // reading isTenant throws. If the field is missing,
                                                // getValue gives null. Both cases take the
                                                // not-a-tenant branch.
                                                String isTenant = "false";
                                                try {
                                                    isTenant = dataSnapshot.child("isTenant").getValue(String.class);
                                                } catch (Exception e) {
                                                }
                                                // Only the exact string "true" admits the user.
                                                if (isTenant != null && isTenant.equals("true")) {
                                                    startNewActivity(getApplicationContext(), MainActivity.class);
                                                    finish();
                                                } else {
                                                    AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
                                                    alert.setMessage(getString(R.string.activity_login_not_a_tenant))
                                                            .setCancelable(false)
                                                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    login.notTenant();
                                                                }
                                                            }).show();
                                                    // Sign-out happens right after the dialog is shown,
                                                    // not when OK is pressed. Because the dialog cannot
                                                    // be cancelled, OK is its only way out, and that is
                                                    // where notTenant is called.
                                                    mAuth.signOut();
                                                }

                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                createAlertOnError(LoginActivity.this, databaseError.getMessage(), getClass().getName(), actionToPerform);
                                                // Unchecked, the user is not kept signed in.
                                                mAuth.signOut();
                                                login.notTenant();
                                            }
                                        });
                            }
                        });
                break;
            }
            case "forgotPassword": {
                // sign in with a dummy password to find out whether the account exists
                mAuth.signInWithEmailAndPassword(data.get("email"), "a").addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // FirebaseAuthInvalidUserException means the address has no usable
                        // account, so no email is sent. Any other failure, such as the wrong
                        // password, means the account exists, so a reset email is sent.
                        if (e instanceof FirebaseAuthInvalidUserException) {
                            Log.d("exception1", e.toString());
                            createSnackBar(activityView, getString(R.string.app_invalid_email), Snackbar.LENGTH_LONG);
                        } else {
                            Log.d("exception", e.toString());
                            mAuth.sendPasswordResetEmail(data.get("email"))
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            // forgotPassword was set by showOtherFragment or
                                            // restored in setInitialValues, so it refers to the
                                            // fragment on screen.
                                            forgotPassword.showMessage();
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            createAlertOnError(LoginActivity.this, e.getMessage(), getClass().getName(), actionToPerform);
                                        }
                                    });
                        }
                    }
                });
            }
        }
    }

    /**
     * Online, createSnackBar runs the request at once; offline, it shows an indefinite
     * no-internet snackbar whose Retry runs it.
     */
    @Override
    public void LoginFragmentInteraction(Map<String, String> data, String actionToPerform) {
        createSnackBar(activityView, getString(R.string.app_no_internet), Snackbar.LENGTH_INDEFINITE, getString(R.string.app_retry), LoginActivity.this, data, actionToPerform);
    }

    @Override
    public void showOtherFragment(String fragmentName) {
        // Any name other than forgotPassword, in any letter case, shows the login fragment.
        if (fragmentName.equalsIgnoreCase("forgotPassword")) {
            // A new reset fragment is made each time, while the login fragment is reused. The name
            // becomes the fragment's tag, which setInitialValues reads back after a rotation.
            forgotPassword = ForgotPasswordFragment.newInstance();
            getFragmentManager().beginTransaction().replace(R.id.view_activity_login_fragment, forgotPassword, fragmentName).commit();
        } else {
            getFragmentManager().beginTransaction().replace(R.id.view_activity_login_fragment, login, fragmentName).commit();
        }
        this.fragmentName = fragmentName;
    }

    @Override
    public void onBackPressed() {
        // Back from the reset screen returns to login, and from login it closes the activity.
        if (fragmentName.equalsIgnoreCase("forgotPassword"))
            showOtherFragment("login");
        else
            finish();
    }
}
