/*
 * Tests the complaints screen with its Unresolved and Resolved tabs, and the list of complaints
 * from every PG reached through Profile. rows() draws every row through the adapter's getView with
 * no recycled view and texts() reads one TextView from each, so checks see what the adapter draws
 * even for rows off screen; ComplaintThreadTest reuses texts(). The screen is opened from Home's
 * drawer so the current PG is set, and the result test repeats the new-complaint flow once per
 * result value.
 */
package com.rentero.hitesh1bhutani.mypg_tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.complaints.Complaint;
import com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.complaints.Complaints;
import com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.newcomplaint.AddNewComplaintsOne;
import com.rentero.hitesh1bhutani.mypg_tenant.features.profile.AllComplaints;
import com.rentero.hitesh1bhutani.mypg_tenant.features.profile.Profile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 4 (Complaints) and 16 (AllComplaints). */
public class ComplaintsTest extends AppTest {

    /** The rows the list's adapter draws. */
    static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        // A null convertView makes the adapter inflate a fresh row for each position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getView(i, null, list));
        return rows;
    }

    static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) texts.add(((TextView) row.findViewById(id)).getText().toString());
        return texts;
    }

    static Complaints openComplaints() {
        return fromDrawer(R.id.nav_complaints, Complaints.class);
    }

    /** Job 4: tabs list the active PG's complaints; a row opens Complaint; + opens AddNewComplaintsOne. */
    @Test
    public void complaintsTabsListRowsAndOpenDetailAndNew() {
        Complaints activity = openComplaints();
        ListView unresolved = activity.findViewById(R.id.lv_fragment_unresolved_complaints);
        assertEquals(Arrays.asList("Wi-Fi", "Laundry"), texts(unresolved, R.id.tv_singlerow_fragment_unresolved_complaints_subject));
        List<View> rows = rows(unresolved);
        // Row 0 has no background and row 1 has one; handing row 1 back as the recycled view for
        // position 0 must clear it, so a reused row can't keep another row's background.
        assertNull(rows.get(0).getBackground());
        assertNotNull(rows.get(1).getBackground());
        assertNull(unresolved.getAdapter().getView(0, rows.get(1), unresolved).getBackground());

        // performItemClick takes the row view, its position and its id; for the second row both
        // are 1.
        unresolved.performItemClick(rows.get(1), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Complaint.class.getName(), next.getComponent().getClassName());
        // The second unresolved row is c2, so the detail screen gets the clicked row's id.
        assertEquals("c2", next.getStringExtra("complaintId"));

        ((TabLayout) activity.findViewById(R.id.tabsactivity_complaints)).getTabAt(1).select();
        // The idle lets the Resolved tab's list appear before it is looked up.
        idle();
        ListView resolved = activity.findViewById(R.id.lv_fragment_resolved_complaints);
        assertEquals(Arrays.asList("Other"), texts(resolved, R.id.tv_singlerow_fragment_resolved_complaints_subject));
        resolved.performItemClick(rows(resolved).get(0), 0, 0);
        assertEquals("c3", shadowOf(activity).getNextStartedActivity().getStringExtra("complaintId"));

        click(activity, R.id.fab_activity_complaints_new_complaint);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddNewComplaintsOne.class.getName(), started.intent.getComponent().getClassName());
        // Started for a result with the screen's own request code, so its reply can be told apart
        // in onActivityResult.
        assertEquals(Complaints.REQUEST_CODE_FOR_COMPLAINT, started.requestCode);
    }

    /** Job 4: once a resolve is written, the lists are read again and the complaint leaves Unresolved. */
    @Test
    public void resolvedComplaintLeavesTheUnresolvedList() {
        Complaints activity = openComplaints();
        Map<String, String> complaint = new HashMap<>();
        complaint.put("complaintId", "c1");
        // Calls the action hook directly with a map holding only complaintId, as a row's
        // "updateStatus" action would.
        activity.complaintsDoSomeAction(complaint, "updateStatus");
        idle();
        assertEquals("Resolved", value("tenants/tenant1/pg-list/pg2/complaints/c1/status"));
        ListView unresolved = activity.findViewById(R.id.lv_fragment_unresolved_complaints);
        // Only Laundry is left: after the write the lists were read again and c1 moved out.
        assertEquals(Arrays.asList("Laundry"), texts(unresolved, R.id.tv_singlerow_fragment_unresolved_complaints_subject));
    }

    /** Job 4: after a rotation the restored Unresolved tab is filled again. */
    @Test
    public void rotationRefillsTheLists() {
        home();
        ActivityController<Complaints> controller = Robolectric.buildActivity(Complaints.class).setup();
        idle();
        // recreate() destroys and rebuilds the activity as a configuration change does, so the
        // restored tab must load its list again.
        Complaints activity = controller.recreate().get();
        idle();
        ListView unresolved = activity.findViewById(R.id.lv_fragment_unresolved_complaints);
        assertEquals(Arrays.asList("Wi-Fi", "Laundry"), texts(unresolved, R.id.tv_singlerow_fragment_unresolved_complaints_subject));
    }

    /** Job 4: the result of AddNewComplaintsOne picks the snackbar; no extra shows none. */
    @Test
    public void newComplaintResultShowsItsSnackbar() {
        String[] expected = {"Complaint not submitted", "Complaint submitted"};
        // Each round opens a fresh Complaints from Home, so a snackbar left by the previous round
        // can't be counted.
        for (int result = 0; result < 2; result++) {
            Complaints activity = openComplaints();
            click(activity, R.id.fab_activity_complaints_new_complaint);
            Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
            // A reply with no complaintSubmitted extra must show no snackbar at all.
            shadowOf(activity).receiveResult(started, 1, new Intent());
            idle();
            assertNull(snackbar(activity));
            // The extra indexes expected: 0 gives the not-submitted snackbar, 1 the submitted one.
            shadowOf(activity).receiveResult(started, 1, new Intent().putExtra("complaintSubmitted", result));
            idle();
            assertEquals(expected[result], snackbar(activity));
        }
    }

    /** Job 16: Profile's complaints card lists the complaints of every PG with the PG's name. */
    @Test
    public void allComplaintsListsEveryPg() {
        MainActivity main = home();
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        Profile profile = start(Profile.class, shadowOf(main).getNextStartedActivityForResult().intent);
        click(profile, R.id.cv_activity_profile_view_complaints);
        AllComplaints activity = follow(profile, AllComplaints.class);
        ListView list = activity.findViewById(R.id.lv_activity_all_complaints);
        assertEquals(Arrays.asList("Water Supply", "Wi-Fi", "Laundry", "Other"), texts(list, R.id.tv_singlerow_all_complaints_subject));
        // The one complaint of one PG comes first, then the three of the other, each row naming
        // its PG.
        assertEquals(Arrays.asList("Green Nest PG", "Sunrise PG", "Sunrise PG", "Sunrise PG"), texts(list, R.id.tv_singlerow_all_complaints_pg));
    }
}
