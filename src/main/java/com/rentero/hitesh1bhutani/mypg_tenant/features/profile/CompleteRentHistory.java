/*
 * Lists the tenant's rent records from every PG in their pg-list, and opens the Rent screen with
 * the full details of a tapped record. setInitialValues raises a retry snackbar bound to
 * key_getCompleteRent. doSomeAction handles it with a one-time Firebase read that flattens each
 * PG's rent-history into ten parallel arrays kept as fields. AveryLazyAdapter shows five of those
 * arrays per row, while the click listener reads the rest by position. The arrays and the adapter
 * rows therefore share one index.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.features.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rentero.hitesh1bhutani.mypg_tenant.R;
import com.rentero.hitesh1bhutani.mypg_tenant.base.BaseActivity;
import com.rentero.hitesh1bhutani.mypg_tenant.features.rent.Rent;
import com.rentero.hitesh1bhutani.mypg_tenant.features.rent.RentStrings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CompleteRentHistory extends BaseActivity implements RentStrings {

    /**
     * Must stay final with literal initialisers, because key_getCompleteRent is a case label in
     * doSomeAction.
     */
    private final String key_getCompleteRent = "getCompleteRent", key_pgName = "pgName";

    private ListView rentHistory;
    private View activityView;
    /**
     * These arrays are shared between the data callback that fills them and the click listener
     * that reads them. They stay null until the first read succeeds, and each later read replaces
     * them.
     */
    private String[] rentAmount, electricityAmount, lateRentAmount, othersAmount, totalRentAmount, othersDescription,
            paymentStatus, paidOn, toBePaidTill, pgName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is stored before the views are set up, because the read path uses
        // mUser.getUid().
        setUser(mAuth.getCurrentUser());
        setContentView(R.layout.activity_complete_rent_history);
        initializeViews();
    }

    @Override
    public void initializeViews() {
        rentHistory = findViewById(R.id.lv_activity_complete_rent_history);
        activityView = findViewById(R.id.view_activity_complete_rent_history);
        setInitialValues();
    }

    @Override
    public void setInitialValues() {
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Passes this activity and key_getCompleteRent to the snackbar helper. doSomeAction must
        // switch on the same string.
        createSnackBar(activityView, getString(R.string.app_no_internet), Snackbar.LENGTH_INDEFINITE,
                getString(R.string.app_retry), this, null, key_getCompleteRent);
        setListeners();
    }

    @Override
    public void setListeners() {
        // Taps can only reach this handler once the adapter holds rows, and the adapter is built
        // only after the arrays are filled. Each position therefore indexes straight into the
        // field arrays.
        rentHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The bundle carries every field except pgName, including the amounts that the
                // list rows do not show.
                Bundle bundle = new Bundle();
                bundle.putString("rentAmount", rentAmount[position]);
                bundle.putString("electricityAmount", electricityAmount[position]);
                bundle.putString("lateRentAmount", lateRentAmount[position]);
                bundle.putString("othersAmount", othersAmount[position]);
                bundle.putString("totalRentAmount", totalRentAmount[position]);
                bundle.putString("othersDescription", othersDescription[position]);
                bundle.putString("paymentStatus", paymentStatus[position]);
                bundle.putString("toBePaidTill", toBePaidTill[position]);
                // The paidOn value goes out under "rentDate", the same child name it was read from
                // in Firebase.
                bundle.putString("rentDate", paidOn[position]);
                bundle.putString("paymentStatus", paymentStatus[position]);
                // Opens the Rent screen through the BaseActivity helper, using the application
                // context.
                startNewActivity(getApplicationContext(), bundle, Rent.class);
            }
        });
    }

    @Override
    public void doSomeAction(Map<String, String> params, final String actionToPerform) {
        // Keys other than key_getCompleteRent fall through and do nothing.
        switch (actionToPerform) {
            case key_getCompleteRent:
                // A single read of tenants/<uid>/pg-list. Later changes in the database do not
                // refresh the list.
                mDatabase.getRoot().child("tenants").child(mUser.getUid())
                        .child("pg-list").addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        int length = 0;
                        // First pass: totals rent-history entries across all PGs to size the
                        // arrays. For example, one PG with 4 entries and another with 2 gives
                        // length 6. An empty pg-list gives zero-length arrays and an empty list.
                        for (DataSnapshot pgEntry : dataSnapshot.getChildren()) length += pgEntry.child("rent-history").getChildrenCount();

                        // The arrays are assigned to the fields, not to locals, so the click
                        // listener can read the same data later.
                        rentAmount = new String[length];
                        electricityAmount = new String[length];
                        lateRentAmount = new String[length];
                        totalRentAmount = new String[length];
                        othersAmount = new String[length];
                        othersDescription = new String[length];
                        paymentStatus = new String[length];
                        paidOn = new String[length];
                        toBePaidTill = new String[length];
                        pgName = new String[length];

                        // index continues across PGs: in the example, the first PG fills slots
                        // 0-3 and the second fills 4-5. A missing field leaves null in its slot.
                        int index = 0;
                        // Second pass over the same snapshot in the same order, so index stops
                        // exactly at length.
                        for (DataSnapshot pgEntry : dataSnapshot.getChildren()) {
                            DataSnapshot pgRentHistory = pgEntry.child("rent-history");
                            // The PG name is read once per PG and copied into each of its rent
                            // slots.
                            String rentPgName = pgEntry.child(key_pgName).getValue(String.class);
                            for (DataSnapshot rentItem : pgRentHistory.getChildren()) {
                                rentAmount[index] = rentItem.child("rentAmount").getValue(String.class);
                                electricityAmount[index] = rentItem.child("electricityAmount").getValue(String.class);
                                lateRentAmount[index] = rentItem.child("lateRentAmount").getValue(String.class);
                                totalRentAmount[index] = rentItem.child("totalRentAmount").getValue(String.class);
                                othersAmount[index] = rentItem.child("othersAmount").getValue(String.class);
                                othersDescription[index] = rentItem.child("othersDescription").getValue(String.class);
                                paymentStatus[index] = rentItem.child("paymentStatus").getValue(String.class);
                                paidOn[index] = rentItem.child("rentDate").getValue(String.class);
                                toBePaidTill[index] = rentItem.child("toBePaidTill").getValue(String.class);
                                pgName[index] = rentPgName;
                                index++;
                            }
                        }

                        // Only five of the ten arrays go to the adapter. The other five are used
                        // only when a row is tapped.
                        rentHistory.setAdapter(new AveryLazyAdapter(getApplicationContext(), totalRentAmount, paymentStatus, pgName, paidOn, toBePaidTill));

                    }

                    // On failure the adapter and the field arrays keep their previous values.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        createAlertOnError(CompleteRentHistory.this, databaseError.getMessage(), getClass().getName(), actionToPerform);
                    }
                });
                break;
        }
    }

    private class AveryLazyAdapter extends BaseAdapter {

        private List<SingleRow> mRentDetail;
        private String mLAYOUT_INFLATER_SERVICE = Context.LAYOUT_INFLATER_SERVICE;
        private Context mContext;

        /**
         * Arguments are matched by meaning, not by their order in doSomeAction. The loop runs to
         * totalRent.length, so the other arrays must be at least that long.
         */
        AveryLazyAdapter(Context mContext, String[] totalRent, String[] paymentStatus, String[] pgName,
                         String[] paidOn, String[] toBePaidTill) {
            this.mContext = mContext;
            mRentDetail = new ArrayList<>();
            for (int i = 0; i < totalRent.length; i++)
                mRentDetail.add(new SingleRow(totalRent[i], paymentStatus[i], pgName[i], paidOn[i], toBePaidTill[i]));
        }

        @Override
        public int getCount() {
            return mRentDetail.size();
        }

        @Override
        public Object getItem(int position) {
            return mRentDetail.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids because the rows carry no key of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MyViewHolder myViewHolder;

            // Rows are inflated and their holder is built only when no recycled view is offered. A
            // recycled view carries its holder in its tag.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) mContext
                        .getSystemService(mLAYOUT_INFLATER_SERVICE);

                // attachToRoot is false because the ListView attaches the row itself.
                convertView = layoutInflater.inflate(R.layout.singlerow_complete_rent_history, parent, false);

                myViewHolder = new MyViewHolder(convertView);

                convertView.setTag(myViewHolder);
            } else {
                myViewHolder = (MyViewHolder) convertView.getTag();
            }

            SingleRow row = mRentDetail.get(position);

            myViewHolder.totalRent.setText(row.totalRent);
            String postedOn = "Posted On: " + row.paidOn;
            myViewHolder.paidOn.setText(postedOn);
            String resolvedOn = "Resolved On: " + row.toBePaidTill;
            myViewHolder.toBePaidTill.setText(resolvedOn);
            String status = "Status: " + row.paymentStatus;
            myViewHolder.paymentStatus.setText(status);
            // The PG name is set without a prefix. A null shows as empty text.
            myViewHolder.pgName.setText(row.pgName);
            return convertView;
        }

        private class MyViewHolder {

            /**
             * One holder per inflated row view, reused as the view is recycled across positions.
             */
            private TextView totalRent, paidOn, toBePaidTill, paymentStatus, pgName;

            MyViewHolder(View view) {
                totalRent = view.findViewById(R.id.tv_singlerow_complete_rent_history_total_rent);
                paymentStatus = view.findViewById(R.id.tv_singlerow_complete_rent_history_payment_status);
                pgName = view.findViewById(R.id.tv_singlerow_complete_rent_history_pg_name);
                paidOn = view.findViewById(R.id.tv_singlerow_complete_rent_history_paid_on);
                toBePaidTill = view.findViewById(R.id.tv_singlerow_complete_rent_history_to_be_paid_till);
            }
        }

        private class SingleRow {
            /**
             * getView reads these fields directly through the enclosing adapter. The setters are
             * used only by the constructor.
             */
            private String paidOn, toBePaidTill, totalRent, pgName, paymentStatus;

            SingleRow(String totalRent, String paymentStatus, String pgName, String paidOn, String toBePaidTill) {
                setPgName(pgName);
                setPaidOn(paidOn);
                setToBePaidTill(toBePaidTill);
                setPaymentStatus(paymentStatus);
                setTotalRent(totalRent);
            }

            void setTotalRent(String totalRent) {
                this.totalRent = totalRent;
            }

            void setPaymentStatus(String paymentStatus) {
                this.paymentStatus = paymentStatus;
            }

            void setPgName(String pgName) {
                this.pgName = pgName;
            }

            void setPaidOn(String paidOn) {
                this.paidOn = paidOn;
            }

            void setToBePaidTill(String toBePaidTill) {
                this.toBePaidTill = toBePaidTill;
            }
        }
    }
}
