/*
 * Tests the documents screen: the message and locks that follow the document's approval state, and
 * uploading a picked image. Native graphics mode lets images decode for real, so the seeded
 * document picture shows and a copied PNG can be picked. After upload, the stored documentUrl is
 * read back as a local file and compared byte for byte with the picked file, and the title and URL
 * must match in the tenant's and the owner's copies, with one owner notification naming the
 * tenant.
 */
package com.rentero.hitesh1bhutani.mypg_tenant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.firebase.database.DataSnapshot;
import com.rentero.hitesh1bhutani.mypg_tenant.features.documents.Documents;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Job 9: documents. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentsTest extends AppTest {

    /**
     * The tenant's copy and the owner's copy of the same document record.
     */
    private static final String TENANT_DOC = "tenants/tenant1/pg-list/pg2/documents";
    private static final String OWNER_DOC = "pg-owners/owner1/pg-list/pg2/tenants/double-seater/tenant1/documents";

    private static Documents open() {
        return fromDrawer(R.id.nav_documents, Documents.class);
    }

    /** Job 9: pending document shown; picked file uploaded, written to both copies, owner notified. */
    @Test
    public void pendingDocumentShownThenPickedFileUploadedAndRecorded() throws Exception {
        Documents activity = open();
        assertEquals("Your document is yet to be approved", snackbar(activity));
        ImageView image = activity.findViewById(R.id.iv_activity_document_image);
        // The seeded pending document's image must be loaded before it is clicked.
        assertTrue(glideLoaded(image));

        image.performClick();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // The picker is a chooser wrapping an ACTION_GET_CONTENT intent limited to images.
        Intent content = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        File picked = new File("target/picked-document.png");
        // REPLACE_EXISTING lets a file left by an earlier run be overwritten instead of failing
        // the copy.
        Files.copy(new File("stubs/images/wifi.png").toPath(), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ((Spinner) activity.findViewById(R.id.spinner_activity_documents_name)).setSelection(2);
        click(activity, R.id.btn_activity_document_submit);

        assertEquals("Upload Successful", snackbar(activity));
        String url = value(TENANT_DOC + "/documentUrl");
        // Equal bytes show the picked file, not the seeded image, was uploaded.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()));
        assertEquals("Driving Licence", value(TENANT_DOC + "/documentTitle"));
        assertEquals("Driving Licence", value(OWNER_DOC + "/documentTitle"));
        assertEquals(url, value(OWNER_DOC + "/documentUrl"));
        DataSnapshot notification = ownerNotification();
        assertEquals("documents", notification.child("context").getValue(String.class));
        assertEquals("tenant1", notification.child("tenantId").getValue(String.class));
    }

    /** Job 9 rules: approved locks picker and submit; rejected says so; submit without a pick uploads nothing. */
    @Test
    public void approvalStateDecidesMessageAndLockAndSubmitNeedsAPick() {
        // Written before opening so the screen reads this approval state when it starts.
        write(TENANT_DOC + "/documentApproved", "1");
        Documents approved = open();
        assertEquals("Your document has been approved.", snackbar(approved));
        // Approved: both submit and the image are set unclickable.
        assertFalse(approved.findViewById(R.id.btn_activity_document_submit).isClickable());
        assertFalse(approved.findViewById(R.id.iv_activity_document_image).isClickable());

        // A second screen in the same test; "0" gives the rejected message.
        write(TENANT_DOC + "/documentApproved", "0");
        Documents rejected = open();
        assertEquals("Your document has been rejected. Please upload a new document.", snackbar(rejected));
        click(rejected, R.id.btn_activity_document_submit);
        assertEquals("No Image Selected", snackbar(rejected));
        // The title keeps its seeded value and no notification exists: submitting without a pick
        // wrote nothing.
        assertEquals("Aadhaar Card", value(TENANT_DOC + "/documentTitle"));
        assertEquals(0, read("pg-owners/owner1/notifications").getChildrenCount());
    }
}
