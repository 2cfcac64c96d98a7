/*
 * Lets a tenant see the approval state of the document stored for the current PG and upload a new
 * image of it. On creation the views are bound, a one-time read of the tenant's documents node
 * sets the status message and preview, and then the click listeners are attached. Tapping the
 * image opens a picker whose reply is held in selectedImageUri, and tapping submit uploads that
 * file to Firebase Storage. After the upload, the download URL is fetched, and one multi-path
 * database update stores the record under both the tenant and the owner and adds a notification
 * for the owner. The progress bar is shown before each request and hidden when its chain of
 * callbacks ends.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.features.documents;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import com.rentero.hitesh1bhutani.mypg_tenant.util.SharedPreference;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings("ALL")
public class Documents extends BaseActivity {

    /**
     * Path segments and field names used in the database. As final fields with constant
     * initialisers they are compile-time constants, which lets doSomeAction use key_GetDocuments
     * and key_UploadDocument as switch case labels.
     */
    private final String key_GetDocuments = "getDocuments";
    private final String key_TENANTS = "tenants";
    private final String key_PG_LIST = "pg-list";
    private final String key_DOCUMENTS = "documents";
    private final String key_DocumentUrl = "documentUrl";
    private final String key_DocumentApproved = "documentApproved";
    private final String key_DocumentTitle = "documentTitle";
    static final String key_UploadDocument = "uploadDocument";
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult to recognise
     * the picker's reply.
     */
    private final int SELECT_PICTURE = 1;
    /**
     * Set to true only when the documents node holds a documentUrl, and it decides whether that
     * stored image is loaded into the preview.
     */
    private boolean documentUploaded = false;
    /**
     * Stays null until the picker returns an image, and submit refuses to upload while it is null.
     */
    private Uri selectedImageUri = null;
    private String documentDownloadURL;
    private ImageView documentImage;
    private Spinner documentName;
    private Button submit;
    private TextView text;
    private ProgressBar bar;
    private View activityView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);
        // The user is set before initializeViews because the read started from setInitialValues
        // builds its path from mUser.getUid().
        setUser(mAuth.getCurrentUser());
        initializeViews();
    }


    @Override
    public void initializeViews() {
        activityView = findViewById(R.id.view_activity_documents);
        Log.d("initializeViews", "initializing Views");
        setSupportActionBar(findViewById(R.id.toolbar_activity_documents));
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        documentImage = findViewById(R.id.iv_activity_document_image);
        submit = findViewById(R.id.btn_activity_document_submit);
        documentName = findViewById(R.id.spinner_activity_documents_name);
        text = findViewById(R.id.text);
        bar = findViewById(R.id.pbar_activity_documents);
        setInitialValues();
    }

    @Override
    public void setInitialValues() {
        // The reference points at the database root, and both requests in doSomeAction still call
        // getRoot() on it.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        bar.setVisibility(View.VISIBLE);
        // Starts the one-time read before setListeners runs. The read's callback is delivered
        // later, so its setClickable(false) calls come after setOnClickListener, which would
        // otherwise make the views clickable again.
        doSomeAction(null, key_GetDocuments);
        setListeners();
    }

    @Override
    public void setListeners() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An upload needs a picked image, and without one only a snackbar is shown and
                // nothing is sent.
                if (selectedImageUri != null) {
                    bar.setVisibility(View.VISIBLE);
                    doSomeAction(null, key_UploadDocument);
                } else {
                    createSnackBar(activityView, "No Image Selected", Snackbar.LENGTH_LONG);
                }
            }
        });
        documentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply to the picker is used, so a cancelled pick leaves any earlier
        // selection and preview in place.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                selectedImageUri = data.getData();
                // Shows the picked image as a preview before it is uploaded.
                documentImage.setImageURI(selectedImageUri);
            }
        }
    }

    @Override
    public void doSomeAction(Map<String, String> data, String actionToPerform) {
        switch (actionToPerform) {
            case key_GetDocuments: {
                // Reads tenants/<uid>/pg-list/<pgId>/documents once. pgId is an inherited field
                // and must already be set when this runs.
                mDatabase.getRoot().child(key_TENANTS).child(mUser.getUid()).child(key_PG_LIST).child(pgId).child(key_DOCUMENTS)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                String documentUrl = null;
                                try {
                                    documentUrl = dataSnapshot.child(key_DocumentUrl).getValue(String.class);
                                    if (documentUrl != null) {
                                        try {
                                            // documentApproved is compared as a string. "1" means
                                            // approved and any other stored value is treated as
                                            // rejected. A missing value makes getValue return
                                            // null, so equals throws, and the catch below turns
                                            // that into the pending message.
                                            if (dataSnapshot.child(key_DocumentApproved).getValue(String.class).equals("1")) {
                                                // Once approved, neither the picker nor submit
                                                // responds, so the approved document cannot be
                                                // replaced from this screen.
                                                submit.setClickable(false);
                                                documentImage.setClickable(false);
                                                createSnackBar(activityView, getString(R.string.activity_document_approved), Snackbar.LENGTH_INDEFINITE);
                                            } else {
                                                createSnackBar(activityView, "Your document has been rejected. Please upload a new document.", Snackbar.LENGTH_LONG);
                                            }
                                        } catch (NullPointerException e) {
                                            // no approval status yet
                                            createSnackBar(activityView, "Your document is yet to be approved", Snackbar.LENGTH_LONG);
                                        }
                                        // Reached for approved, rejected and pending documents
                                        // alike, so the stored image is shown in all three cases.
                                        documentUploaded = true;
                                    }
                                } catch (NullPointerException e) {
                                    // A null anywhere along the outer read leaves no stored image
                                    // to load.
                                    documentUploaded = false;
                                }
                                // Loads the stored URL into the same ImageView the picker preview
                                // uses, so a later pick replaces it on screen.
                                if (documentUploaded)
                                    Glide.with(getApplicationContext())
                                            .load(documentUrl)
                                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                            .thumbnail(1.0f)
                                            .into(documentImage);
                                // The bar is hidden on every outcome of the read, including when
                                // no document exists.
                                bar.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                bar.setVisibility(View.INVISIBLE);
                                createAlertOnError(Documents.this, databaseError.getMessage(), getClass().getName(), actionToPerform);
                            }
                        });
                break;
            }
            case key_UploadDocument: {
                FirebaseStorage storage = FirebaseStorage.getInstance();
                // The file goes to Storage at tenants/<uid>/<pgId>/document, a fixed name, so a
                // new upload for the same PG overwrites the earlier file.
                UploadTask uploadTask = storage.getReference().getRoot().child("tenants")
                        .child(mUser.getUid()).child(pgId).child("document").putFile(selectedImageUri);
                uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // Multiplying by 100.0 first makes the division floating point. For
                        // example, 512 of 2048 bytes gives 25.0, shown as "Upload is 25.0% done".
                        double progress = 100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount();
                        text.setText("Upload is " + progress + "% done");
                    }
                });
                uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed upload writes nothing to the database.
                        bar.setVisibility(View.INVISIBLE);
                        createSnackBar(activityView, "Upload Unsuccessful", Snackbar.LENGTH_LONG);
                    }
                });
                uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The download URL is a second asynchronous request on the uploaded file's
                        // reference, and the database is written only if it succeeds.
                        Task<Uri> downloadUrl = taskSnapshot.getMetadata().getReference().getDownloadUrl();
                        downloadUrl.addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                documentDownloadURL = String.valueOf(uri);
                                // The record holds only the title chosen in the spinner and the
                                // URL. Writing it replaces the whole documents node, so any
                                // earlier documentApproved value is dropped and the next load
                                // reports the document as awaiting approval.
                                Map<String, Object> createDocument = new HashMap<>();
                                createDocument.put(key_DocumentTitle, documentName.getSelectedItem().toString());
                                createDocument.put(key_DocumentUrl, documentDownloadURL);
                                Map<String, Object> update = new HashMap<>();
                                // The seater key from shared preferences is the path level between
                                // tenants and the tenant's uid in the owner's copy of the record.
                                String seaterId = new SharedPreference(getApplicationContext()).getSeaterKey();
                                // Both paths receive the same map, so the tenant's copy and the
                                // owner's copy hold identical data.
                                update.put("/tenants/" + mUser.getUid() + "/pg-list/" + pgId + "/" + key_DOCUMENTS, createDocument);
                                update.put("/pg-owners/" + ownerId + "/pg-list/" + pgId + "/" + key_TENANTS + "/" + seaterId + "/" + mUser.getUid() + "/" + key_DOCUMENTS, createDocument);

                                SharedPreference sharedPreference = new SharedPreference(getApplicationContext());
                                // A random UUID keys the notification, so each upload adds a new
                                // entry instead of replacing an earlier one.
                                String notificationId = UUID.randomUUID().toString();
                                Map<String, Object> notificationData = new HashMap<>();
                                notificationData.put("notificationId", notificationId);
                                notificationData.put("pgId", pgId);
                                notificationData.put("tenantId", mUser.getUid());
                                notificationData.put("ownerId", ownerId);
                                notificationData.put("context", getResources().getStringArray(R.array.notificationContext)[0]);
                                notificationData.put("status", "UnAcknowledged");
                                notificationData.put("description", getString(R.string.activity_complaint_document_submit));
                                notificationData.put("name", sharedPreference.getTenantName());
                                notificationData.put("postedOn", getCurrentDate());
                                notificationData.put("postedTime", getCurrentTime());
                                notificationData.put("seaterKey", seaterId);
                                notificationData.put("tenantPhone", sharedPreference.getTenantPhone());
                                notificationData.put("currentDateTime", getCurrentDateTimeKey());
                                update.put("/pg-owners/" + ownerId + "/notifications/" + notificationId, notificationData);

                                // updateChildren applies all three paths as one atomic write.
                                // Either both copies of the record and the notification are
                                // stored, or nothing changes.
                                mDatabase.getRoot().updateChildren(update)
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                createAlertOnError(Documents.this, e.getMessage(), getClass().getName(), actionToPerform);
                                                bar.setVisibility(View.INVISIBLE);
                                            }
                                        })
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                // The bar stays visible through the URL request and
                                                // the write, and is hidden only here or in one of
                                                // the failure listeners.
                                                createSnackBar(activityView, "Upload Successful", Snackbar.LENGTH_LONG);
                                                bar.setVisibility(View.INVISIBLE);
                                            }
                                        });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                createAlertOnError(Documents.this, e.getMessage(), getClass().getName(), actionToPerform);
                                bar.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                });
                break;
            }
        }
    }
}
