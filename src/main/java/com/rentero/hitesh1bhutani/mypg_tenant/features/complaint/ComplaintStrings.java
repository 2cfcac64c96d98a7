/*
 * Constant keys for the complaint screens. Most name children of a complaint record in the
 * database, "Resolved" and "Unresolved" are status values, and key_updateStatus is an action name
 * that Complaint passes to doSomeAction.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.features.complaint;

public interface ComplaintStrings {
    String key_PostedOn = "postedOn";
    String key_ComplaintDate = "complaintDate";
    String key_ComplaintDescription = "complaintDescription";
    String key_ComplaintId = "complaintId";
    String key_ComplaintSubject = "complaintSubject";
    String key_ComplaintSubmitted = "complaintSubmitted";
    String key_ResolvedDate = "resolvedDate";
    /**
     * This value is written as the status when a tenant marks a complaint resolved.
     */
    String key_ResolvedComplaints = "Resolved";
    String key_UnresolvedComplaints = "Unresolved";
    String key_Complaints = "complaints";
    String key_Status = "status";
    String key_IsTenantResolved = "isTenantResolved";
    String key_IsOwnerResolved = "isOwnerResolved";
    String key_updateStatus = "updateStatus";
    String key_GetComplaints = "getComplaints";
}
