/*
 * Tests the two new-complaint screens. AddNewComplaintsOne is a single form reached from the
 * Complaints button; AddNewComplaint shows a topic list first and then a details fragment. After a
 * submit, added() finds the one complaint that is not seeded c1 to c3, checks that every path in
 * ComplaintTest.COPIES holds an identical record and that the owner was notified, and returns it
 * for field checks. assertSubmitted then checks that the screen finished with result code 1 and
 * complaintSubmitted set to 1.
 */
package com.rentero.hitesh1bhutani.mypg_tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.firebase.database.DataSnapshot;
import com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.complaints.Complaints;
import com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.newcomplaint.AddNewComplaint;
import com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.newcomplaint.AddNewComplaintsOne;
import com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.newcomplaint.DatePickerFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Jobs 6 (AddNewComplaintsOne) and 7 (AddNewComplaint). */
public class NewComplaintTest extends AppTest {

    /** The one complaint of pg2 that is not seeded, the same in all 4 copies, with the owner told of it. */
    private static DataSnapshot added() {
        // Scans the first copy for a child whose complaintId is not c1, c2 or c3. If there were
        // several, the last one would win, so each test must submit exactly one complaint.
        DataSnapshot result = null;
        for (DataSnapshot c : read(ComplaintTest.COPIES[0]).getChildren()) if (!field(c, "complaintId").matches("c[123]")) result = c;
        assertNotNull(result);
        String id = field(result, "complaintId");
        // Compares the whole snapshot text, so each copy path joined with the id must hold a
        // record equal field for field to the first copy; the copy path is the failure message.
        for (String copy : ComplaintTest.COPIES) assertEquals(copy, result.toString(), read(copy + id).toString());
        ComplaintTest.assertOwnerNotified(id);
        return result;
    }

    private static String field(DataSnapshot complaint, String key) {
        return complaint.child(key).getValue(String.class);
    }

    private static void assertSubmitted(Activity activity) {
        assertTrue(activity.isFinishing());
        // A default of 2 means a missing extra fails, instead of passing silently as 0 or 1.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("complaintSubmitted", 2));
    }

    /** Job 6: spinner of facilities + Other; Other's free subject is submitted to 4 copies + owner notification. */
    @Test
    public void oneScreenComplaintWithOtherSubject() {
        // Complaints starts the form for a result, and that same intent is passed to start so the
        // form gets its extras.
        Complaints complaints = ComplaintsTest.openComplaints();
        click(complaints, R.id.fab_activity_complaints_new_complaint);
        AddNewComplaintsOne activity = start(AddNewComplaintsOne.class, shadowOf(complaints).getNextStartedActivityForResult().intent);

        Spinner spinner = activity.findViewById(R.id.sp_activity_add_new_complaint_facilities);
        // Three entries: the two seeded facilities plus Other, which the screen adds at the end.
        assertEquals(3, spinner.getCount());
        assertEquals(Arrays.asList("Wi-Fi", "Laundry", "Other"),
                Arrays.asList(spinner.getItemAtPosition(0), spinner.getItemAtPosition(1), spinner.getItemAtPosition(2)));
        View subject = activity.findViewById(R.id.ll_activity_add_new_complaint_subject);
        // The free subject row stays hidden until Other is picked; idle lets the spinner's
        // selection callback run.
        assertEquals(View.INVISIBLE, subject.getVisibility());
        spinner.setSelection(2);
        idle();
        assertEquals(View.VISIBLE, subject.getVisibility());

        ((EditText) activity.findViewById(R.id.et_activity_add_new_complaint_subject)).setText("Water leak");
        ((EditText) activity.findViewById(R.id.et_activity_add_new_complaint_complaint_description)).setText("Ceiling drips.");
        click(activity, R.id.btn_activity_add_new_complaint_submit);

        DataSnapshot complaint = added();
        assertEquals("Water leak", field(complaint, "complaintSubject"));
        assertEquals("Ceiling drips.", field(complaint, "complaintDescription"));
        assertEquals("Pending", field(complaint, "status"));
        assertEquals("0", field(complaint, "isTenantResolved"));
        assertSubmitted(activity);
    }

    /** Job 6: offline, before the facilities load, Submit does nothing and the screen stays. */
    @Test
    public void submitBeforeFacilitiesLoadDoesNothing() {
        Complaints complaints = ComplaintsTest.openComplaints();
        click(complaints, R.id.fab_activity_complaints_new_complaint);
        Intent started = shadowOf(complaints).getNextStartedActivityForResult().intent;
        // The network is taken away after Complaints has loaded but before the form starts, so the
        // form opens with nothing to fill its facilities.
        ConnectivityManager cm = (ConnectivityManager) complaints.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AddNewComplaintsOne activity = start(AddNewComplaintsOne.class, started);
        ((EditText) activity.findViewById(R.id.et_activity_add_new_complaint_complaint_description)).setText("Ceiling drips.");
        click(activity, R.id.btn_activity_add_new_complaint_submit);
        assertFalse(activity.isFinishing());
        // Still only the three seeded complaints, so nothing was written.
        assertEquals(3, read(ComplaintTest.COPIES[0]).getChildrenCount());
    }

    /**
     * home() runs first so the session holds what the two-step screen reads; the screen is then
     * started directly rather than from Complaints.
     */
    private static AddNewComplaint openTwoStep() {
        home();
        return start(AddNewComplaint.class, new Intent(RuntimeEnvironment.getApplication(), AddNewComplaint.class));
    }

    private static ListView topics(AddNewComplaint activity) {
        return activity.findViewById(R.id.lv_fragment_complaint_topic_facilities);
    }

    /**
     * performItemClick needs the row view, and position is passed as both the position and the id.
     * idle lets the details fragment replace the list.
     */
    private static void pick(AddNewComplaint activity, int position) {
        ListView list = topics(activity);
        list.performItemClick(ComplaintsTest.rows(list).get(position), position, position);
        idle();
    }

    private static EditText edit(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Choosing Yes adds the fragment tagged DatePicker, and onDateSet is called on it directly
     * with a null view because no dialog is touched. The month argument is zero-based, as in
     * Android's date listener.
     */
    private static void setDate(AddNewComplaint activity) {
        click(activity, R.id.rb_fragment_complaint_details_date_yes);
        ((DatePickerFragment) activity.getFragmentManager().findFragmentByTag("DatePicker")).onDateSet(null, 2026, 11, 24);
        idle();
    }

    /** Job 7: topic -> details with the subject locked, a picked date kept on submit. */
    @Test
    public void twoStepComplaintKeepsPickedDate() {
        AddNewComplaint activity = openTwoStep();
        // The two-step list names the last topic Others, unlike the spinner's Other.
        assertEquals(Arrays.asList("Wi-Fi", "Laundry", "Others"), ComplaintsTest.texts(topics(activity), R.id.tv_singlerow_fragment_complaint_topic));
        pick(activity, 0);
        EditText subject = edit(activity, R.id.et_fragment_complaint_details_subject);
        assertEquals("Wi-Fi", subject.getText().toString());
        // A null key listener means the subject cannot be typed once a facility topic is chosen.
        assertNull(subject.getKeyListener());
        edit(activity, R.id.et_fragment_complaint_details_complaint).setText("Slow at night.");
        setDate(activity);
        assertEquals("24-December-2026", text(activity, R.id.tv_fragment_complaint_details_date));

        click(activity, R.id.btn_fragment_complaint_details_submit);
        DataSnapshot complaint = added();
        assertEquals("Wi-Fi", field(complaint, "complaintSubject"));
        assertEquals("Slow at night.", field(complaint, "complaintDescription"));
        assertEquals("24-December-2026", field(complaint, "complaintDate"));
        assertSubmitted(activity);
    }

    /** Job 7: Back from details leaves only the topic list; the same topic brings back description and date. */
    @Test
    public void backToTopicsKeepsWhatWasTyped() {
        AddNewComplaint activity = openTwoStep();
        pick(activity, 1);
        edit(activity, R.id.et_fragment_complaint_details_complaint).setText("Machine leaks.");
        setDate(activity);
        activity.onBackPressed();
        idle();
        // One child in the fragment container shows that the details fragment was removed, not
        // just covered by the list.
        ViewGroup container = activity.findViewById(R.id.ll_activity_add_new_complaint_fragment);
        assertEquals(1, container.getChildCount());
        assertNotNull(topics(activity));
        assertNull(activity.findViewById(R.id.et_fragment_complaint_details_complaint));
        assertFalse(activity.isFinishing());

        // Picking the same topic again must bring back the typed description and the date, so the
        // earlier details or their state must be kept across Back.
        pick(activity, 1);
        assertEquals("Machine leaks.", text(activity, R.id.et_fragment_complaint_details_complaint));
        assertEquals("24-December-2026", text(activity, R.id.tv_fragment_complaint_details_date));
    }

    /** Job 7: "Others" leaves the subject editable; no date asked stores "". */
    @Test
    public void othersSubjectIsTypedAndNoDateStoresEmpty() {
        AddNewComplaint activity = openTwoStep();
        pick(activity, 2);
        EditText subject = edit(activity, R.id.et_fragment_complaint_details_subject);
        assertNotNull(subject.getKeyListener());
        subject.setText("Noise");
        edit(activity, R.id.et_fragment_complaint_details_complaint).setText("Loud neighbours.");
        click(activity, R.id.btn_fragment_complaint_details_submit);
        DataSnapshot complaint = added();
        assertEquals("Noise", field(complaint, "complaintSubject"));
        // With no date asked, the key is stored as the empty string rather than left out, so the
        // read gives "" and not null.
        assertEquals("", field(complaint, "complaintDate"));
        assertSubmitted(activity);
    }
}
