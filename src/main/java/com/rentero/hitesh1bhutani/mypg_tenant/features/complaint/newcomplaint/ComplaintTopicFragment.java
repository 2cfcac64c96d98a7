/*
 * Lists the complaint topics, each with a name and an image, and reports the tenant's pick to the
 * host activity. The names and image URLs come from the parallel "name" and "imageURL" arrays in
 * the arguments, and the adapter adds one extra row without an image at the end. The same
 * onActivityCreated, initializeViews, setInitialValues, setListeners chain builds the list, then
 * attaches the click handler. A tap reads the row's shown name, stores it through the host and
 * says whether it equals the subject the host held before.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.newcomplaint;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rentero.hitesh1bhutani.mypg_tenant.R;
import com.rentero.hitesh1bhutani.mypg_tenant.base.BaseInterface;

import java.util.ArrayList;

public class ComplaintTopicFragment extends Fragment implements BaseInterface {
    /**
     * NOTE CONSTANTS AND VARIABLES
     * Note: Constants- These are all details that don't change.
     * These include key names used to send data from one activity to another etc
     * Note: variables- These are temporary and may keep on changing from time to time.
     * Other: Variables- These don't change, but need to be set at runtime only.
     */

    // Constants
    // Others Constants
    private ListView facilityList;
    private String[] facilities;
    // Others Variables
    private Bundle arguments;

    // Variables
    private ComplaintTopicInteractionFragment mListener;

    /**
     * NOTE METHODS
     * methods to setViews, setListeners, setInitials value
     */

    public static ComplaintTopicFragment newInstance(Bundle bundle) {
        ComplaintTopicFragment fragment = new ComplaintTopicFragment();
        if (bundle != null)
            fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            arguments = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_complaint_topic, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ComplaintTopicInteractionFragment, or attaching throws.
        if (context instanceof ComplaintTopicInteractionFragment)
            mListener = (ComplaintTopicInteractionFragment) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    // initialize all the necessary views
    @Override
    public void initializeViews() {
        facilityList = getView().findViewById(R.id.lv_fragment_complaint_topic_facilities);
        setInitialValues();
    }

    // setting some initial values to views
    @Override
    public void setInitialValues() {
        // The adapter takes the application context, so rows don't hold on to the activity. With
        // three names the list shows four rows: three topics, then the extra row.
        facilityList.setAdapter(new VeryLazyAdapter(getActivity().getApplicationContext(), arguments.getStringArray("name"), arguments.getStringArray("imageURL")));
        setListeners();
    }

    // setting listeners on views
    @Override
    public void setListeners() {
        facilityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The subject is the text shown in the row, so the extra last row yields its
                // string resource label.
                String complaintSubject = ((TextView) view.findViewById(R.id.tv_singlerow_fragment_complaint_topic)).getText().toString();
                // The host's subject is read before it is overwritten, so the flag tells whether
                // the same topic was picked again (true) or a new one (false).
                if (complaintSubject.equals(mListener.GetComplaintSubject())) {
                    mListener.SetComplaintSubject(complaintSubject);
                    mListener.ComplaintTopicShowOtherFragment(true);
                } else {
                    mListener.SetComplaintSubject(complaintSubject);
                    mListener.ComplaintTopicShowOtherFragment(false);
                }
            }
        });
    }

    /**
     * NOTE INTERFACE
     * Interaction between Activity and Fragment
     */

    interface ComplaintTopicInteractionFragment {
        /**
         * The flag passed is true when the tapped topic equals the subject the host already held.
         */
        void ComplaintTopicShowOtherFragment(boolean otherFragment);

        // some getter methods
        String GetComplaintSubject();

        // some setter methods
        void SetComplaintSubject(String complaintSubject);
    }

    /**
     * NOTE INNER CLASSES
     * Adapter for the ListView and other Inner classes
     */

    // lazy loading of image using Library
    private class VeryLazyAdapter extends BaseAdapter {

        // constants
        private String mLAYOUT_INFLATER_SERVICE = Context.LAYOUT_INFLATER_SERVICE;

        // others constants
        private ArrayList<SingleRow> list;
        private Context mContext;

        /**
         * name and imageURL are paired by index, so imageURL needs at least as many entries as
         * name.
         */
        VeryLazyAdapter(Context context, String[] name, String[] imageURL) {
            mContext = context;
            list = new ArrayList<>();
            for (int i = 0; i < name.length; i++)
                list.add(new SingleRow(name[i], imageURL[i]));
            // The appended row has a null image URL and always comes last.
            list.add(new SingleRow(getString(R.string.dialog_rent_history_rent_breakup_others), null));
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
            // Rows never move, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            final SingleRow row;
            ViewHolder holder;
            // A new row is inflated only when no view can be reused; otherwise the holder saved in
            // the tag skips the findViewById lookups.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mLAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.singlerow_fragment_complaint_topic_lv, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            // Both the text and the image are set on every call, because a reused view may still
            // show another topic.
            row = list.get(position);
            holder.facilityName.setText(row.facilityName);
            // Any exception during the image load is caught and logged, so the row is still
            // returned with its name.
            try {
                Glide.with(getActivity().getApplicationContext())
                        .load(row.bitmap)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .thumbnail(1.0F)
                        .into(holder.facilityImageView);
            } catch (Exception e) {
                Log.d("", e.getMessage());
            }

            return convertView;
        }

        // View Holder will speed up view implementation
        private class ViewHolder {
            private TextView facilityName;
            private ImageView facilityImageView;

            /**
             * The two child views are looked up once per inflated row and then reused through the
             * tag.
             */
            ViewHolder(View v) {
                facilityName = v.findViewById(R.id.tv_singlerow_fragment_complaint_topic);
                facilityImageView = v.findViewById(R.id.iv_singlerow_fragment_complaint_topic);
            }
        }

        // Class for single row of LV
        private class SingleRow {
            private String facilityName;
            /**
             * Holds the image URL string given to the constructor; null for the extra row.
             */
            private String bitmap;

            private SingleRow(String name, String imageURL) {
                setFacilityName(name);
                setBitmap(imageURL);
            }

            void setFacilityName(String facilityName) {
                this.facilityName = facilityName;
            }

            void setBitmap(String bitmap) {
                this.bitmap = bitmap;
            }
        }
    }
}
