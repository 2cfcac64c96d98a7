/*
 * Exposes the package's C2D_MESSAGE permission name as a constant for code.
 */
package com.rentero.hitesh1bhutani.mypg_tenant;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.rentero.hitesh1bhutani.mypg_tenant.permission.C2D_MESSAGE";
    }
}
