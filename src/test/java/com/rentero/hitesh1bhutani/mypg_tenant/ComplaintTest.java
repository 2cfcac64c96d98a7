/*
 * Tests the single-complaint screen opened with a complaintId extra: resolving a pending
 * complaint, and the toast given for one already resolved. A resolve must reach all four database
 * copies in COPIES with status, resolvedDate in dd-MMM-yyyy and the tenant flag, leave exactly one
 * owner notification naming the complaint, and refresh the status shown. assertOwnerNotified and
 * COPIES are package-private so other tests in the package can reuse them.
 */
package com.rentero.hitesh1bhutani.mypg_tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.firebase.database.DataSnapshot;
import com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.complaints.Complaint;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Job 5: complaint detail. */
public class ComplaintTest extends AppTest {

    /**
     * The four places a complaint is stored: under the tenant's PG, under the owner's PG, under
     * the tenant inside the owner's PG, and the owner's flat list; each ends in "/" so an id and a
     * field can be appended.
     */
    static final String[] COPIES = {"tenants/tenant1/pg-list/pg2/complaints/", "pg-owners/owner1/pg-list/pg2/complaints/",
            "pg-owners/owner1/pg-list/pg2/tenants/double-seater/tenant1/complaints/", "pg-owners/owner1/complaints/"};

    /** The single owner notification, checked to be about complaint id. */
    static void assertOwnerNotified(String id) {
        DataSnapshot notification = ownerNotification();
        assertEquals("complaints", notification.child("context").getValue(String.class));
        assertEquals(id, notification.child("complaintId").getValue(String.class));
    }

    private Complaint open(String id) {
        home();
        // home() runs first so the session and current PG are saved before the detail screen reads
        // them.
        return start(Complaint.class, new Intent(RuntimeEnvironment.getApplication(), Complaint.class).putExtra("complaintId", id));
    }

    /** Job 5: shows the complaint; Yes marks it resolved in all 4 copies and tells the owner. */
    @Test
    public void updateStatusResolvesAllCopiesAndNotifiesOwner() {
        Complaint activity = open("c1");
        assertEquals("Asha Rao", text(activity, R.id.tv_activity_complaint_name));
        assertEquals("Wi-Fi", text(activity, R.id.tv_activity_complaint_subject));
        assertEquals("The Wi-Fi drops every evening.", text(activity, R.id.tv_activity_complaint_description));
        assertEquals("Pending", text(activity, R.id.tv_activity_complaint_status));

        click(activity, R.id.btn_activity_complaint_update_status);
        assertEquals("Mark this complaint as resolved?", dialogMessage());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Today in the same pattern as the stored resolvedDate; a run that crosses midnight would
        // compare different days.
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        for (String copy : COPIES) {
            // The copy path is the assertion message, so a failure names the copy that wasn't
            // updated.
            assertEquals(copy, "Resolved", value(copy + "c1/status"));
            assertEquals(copy, today, value(copy + "c1/resolvedDate"));
            assertEquals(copy, "1", value(copy + "c1/isTenantResolved"));
        }
        assertOwnerNotified("c1");
        assertEquals("Resolved", text(activity, R.id.tv_activity_complaint_status));
        assertEquals("Resolved On: " + today, text(activity, R.id.tv_activity_complaint_resolved_date));
    }

    /** Job 5: an already resolved complaint only toasts and writes nothing. */
    @Test
    public void resolvedComplaintOnlyToasts() {
        Complaint activity = open("c3");
        assertEquals("Resolved", text(activity, R.id.tv_activity_complaint_status));
        Dialog before = dialog();
        click(activity, R.id.btn_activity_complaint_update_status);
        assertEquals("This complaint is already resolved.", ShadowToast.getTextOfLatestToast());
        // The same dialog object as before the click means no confirmation dialog was shown.
        assertSame(before, dialog());
        // An empty owner complaint list, no notifications and an unchanged resolvedDate show the
        // click wrote nothing.
        assertEquals(0, read("pg-owners/owner1/complaints").getChildrenCount());
        assertEquals(0, read("pg-owners/owner1/notifications").getChildrenCount());
        assertEquals("25-Nov-2026", value("tenants/tenant1/pg-list/pg2/complaints/c3/resolvedDate"));
    }
}
