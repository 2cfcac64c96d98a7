/*
 * Checks the tenant's rent screens against the seeded data: the current PG's rent-history list,
 * paying an unpaid item, the message Pay shows for each payment status, and the complete history
 * reached from Profile. The private helpers chain the inherited ones. history opens the list from
 * the drawer, and rent taps a row and follows the started Rent activity. pay presses Pay on that
 * Rent and returns the dialog's message. ok presses the dialog's positive button and then calls
 * idle. Database checks read paths under TENANT_RENT and OWNER_RENT, the tenant's and the owner's
 * copies of pg2's rent history, and a payment must update both.
 */
package com.rentero.hitesh1bhutani.mypg_tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.rentero.hitesh1bhutani.mypg_tenant.features.profile.CompleteRentHistory;
import com.rentero.hitesh1bhutani.mypg_tenant.features.profile.Profile;
import com.rentero.hitesh1bhutani.mypg_tenant.features.rent.Rent;
import com.rentero.hitesh1bhutani.mypg_tenant.features.rent.RentHistory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Jobs 11, 12 and 15: rent history, paying rent, complete rent history. */
public class RentTest extends AppTest {

    /**
     * Both paths end with a slash so a test can append an item key and a field, as in TENANT_RENT
     * + "003/" + "paymentStatus".
     */
    private static final String TENANT_RENT = "tenants/tenant1/pg-list/pg2/rent-history/";
    /**
     * The owner's copy of the same rent items sits under the owner's pg2 tenants; the payment test
     * checks that both copies carry the same three fields.
     */
    private static final String OWNER_RENT = "pg-owners/owner1/pg-list/pg2/tenants/double-seater/tenant1/rent-history/";

    /**
     * Opens a new RentHistory through the drawer's rent-history item. payDialogFollowsStatus calls
     * it again after writing data, so the later pays run on a newly opened list.
     */
    private static RentHistory history() {
        return fromDrawer(R.id.nav_rent_history, RentHistory.class);
    }

    /**
     * Taps the row, with the position and the id both equal to row, on the list whose view id is
     * given, and returns the Rent activity that the tap started. One helper thus serves both
     * RentHistory and CompleteRentHistory.
     */
    private static Rent rent(Activity list, int listId, int row) {
        ((ListView) list.findViewById(listId)).performItemClick(null, row, row);
        return follow(list, Rent.class);
    }

    /**
     * Each call opens a new Rent from the same list activity, presses its Pay button and returns
     * the text of the dialog Pay put up.
     */
    private static String pay(Activity list, int row) {
        click(rent(list, R.id.lv_activity_rent_history, row), R.id.btn_activity_rent_pay);
        return dialogMessage();
    }

    /**
     * Accepts the open dialog; the cast needs dialog() to be an android.app.AlertDialog, and idle
     * runs before the caller checks anything.
     */
    private static void ok() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Resolves a string resource so that expected dialog messages follow the app's own texts.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Job 11: the current PG's three items; tapping the second opens Rent with item "002" and its extras. */
    @Test
    public void rentHistoryListsCurrentPgAndTapOpensRentWithItsExtras() {
        RentHistory history = history();
        ListView list = history.findViewById(R.id.lv_activity_rent_history);
        // The seed gives pg2 three rent items, and row 1 is the second of them, item "002".
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("November 2026", ((TextView) row.findViewById(R.id.tv_singlerow_rent_history_description)).getText().toString());
        // The row shows the amount with a "Rs. " prefix, while the extras below carry it as bare
        // text ("8600").
        assertEquals("Rs. 8600", ((TextView) row.findViewById(R.id.tv_singlerow_rent_history_amount)).getText().toString());

        // Item click at position 1 with id 1; getNextStartedActivity then returns the Intent the
        // tap started without running Rent, so the extras can be read directly.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(Rent.class.getName(), next.getComponent().getClassName());
        assertEquals("002", next.getStringExtra("rentItem"));
        assertEquals("8600", next.getStringExtra("totalRentAmount"));
        assertEquals("100", next.getStringExtra("lateRentAmount"));
        assertEquals("Pending Confirmation", next.getStringExtra("paymentStatus"));
        assertEquals("06-Nov-2026", next.getStringExtra("rentDate"));
    }

    /** Job 12: paying "003" writes status, confirmation and date to both copies, notifies the owner, updates the screen. */
    @Test
    public void payingUnpaidRentRecordsItAndNotifiesOwner() {
        // Row 2 is item "003", which the seed leaves Not Paid, so Pay asks for confirmation
        // instead of refusing.
        Rent rent = rent(history(), R.id.lv_activity_rent_history, 2);
        click(rent, R.id.btn_activity_rent_pay);
        assertEquals(string(R.string.activity_rent_payment), dialogMessage());
        // The screen and database checks below only hold after ok() accepts the confirmation.
        ok();

        // Built in the same "dd-MMM-yyyy" form as the stored rentDate, for example 06-Nov-2026 for
        // the item in the first test, in the default locale.
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        assertEquals("Payment Status: Pending Confirmation", text(rent, R.id.tv_activity_rent_payment_status));
        assertEquals("Paid On: " + today, text(rent, R.id.tv_activity_rent_paid_on));
        // The tenant's and the owner's copies of item 003 must both hold the new status, "1" as a
        // string for paymentConfirmedByTenant, and today's date.
        for (String copy : new String[]{TENANT_RENT + "003/", OWNER_RENT + "003/"}) {
            assertEquals("Pending Confirmation", value(copy + "paymentStatus"));
            assertEquals("1", value(copy + "paymentConfirmedByTenant"));
            assertEquals(today, value(copy + "rentDate"));
        }
        // The owner's notification must name the "rent" context and the item just paid.
        DataSnapshot notification = ownerNotification();
        assertEquals("rent", notification.child("context").getValue(String.class));
        assertEquals("003", notification.child("rentItem").getValue(String.class));
    }

    /** Job 12 rules: Pay's dialog follows the status; a rent not yet updated by the owner cannot be paid. */
    @Test
    public void payDialogFollowsStatus() {
        RentHistory history = history();
        // Row 1 ("002", Pending Confirmation) gets the confirmation-pending message, and row 0
        // gets the already-paid one. Neither shows the payment confirmation.
        assertEquals(string(R.string.activity_rent_confirmation_pending), pay(history, 1));
        assertEquals(string(R.string.activity_rent_rent_already_paid), pay(history, 0));

        // With isUpdated set to "0", item 003 is still Not Paid but must now be refused; 001 is
        // set to Declined to reach the declined message.
        write(TENANT_RENT + "003/isUpdated", "0");
        write(TENANT_RENT + "001/paymentStatus", "Declined");
        // Reopened after the writes, so the rows tapped below belong to a list opened after the
        // data changed.
        history = history();
        assertEquals(string(R.string.activity_rent_rent_not_updated), pay(history, 2));
        // Accepting the not-updated message must leave 003 Not Paid and must add nothing under the
        // owner's notifications.
        ok();
        assertEquals("Not Paid", value(TENANT_RENT + "003/paymentStatus"));
        assertEquals(0, read("pg-owners/owner1/notifications").getChildrenCount());
        // Row 0 is item 001, now Declined, which gets its own message.
        assertEquals(string(R.string.activity_rent_declined_payment), pay(history, 0));
    }

    /** Job 15: Profile's card lists the rent items of every PG; a tapped one opens Rent without Pay. */
    @Test
    public void completeRentHistoryListsEveryPgAndOpensRentWithoutPay() {
        MainActivity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        Profile profile = follow(home, Profile.class);
        click(profile, R.id.cv_activity_profile_view_rent_history);
        CompleteRentHistory all = follow(profile, CompleteRentHistory.class);
        ListView list = all.findViewById(R.id.lv_activity_complete_rent_history);
        // Four items across every PG, against three for pg2 alone in RentHistory.
        assertEquals(4, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Green Nest PG", ((TextView) first.findViewById(R.id.tv_singlerow_complete_rent_history_pg_name)).getText().toString());

        Rent rent = rent(all, R.id.lv_activity_complete_rent_history, 0);
        // Rent opened from the complete history has no rentItem extra, and in that case the Pay
        // button must be GONE.
        assertNull(rent.getIntent().getStringExtra("rentItem"));
        assertEquals(View.GONE, rent.findViewById(R.id.btn_activity_rent_pay).getVisibility());
        // The amount here is bare "6000", unlike the "Rs. " form in the list rows.
        assertEquals("6000", text(rent, R.id.tv_activity_rent));
        assertEquals("Payment Status: Paid", text(rent, R.id.tv_activity_rent_payment_status));
    }
}
