/*
 * Callbacks that the complaint fragments need from their host activity, which onAttach enforces.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.complaints;

import android.os.Bundle;

import com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.ComplaintStrings;

import java.util.Map;

interface ComplaintsInteractionListener extends ComplaintStrings {
    void complaintsDoSomeAction(Map<String, String> data, String actionToPerform);

    void startNewActivity(Bundle bundle, Class className);
}
