/*
 * Lists the signed-in tenant's notifications from Firebase Realtime Database under
 * tenants/<uid>/notifications, earliest first, and opens a Documents, Complaints or RentHistory
 * screen when one is tapped. doSomeAction carries both database operations. key_GetNotifications
 * reads every child once, sorts them through SingleRow and fills the ListView through
 * VeryLazyAdapter. key_ChangeNotificationStatus writes "Acknowledged" for an unacknowledged item
 * before navigating. The context, notificationId and status fields hold the sorted order, so a
 * tapped row position indexes them directly; mUser and mDatabase must be set before doSomeAction
 * runs, which onCreate and setInitialValues arrange.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.features.notifications;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rentero.hitesh1bhutani.mypg_tenant.R;
import com.rentero.hitesh1bhutani.mypg_tenant.base.BaseActivity;
import com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.complaints.Complaints;
import com.rentero.hitesh1bhutani.mypg_tenant.features.documents.Documents;
import com.rentero.hitesh1bhutani.mypg_tenant.features.rent.RentHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

// Show and manage Notifications to Tenants

public class Notifications extends BaseActivity{

    // Views
    private ProgressBar bar;
    private ListView notificationsList;
    private View activityView;

    // For Indexing
    private String [] context;
    /**
     * These three arrays share one index: the position of a row in the sorted list shown by the
     * ListView. They stay null until the first load completes.
     */
    private String [] notificationId;
    private String [] status;

    // key
    private final String key_GetNotifications = "getNotifications";
    /**
     * Both keys are compile-time constants, which is what lets them serve as case labels in
     * doSomeAction's switch.
     */
    private final String key_ChangeNotificationStatus = "changeNotificationStatus";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        // The user must be set before initializeViews, because the load it leads to builds the
        // database path from mUser.getUid().
        setUser(mAuth.getCurrentUser());
        initializeViews();
    }

    @Override
    public void initializeViews() {
        // Initialize Views
        activityView = findViewById(R.id.view_activity_notifications);
        notificationsList = findViewById(R.id.lv_activity_notifications);
        Toolbar toolbar = findViewById(R.id.toolbar_activity_notifications);
        bar = findViewById(R.id.pbar_activity_notifications);

        // Set Tool bar
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns a bar here only because setSupportActionBar has just
        // installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set Initial values
        setInitialValues();
    }

    @Override
    public void setInitialValues() {
        // Database reference
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // Load Notifications
        createSnackBar(activityView, getString(R.string.app_no_internet), Snackbar.LENGTH_INDEFINITE, getString(R.string.app_retry),
                this, null, key_GetNotifications);

        // Set Listeners
        setListeners();
    }

    @Override
    public void setListeners() {
        // Set click on notification list item Listener
        notificationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // Input to pass on
                Map<String, String> input = new HashMap<>();
                input.put("context", context[index]);
                Log.d("item", "" + index);
                // index is the tapped row's position, and it matches the field arrays because they
                // were refilled in the same sorted order given to the adapter. Status is compared
                // ignoring case. An item with any other status, such as "Acknowledged", skips the
                // database write and navigates at once.
                if(status[index].equalsIgnoreCase("UnAcknowledged")){
                    // Pass notification id to acknowledge
                    input.put("notificationId", notificationId[index]);

                    // User wants to change notification status to Acknowledged
                    doSomeAction(input, key_ChangeNotificationStatus);

                } else {
                    // Pass to appropriate page according to the notification.
                    startActivityOnNotifications(input);
                }
            }
        });
    }

    @Override
    public void doSomeAction(Map<String, String> input, final String actionToPerform) {
        // Switching on a String compares with equals, so actionToPerform must match a key exactly;
        // any other value does nothing.
        switch(actionToPerform){
            case key_ChangeNotificationStatus:
                // To Acknowledge Notifications and then redirect to appropriate page
                final Map<String, String> notificationIndex = new HashMap<>();
                // The completion callback reads notificationIndex, a copy of the input made before
                // the write starts, to pick the screen to open.
                notificationIndex.putAll(input);
                Log.d("context 1", input.get("context") + " " + notificationIndex.get("context"));
                // Writes only the status child of the one notification, under the current user's
                // uid.
                mDatabase.getRoot()
                        .child("tenants")
                        .child(mUser.getUid())
                        .child("notifications")
                        .child(input.get("notificationId"))
                        .child("status")
                        .setValue("Acknowledged")
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            // addOnCompleteListener fires whether the write succeeded or failed,
                            // so the user is taken to the target screen in both cases.
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // Notification status is changed.
                                // Go to appropriate page
                                    startActivityOnNotifications(notificationIndex);
                                    bar.setVisibility(View.INVISIBLE);
                            }
                        });
                break;

            case key_GetNotifications:
                // Load Notifications
                bar.setVisibility(View.VISIBLE);
                mDatabase.getRoot()
                        .child("tenants")
                        .child(mUser.getUid())
                        .child("notifications")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // These local arrays shadow the activity's context, status and
                                // notificationId fields, which is why the fields are reached
                                // through Notifications.this further down. Each array has one slot
                                // per child, in the order the snapshot returns them.
                                String [] date;
                                String [] time;
                                String [] status;
                                String [] description;
                                String [] context;
                                String [] notificationId;
                                Date [] dateTime;
                                int index = 0;

                                // Initialize
                                int noOfNotifications = (int) dataSnapshot.getChildrenCount();
                                date = new String[noOfNotifications];
                                time = new String[noOfNotifications];
                                status = new String[noOfNotifications];
                                description = new String[noOfNotifications];
                                context = new String[noOfNotifications];
                                notificationId = new String[noOfNotifications];
                                dateTime = new Date[noOfNotifications];

                                // index advances once per child, so after the loop it equals
                                // noOfNotifications and every slot is filled; a missing child
                                // value is stored as null.
                                for(DataSnapshot item : dataSnapshot.getChildren()){
                                    context[index] = item.child("context").getValue(String.class);
                                    notificationId[index] = item.child("notificationId").getValue(String.class);
                                    status[index] = item.child("status").getValue(String.class);
                                    description[index] = item.child("description").getValue(String.class);
                                    date[index] = item.child("postedOn").getValue(String.class);
                                    time[index] = item.child("postedTime").getValue(String.class);

                                    // The pattern reads month names through the device's default
                                    // locale, so a month abbreviation in another language fails to
                                    // parse and leaves the row undated.
                                    SimpleDateFormat d = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss",
                                            Locale.getDefault());
                                    Date objDate = null;
                                    try {
                                        // If currentDateTime is missing or does not match the
                                        // pattern, objDate stays null and the row sorts last.
                                        String currentDateTime = item.child("currentDateTime").getValue(String.class);
                                        objDate = currentDateTime == null ? null : d.parse(currentDateTime);
                                    } catch (ParseException e) {
                                        // Do nothing
                                    }
                                    dateTime[index] = objDate;
                                    index++;
                                }

                                // Add to the list
                                ArrayList<SingleRow> list = new ArrayList<>();
                                // Each SingleRow bundles one notification's values so they move
                                // together when sorted. Collections.sort is stable, so rows with
                                // equal dateTime, including all undated ones, keep their snapshot
                                // order.
                                for(int i = 0; i < date.length; i++){
                                    list.add(new SingleRow(description[i], date[i], time[i],
                                            status[i], dateTime[i], context[i], notificationId[i]));
                                    Log.d("Before: ", context[i] + " " + notificationId[i]);
                                }
                                Log.d("List Size:", "" + list.size());
                                // Sort before setting adapter
                                Collections.sort(list);
                                // Initialize
                                Notifications.this.context = new String[noOfNotifications];
                                // The fields are replaced with new arrays in sorted order so that
                                // a click position maps straight back to the row the user sees.
                                // The sorted description, date, time and dateTime arrays are only
                                // used to build the adapter.
                                Notifications.this.notificationId = new String[noOfNotifications];
                                Notifications.this.status = new String[noOfNotifications];
                                String [] sortedDescription = new String[noOfNotifications];
                                String [] sortedDate = new String[noOfNotifications];
                                String [] sortedTime = new String[noOfNotifications];
                                Date [] sortedDateTime = new Date[noOfNotifications];
                                int j = 0;
                                // Adding to Array of Strings
                                for(SingleRow element : list){
                                    Notifications.this.context[j] = element.context;
                                    Notifications.this.notificationId[j] = element.notificationId;
                                    Notifications.this.status[j] = element.status;
                                    sortedDescription[j] = element.description;
                                    sortedDate[j] = element.date;
                                    sortedTime[j] = element.time;
                                    sortedDateTime[j] = element.dateTime;
                                    Log.d("After: ", Notifications.this.context[j] + " " + Notifications.this.notificationId[j]);
                                    j++;
                                }

                                // Set Adapter to List
                                notificationsList.setAdapter(
                                        new VeryLazyAdapter(getApplicationContext(), sortedDescription, sortedDate,
                                        sortedTime, Notifications.this.status, sortedDateTime,
                                        Notifications.this.context, Notifications.this.notificationId));

                                // Notifications are loaded
                                bar.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // Error fetching data
                                bar.setVisibility(View.INVISIBLE);
                                // getClass() here is called on the anonymous ValueEventListener,
                                // so the class name passed along is that listener's, not the
                                // activity's; actionToPerform passes the key of the load that
                                // failed.
                                createAlertOnError(Notifications.this, databaseError.getMessage(), getClass().getName(), actionToPerform);
                            }
                        });
                break;
        }
    }

    // Decide where to take the user from Notifications
    private void startActivityOnNotifications(final Map<String, String> notificationIndex){
        // Only logs the current id and context pairs; navigation depends only on the context in
        // notificationIndex.
        for(int i = 0; i < notificationId.length; i++){
            Log.d("notification Id: ", notificationId[i] + " " + context[i]);
        }
        // The context is matched, ignoring case, against the first three entries of the
        // notificationContext string array: entry 0 opens Documents, 1 opens Complaints and 2
        // opens RentHistory. A context that matches none of them opens nothing.
        if(notificationIndex.get("context")
                .equalsIgnoreCase(getResources()
                        .getStringArray(R.array.notificationContext)[0])){
            startNewActivity(getApplicationContext(), Documents.class);


        } else if(notificationIndex.get("context")
                .equalsIgnoreCase(getResources()
                        .getStringArray(R.array.notificationContext)[1])) {
            startNewActivity(getApplicationContext(), Complaints.class);


        } else if(notificationIndex.get("context")
                .equalsIgnoreCase(getResources()
                        .getStringArray(R.array.notificationContext)[2]))  {
            startNewActivity(getApplicationContext(), RentHistory.class);

        }
    }

    // Custom Adapter
    private class VeryLazyAdapter extends BaseAdapter{

        // Views
        private Context mContext;
        /**
         * Holds the service name that getView uses to obtain the LayoutInflater.
         */
        private String mLAYOUT_INFLATER_SERVICE = Context.LAYOUT_INFLATER_SERVICE;
        private ArrayList<SingleRow> list;

        // Constructor
        VeryLazyAdapter(Context context, String [] description, String [] date, String [] time,
                        String [] status, Date [] dateTime, String [] con, String [] notId){
            // Rebuilds SingleRow objects from the parallel arrays it receives, so each array must
            // be at least as long as description. Their order, already sorted, becomes the list
            // order.
            mContext = context;
            list = new ArrayList<>();
            for(int i = 0; i < description.length; i++){
                list.add(new SingleRow(description[i], date[i], time[i], status[i], dateTime[i], con[i], notId[i]));
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the row position.
            return i;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            // A recycled view already carries its ViewHolder in its tag, so inflation and the
            // three findViewById lookups happen only for new rows.
            if(view == null){
                // Inflate
                view = ((LayoutInflater)mContext.getSystemService(mLAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.singlerow_fragment_notifications, viewGroup, false);

                // Set View Holder
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            // Set values
            holder = (ViewHolder) view.getTag();
            // Only time, description and date are shown; the row does not display status, context
            // or id.
            SingleRow singleRow = list.get(index);
            holder.time.setText(singleRow.time);
            holder.description.setText(singleRow.description);
            holder.date.setText(singleRow.date);

            return view;
        }

        // View holder
        private class ViewHolder{

            // TextViews
            private TextView description;
            private TextView date;
            private TextView time;

            /**
             * Looks up the three TextViews once per inflated row so that getView can reuse them.
             */
            ViewHolder(View view){
                description = view.findViewById(R.id.tv_singlerow_fragment_notifications_description);
                date = view.findViewById(R.id.tv_singlerow_fragment_notifications_date);
                time = view.findViewById(R.id.tv_singlerow_fragment_notifications_time);
            }

        }
    }

    // Inner Class to be used to sort objects
    private class SingleRow implements Comparable<SingleRow>{
        /**
         * The activity reads these fields directly after sorting; dateTime alone decides the
         * order.
         */
        private String context;
        private String description;
        private String date;
        private String time;
        private String status;
        private String notificationId;
        private Date dateTime;

        // Constructor
        private SingleRow(String description, String date, String time, String status, Date dateTime,
                          String context, String notificationId){
            // The constructor takes description first and context and notificationId last, an
            // order every caller must follow.
            setDescription(description);
            setDate(date);
            setTime(time);
            setStatus(status);
            setDateTime(dateTime);
            setContext(context);
            setNotificationId(notificationId);
        }

        // Setters
        private void setDescription(String description) {
            this.description = description;
        }

        private void setDate(String date) {
            this.date = date;
        }

        private void setTime(String time) {
            this.time = time;
        }

        private void setStatus(String status) {
            this.status = status;
        }

        private void setDateTime(Date dateTime) {
            this.dateTime = dateTime;
        }

        private void setContext(String context) {
            this.context = context;
        }

        private void setNotificationId(String notificationId) {
            this.notificationId = notificationId;
        }

        // Getters
        private Date getDateTime() {
            return dateTime;
        }

        private String getDate() {
            return date;
        }

        /**
         * Worked through the null branch: an undated row against a dated one gives 1 - 0 = 1, so
         * it goes after. A dated row against an undated one gives 0 - 1 = -1, and two undated rows
         * give 0 and count as equal. Only when both dates exist does Date.compareTo decide.
         */
        @Override
        public int compareTo(@NonNull SingleRow singleRow) {
            // Sorts ascending by dateTime, so the earliest notification comes first. Rows with
            // no dateTime come after the others.
            if (this.getDateTime() == null || singleRow.getDateTime() == null)
                return (this.getDateTime() == null ? 1 : 0) - (singleRow.getDateTime() == null ? 1 : 0);
            return this.getDateTime().compareTo(singleRow.getDateTime());
        }
    }

}
