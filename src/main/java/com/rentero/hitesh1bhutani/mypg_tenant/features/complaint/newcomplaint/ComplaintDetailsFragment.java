/*
 * Shows the second step of a new complaint, where the tenant fills in a subject, a description and
 * an optional date, then hands them to the host activity. Saved arguments are cached in onCreate,
 * and onActivityCreated then runs initializeViews, setInitialValues and setListeners in that
 * order, so views are found before they are filled and filled before listeners exist. Choosing a
 * date opens DatePickerFragment with this fragment as its target, and the picked text comes back
 * through onActivityResult into setDate. Submit runs validateInput and, if every check passes,
 * sends the map from getFinalDetails to the listener with the action "submitComplaint".
 */
package com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.newcomplaint;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rentero.hitesh1bhutani.mypg_tenant.R;
import com.rentero.hitesh1bhutani.mypg_tenant.base.BaseInterface;

import java.util.HashMap;
import java.util.Map;

public class ComplaintDetailsFragment extends Fragment implements BaseInterface {
    /**
     * NOTE CONSTANTS AND VARIABLES
     * Note: Constants- These are all details that don't change.
     * These include key names used to send data from one activity to another etc
     * Note: variables- These are temporary and may keep on changing from time to time.
     * Other: Variables- These don't change, but need to be set at runtime only.
     */

    // Constants
    private final String others = "Others";
    /**
     * The same key is read from the arguments to prefill the date and written to the result map,
     * so both sides must agree on it.
     */
    private final String key_ComplaintDate = "complaintDate";
    /**
     * Request code given to the date dialog as its target request code; onActivityResult matches
     * on it.
     */
    public static final int DatePicker = 1;

    // Others Constants
    private Button submit;
    private EditText etComplaint, etSubject;
    private TextView tvDate;
    private RadioGroup dateRequired;
    /**
     * Stays null when newInstance got a null bundle, and then setInitialValues skips all
     * prefilling.
     */
    private Bundle arguments;

    // Variables
    private ComplaintDetailsFragmentInteraction mListener;

    /**
     * NOTE METHODS
     * methods to setViews, setListeners, setInitials value
     */

    public static ComplaintDetailsFragment newInstance(Bundle bundle) {
        ComplaintDetailsFragment fragment = new ComplaintDetailsFragment();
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
        return inflater.inflate(R.layout.fragment_complaint_details, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interaction interface, or attaching fails at once
        // instead of crashing later on submit.
        if (context instanceof ComplaintDetailsFragmentInteraction)
            mListener = (ComplaintDetailsFragmentInteraction) context;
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
        // getView() is only non-null after onCreateView, which is why this chain starts from
        // onActivityCreated.
        dateRequired = getView().findViewById(R.id.rg_fragment_complaint_details_date);
        tvDate = getView().findViewById(R.id.tv_fragment_complaint_details_date);
        etComplaint = getView().findViewById(R.id.et_fragment_complaint_details_complaint);
        etSubject = getView().findViewById(R.id.et_fragment_complaint_details_subject);
        submit = getView().findViewById(R.id.btn_fragment_complaint_details_submit);
        setInitialValues();
    }

    // setting some initial values to views
    @Override
    public void setInitialValues() {
        // A named topic fills the subject and removes its key listener so it can't be edited; for
        // the "Others" topic the field stays empty and editable.
        if (arguments != null && !arguments.getString("complaintSubject").equals(others)) {
            etSubject.setKeyListener(null);
            etSubject.setText(arguments.getString("complaintSubject"));
        }
        // Back from this step keeps what was typed; picking the same topic again brings it back.
        if (arguments != null && arguments.getString("complaintDescription") != null) {
            etComplaint.setText(arguments.getString("complaintDescription"));
            // A non-empty saved date means "yes" was picked before, so the radio, the visible date
            // and its text are all restored together.
            if (!TextUtils.isEmpty(arguments.getString(key_ComplaintDate))) {
                // This check runs before setListeners attaches the change listener, so restoring
                // the radio does not open the date picker.
                dateRequired.check(R.id.rb_fragment_complaint_details_date_yes);
                tvDate.setVisibility(View.VISIBLE);
                setDate(arguments.getString(key_ComplaintDate));
            }
        }
        // Listeners go on last, after all programmatic changes to the views.
        setListeners();
    }

    // setting listeners on views
    @Override
    public void setListeners() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is told to submit only when every field passes validation.
                if (validateInput())
                    mListener.ComplaintDetailsDoSomeAction(getFinalDetails(), "submitComplaint");
            }
        });

        dateRequired.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // The chosen button is recognised by its label matching the app_yes string; any
                // other button hides the date. Each switch to yes opens the picker.
                if (((RadioButton) radioGroup.findViewById(i)).getText().equals(getString(R.string.app_yes))) {
                    datePicker();
                    tvDate.setVisibility(View.VISIBLE);
                } else
                    tvDate.setVisibility(View.GONE);
            }
        });

        // Tapping the shown date opens the picker again so the date can be changed.
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker();
            }
        });
    }

    private void datePicker() {
        DialogFragment datePickerFragment = new DatePickerFragment();
        // Setting this fragment as target lets the dialog call onActivityResult here directly,
        // with DatePicker as the request code.
        datePickerFragment.setTargetFragment(this, DatePicker);
        datePickerFragment.show(getFragmentManager(), "DatePicker");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the date request is handled; any other request code is ignored.
        switch (requestCode) {
            case DatePicker:
                setDate(data.getStringExtra(DatePickerFragment.DATE));
                break;
        }
    }

    /**
     * Always returns three keys; when the date row is hidden the date is "", e.g. a tenant who
     * picked "no" gets complaintDate "" alongside the typed subject and description.
     */
    Map<String, String> getFinalDetails() {
        Map<String, String> finalDetails = new HashMap<>();

        finalDetails.put("complaintDescription", etComplaint.getText().toString());
        finalDetails.put("complaintSubject", etSubject.getText().toString());

        if(tvDate.getVisibility() == View.VISIBLE)
            finalDetails.put(key_ComplaintDate, tvDate.getText().toString());
        else
            finalDetails.put(key_ComplaintDate, "");

        return finalDetails;
    }

    // validate each input view
    private boolean validateInput() {
        // Every check runs instead of returning at the first failure, so each empty field shows
        // its error at the same time.
        boolean correctInput = true;

        if (TextUtils.isEmpty(etComplaint.getText().toString())) {
            etComplaint.setError(getString(R.string.app_empty_input_error));
            correctInput = false;
        }

        if (TextUtils.isEmpty(etSubject.getText().toString())) {
            etSubject.setError(getString(R.string.app_empty_input_error));
            correctInput = false;
        }
        // The date is required only while it is visible, that is, only after "yes" was chosen.
        if (tvDate.getVisibility() == View.VISIBLE && TextUtils.isEmpty(tvDate.getText().toString())) {
            tvDate.setError(getString(R.string.app_empty_input_error));
            correctInput = false;
        }
        return correctInput;
    }

    public void setDate(String date) {
        tvDate.setText(date);
    }

    /**
     * NOTE INTERFACE
     * Interaction between Activity and Fragment
     */

    interface ComplaintDetailsFragmentInteraction {
        void ComplaintDetailsShowOtherFragment();

        /**
         * The action string tells the host what to do with the map; this fragment only ever sends
         * "submitComplaint".
         */
        void ComplaintDetailsDoSomeAction(Map<String, String> complaintDetails, String action);
    }
}
