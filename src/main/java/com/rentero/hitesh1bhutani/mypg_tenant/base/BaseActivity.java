package com.rentero.hitesh1bhutani.mypg_tenant.base;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.rentero.hitesh1bhutani.mypg_tenant.R;
import com.rentero.hitesh1bhutani.mypg_tenant.util.NetworkUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * This class contains all the frequently used variables and methods required in activities of this app.
 * It also implements {@link BaseInterface} and {@link SnackBarAction}.
 */

//  Extend BaseActivity if activity has repeated variables or methods (else extend AppCompatActivity)
//  Implement BaseInterface if activity contains views (else variables, methods and snackBar action at end)

public abstract class BaseActivity extends AppCompatActivity implements BaseInterface, SnackBarAction {

    /**
     * pgId and ownerId are static, so every activity shares one value each; they must be set
     * before any database path is built from them.
     */
    public static String pgId;
    public static String ownerId;
    private Snackbar snackbar;
    /**
     * mUser is not filled here; a subclass calls setUser, as Complaint does in onCreate, before
     * any path uses getUid.
     */
    public FirebaseAuth mAuth = FirebaseAuth.getInstance();
    public FirebaseUser mUser;

    public DatabaseReference mDatabase;

    /**
     * These keys name nodes and fields in the database, so changing one changes where data is read
     * and written.
     */
    public final String key_TENANTS = "tenants";
    public final String key_PG_LIST = "pg-list";
    public final String key_NOTIFICATIONS = "notifications";
    public final String key_POSTED_ON = "postedOn";
    public final String key_POSTED_TIME = "postedTime";
    public final String key_POSTED_DATE_TIME = "postedDateTime";
    public final String key_PG_OWNERS = "pg-owners";
    public final String key_CONTEXT = "context";
    public final String key_OWNERID = "ownerId";
    public final String key_PGID = "pgId";
    public final String key_NOTIFICATIONID = "notificationId";
    public final String key_TENANTID = "tenantId";
    public final String key_DESCRIPTION = "description";
    public final String key_NAME = "name";
    public final String key_STATUS = "status";
    public final String key_SEATERKEY = "seaterKey";
    public final String key_tenantPhone = "tenantPhone";
    public final String key_currentDateTime = "currentDateTime";

    public FirebaseUser getFirebaseUser() {
        return mUser;
    }

    public void setUser(FirebaseUser user) {
        this.mUser = user;
    }

    /**
     * Returns the raw text with no trimming, so surrounding spaces are kept.
     */
    public String getStringFromEditTextView(TextInputEditText view) {
        return view.getText().toString();
    }

    /**
     * This method shows snackBar with a message
     *
     * @param view          on which snackBar will show
     * @param msg           for textView inside snackBar
     * @param length        till which snackBar should show
     */

    public void createSnackBar(View view, String msg, int length) {
        snackbar = Snackbar.make(view, msg, length);
        snackbar.show();
    }

    /**
     * This method shows snackBar and checks internet before performing an action
     * @param view          on which snackBar will show
     * @param msg           for textView inside snackBar
     * @param length        till which snackBar should show
     * @param btnAction     textView on the snackBar
     * @param snackBarAction contains interface func
     * @param values        values to pass to interface
     * @param action        which action to perform, with the values passed
     */

    public void createSnackBar(final View view, final String msg, final int length, final String btnAction, final SnackBarAction snackBarAction, final Map<String, String> values, final String action) {
        // When connected, the action runs at once and no snackBar is shown.
        if (NetworkUtil.isNetworkConnected(getApplicationContext())) {
            snackBarAction.doSomeAction(values, action);
        } else {
            snackbar = Snackbar.make(view, msg, length).setAction(btnAction, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network is checked again on Retry; if still offline, a fresh snackBar
                    // with the same arguments is shown, so Retry keeps working until the network
                    // returns.
                    if (NetworkUtil.isNetworkConnected(getApplicationContext())) {
                        snackBarAction.doSomeAction(values, action);
                    } else {
                        createSnackBar(view, msg, length, btnAction, snackBarAction, values, action);
                    }
                }
            });
            snackbar.show();
        }
    }

    /**
     * options must be non-null because toBundle is called on it.
     */
    public void startNewActivity(Context context, Bundle bundle, Class destination, ActivityOptions options) {
        Intent intentStart = new Intent(context, destination);
        intentStart.putExtras(bundle);
        startActivity(intentStart, options.toBundle());
        // Passing 0 for both animations turns off the transition.
        overridePendingTransition(0, 0);
    }

    public void startNewActivity(Context context, Bundle bundle, Class destination) {
        Intent intentStart = new Intent(context, destination);
        intentStart.putExtras(bundle);
        startActivity(intentStart);
        overridePendingTransition(0, 0);
    }

    public void startNewActivity(Context context, Class destination) {
        Intent intentStart = new Intent(context, destination);
        startActivity(intentStart);
        overridePendingTransition(0, 0);
    }

    public String getCurrentDate() {
        DateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        return df.format(Calendar.getInstance().getTime());
    }

    public String getCurrentTime() {
        DateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String time = df.format(Calendar.getInstance().getTime());
        // Converts 24-hour time to 12-hour time: "14:05:09" gives "2:05:09 PM", "12:30:00" gives
        // "12:30:00 PM", "00:30:00" gives "12:30:00 AM", and "09:15:00" gives "09:15:00 AM".
        // Hours up to 12 keep both digits.
        if (time.startsWith("00"))
            return "12" + time.substring(2) + " AM";
        return Integer.valueOf(time.substring(0, 2)) > 12 ? (Integer.valueOf(time.substring(0, 2)) - 12) + ":" + time.substring(3, 8) + " PM" : time + (Integer.valueOf(time.substring(0, 2)) == 12 ? " PM" : " AM");
    }

    /**
     * Uses 24-hour time with seconds and no AM or PM. The month name follows the default locale.
     */
    public String getCurrentDateTimeKey() {
        DateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault());
        return df.format(Calendar.getInstance().getTime());
    }

    /**
     * Gives the date, then a space, then the 12-hour time from getCurrentTime.
     */
    public String getCurrentDateTime() {
        return getCurrentDate() + " " + getCurrentTime();
    }

    /**
     * Opens an e-mail chooser with the details of an unexpected error
     */

    public void sendEmailOnError(String errorMessage, String activityName, String actionToPerform) {
        // The body records the activity, the action, the error and the time of reporting.
        // A mailto: address with no type, so that mail apps match it.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Unexpected Error");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Activity Name: " + activityName + "\n" + "actionToPerform: " + actionToPerform +
                "\nError: " + errorMessage + "\n" + getCurrentDateTime());
        startActivity(Intent.createChooser(emailIntent, "Send Email"));
    }

    /**
     * Offers to mail the error details. Cancel only closes the dialog.
     */
    public void createAlertOnError(Context context, final String error, final String activityName, final String actionToPerform) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setPositiveButton("Send Logs", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendEmailOnError(error, activityName, actionToPerform);
            }
        });
        dialog.setNegativeButton("Cancel", null);
        dialog.setTitle(getString(R.string.app_error));
        dialog.setMessage(getString(R.string.app_unexpected_error_logs));
        dialog.show();
    }

}
