package com.rentero.hitesh1bhutani.mypg_tenant.base;

import java.util.Map;

/**
 * This interface is used when an action is based on a snackBar, i.e. showing snackBar when no internet
 * and then proceeding to next step
 */

public interface SnackBarAction {
    /**
     * action selects the work. values may be null when the action needs none.
     */
    void doSomeAction(Map<String, String> values, String action);
}
