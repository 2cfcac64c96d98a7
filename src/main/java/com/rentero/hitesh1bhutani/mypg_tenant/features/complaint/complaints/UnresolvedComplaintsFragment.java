/*
 * Lists the complaints the tenant has not yet resolved and opens one when it is tapped. The host
 * activity must implement ComplaintsInteractionListener, and onAttach enforces this. Once the
 * activity is created, initializeViews binds the list, setInitialValues asks the host through
 * complaintsDoSomeAction to run "getComplaints", and setListeners wires the taps. setListAdapter
 * takes a complaints snapshot, packs the unresolved ones into parallel arrays and builds
 * SoLazyAdapter from them. A tapped row passes its complaintId to the Complaint activity through
 * the host's startNewActivity.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.complaints;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.rentero.hitesh1bhutani.mypg_tenant.R;
import com.rentero.hitesh1bhutani.mypg_tenant.base.BaseInterface;
import com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.ComplaintStrings;

import java.util.ArrayList;

public class UnresolvedComplaintsFragment extends Fragment implements BaseInterface, ComplaintStrings {

    private ComplaintsInteractionListener mListener;
    private ListView unresolvedComplaintsList;
    /**
     * Parallel arrays indexed by each kept complaint's packed position. They stay null until
     * setListAdapter first runs.
     */
    String[] postedDate;
    String[] subject;
    String[] status;
    String[] description;
    String[] complaintId;

    public UnresolvedComplaintsFragment() {
    }

    public static UnresolvedComplaintsFragment newInstance() {
        return new UnresolvedComplaintsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unresolved_complaints, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host lacks the listener, since each later step calls
        // through mListener.
        if (context instanceof ComplaintsInteractionListener) {
            mListener = (ComplaintsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ComplaintsInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are looked up here, because initializeViews reads getView(), which is set only
        // after onCreateView has returned.
        initializeViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity; any mListener call
        // after this throws.
        mListener = null;
    }

    @Override
    public void initializeViews() {
        unresolvedComplaintsList = getView().findViewById(R.id.lv_fragment_unresolved_complaints);
        setInitialValues();
    }

    @Override
    public void setInitialValues() {
        mListener.complaintsDoSomeAction(null, "getComplaints");
        setListeners();
    }

    @Override
    public void setListeners() {
        unresolvedComplaintsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle b = new Bundle();
                // position indexes complaintId directly. This matches the row order as long as
                // every kept complaint has a subject, since the adapter skips slots whose subject
                // is null.
                b.putString("complaintId", complaintId[position]);
                mListener.startNewActivity(b, Complaint.class);
            }
        });
    }

    public void setListAdapter(DataSnapshot dataSnapshot) {
        // The arrays are sized to every child, resolved or not. Kept complaints fill the front and
        // the rest stay null, so 5 complaints of which 2 are unresolved give arrays of length 5
        // with only slots 0 and 1 filled.
        int dataSetSize = (int) dataSnapshot.getChildrenCount();
        String[] isOwnerResolved = new String[dataSetSize];
        subject = new String[dataSetSize];
        description = new String[dataSetSize];
        postedDate = new String[dataSetSize];
        complaintId = new String[dataSetSize];
        status = new String[dataSetSize];
        int i = 0;
        // Only complaints the tenant has not resolved are kept, packed at the start of the arrays
        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
            // A complaint is kept only when isTenantResolved is exactly the string "0"; a missing
            // value throws here.
            if (snapshot.child("isTenantResolved").getValue(String.class).equals("0")) {
                subject[i] = snapshot.child("complaintSubject").getValue(String.class);
                description[i] = snapshot.child("complaintDescription").getValue(String.class);
                postedDate[i] = snapshot.child("postedOn").getValue(String.class);
                isOwnerResolved[i] = snapshot.child("isOwnerResolved").getValue(String.class);
                complaintId[i] = snapshot.child("complaintId").getValue(String.class);
                status[i] = snapshot.child("status").getValue(String.class);
                i++;
            }
        }
        // isOwnerResolved goes only to the adapter, while the other arrays also stay on the
        // fragment.
        unresolvedComplaintsList.setAdapter(new SoLazyAdapter(getActivity().getApplicationContext(), subject, description, postedDate, isOwnerResolved, status));
    }

    private class SoLazyAdapter extends BaseAdapter {
        Context mContext;
        private String mLAYOUT_INFLATER_SERVICE = Context.LAYOUT_INFLATER_SERVICE;
        private ArrayList<SingleRow> list;

        SoLazyAdapter(Context context, String[] subjects, String[] descriptions, String[] posts, String[] isOwnerResolveds, String[] statuses) {
            this.mContext = context;
            this.list = new ArrayList<>();
            // The null check on the subject drops the trailing empty slots left by
            // setListAdapter's packing.
            for (int i = 0; i < subjects.length; i++) {
                if (subjects[i] != null) {
                    list.add(new SingleRow(subjects[i], descriptions[i], posts[i], isOwnerResolveds[i], statuses[i]));
                }
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SoLazyAdapter.ViewHolder holder;

            // A new row is inflated only when none can be recycled; otherwise the holder stored in
            // its tag is reused, so the code below must overwrite every field.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mLAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.singlerow_fragment_unresolved_complaints_lv, parent, false);
                holder = new SoLazyAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SoLazyAdapter.ViewHolder) convertView.getTag();
            }

            SingleRow row = list.get(position);

            // Any value other than "0" counts as resolved by the owner and gets the bordered
            // background; a recycled row loses it again. A null value throws.
            if (!row.isOwnerResolved.equals("0")) {
                convertView.setBackground(getResources().getDrawable(R.drawable.item_border_unresolved_complaint));
            } else {
                convertView.setBackground(null);
            }
            holder.subjectView.setText(row.subject);
            // The date and status get fixed label prefixes, and a null value shows as the word
            // null after the prefix.
            String st = "Posted On: " + row.date;
            holder.dateView.setText(st);
            holder.descriptionView.setText(row.description);
            st = "Status: " + row.status;
            holder.statusView.setText(st);
            return convertView;
        }

        private class ViewHolder {
            private TextView subjectView;
            private TextView dateView;
            private TextView descriptionView;
            private TextView statusView;

            ViewHolder(View view) {
                this.subjectView = view.findViewById(R.id.tv_singlerow_fragment_unresolved_complaints_subject);
                this.dateView = view.findViewById(R.id.tv_singlerow_fragment_unresolved_complaints_date);
                this.descriptionView = view.findViewById(R.id.tv_singlerow_fragment_unresolved_complaints_description);
                this.statusView = view.findViewById(R.id.tv_singlerow_fragment_unresolved_complaints_status);
            }
        }

        /**
         * One row's five display strings, set once through the constructor.
         */
        private class SingleRow {
            private String subject;
            private String description;
            private String date;
            private String isOwnerResolved;
            private String status;

            SingleRow(String subject, String description, String date, String isOwnerResolved, String status) {
                super();
                this.setDate(date);
                this.setDescription(description);
                this.setSubject(subject);
                this.setIsOwnerResolved(isOwnerResolved);
                this.setStatus(status);
            }

            private void setIsOwnerResolved(String isOwnerResolved) {
                this.isOwnerResolved = isOwnerResolved;
            }

            private void setSubject(String subject) {
                this.subject = subject;
            }

            private void setDescription(String description) {
                this.description = description;
            }

            private void setDate(String date) {
                this.date = date;
            }

            private void setStatus(String status) {
                this.status = status;
            }
        }
    }
}
