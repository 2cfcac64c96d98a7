/*
 * Lists the tenant's resolved complaints and opens one when its row is tapped. Once its view
 * exists, onActivityCreated calls initializeViews, which calls setInitialValues; that asks the
 * host for a complaints read and then wires the row clicks. The host later calls setListAdapter
 * with the complaints snapshot, which fills parallel arrays that the click handler and the list
 * adapter share by index. The host must implement ComplaintsInteractionListener, or onAttach
 * throws.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.complaints;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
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

public class ResolvedComplaintsFragment extends Fragment implements BaseInterface, ComplaintStrings {

    /**
     * Parallel arrays: index i of each belongs to the same complaint, filled from 0 in snapshot
     * order by setListAdapter.
     */
    String[] subject;
    String[] description;
    String[] postedDate;
    String[] resolvedDate;
    String[] complaintId;

    private ListView resolvedComplaintsList;
    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private ComplaintsInteractionListener mListener;

    public ResolvedComplaintsFragment() {
        // Required empty public constructor
    }

    public static ResolvedComplaintsFragment newInstance() {
        ResolvedComplaintsFragment fragment = new ResolvedComplaintsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_resolved_complaints, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ComplaintsInteractionListener) {
            mListener = (ComplaintsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ComplaintsInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Arrays are sized to all children but filled only for complaints whose isTenantResolved is
     * not "0", so trailing slots stay null. For example, three children with "0", "1", "1" fill
     * indices 0 and 1 and leave index 2 null. The adapter then shows two rows, and row 1 maps to
     * complaintId[1].
     */
    public void setListAdapter(DataSnapshot resolvedComplaints) {

        Log.d("resolved", resolvedComplaints.toString());

        int size = (int) resolvedComplaints.getChildrenCount();

        subject = new String[size];
        description = new String[size];
        postedDate = new String[size];
        resolvedDate = new String[size];
        complaintId = new String[size];

        int i = 0;

        for (DataSnapshot singleComplaint : resolvedComplaints.getChildren()) {
            if (!singleComplaint.child("isTenantResolved").getValue(String.class).equals("0")) {
                Log.d("complaint data" + i, singleComplaint.toString());
                subject[i] = singleComplaint.child("complaintSubject").getValue(String.class);
                description[i] = singleComplaint.child("complaintDescription").getValue(String.class);
                postedDate[i] = singleComplaint.child("postedOn").getValue(String.class);
                resolvedDate[i] = singleComplaint.child("resolvedDate").getValue(String.class);
                complaintId[i] = singleComplaint.child("complaintId").getValue(String.class);
                i++;
            }
        }

        // The adapter keeps only slots with a non-null subject, which drops the unused trailing
        // slots.
        resolvedComplaintsList.setAdapter(new SoLazyAdapter(getActivity().getApplicationContext(), subject, description, postedDate, resolvedDate));

    }

    @Override
    public void initializeViews() {

        // Safe to call getView here because this runs from onActivityCreated, after onCreateView
        // has returned the layout.
        resolvedComplaintsList = getView().findViewById(R.id.lv_fragment_resolved_complaints);

        setInitialValues();

    }

    @Override
    public void setInitialValues() {

        // Passes null data, which the getComplaints action does not read; the list is filled
        // later, when the host calls setListAdapter.
        mListener.complaintsDoSomeAction(null, "getComplaints");

        setListeners();

    }

    @Override
    public void setListeners() {

        resolvedComplaintsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter_view, View view, int position, long l) {

                Bundle data = new Bundle();
                // Relies on row positions matching the array indices that setListAdapter filled
                // from 0.
                data.putString("complaintId", complaintId[position]);
                mListener.startNewActivity(data, Complaint.class);

            }

        });

    }

    /**
     * Turns the parallel arrays into row objects and binds them to row views, reusing recycled
     * views through a ViewHolder.
     */
    private class SoLazyAdapter extends BaseAdapter {

        private ArrayList<SingleRow> list;
        Context mContext;
        private String mLAYOUT_INFLATER_SERVICE = Context.LAYOUT_INFLATER_SERVICE;

        SoLazyAdapter(Context context, String[] subject, String[] description, String[] postedDate, String[] resolvedDate) {

            mContext = context;
            list = new ArrayList<>();
            for (int i = 0; i < subject.length; i++) {
                if (subject[i] != null) {
                    list.add(new SingleRow(subject[i], description[i], postedDate[i], resolvedDate[i]));
                }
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
            // Row ids are just list positions.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            ViewHolder holder;

            // A null view means no recycled row is available, so a new row is inflated and its
            // holder stored as the tag; a recycled row reuses the stored holder.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mLAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.singlerow_fragment_resolved_complaints_lv, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            SingleRow row = list.get(position);
            holder.subjectView.setText(row.subject);
            holder.postedDateView.setText("Posted On: " + row.postedDate);
            holder.descriptionView.setText(row.description);
            holder.resolvedDateView.setText("Resolved On: " + row.resolvedDate);

            return view;

        }

        /**
         * One complaint's display fields, copied out of the arrays so that later changes to the
         * arrays do not affect rows already built.
         */
        private class SingleRow {

            private String subject;
            private String description;
            private String postedDate;
            private String resolvedDate;

            SingleRow(String subject, String description, String postedDate, String resolvedDate) {

                setPostedDate(postedDate);
                setDescription(description);
                setSubject(subject);
                setResolvedDate(resolvedDate);

            }

            private void setResolvedDate(String resolvedDate) {
                this.resolvedDate = resolvedDate;
            }

            private void setSubject(String subject) {
                this.subject = subject;
            }

            private void setDescription(String description) {
                this.description = description;
            }

            private void setPostedDate(String postedDate) {
                this.postedDate = postedDate;
            }
        }

        /**
         * Caches the four text views of a row, so findViewById runs once per inflated row rather
         * than on every bind.
         */
        private class ViewHolder {

            TextView subjectView;
            TextView postedDateView;
            TextView descriptionView;
            TextView resolvedDateView;

            ViewHolder(View view) {
                subjectView = view.findViewById(R.id.tv_singlerow_fragment_resolved_complaints_subject);
                postedDateView = view.findViewById(R.id.tv_singlerow_fragment_resolved_complaints_posted_date);
                descriptionView = view.findViewById(R.id.tv_singlerow_fragment_resolved_complaints_description);
                resolvedDateView = view.findViewById(R.id.tv_singlerow_fragment_resolved_complaints_resolved_date);
            }

        }

    }

}
