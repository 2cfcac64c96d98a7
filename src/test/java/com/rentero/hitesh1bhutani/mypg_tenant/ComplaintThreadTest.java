/*
 * Tests the complaint thread screen: it shows the complaint fields passed as intent extras, lists
 * the messages under complaintThread in time order with date and time split apart, and sends a new
 * message. The sent message is found by its text in the tenant copy, then its stored id is used to
 * read that message from both copies, which must match exactly. The list must grow to three rows
 * without reopening the screen.
 */
package com.rentero.hitesh1bhutani.mypg_tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.complaints.SingleComplaint;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Job 8: complaint thread. */
public class ComplaintThreadTest extends AppTest {

    /**
     * Relative path appended to both the tenant's and the owner's PG paths.
     */
    private static final String THREAD = "complaints/c1/complaintThread/";

    /** Job 8: shows the extras and the live thread; send writes the tenant copy, then the owner copy. */
    @Test
    public void threadShowsAndSendsMessages() {
        home();
        SingleComplaint activity = start(SingleComplaint.class, new Intent(RuntimeEnvironment.getApplication(), SingleComplaint.class)
                .putExtra("complaintId", "c1").putExtra("complaintSubject", "Wi-Fi")
                .putExtra("complaintDescription", "The Wi-Fi drops every evening.").putExtra("status", "Pending")
                .putExtra("postedOn", "01-Dec-2026").putExtra("resolvedDate", ""));
        assertEquals("Wi-Fi", text(activity, R.id.tv_activity_single_complaint_subject));
        assertEquals("The Wi-Fi drops every evening.", text(activity, R.id.tv_activity_single_complaint_description));
        assertEquals("Pending", text(activity, R.id.tv_activity_single_complaint_status));
        assertEquals("Posted On: 01-Dec-2026", text(activity, R.id.tv_activity_single_complaint_posted_date));

        ListView thread = activity.findViewById(R.id.lv_activity_single_complaint);
        // In time order: "10-Dec-2026 9:15:00 AM" before "10-Dec-2026 11:40:00 AM", though not as text.
        assertEquals(Arrays.asList("The Wi-Fi drops every evening.", "The router will be replaced tomorrow."),
                ComplaintsTest.texts(thread, R.id.tv_singlerow_single_complaint_message));
        // Each message's timestamp is split into a date row and a time row.
        assertEquals(Arrays.asList("10-Dec-2026", "10-Dec-2026"), ComplaintsTest.texts(thread, R.id.tv_singlerow_single_complaint_date));
        assertEquals(Arrays.asList("9:15:00 AM", "11:40:00 AM"), ComplaintsTest.texts(thread, R.id.tv_singlerow_single_complaint_time));

        ((EditText) activity.findViewById(R.id.et_activity_single_complaint_chatbox)).setText("Still dropping.");
        click(activity, R.id.btn_activity_single_complaint_send);
        // An emptied chat box shows the click took the text and sent it.
        assertEquals("", text(activity, R.id.et_activity_single_complaint_chatbox));
        DataSnapshot sent = null;
        for (DataSnapshot m : read("tenants/tenant1/pg-list/pg2/" + THREAD).getChildren())
            if ("Still dropping.".equals(m.child("message").getValue(String.class))) sent = m;
        assertNotNull(sent);
        assertEquals("tenant", sent.child("postedBy").getValue(String.class));
        String id = sent.child("id").getValue(String.class);
        // Comparing the snapshots' string forms checks every field and the key at once, and
        // reading by id proves the id field is the child key.
        assertEquals(sent.toString(), read("tenants/tenant1/pg-list/pg2/" + THREAD + id).toString());
        assertEquals(sent.toString(), read("pg-owners/owner1/pg-list/pg2/" + THREAD + id).toString());
        // Two seeded messages plus the sent one; the list picks up the new message while the
        // screen stays open.
        assertEquals(3, thread.getAdapter().getCount());
        assertTrue(ComplaintsTest.texts(thread, R.id.tv_singlerow_single_complaint_message).contains("Still dropping."));
    }
}
