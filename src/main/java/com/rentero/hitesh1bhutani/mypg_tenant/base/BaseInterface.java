package com.rentero.hitesh1bhutani.mypg_tenant.base;

/**
 * This interface is used for common methods in all activities in this app.
 */

public interface BaseInterface {

    /**
     * Complaint chains these three: views, then initial values, then listeners.
     */
    void initializeViews();

    void setInitialValues();

    void setListeners();
}
