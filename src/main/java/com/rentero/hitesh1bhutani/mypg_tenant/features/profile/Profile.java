/*
 * Shows the tenant's profile and lets them replace the display picture. Setup runs onCreate,
 * initializeViews, setInitialValues and setListeners in order. setInitialValues fills name and
 * phone from SharedPreference and starts a one-time read of the stored image URL. Replacing the
 * picture takes three asynchronous steps chained by callbacks: upload the file to Firebase
 * Storage, fetch its download URL, then write that URL to two database paths. Each step starts
 * only when the previous one succeeds. imageUploadTask, imageUrl and pictureResult carry state
 * between those callbacks and the back handler, which returns pictureResult and imageUrl to the
 * caller.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.features.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;
import com.rentero.hitesh1bhutani.mypg_tenant.R;
import com.rentero.hitesh1bhutani.mypg_tenant.base.BaseActivity;
import com.rentero.hitesh1bhutani.mypg_tenant.features.login.LoginActivity;
import com.rentero.hitesh1bhutani.mypg_tenant.util.SharedPreference;

import java.util.HashMap;
import java.util.Map;

public class Profile extends BaseActivity {
    private TextView changePassword;
    private TextView logout;
    private ImageButton exit;
    private ImageButton edit;
    private CardView rentHistory;
    private CardView complaints;
    private ImageView displayPicture;
    private TextView name;
    private TextView phone;
    private Button changePicture;
    private Button save;

    private View activityView;

    /**
     * This key, key_getUserProfile and key_saveImageURL are final literals, so each works as a
     * case label in doSomeAction.
     */
    private final String key_saveProfile = "saveProfile";
    /**
     * Request code passed to startActivityForResult by the change-picture button and matched again
     * in onActivityResult.
     */
    private final int SELECT_PICTURE = 1;
    /**
     * Null until a picture is picked; save does nothing while it stays null.
     */
    private Uri selectedImageUri = null;
    /**
     * Kept so onStop and backPressed can check, pause, resume or cancel the running upload.
     */
    private UploadTask imageUploadTask = null;
    private final String key_getUserProfile = "getUserProfile";
    private final String key_profile = "profile";
    private final String key_imageURL = "imageURL";
    private final String key_saveImageURL = "saveImageURL";
    private ProgressBar progressBar;
    /**
     * Status returned in the back result. 2 is the starting value and stays if no save finishes. 1
     * is set when the upload, the URL fetch or the database update fails. 0 is set when the
     * database update succeeds. Each later save overwrites it.
     */
    private int pictureResult = 2;
    /**
     * Download URL of the last uploaded picture, set only once the URL fetch succeeds, and
     * returned to the caller alongside pictureResult.
     */
    private String imageUrl = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Set before initializeViews, whose chain ends in a database read keyed by mUser.getUid().
        setUser(mAuth.getCurrentUser());
        initializeViews();
    }

    @Override
    public void initializeViews() {
        changePassword = findViewById(R.id.tv_activity_profile_change_password);
        logout = findViewById(R.id.tv_activity_profile_logout);
        exit = findViewById(R.id.ib_activity_profile_exit);
        edit = findViewById(R.id.ib_activity_profile_edit);
        rentHistory = findViewById(R.id.cv_activity_profile_view_rent_history);
        complaints = findViewById(R.id.cv_activity_profile_view_complaints);
        displayPicture = findViewById(R.id.iv_activity_profile_display_picture);
        name = findViewById(R.id.tv_activity_profile_name);
        phone = findViewById(R.id.tv_activity_profile_phone);
        changePicture = findViewById(R.id.btn_activity_profile_change_picture);
        save = findViewById(R.id.btn_activity_profile_save);
        activityView = findViewById(R.id.view_activity_profile);
        progressBar = findViewById(R.id.pbar_activity_profile_image_progress);
        setInitialValues();
    }

    @Override
    public void setInitialValues() {
        mDatabase = FirebaseDatabase.getInstance().getReference();
        SharedPreference pref = new SharedPreference(getApplicationContext());
        name.setText(pref.getTenantName());
        phone.setText(pref.getTenantPhone());
        // Passes null data because the profile read needs no input beyond mUser and mDatabase, the
        // latter assigned just above.
        doSomeAction(null, key_getUserProfile);
        setListeners();
    }

    @Override
    public void setListeners() {
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit only reveals the picture controls; they are hidden again once an upload's
                // download URL has been obtained.
                changePicture.setVisibility(View.VISIBLE);
                save.setVisibility(View.VISIBLE);
            }
        });

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewActivity(getApplicationContext(), ChangePassword.class);
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAuth.signOut();
                Intent intent = new Intent(Profile.this, LoginActivity.class);
                // Both flags together clear the existing task, so Back from the login screen
                // cannot return to this signed-out profile.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        rentHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewActivity(getApplicationContext(), CompleteRentHistory.class);
            }
        });

        complaints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewActivity(getApplicationContext(), AllComplaints.class);
            }
        });

        changePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a picked image the click is ignored. With one, the save action goes to
                // createSnackBar under key_saveProfile with no data map.
                if (selectedImageUri != null) {
                    createSnackBar(activityView, getString(R.string.app_no_internet), Snackbar.LENGTH_INDEFINITE,
                            getString(R.string.app_retry), Profile.this, null, key_saveProfile);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An upload still running when the activity stops is cancelled rather than left going in
        // the background.
        if (imageUploadTask != null && imageUploadTask.isInProgress()) {
            imageUploadTask.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware Back goes through the same path as the exit button, so an active upload always
        // brings up the confirmation dialog.
        backPressed();
    }

    private void backPressed() {
        // During an upload the task is paused while the user decides. Yes cancels it and closes
        // without setting a result, and No, or dismissing the dialog, resumes it.
        if (imageUploadTask != null && imageUploadTask.isInProgress()) {
            imageUploadTask.pause();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(getString(R.string.activity_profile_image_upload_task_in_progress));
            alertDialog.setPositiveButton(getString(R.string.app_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    imageUploadTask.cancel();
                    removeProgressBar();
                    finish();
                }
            });
            alertDialog.setNegativeButton(getString(R.string.app_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    imageUploadTask.resume();
                }
            });
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    imageUploadTask.resume();
                }
            });
            alertDialog.show();
        }
        else {
            // The caller receives pictureResult and imageUrl with RESULT_FIRST_USER. For example,
            // after a successful save this carries 0 and the new URL; with no save attempted, it
            // carries 2 and null.
            Intent intent = new Intent();
            intent.putExtra("", pictureResult);
            intent.putExtra(key_imageURL, imageUrl);
            setResult(RESULT_FIRST_USER, intent);
            removeProgressBar();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick with request code SELECT_PICTURE is used; a cancelled chooser
        // leaves the earlier selection and preview unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                selectedImageUri = data.getData();
                // The picked image is previewed locally before any upload; the stored URL is not
                // touched until the save chain succeeds.
                displayPicture.setImageURI(selectedImageUri);
            }
        }
    }

    @Override
    public void doSomeAction(Map<String, String> data, String actionToPerform) {
        switch (actionToPerform) {
            case key_getUserProfile:
                // One-time read of tenants/<uid>/profile, of which only the imageURL child is
                // used. If none is stored, the image view keeps what the layout gives it.
                mDatabase.getRoot()
                        .child("tenants")
                        .child(mUser.getUid())
                        .child(key_profile)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                String url = dataSnapshot.child(key_imageURL).getValue(String.class);
                                if (url != null) {
                                    Glide.with(getApplicationContext()).load(url).into(displayPicture);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                createAlertOnError(Profile.this, databaseError.getMessage(), getClass().getName(), actionToPerform);
                            }
                        });
                break;

            case key_saveProfile:
                // Stays visible until the database update completes, a step fails or the user
                // abandons the upload.
                createProgressBar();
                // Each save writes to the same storage path, tenants/<uid>/displayPicture, so a
                // new picture replaces the previous object rather than adding another.
                imageUploadTask = FirebaseStorage.getInstance().getReference().getRoot()
                        .child("tenants")
                        .child(mUser.getUid())
                        .child("displayPicture")
                        .putFile(selectedImageUri);
                imageUploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The download URL is fetched as a separate request after the upload
                        // succeeds; a failure here ends the chain with status 1.
                        taskSnapshot.getMetadata().getReference().getDownloadUrl()
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception exception) {
                                        pictureResult = 1;
                                        removeProgressBar();
                                    }
                                })
                                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        // key_saveImageURL writes the imageUrl field itself, so it
                                        // is set before that call.
                                        imageUrl = String.valueOf(uri);
                                        Map<String, String> data = new HashMap<>();
                                        data.put(key_imageURL, imageUrl);
                                        doSomeAction(data, key_saveImageURL);
                                        // The controls are hidden only on this path; after any
                                        // failure they stay visible, so the user can press save
                                        // again.
                                        changePicture.setVisibility(View.GONE);
                                        save.setVisibility(View.GONE);
                                    }
                                });
                    }
                })
                        .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                // Percent done, e.g. 512 of 2048 bytes gives 25.0. It is only
                                // logged, not shown in the progress bar.
                                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                                Log.d("progress", progress +  "% done");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                // An upload failure hides the bar but keeps selectedImageUri and
                                // the controls in place, so pressing save restarts the upload from
                                // the start.
                                pictureResult = 1;
                                removeProgressBar();
                            }
                        });
                break;

            case key_saveImageURL:
                Map<String, Object> childUpdate = new HashMap<>();
                // The same URL goes under two paths, and one updateChildren call sends both. The
                // owner-side copy is grouped by PG id and by the seater key from SharedPreference,
                // then by the tenant uid.
                childUpdate.put("/tenants/" + mUser.getUid() + "/" + key_profile + "/" + key_imageURL, imageUrl);
                childUpdate.put("/pg-owners/" + ownerId + "/pg-list/" + pgId + "/tenants/"
                        + (new SharedPreference(getApplicationContext())).getSeaterKey() + "/"
                        + mUser.getUid() + "/" + key_profile + "/" + key_imageURL, imageUrl);
                mDatabase.getRoot().updateChildren(childUpdate).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // onComplete runs whether or not the update succeeded; the status is 0
                        // only when it did.
                        pictureResult = task.isSuccessful() ? 0 : 1;
                        removeProgressBar();
                    }
                });
                break;
        }
    }

    private void createProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void removeProgressBar() {
        // Also called when the screen is left through backPressed, so the bar is hidden whatever
        // state the upload left it in.
        progressBar.setVisibility(View.GONE);
    }
}
