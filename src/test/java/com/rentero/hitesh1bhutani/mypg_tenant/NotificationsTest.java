/*
 * Tests the notification list: its order by each row's currentDateTime, acknowledging a row on
 * tap, and the screen each row opens. NOTES is the tenant's notifications path, which the tests
 * edit before or after opening the screen. A tap on an unacknowledged row writes the status first
 * and starts the next screen only after the write completes. That is why some checks come before
 * idle() and others after it.
 */
package com.rentero.hitesh1bhutani.mypg_tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.complaints.Complaints;
import com.rentero.hitesh1bhutani.mypg_tenant.features.documents.Documents;
import com.rentero.hitesh1bhutani.mypg_tenant.features.notifications.Notifications;
import com.rentero.hitesh1bhutani.mypg_tenant.features.rent.RentHistory;

import org.junit.Test;

/** Job 10: notifications. */
public class NotificationsTest extends AppTest {

    private static final String NOTES = "tenants/tenant1/notifications/";

    private static Notifications open() {
        return fromDrawer(R.id.nav_notifications, Notifications.class);
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.lv_activity_notifications);
    }

    private static void tap(Activity activity, int row) {
        // Passes a null row view, so the screen's click handler must work from the position alone.
        list(activity).performItemClick(null, row, row);
    }

    private static String opened(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Job 10: rows oldest first by currentDateTime; an unacknowledged tap is written, then opens its screen. */
    @Test
    public void listsOldestFirstAndTapAcknowledgesThenOpens() {
        Notifications activity = open();
        ListView list = list(activity);
        String[] expected = {"Your complaint about Laundry is in progress.", "Rent for December 2026 is due.",
                "Your document is waiting for approval."};
        // Each row is built through the adapter's getView with no view to reuse, and its
        // description is then read.
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            TextView description = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_singlerow_fragment_notifications_description);
            assertEquals(expected[i], description.getText().toString());
        }

        // Row 2 is unacknowledged, so nothing may start until idle lets the status write complete.
        tap(activity, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle();
        assertEquals("Acknowledged", value(NOTES + "n1/status"));
        assertEquals(Documents.class.getName(), opened(activity));
    }

    /** Job 10: a missing or unreadable currentDateTime keeps the screen up, with those rows last. */
    @Test
    public void undatedRowsAreListedLast() {
        // One row loses its date and another gets text that cannot be parsed; both must sort after
        // the dated row and the screen must still load.
        write(NOTES + "n1/currentDateTime", null);
        write(NOTES + "n2/currentDateTime", "yesterday");
        ListView list = list(open());
        assertEquals(3, list.getAdapter().getCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_singlerow_fragment_notifications_description);
        assertEquals("Rent for December 2026 is due.", first.getText().toString());
    }

    /** Job 10 routing (documents in the test above): complaints and rent open theirs; acknowledged writes nothing. */
    @Test
    public void otherContextsOpenTheirScreensAndAcknowledgedWritesNothing() {
        Notifications activity = open();
        // n2 is deleted after the list has loaded. Its row is already acknowledged, so the tap
        // opens Complaints at once, and the path must stay empty after idle, because any status
        // write would recreate it.
        write(NOTES + "n2", null);
        tap(activity, 0);
        assertEquals(Complaints.class.getName(), opened(activity));
        idle();
        assertNull(read(NOTES + "n2").getValue(Object.class));

        // Row 1 is unacknowledged, so its status is written before RentHistory opens.
        tap(activity, 1);
        idle();
        assertEquals(RentHistory.class.getName(), opened(activity));
        assertEquals("Acknowledged", value(NOTES + "n3/status"));
    }
}
