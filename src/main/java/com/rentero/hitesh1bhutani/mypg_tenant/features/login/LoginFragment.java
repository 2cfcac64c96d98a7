/*
 * Shows the login form, checks the email and password on the device, and hands valid input to the
 * hosting activity, which must implement LoginFragmentInteractionListener. The view lookups run
 * from onActivityCreated, after onCreateView has inflated the layout. They then go on through
 * initializeViews, setInitialValues and setListeners in that order. A login tap sends the fields
 * as a map with the action "login", and a forgot-password tap asks the activity to show
 * "forgotPassword". The activity can call notTenant to stop the button's progress animation.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.features.login;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.rentero.hitesh1bhutani.mypg_tenant.R;
import com.rentero.hitesh1bhutani.mypg_tenant.base.BaseInterface;
import com.rentero.hitesh1bhutani.mypg_tenant.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Use the {@link LoginFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
    public class LoginFragment extends Fragment implements BaseInterface {

    // Views
    private TextInputEditText email;
    private TextInputEditText password;
    private CircularProgressButton login;
    private TextView forgotPassword;

    // Listener
    private LoginFragmentInteractionListener mListener;

    /**
     * The framework re-creates fragments through this no-argument constructor, so it must stay
     * public and empty; newInstance passes no arguments either.
     */
    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment LoginFragment.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    /**
     * getView() returns the inflated layout only after onCreateView has returned, which is why the
     * lookups in initializeViews wait for this callback.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initialize Views
        initializeViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is checked here so that a host without the listener fails at attach time rather
        // than on the first tap.
        if (context instanceof LoginFragmentInteractionListener) {
            mListener = (LoginFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement LoginFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity once the fragment is detached.
        mListener = null;
    }

    @Override
    public void initializeViews() {
        email = getView().findViewById(R.id.tiet_fragment_login_email);
        password = getView().findViewById(R.id.tiet_fragment_login_password);
        login = getView().findViewById(R.id.cpb_fragment_login_login);
        forgotPassword = getView().findViewById(R.id.tv_fragment_login_forgot_password);

        // set Initial values
        setInitialValues();

    }

    @Override
    public void setInitialValues() {

        // Set Listeners
        setListeners();

    }

    @Override
    public void setListeners() {

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // validateInput checks both fields every time, so errors for email and password
                // can show together. The network check only decides whether the button animates;
                // the map is sent to the listener whether or not a connection was found.
                if(validateInput()) {
                    // Network is available
                    if (NetworkUtil.isNetworkConnected(getActivity().getApplicationContext())) {
                        // Start animation on Progress bar
                        login.startAnimation();

                    }

                    // Input to pass
                    Map<String, String> input = new HashMap<>();
                    input.put("email", email.getText().toString());
                    input.put("password", password.getText().toString());

                    // User wants to login
                    mListener.LoginFragmentInteraction(input, "login");
                }
            }

            // To validate input
            private boolean validateInput() {
                // valid starts true and is only ever turned false, so any one failing check
                // rejects the input. The email rule only needs an "@" and a "." somewhere in the
                // text, in any order. The password length is the trimmed length, so "  abc12  "
                // counts as 5 characters and fails the six-character minimum.
                boolean valid = true;
                // Email
                if (TextUtils.isEmpty(email.getText())) { // Empty Input
                    email.setError(getString(R.string.app_empty_input_error));
                    valid = false;
                } else if(!(email.getText().toString().contains("@") &&
                        email.getText().toString().contains("."))){ // Invalid Email
                    email.setError(getString(R.string.app_invalid_email));
                    valid = false;
                }

                // Password
                if (TextUtils.isEmpty(password.getText())) { // Empty Input
                    password.setError(getString(R.string.app_empty_input_error));
                    valid = false;
                } else if(TextUtils.getTrimmedLength(password.getText()) < 6){ // Minimum Length
                    password.setError(getString(R.string.app_minimum_password_length));
                    valid = false;
                }
                return valid;
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // User wants to reset Password
                mListener.showOtherFragment("forgotPassword");
            }
        });
    }

    /**
     * Called from outside the fragment to undo the login animation. login is null until
     * initializeViews has run, and the NullPointerException raised in that case is caught and
     * logged instead of being thrown.
     */
    public void notTenant(){
        // Stop the login button animation
        try{
            login.revertAnimation();
        } catch (NullPointerException e){
            Log.d("LoginFragment", "noTenant(): " + e.getMessage());
        }
    }

}
