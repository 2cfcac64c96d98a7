/*
 * Shows the signed-in tenant's complaints from every PG in their pg-list as a single list. After
 * onCreate sets the layout and the user, initializeViews, setInitialValues and setListeners run as
 * a chain. setInitialValues raises a retry snackbar tied to key_getAllComplaints, and doSomeAction
 * handles that key with a one-time Firebase read. That read flattens the snapshot into six
 * parallel string arrays, one slot per complaint. ALazyAdapter wraps those slots in SingleRow
 * objects and binds them to rows through a view holder.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AllComplaints extends BaseActivity {

    /**
     * These keys must stay final with literal initialisers. The switch in doSomeAction uses
     * key_getAllComplaints as a case label, and Java accepts only constant expressions there. The
     * other keys are child names read from each PG entry or complaint node.
     */
    private final String key_getAllComplaints = "getAllComplaints", key_complaints = "complaints", key_ResolvedDate = "resolvedDate",
            key_ComplaintSubject = "complaintSubject", key_ComplaintDescription = "complaintDescription", key_PostedOn = "postedOn",
            key_ComplaintId = "complaintId", key_pgName = "pgName";

    private ListView allComplaints;
    /**
     * Anchor view for the snackbar raised in setInitialValues.
     */
    private View activityView;

    @Override
    public void initializeViews() {
        mDatabase = FirebaseDatabase.getInstance().getReference();
        allComplaints = findViewById(R.id.lv_activity_all_complaints);
        activityView = findViewById(R.id.view_activity_all_complaints);
        // Must run after the views are found, because setInitialValues and setListeners use
        // allComplaints and activityView.
        setInitialValues();
    }

    @Override
    public void setInitialValues() {
        // Sets the database root reference that doSomeAction later walks down from.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Passes this activity and key_getAllComplaints to the snackbar helper. doSomeAction
        // switches on that same string, so the two must stay identical.
        createSnackBar(activityView, getString(R.string.app_no_internet), Snackbar.LENGTH_INDEFINITE,
                getString(R.string.app_retry), this, null, key_getAllComplaints);
        setListeners();
    }

    @Override
    public void setListeners() {
        allComplaints.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    public void doSomeAction(Map<String, String> params, final String actionToPerform) {
        // Any key other than key_getAllComplaints falls through the switch and does nothing.
        switch (actionToPerform) {
            case key_getAllComplaints:
                // Reads tenants/<uid>/pg-list once with a single-value listener. The list is built
                // from that one snapshot and does not update when the data later changes.
                mDatabase.getRoot().child("tenants").child(mUser.getUid())
                        .child("pg-list").addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // First pass: sums the complaint counts under each PG so the arrays can be
                        // sized exactly. For example, PG A with 2 complaints and PG B with 3 gives
                        // length 5. An empty or missing pg-list gives 0, which yields empty arrays
                        // and an empty list.
                        int length = 0;
                        for(DataSnapshot pgEntry : dataSnapshot.getChildren()) length += pgEntry.child(key_complaints).getChildrenCount();

                        // Each array is parallel to the others: the same slot number across all
                        // six describes one complaint.
                        final String[] SUBJECT = new String[length];
                        final String[] STATUS = new String[length];
                        final String[] DESCRIPTION = new String[length];
                        final String[] POSTEDON = new String[length];
                        final String[] RESOLVEDON = new String[length];
                        final String[] PGNAME = new String[length];

                        // index keeps counting across PGs rather than restarting for each one.
                        // In the example, A fills slots 0-1 and B fills 2-4. A missing child field
                        // leaves null in its slot.
                        int index = 0;
                        // Second pass over the same snapshot, in the same order as the first, so
                        // index ends exactly at length and never overruns the arrays.
                        for(DataSnapshot pgEntry : dataSnapshot.getChildren()) {
                            DataSnapshot pgComplaints = pgEntry.child(key_complaints);
                            // The PG name is read once per PG and copied into each of its
                            // complaint slots.
                            String complaintPgName = pgEntry.child(key_pgName).getValue(String.class);
                            for (DataSnapshot complaint : pgComplaints.getChildren()) {
                                SUBJECT[index] = complaint.child(key_ComplaintSubject).getValue(String.class);
                                // Status is looked up with a literal child name, not a key field.
                                STATUS[index] = complaint.child("status").getValue(String.class);
                                DESCRIPTION[index] = complaint.child(key_ComplaintDescription).getValue(String.class);
                                POSTEDON[index] = complaint.child(key_PostedOn).getValue(String.class);
                                RESOLVEDON[index] = complaint.child(key_ResolvedDate).getValue(String.class);
                                PGNAME[index] = complaintPgName;
                                index++;
                            }
                        }

                        // A new adapter replaces any earlier one each time this action succeeds.
                        allComplaints.setAdapter(new ALazyAdapter(getApplicationContext(),
                                SUBJECT, STATUS, PGNAME, DESCRIPTION, POSTEDON, RESOLVEDON));

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On a read failure no adapter is set, so the list keeps whatever it
                        // showed before.
                        createAlertOnError(AllComplaints.this, databaseError.getMessage(), getClass().getName(), actionToPerform);
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_complaints);
        // The user must be stored before doSomeAction runs, because the read path uses
        // mUser.getUid().
        setUser(mAuth.getCurrentUser());
        initializeViews();
    }

    private class ALazyAdapter extends BaseAdapter {

        private List<SingleRow> mComplaint;
        private String mLAYOUT_INFLATER_SERVICE = Context.LAYOUT_INFLATER_SERVICE;
        private Context mContext;

        /**
         * The arguments come in a different order from the arrays in doSomeAction, so a caller
         * must pass them by meaning, not by position.
         */
        ALazyAdapter(Context context, String[] subject, String[] status, String[] pgName, String[] description,
                                   String[] postedOn, String[] resolvedOn) {
            mContext = context;
            mComplaint = new ArrayList<>();
            // The loop is bounded by subject.length, so every other array must be at least that
            // long.
            for(int i =0 ; i < subject.length ; i++) {
                mComplaint.add(new SingleRow(subject[i], status[i], pgName[i], description[i], postedOn[i], resolvedOn[i]));
            }
        }

        @Override
        public int getCount() {
            return mComplaint.size();
        }

        @Override
        public Object getItem(int position) {
            return mComplaint.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, since the rows have no stable key of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MyViewHolder myViewHolder;

            // View holder pattern: a row is inflated and its TextViews are looked up only when no
            // recycled view is offered. A recycled view brings its holder back through its tag.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) mContext
                        .getSystemService(mLAYOUT_INFLATER_SERVICE);

                // The parent is passed only for layout params. attachToRoot is false because the
                // ListView adds the row itself, and AdapterView rejects direct addView calls.
                convertView = layoutInflater.inflate(R.layout.singlerow_all_complaints, parent, false);

                myViewHolder = new MyViewHolder(convertView);

                convertView.setTag(myViewHolder);
            }
            else {
               myViewHolder = (MyViewHolder) convertView.getTag();
            }

            SingleRow row = mComplaint.get(position);

            myViewHolder.subject.setText(row.subject);
            myViewHolder.description.setText(row.description);
            // A missing field leaves the label with nothing after it.
            String postedOn = "Posted On: " + (row.postedDate == null ? "" : row.postedDate);
            myViewHolder.postedDate.setText(postedOn);
            String resolvedOn = "Resolved On: " + (row.resolvedDate == null ? "" : row.resolvedDate);
            myViewHolder.resolvedDate.setText(resolvedOn);
            String status = "Status: " + (row.status == null ? "" : row.status);
            myViewHolder.status.setText(status);
            // The PG name is set as is. A null from a PG with no pgName field shows as empty text,
            // because TextView treats null as empty.
            myViewHolder.pgName.setText(row.pgName);
            return convertView;
        }

        private class MyViewHolder {

            /**
             * Bound once per inflated row view and then reused for whichever position that view
             * shows.
             */
            private TextView subject, description, postedDate, resolvedDate, status, pgName;

            MyViewHolder(View view) {
                subject = view.findViewById(R.id.tv_singlerow_all_complaints_subject);
                status = view.findViewById(R.id.tv_singlerow_all_complaints_status);
                pgName = view.findViewById(R.id.tv_singlerow_all_complaints_pg);
                description = view.findViewById(R.id.tv_singlerow_all_complaints_description);
                postedDate = view.findViewById(R.id.tv_singlerow_all_complaints_posted_date);
                resolvedDate = view.findViewById(R.id.tv_singlerow_all_complaints_resolved_date);
            }
        }

        private class SingleRow {
            /**
             * getView reads these fields directly. The outer class can access the inner class's
             * private members.
             */
            private String description, postedDate, resolvedDate, subject, pgName, status;

            SingleRow(String sub, String stat, String pg, String des, String posted, String resolved) {
                setDescription(des);
                setPgName(pg);
                setPostedDate(posted);
                setResolvedDate(resolved);
                setStatus(stat);
                setSubject(sub);
            }

            void setSubject(String subject) {
                this.subject = subject;
            }

            void setStatus(String status) {
                this.status = status;
            }

            void setPgName(String pgName) {
                this.pgName = pgName;
            }

            void setDescription(String description) {
                this.description = description;
            }

            void setPostedDate(String postedDate) {
                this.postedDate = postedDate;
            }

            void setResolvedDate(String resolvedDate) {
                this.resolvedDate = resolvedDate;
            }
        }
    }
}
