/*
 * Collects an email address for a password reset and hands it to the host activity, which must
 * implement LoginFragmentInteractionListener. Once the layout is inflated, onActivityCreated binds
 * the views and attaches the listeners. The continue button checks the input and passes the
 * address to the host with the action forgotPassword, and the back link asks the host to show the
 * login fragment. The host calls showMessage once the reset email has been sent.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.features.login;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.rentero.hitesh1bhutani.mypg_tenant.R;
import com.rentero.hitesh1bhutani.mypg_tenant.base.BaseInterface;
import com.rentero.hitesh1bhutani.mypg_tenant.util.AnimUtils;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordFragment extends Fragment implements BaseInterface {

    private LoginFragmentInteractionListener mListener;
    private View fieldView;
    private TextInputEditText email;
    private TextView backToLogin, message;
    private CircularProgressButton cont;

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView, because getView() returns the
        // inflated layout only after onCreateView has returned.
        initializeViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once, so mListener can
        // be used without checks while the fragment is attached.
        if (context instanceof LoginFragmentInteractionListener) {
            mListener = (LoginFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement LoginFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to the activity.
        mListener = null;
    }

    @Override
    public void initializeViews() {
        fieldView = getView().findViewById(R.id.view_fragment_forgot_password_email_view);
        backToLogin = getView().findViewById(R.id.tv_fragment_forgot_password_back_to_login);
        email = getView().findViewById(R.id.tiet_fragment_forgot_password_email);
        cont = getView().findViewById(R.id.cpb_fragment_forgot_password_continue);
        message = getView().findViewById(R.id.fragment_forgot_password_message);
        setInitialValues();
    }

    @Override
    public void setInitialValues() {
        setListeners();
    }

    @Override
    public void setListeners() {
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(email.getText())) {
                    email.setError(getString(R.string.app_empty_input_error));
                } else {
                    // Only checks that both characters appear somewhere, in any order. For
                    // example, "a.b@c" passes, while "ab@c" gets the invalid-email error.
                    if (email.getText().toString().contains("@") && email.getText().toString().contains(".")) {
                        // The button is animated and made unclickable so the request is not sent
                        // twice, and showMessage stops the animation.
                        cont.startAnimation();
                        cont.setClickable(false);
                        Map<String, String> data = new HashMap<>();
                        data.put("email", email.getText().toString());
                        mListener.LoginFragmentInteraction(data, "forgotPassword");
                    } else {
                        email.setError(getString(R.string.app_invalid_email));
                    }
                }
            }
        });
        backToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.showOtherFragment("login");
            }
        });
    }

    /**
     * Swaps the email field for the confirmation message. The field is set GONE before its
     * slide-out animation runs.
     */
    public void showMessage() {
        cont.stopAnimation();
        fieldView.setVisibility(View.GONE);
        message.setVisibility(View.VISIBLE);
        AnimUtils.slideToLeft(getActivity().getApplicationContext(), fieldView);
        AnimUtils.slideFromRight(getActivity().getApplicationContext(), message);
    }
}
