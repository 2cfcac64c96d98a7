package com.rentero.hitesh1bhutani.mypg_tenant.features.login;

import java.util.Map;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */
 interface LoginFragmentInteractionListener {
    // To perform action in Activity
    void LoginFragmentInteraction(Map<String, String> input, String actionToPerform);

    // To Show Another Fragment
    void showOtherFragment(String fragmentName);

}
