/*
 * Shows one rent entry's amounts, due date, paid date and status from the launching Intent's
 * extras, and lets the tenant mark that entry as paid. onCreate runs initializeViews, which calls
 * setInitialValues, which calls setListeners, so the views exist before they are filled and the
 * Pay handler is attached last. Tapping Pay reads the status back from the on-screen text and
 * picks a dialog. On the paying paths it passes a map and the key_pay tag to createSnackBar.
 * doSomeAction handles that tag with a single updateChildren call, then refreshes the status and
 * date text once the write succeeds.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.features.rent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.rentero.hitesh1bhutani.mypg_tenant.R;
import com.rentero.hitesh1bhutani.mypg_tenant.base.BaseActivity;
import com.rentero.hitesh1bhutani.mypg_tenant.util.SharedPreference;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Rent section
 */
public class Rent extends BaseActivity implements RentStrings {

    /**
     * All are filled once from Intent extras. paymentStatus also acts as the state the Pay handler
     * reads back, and doSomeAction rewrites it after a successful write.
     */
    private TextView rent, electricity, lateRent, others, othersDescription, toBePaidTill, paidOn,
            paymentStatus;
    private View activityView;
    private Button pay;

    // This is for accessing the functions to perform on certain views by their respective action keys
    private final String key_pay = "pay";
    /**
     * Both tags are final fields with literal initializers, which makes them compile-time
     * constants. That is what lets doSomeAction use them as case labels, so dropping final or
     * computing their values would stop the switch compiling.
     */
    private final String key_getRent = "getRent";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // doSomeAction builds every database path from mUser.getUid(), and
        // FirebaseAuth.getCurrentUser() returns null when nobody is signed in, so this screen
        // expects a signed-in user.
        setUser(mAuth.getCurrentUser());
        setContentView(R.layout.activity_rent);
        // initializeViews continues the setup chain: it calls setInitialValues, which in turn
        // calls setListeners.
        initializeViews();
    }

    @Override
    public void initializeViews() {
        rent = findViewById(R.id.tv_activity_rent);
        electricity = findViewById(R.id.tv_activity_rent_electricity);
        lateRent = findViewById(R.id.tv_activity_rent_late_rent);
        others = findViewById(R.id.tv_activity_rent_others);
        othersDescription = findViewById(R.id.tv_activity_rent_others_description);
        toBePaidTill = findViewById(R.id.tv_activity_rent_to_be_paid_till);
        paidOn = findViewById(R.id.tv_activity_rent_paid_on);
        paymentStatus = findViewById(R.id.tv_activity_rent_payment_status);
        pay = findViewById(R.id.btn_activity_rent_pay);
        activityView = findViewById(R.id.view_activity_rent);

        // Without a rentItem there is nothing to pay, so hide the Pay button
        if (getIntent().getStringExtra(key_rentItem) == null) {
            // RentHistory's row click sets this extra to the rent-history child key, such as
            // "003". doSomeAction writes to that key, so without it there is no path to update.
            pay.setVisibility(View.GONE);
        }
        setInitialValues();
    }

    @Override
    public void setInitialValues() {

        // Get the database reference
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // getExtras returns null when the Intent carries no extras. A missing key makes getString
        // return null, and setText(null) shows an empty field.
        Bundle bundle = getIntent().getExtras();
        rent.setText(bundle.getString(key_rentAmount));
        electricity.setText(bundle.getString(key_electricityAmount));
        lateRent.setText(bundle.getString(key_lateRentAmount));
        others.setText(bundle.getString(key_othersAmount));
        othersDescription.setText(bundle.getString(key_othersDescription));

        // A missing value is concatenated as text, giving "To Be Paid Till: null"; the same
        // happens for the two labels below.
        String toBePaidTillPlusValue = "To Be Paid Till: " + bundle.getString(key_toBePaidTill);
        toBePaidTill.setText(toBePaidTillPlusValue);

        String paidOnPlusValue = "Paid On: " + bundle.getString(key_rentDate);
        paidOn.setText(paidOnPlusValue);

        // The "Payment Status: " prefix is exactly 16 characters, and the Pay handler strips it
        // with substring(16), so the prefix and that offset must change together.
        String paymentStatusPlusValue = "Payment Status: " + bundle.getString(key_paymentStatus);
        paymentStatus.setText(paymentStatusPlusValue);
        setListeners();
    }

    @Override
    public void setListeners() {
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get the status of the current rent by extract substring from "Payment Status: "
                String paymentStatusText = paymentStatus.getText().toString().substring(16);
                // The status compared below is whatever follows the 16-character prefix, so
                // "Payment Status: X" gives "X". Each branch compares it, ignoring case, against
                // one entry of the rentStatus array.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Rent.this);

                // Payment awaiting confirmation
                if (paymentStatusText.equalsIgnoreCase(getResources().
                                                        getStringArray(R.array.rentStatus)[1])) {
                    // Index 1 is also the status this screen writes when paying, so after a
                    // successful payment a second tap lands in this branch.
                    alertDialog.setMessage(getString(R.string.activity_rent_confirmation_pending));
                    alertDialog.setPositiveButton(
                            getString(R.string.app_okay),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Just dismiss the dialog
                                }
                            });
                }
                // Rent already paid
                else if (paymentStatusText.equalsIgnoreCase(getResources().
                        getStringArray(R.array.rentStatus)[2])) {
                    alertDialog.setMessage(getString(
                            R.string.activity_rent_rent_already_paid));
                    alertDialog.setPositiveButton(
                            getString(R.string.app_okay),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Just dismiss the dialog
                                }
                            });
                }
                // Rent not paid yet
                else if (paymentStatusText.equalsIgnoreCase(getResources().
                                                        getStringArray(R.array.rentStatus)[0])) {
                    // isUpdated is copied by RentHistory from the rent item. Only the exact string
                    // "0" blocks payment; any other value reaches the payment dialog.
                    if(getIntent().getStringExtra(key_isUpdated).equals("0")) {
                        // This rent hasn't been updated by the owner yet
                        alertDialog.setMessage(
                                getString(R.string.activity_rent_rent_not_updated));
                        alertDialog.setPositiveButton(
                                getString(R.string.app_okay),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Just dismiss the dialog
                                    }
                                });
                    }
                    else {
                        // This rent can be paid
                        alertDialog.setMessage(getString(R.string.activity_rent_payment));
                        // Only this OK button starts a payment. The map built here repeats the
                        // status (index 1), the "1" confirmation flag and today's date that
                        // doSomeAction writes.
                        alertDialog.setPositiveButton(
                                getString(R.string.app_okay),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // The map and the key_pay tag go to createSnackBar
                                        // together; key_pay is one of the cases doSomeAction
                                        // switches on to perform the write.
                                        Map<String, String> child = new HashMap<>();
                                        child.put(key_paymentStatus, getResources().
                                                            getStringArray(R.array.rentStatus)[1]);
                                        child.put(key_paymentConfirmedByTenant, "1");
                                        child.put(key_rentDate, getCurrentDate());

                                        // Create a SnackBar and pass all the necessary values to it
                                        createSnackBar(activityView,
                                                getString(R.string.app_no_internet),
                                                Snackbar.LENGTH_INDEFINITE, getString(R.string.app_retry),
                                                Rent.this,
                                                child,
                                                key_pay);
                                    }
                                });
                        alertDialog.setNegativeButton(
                                getString(R.string.app_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User cancelled the dialog
                                    }
                                });
                    }
                }
                else {
                    // Any status equal to none of entries 0, 1 or 2 lands here. It offers the same
                    // payment flow as an unpaid, updated rent, without the isUpdated check.
                    alertDialog.setMessage(getString(R.string.activity_rent_declined_payment));
                    alertDialog.setPositiveButton(
                            getString(R.string.app_okay),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Map<String, String> child = new HashMap<>();
                                    child.put(key_paymentStatus, getResources().
                                            getStringArray(R.array.rentStatus)[1]);
                                    child.put(key_paymentConfirmedByTenant, "1");
                                    child.put(key_rentDate, getCurrentDate());

                                    // Create a SnackBar and pass all the necessary values to it
                                    createSnackBar(activityView,
                                            getString(R.string.app_no_internet),
                                            Snackbar.LENGTH_INDEFINITE, getString(R.string.app_retry),
                                            Rent.this,
                                            child,
                                            key_pay);
                                }
                            });
                    alertDialog.setNegativeButton(
                            getString(R.string.app_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User cancelled the dialog
                                }
                            });
                }
                // Each branch above sets exactly one message and its buttons on the same builder,
                // so the dialog is shown only after the status has chosen its content.
                alertDialog.show();
            }
        });
    }

    /**
     * key_pay and key_getRent share one body; any other action string falls through the switch and
     * does nothing.
     */
    @Override
    public void doSomeAction(Map<String, String> dataToStore, String actionToPerform) {

        // Do some action UI-related task according to the actionToPerform item
        switch (actionToPerform){
            case key_pay:
            case key_getRent: {

                // Keys are absolute database paths from the root. updateChildren applies them all
                // in one atomic write, so the tenant copy, the owner copy and the notification
                // either all change or none do.
                Map<String, Object> multiPathUpdates = new HashMap<>();
                // Supplies the seater key, tenant name and phone used in the owner paths and the
                // notification.
                SharedPreference sharedPreference = new SharedPreference(getApplicationContext());

                // Set last rentItem's key-values according to rent payment done
                dataToStore.put(
                        key_rentDate,
                        getResources().getStringArray(R.array.rentStatus)[1]);
                // paymentConfirmedByTenant = 1 means the tenant confirmed the payment upon prompt
                dataToStore.put(
                        key_paymentConfirmedByTenant,
                        "1");
                dataToStore.put(key_rentDate, getCurrentDate());

                // The rent-history child key from the Intent, such as "003". On the pay path it is
                // present, because the Pay button is hidden when the extra is missing.
                String currentRentItem = getIntent().getStringExtra(key_rentItem);

                // Using path update feature of Firebase to insert all in one single go
                multiPathUpdates.put(
                        "/tenants/" + mUser.getUid() + "/pg-list/" + pgId + "/rent-history/" +
                                currentRentItem + "/paymentStatus",
                        getResources().getStringArray(R.array.rentStatus)[1]);
                // Tenant side, for example
                // "/tenants/<uid>/pg-list/<pgId>/rent-history/003/paymentConfirmedByTenant" set to
                // "1".
                multiPathUpdates.put(
                        "/tenants/" + mUser.getUid() + "/pg-list/" + pgId + "/rent-history/" +
                                currentRentItem + "/paymentConfirmedByTenant",
                        "1");
                multiPathUpdates.put(
                        "/tenants/" + mUser.getUid() + "/pg-list/" + pgId + "/rent-history/" +
                                currentRentItem + "/rentDate",
                        getCurrentDate());

                // The same three fields under the owner's copy of this tenant, nested by the
                // seater key from SharedPreference, so both trees hold the same status after the
                // write.
                multiPathUpdates.put(
                        "/pg-owners/" + ownerId + "/pg-list/" + pgId + "/tenants/" +
                                sharedPreference.getSeaterKey() + "/" + mUser.getUid() +
                                "/rent-history/" + currentRentItem + "/paymentStatus",
                        getResources().getStringArray(R.array.rentStatus)[1]);
                multiPathUpdates.put(
                        "/pg-owners/" + ownerId + "/pg-list/" + pgId + "/tenants/" +
                                sharedPreference.getSeaterKey() + "/" + mUser.getUid() +
                                "/rent-history/" + currentRentItem + "/paymentConfirmedByTenant",
                        "1");
                multiPathUpdates.put(
                        "/pg-owners/" + ownerId + "/pg-list/" + pgId + "/tenants/" +
                                sharedPreference.getSeaterKey() + "/" + mUser.getUid() +
                                "/rent-history/" + currentRentItem + "/rentDate",
                        getCurrentDate());

                // Create notifications and push it to the owner's database
                Map<String, String> postValues = new HashMap<>();
                // The random UUID is both the notification's database key and its notificationId
                // field, so the stored record carries its own key.
                String pushReference = UUID.randomUUID().toString();
                postValues.put("notificationId", pushReference);
                postValues.put("pgId", pgId);
                postValues.put("tenantId", mUser.getUid());
                postValues.put("ownerId", ownerId);
                postValues.put("context",
                        getResources().getStringArray(R.array.notificationContext)[2]);
                // New notifications start as "UnAcknowledged".
                postValues.put("status", "UnAcknowledged");
                postValues.put("description", getString(R.string.activity_rent_paid));
                postValues.put("postedOn", getCurrentDate());
                postValues.put("postedTime", getCurrentTime());
                postValues.put("seaterKey", sharedPreference.getSeaterKey());
                postValues.put("name", sharedPreference.getTenantName());
                postValues.put("tenantPhone", sharedPreference.getTenantPhone());
                postValues.put("currentDateTime", getCurrentDateTimeKey());
                postValues.put(key_rentItem, currentRentItem);
                // The whole map is stored as one child object under the notification key, in the
                // same atomic update as the leaf paths above.
                multiPathUpdates.put(
                        "/pg-owners/" + ownerId + "/notifications/" +
                                pushReference,
                        postValues);

                // Database update
                Task<Void> paymentConfirmedUpdate = mDatabase.getRoot().updateChildren(
                        multiPathUpdates);
                // On failure the error message is shown through createAlertOnError. Inside this
                // anonymous listener, this.getClass().getName() is the listener class's name, not
                // Rent's.
                paymentConfirmedUpdate.addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                createAlertOnError(Rent.this, e.getMessage(),
                                        this.getClass().getName(), actionToPerform);
                            }
                        }
                ).addOnSuccessListener(
                        new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                                // Update the current state of the screen
                                String updatedPaymentStatus = "Payment Status: " + getResources().
                                        getStringArray(R.array.rentStatus)[1];
                                // The new text keeps the same 16-character prefix, so the click
                                // handler's substring(16) reads the updated status and a next tap
                                // shows the awaiting-confirmation dialog.
                                paymentStatus.setText(updatedPaymentStatus);

                                String updatedPaidOn = "Paid On: " + getCurrentDate();
                                // Paid On is refreshed from a fresh getCurrentDate call rather
                                // than from the value stored in the map.
                                paidOn.setText(updatedPaidOn);
                            }
                        }
                );
                break;
            }
        }
    }
}
