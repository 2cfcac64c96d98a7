/*
 * Loads the signed-in tenant's rent history for the first listed PG marked active. It lists each
 * entry's total amount, date and description, and opens Rent for a tapped row. Setup runs
 * initializeViews, then setInitialValues, then setListeners. The database read itself lives in
 * doSomeAction under key_GetRentList, the tag setInitialValues passes to createSnackBar. That read
 * stores the rent-history snapshot together with pgId and ownerId, and builds parallel arrays for
 * VeryLazyAdapter. The click handler later looks up the tapped row's full record in the same
 * snapshot and copies it into a Bundle for Rent.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.features.rent;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rentero.hitesh1bhutani.mypg_tenant.R;
import com.rentero.hitesh1bhutani.mypg_tenant.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rent History
 */
public class RentHistory extends BaseActivity implements RentStrings {

    private View activityView;
    private ListView rentHistory;
    private ProgressBar bar;

    /**
     * Null until a read finds an active PG. The adapter arrays and the click handler both read
     * from this one snapshot, so list positions and record lookups come from the same data.
     */
    private DataSnapshot dsRentHistory;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_history);
        // doSomeAction builds the read path from mUser.getUid(), so a signed-in user is expected
        // here as in Rent.
        setUser(mAuth.getCurrentUser());
        initializeViews();
    }

    @Override
    public void initializeViews() {
        activityView = findViewById(R.id.view_activity_rent_history);
        rentHistory = findViewById(R.id.lv_activity_rent_history);
        bar = findViewById(R.id.pbar_activity_rent_history);

        final Toolbar toolbar = findViewById(R.id.toolbar_activity_rent_history);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Rent History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setInitialValues();
    }

    /**
     * No data is read here directly: createSnackBar receives null data and the key_GetRentList
     * tag, which is the case doSomeAction switches on to run the read.
     */
    @Override
    public void setInitialValues() {

        // Get the database reference
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // SnackBar creation with retry option
        createSnackBar(activityView, getString(R.string.app_no_internet),
                Snackbar.LENGTH_INDEFINITE, getString(R.string.app_retry), RentHistory.this, null,
                key_GetRentList);

        setListeners();
    }

    @Override
    public void setListeners() {
        rentHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Rent items are keyed by their position padded to three digits
                String rentItem = String.valueOf(i + 1);
                // Worked through: position 0 gives "001", position 11 gives "012", position 149
                // gives "150". From position 999 the number already has four digits and is used
                // unpadded. This relies on the rows having been filled in the snapshot's child
                // order and the children being keyed "001", "002" and so on.
                if(rentItem.length() == 1) {
                    rentItem = "00" + rentItem;
                } else if(rentItem.length() == 2) {
                    rentItem = "0" + rentItem;
                }

                // Passing data to the next Activity
                Bundle bundle = new Bundle();
                // Every field comes from the same child. getValue returns null for an absent
                // field, and that null is stored in the Bundle and later shown by Rent.
                bundle.putString(key_rentAmount,
                        dsRentHistory.child(rentItem).child(key_rentAmount).
                                getValue(String.class));
                bundle.putString(key_isUpdated,
                        dsRentHistory.child(rentItem).child(key_isUpdated).
                                getValue(String.class));
                bundle.putString(key_electricityAmount,
                        dsRentHistory.child(rentItem).child(key_electricityAmount).
                                getValue(String.class));
                bundle.putString(key_lateRentAmount,
                        dsRentHistory.child(rentItem).child(key_lateRentAmount).
                                getValue(String.class));
                bundle.putString(key_othersAmount,
                        dsRentHistory.child(rentItem).child(key_othersAmount).
                                getValue(String.class));
                bundle.putString(key_totalRentAmount,
                        dsRentHistory.child(rentItem).child(key_totalRentAmount).
                                getValue(String.class));
                bundle.putString(key_othersDescription,
                        dsRentHistory.child(rentItem).child(key_othersDescription).
                                getValue(String.class));
                bundle.putString(key_paymentConfirmedByTenant,
                        dsRentHistory.child(rentItem).
                                child(key_paymentConfirmedByTenant).getValue(String.class));
                bundle.putString(key_paymentConfirmedByOwner,
                        dsRentHistory.child(rentItem).
                                child(key_paymentConfirmedByOwner).getValue(String.class));
                bundle.putString(key_paymentStatus,
                        dsRentHistory.child(rentItem).child(key_paymentStatus).
                                getValue(String.class));
                bundle.putString(key_toBePaidTill,
                        dsRentHistory.child(rentItem).child(key_toBePaidTill).
                                getValue(String.class));
                bundle.putString(key_rentDate,
                        dsRentHistory.child(rentItem).child(key_rentDate).
                                getValue(String.class));
                bundle.putString(key_paymentStatus,
                        dsRentHistory.child(rentItem).child(key_paymentStatus).
                                getValue(String.class));

                // A key to indicate that the rentItem must be paid in the Rent Activity
                bundle.putString(key_rentItem, rentItem);

                // Start Rent Activity to check details on the clicked rent
                startNewActivity(getApplicationContext(), bundle, Rent.class);
            }
        });
    }

    /**
     * Only key_GetRentList is handled; any other tag does nothing.
     */
    @Override
    public void doSomeAction(Map<String, String> dataToStore, String actionToPerform) {

        // Do some action UI-related task according to the actionToPerform item
        switch(actionToPerform) {

            // Fetch all the rent data of the current tenant
            case key_GetRentList: {

                // The bar stays visible until one of the two callbacks below hides it.
                bar.setVisibility(View.VISIBLE);
                // A single one-time read of the tenant's pg-list, in which each child is one PG
                // the tenant has belonged to.
                mDatabase.getRoot().child("tenants").child(mUser.getUid()).child("pg-list").
                        addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Children are scanned in snapshot order and the loop stops at the first
                        // one whose isInactive equals "0". pgId and ownerId are taken from that
                        // same child.
                        for(DataSnapshot ds : dataSnapshot.getChildren()) {
                            // Only displays the rent history of the current PG
                            if(ds.child("isInactive").getValue(String.class).equals("0")) {
                                dsRentHistory = ds.child(key_rent_history);
                                pgId = ds.child("pgId").getValue(String.class);
                                ownerId = ds.child("ownerId").getValue(String.class);
                                break;
                            }
                        }

                        // If no PG is active, no adapter is set and only the progress bar is
                        // hidden.
                        if(dsRentHistory != null) {
                            // Properly initialise the parameters of the adapter before using it
                            int count = 0;
                            // All three arrays are sized from the same snapshot that is iterated,
                            // so count ends equal to size. Index k in each array describes the
                            // k-th rent item.
                            int size = (int) dsRentHistory.getChildrenCount();
                            String[] amounts = new String[size], dates = new String[size],
                                    descriptions = new String[size];
                            for (DataSnapshot ds : dsRentHistory.getChildren()) {
                                // An absent field stays null here and shows as "Paid On: null" in
                                // the row.
                                dates[count] = ds.child(key_rentDate).getValue(String.class);
                                descriptions[count] = ds.child(key_rentDescription).
                                        getValue(String.class);
                                amounts[count] = ds.child(key_totalRentAmount).
                                        getValue(String.class);
                                count++;
                            }

                            // Set the newly created adapter to the ListView
                            rentHistory.setAdapter(new VeryLazyAdapter(
                                                    getApplicationContext(),
                                                    amounts, dates, descriptions));
                        }
                        bar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        bar.setVisibility(View.INVISIBLE);
                        // The database error message goes to createAlertOnError; this.getClass()
                        // here names the anonymous listener class.
                        createAlertOnError(RentHistory.this, databaseError.getMessage(),
                                this.getClass().getName(), actionToPerform);
                    }
                });
                break;
            }
        }
    }

    /**
     * This is a custom Adapter which loads all our rent data in the ListView
     */
    private class VeryLazyAdapter extends BaseAdapter {

        /**
         * Service name used by getView to fetch the LayoutInflater.
         */
        private String mLAYOUT_INFLATER_SERVICE = Context.LAYOUT_INFLATER_SERVICE;
        private Context mContext;
        private List<SingleRow> mRentDetail;

        /**
         * The three arrays are read at the same index. The loop runs over amounts.length, so dates
         * and descriptions must be at least as long as amounts.
         */
        VeryLazyAdapter(Context context, String[] amounts, String[] dates, String[]descriptions) {

            this.mContext = context;
            mRentDetail = new ArrayList<>();

            for(int i = 0; i < amounts.length; i++) {
                mRentDetail.add(new SingleRow(amounts[i], dates[i], descriptions[i]));
            }
        }

        /**
         * Returns the number of rows
         */
        @Override
        public int getCount() {
            return mRentDetail.size();
        }

        /**
         * Returns the object of a particular item
         */
        @Override
        public Object getItem(int i) {
            return mRentDetail.get(i);
        }

        /**
         * Returns the id of a particular item
         */
        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        /**
         * Returns the view of a particular item
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            MyViewHolder viewHolder = null;
            // A row view is inflated only when ListView has none to recycle. Its holder is stored
            // as the view's tag, so recycled rows skip the findViewById lookups.
            if(convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) mContext.
                                        getSystemService(mLAYOUT_INFLATER_SERVICE);
                // Passing the parent with false gives the row the parent's layout params without
                // attaching it, since ListView attaches rows itself.
                convertView = layoutInflater.inflate(
                        R.layout.singlerow_rent_history,
                        viewGroup, false);
                viewHolder = new MyViewHolder(convertView);
                convertView.setTag(viewHolder);

            }
            else{
                viewHolder = (MyViewHolder) convertView.getTag();
            }
            // Every field is set on every call, because a recycled view still shows another row's
            // text. A null amount shows as "Rs. null".
            SingleRow singleRow = mRentDetail.get(i);
            viewHolder.rentDescription.setText(singleRow.rentDescription);
            String amount = "Rs. " + singleRow.rentAmount;
            viewHolder.rent.setText(amount);
            String paidOn = "Paid On: " + singleRow.rentDate;
            viewHolder.rentDate.setText(paidOn);
            return convertView;
        }

        /**
         * Holds the views of a row so they are looked up only once per row view
         */
        private class MyViewHolder {

            private TextView rent, rentDate, rentDescription;

            MyViewHolder(View item){
                rent = item.findViewById(R.id.tv_singlerow_rent_history_amount);
                rentDate = item.findViewById(R.id.tv_singlerow_rent_history_date);
                rentDescription = item.findViewById(R.id.tv_singlerow_rent_history_description);
            }
        }

        /**
         * This will help to create a new item for list each time
         */
        private class SingleRow {

            /**
             * One row's three strings, read directly by getView.
             */
            private String rentAmount, rentDate, rentDescription;

            SingleRow(String rentAmount, String rentDate, String rentDescription) {
                setRentAmount(rentAmount);
                setRentDate(rentDate);
                setRentDescription(rentDescription);
            }

            void setRentAmount(String rentAmount) {
                this.rentAmount = rentAmount;
            }

            void setRentDate(String rentDate) {
                this.rentDate = rentDate;
            }

            void setRentDescription(String rentDescription) {
                this.rentDescription = rentDescription;
            }
        }
    }
}
