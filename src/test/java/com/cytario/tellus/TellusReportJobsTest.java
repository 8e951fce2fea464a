/*
 * Drives the complaint app through Robolectric from its main menu: category list, report form,
 * place search, contact and photo screens. It then checks what lands in server.store and in My
 * Reports. Each screen is opened from the Intent its parent started, and once it finishes, answer
 * hands its result back, so the helpers must run in the order the screens open. Static state that
 * lives across tests (the report list, the session and the cached contact) is reset before each
 * test and the session after it. Several tests set the session token to "tok-expired" to make
 * submission fail, then restore the saved token so Refresh can finish the work.
 */
package com.cytario.tellus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.JobTest;
import com.cytario.oaklandtellus.R;
import com.cytario.tellus.activities.ActivityContactInformationDetail;
import com.cytario.tellus.activities.ActivityMenu;
import com.cytario.tellus.activities.ActivityMyReports;
import com.cytario.tellus.communication.Common;
import com.cytario.tellus.communication.TellUSAccelaManager;
import com.cytario.tellus.constants.ConstantsSanDiego;
import com.cytario.tellus.datastructures.Address;
import com.cytario.tellus.datastructures.Category;
import com.cytario.tellus.datastructures.ContactDetailInformation;
import com.cytario.tellus.datastructures.Parcel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Robolectric lets real activities, views, dialogs and Intents run on the JVM, and shadowOf
 * exposes the started Intents and results that the tests read.
 */
@RunWith(RobolectricTestRunner.class)
public class TellusReportJobsTest extends JobTest {

    /**
     * Statics outlive a single test in the same JVM, so without this reset a report or contact
     * left by one test would show up in the next.
     */
    @Before
    public void freshRun() {
        // what a new run of the app holds before the menu opens; the user allowed location use earlier
        Common.arrayListMyReports = new ArrayList<>();
        // With no userDetails, the refusal tests reach getToken only after locate has run, so they
        // rely on the app having set up a session by then.
        TellUSAccelaManager.userDetails = null;
        // Clearing the in-memory contact makes the contact screen start empty unless it reads a
        // saved one, which giveContact checks on its second report.
        ActivityContactInformationDetail.contactDetailInformation = null;
        // With fine location already granted, opening the place screen raises no permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * A token a test set to "tok-expired" or left behind must not carry into the next test's
     * submission.
     */
    @After
    public void noSession() {
        TellUSAccelaManager.userDetails = null;
    }

    // File a complaint
    @Test
    public void fileComplaint() throws Exception {
        // The file-complaint tile opens the category list, whose titles include these three.
        Activity select = fromMenu(R.id.linearlayoutFileComplaint);
        assertTrue(texts(select).containsAll(List.of("Exterior Blight", "Housing/Facility", "Zoning")));
        ((ListView) select.findViewById(R.id.listViewCategories)).performItemClick(null, 2, 2);
        // getNextStartedActivity removes the Intent from the shadow's queue, so each started
        // screen is read once; the request is kept so the result can be answered against it.
        Intent reportRequest = shadowOf(select).getNextStartedActivity();
        Activity report = open(reportRequest);
        ListView reasons = report.findViewById(R.id.listView);
        reasons.performItemClick(null, 1, 1);
        reasons.performItemClick(null, 2, 2);
        type(report, R.id.editTextDescription, "Cars fixed on the lawn");
        report.findViewById(R.id.TextViewSubmit).performClick();
        // A submit with no location stops at a dialog; assertDialog also closes it with the
        // positive button.
        assertDialog("Location", "Please provide location.");

        // locate searches 131 Main and takes the first suggestion, whose full address then fills
        // the form.
        locate(report, "131", "Main");
        assertEquals("131 Main, ST Oakland, CA, 94612", text(report, R.id.editTextAddress));

        report.findViewById(R.id.editTextContact).performClick();
        Intent contactRequest = shadowOf(report).getNextStartedActivity();
        Activity contact = open(contactRequest);
        type(contact, R.id.editTextFirstName, "Ann");
        type(contact, R.id.editTextLastName, "Lee");
        type(contact, R.id.editTextPhone, "510-555-0199");
        contact.findViewById(R.id.buttonSubmit).performClick();
        // The contact screen must have finished after its submit; its result goes back to the
        // report under the request that opened it.
        answer(report, contactRequest, contact);

        report.findViewById(R.id.imageViewCamera).performClick();
        assertEquals("Select source", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // In the "Select source" dialog the negative button chooses the gallery, which is why the
        // next Intent is ACTION_PICK.
        press(AlertDialog.BUTTON_NEGATIVE);
        Intent pick = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(report.getCacheDir(), "porch.png");
        // A real 40x30 PNG is written to the cache dir so the picked Uri points at a readable
        // file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(1, ((LinearLayout) report.findViewById(R.id.linearLayoutThumbnails)).getChildCount());

        report.findViewById(R.id.TextViewSubmit).performClick();
        // Submission runs off the main thread, so the test waits for the "Submitted" dialog
        // instead of checking at once.
        waitFor("Submitted", () -> "Submitted".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // With expected true, waitForRecord keeps looking until a record ending in this text has
        // both customForms and documents.
        Map<String, Object> record = waitForRecord("Cars fixed on the lawn", true);
        // The store is locked because server work may still touch the record while it is read.
        synchronized (server.store) {
            // The description is the picked reasons, then the typed text, joined by newlines:
            // "Recycling", "Auto Repair", then the typed line.
            assertEquals("Recycling\nAuto Repair\nCars fixed on the lawn", record.get("description"));
            assertEquals("Zoning", ((Map<?, ?>) record.get("type")).get("category"));
            assertEquals("Ann", ((Map<?, ?>) ((List<?>) record.get("contacts")).get(0)).get("firstName"));
            assertEquals("ST", ((Map<?, ?>) ((Map<?, ?>) ((List<?>) record.get("addresses")).get(0)).get("streetSuffix")).get("text"));
            // The form's id is followed by one "Y" entry for each picked reason, keyed by the
            // reason in capitals.
            assertEquals(List.of(Map.of("id", "CE_BLIGHT-ZONING.cEXTERIOR.3INTERIOR", "RECYCLING", "Y", "AUTO REPAIR", "Y")), record.get("customForms"));
            // The first upload is named from the record's customId plus "-upload0.jpg", even
            // though a PNG was picked.
            assertEquals(record.get("customId") + "-upload0.jpg", ((Map<?, ?>) ((List<?>) record.get("documents")).get(0)).get("fileName"));
        }
        // Closing the Submitted dialog finishes the report, and its result then reaches the
        // category list, which must also finish.
        press(AlertDialog.BUTTON_POSITIVE);
        answer(select, reportRequest, report);
        assertTrue(select.isFinishing());

        Activity myReports = fromMenu(R.id.linearlayoutMyReports);
        // The new row shows the category, the reasons joined by ", ", the customId and the status
        // "Received".
        waitFor("the report listed", () -> texts(myReports).containsAll(List.of("Zoning", "Recycling, Auto Repair", (String) record.get("customId"), "Received")));
    }

    // Location
    @Test
    public void chooseLocation() {
        // Category 1 is the second row of the list.
        Activity report = newReport(1);
        report.findViewById(R.id.editTextAddress).performClick();
        Intent placeRequest = shadowOf(report).getNextStartedActivity();
        Activity place = open(placeRequest);
        // a long press drops the pin; the geocoder's answer fills the street fields
        android.location.Address found = new android.location.Address(java.util.Locale.US);
        found.setSubThoroughfare("500");
        found.setThoroughfare("Broadway");
        // The street fields are filled from this one answer; it is cleared after the press so the
        // next pin finds no address.
        GeocoderAnswer.answer = List.of(found);
        // A one-slot array lets the getMapAsync lambda hand the map out.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) place.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The long-click listener is called directly with a point in place of a touch on the map.
        map[0].onMapLongClickListener.onMapLongClick(new LatLng(37.8094, -122.2687));
        GeocoderAnswer.answer = null;
        // Delta 0 means the pin's latitude must equal the pressed one exactly.
        assertEquals(37.8094, map[0].markers.get(0).getPosition().latitude, 0);
        // The pin's snippet joins street number and street name with a space: "500" and "Broadway"
        // give "500 Broadway".
        assertEquals("500 Broadway", map[0].markers.get(0).getSnippet());
        assertEquals("500", text(place, R.id.editTextStreetNo));
        assertEquals("Broadway", text(place, R.id.editTextStreetName));
        assertEquals("Tap and hold map to change location or drag pin to desire location.", text(place, R.id.textViewMessage));
        // a pin the geocoder finds no address for, then a street type picked
        map[0].onMapLongClickListener.onMapLongClick(new LatLng(37.8, -122.2));
        place.findViewById(R.id.editTextStreetType).performClick();
        // Item 1 of the street-type picker must fill the field with arrayStreetType[1]; the field
        // is cleared after so it plays no part in the search.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(ConstantsSanDiego.arrayStreetType[1], text(place, R.id.editTextStreetType));
        type(place, R.id.editTextStreetType, "");

        type(place, R.id.editTextStreetNo, "");
        type(place, R.id.editTextStreetName, "");
        place.findViewById(R.id.textViewSubmit).performClick();
        // A search with no number and no name is refused, and the dialog carries no title to
        // check.
        assertDialog("", "Please provide Street Number and Street Name.");
        type(place, R.id.editTextStreetNo, "125");
        type(place, R.id.editTextStreetName, "Main");
        place.findViewById(R.id.textViewSubmit).performClick();
        // Row 1 is chosen, so the second suggestion, not the first, must fill the report.
        Activity list = pickAddress(place, 1);
        assertEquals(List.of("123 Main, ST Oakland, CA, 94612", "131 Main, ST Oakland, CA, 94612"), texts(list).subList(0, 2));
        answer(report, placeRequest, place);
        assertEquals("131 Main, ST Oakland, CA, 94612", text(report, R.id.editTextAddress));

        // the map type chosen carries over: the screen opens again before its map is ready
        place.findViewById(R.id.toggleButtonHybrid).performClick();
        // Opening the place screen again with the same request must show hybrid already selected.
        assertTrue(open(placeRequest).findViewById(R.id.toggleButtonHybrid).isSelected());
        // Switching back to standard stops the hybrid choice from carrying into later tests.
        place.findViewById(R.id.toggleButtonStandard).performClick();
    }

    // Contact
    @Test
    public void giveContact() {
        Activity report = newReport(1);
        assertEquals("Contact Information*", ((EditText) report.findViewById(R.id.editTextContact)).getHint().toString());
        report.findViewById(R.id.editTextContact).performClick();
        Intent contactRequest = shadowOf(report).getNextStartedActivity();
        Activity contact = open(contactRequest);
        assertEquals("Address*", ((EditText) contact.findViewById(R.id.editTextAddress)).getHint().toString());
        type(contact, R.id.editTextFirstName, "Bo");
        type(contact, R.id.editTextLastName, "Diaz");
        type(contact, R.id.editTextPhone, "510-555-0123");
        contact.findViewById(R.id.buttonSubmit).performClick();
        // Name and phone alone are refused until an address is typed.
        assertDialog("Submit Error", "Please provide Address.");
        type(contact, R.id.editTextAddress, "9 Oak St");
        contact.findViewById(R.id.imageViewSelected).performClick();
        contact.findViewById(R.id.buttonSubmit).performClick();
        answer(report, contactRequest, contact);
        assertEquals("Bo Diaz", text(report, R.id.editTextContact));
        // The submitted contact is also written to filePathContactDetails and can be read back
        // from it.
        assertEquals("9 Oak St", ((ContactDetailInformation) Common.deSerializeObject(Common.filePathContactDetails)).getAddress());

        // next time (a new run) the saved contact fills the form; this report goes anonymous
        ActivityContactInformationDetail.contactDetailInformation = null;
        // Category 2 is the third row.
        report = newReport(2);
        report.findViewById(R.id.editTextContact).performClick();
        contactRequest = shadowOf(report).getNextStartedActivity();
        contact = open(contactRequest);
        // The form is refilled from the saved file, since the in-memory contact was cleared just
        // above.
        assertEquals("Bo", text(contact, R.id.editTextFirstName));
        contact.findViewById(R.id.imageViewUnChecked).performClick();
        assertDialog("Anonymous Submit", "County staff will not be able to update you on your complaint if submitted anonymously.");
        // Choosing anonymous shows a warning and disables the name fields.
        assertFalse(contact.findViewById(R.id.editTextFirstName).isEnabled());
        contact.findViewById(R.id.buttonSubmit).performClick();
        answer(report, contactRequest, contact);
        // An anonymous report leaves the contact field empty.
        assertEquals("", text(report, R.id.editTextContact));
        assertEquals("Contact Information", ((EditText) report.findViewById(R.id.editTextContact)).getHint().toString());
    }

    // My Reports
    @Test
    public void myReports() {
        // The stamps differ only in their middle digits: 1700000100000 is earlier than
        // 1700000200000.
        Common.arrayListMyReports.add(sentReport("Housing/Facility", "1600124", "16CAP-00000-0002B", "1700000100000"));
        Common.arrayListMyReports.add(sentReport("Exterior Blight", "1600123", "16CAP-00000-0001A", "1700000200000"));
        Activity myReports = fromMenu(R.id.linearlayoutMyReports);
        waitFor("the statuses", () -> texts(myReports).containsAll(List.of("Open", "In Progress")));
        List<String> shown = texts(myReports);
        // The report with the later stamp, added second, must be listed above the other one.
        assertTrue(shown.indexOf("1600123") < shown.indexOf("1600124"));
        ListView list = myReports.findViewById(R.id.listViewMyReport);

        // Row 0 is therefore 1600123, and its detail shows the stored title, address, customId and
        // description.
        list.performItemClick(null, 0, 0);
        Activity detail = open(shadowOf(myReports).getNextStartedActivity());
        // The stored status is "Received", but the detail must show "Open", the status the list
        // showed for this report.
        assertTrue(texts(detail).containsAll(List.of("Exterior Blight", "Open", "123 Main, ST Oakland, CA, 94612", "1600123", "Weeds in the yard")));

        myReports.onOptionsItemSelected(new RoboMenuItem(R.id.action_myreport_edit));
        // Edit mode shows a delete icon on each row, done hides it, and edit shows it again before
        // a delete is tried.
        waitFor("the delete icons", () -> list.getChildAt(1).findViewById(R.id.imageViewDelete).getVisibility() == View.VISIBLE);
        myReports.onOptionsItemSelected(new RoboMenuItem(R.id.action_myreport_done));
        waitFor("no delete icons", () -> list.getChildAt(1).findViewById(R.id.imageViewDelete).getVisibility() == View.GONE);
        myReports.onOptionsItemSelected(new RoboMenuItem(R.id.action_myreport_edit));
        waitFor("the delete icons", () -> list.getChildAt(1).findViewById(R.id.imageViewDelete).getVisibility() == View.VISIBLE);
        list.getChildAt(1).findViewById(R.id.imageViewDelete).performClick();
        assertEquals("Do you want to delete this report?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The loader-thread count is taken before the delete so a redraw that starts a new loader
        // would change it.
        long loaders = loaderThreads();
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor("one report left", () -> !texts(myReports).contains("1600124"));
        // the list drawn again starts no further image loader
        assertEquals(loaders, loaderThreads());
        // The delete also rewrites the saved report file, leaving one entry in it.
        assertEquals(1, ((List<?>) Common.deSerializeObject(Common.filePathMyReports)).size());
    }

    // Rule: a submission the stand-in refuses (expired session) says so and stays pending
    @Test
    public void refusedSubmission() {
        // Category 0 with reason row 1 and a located address is the least a report needs before it
        // can be submitted.
        Activity report = newReport(0);
        ((ListView) report.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        type(report, R.id.editTextDescription, "Mattress on the curb");
        locate(report, "131", "Main");
        // the session token has expired since the location search
        String token = TellUSAccelaManager.userDetails.getToken();
        TellUSAccelaManager.userDetails.setToken("tok-expired");
        report.findViewById(R.id.TextViewSubmit).performClick();
        waitFor("Submit Error", () -> "Submit Error".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // The failure dialog tells the user to use Refresh on My Reports.
        assertDialog("Submit Error", "Unable to submit your complaint report. Please tap Refresh button on My Reports tab to submit.");
        // The failed report stays in the pending-submission file for Refresh to pick up.
        assertEquals(1, ((List<?>) Common.deSerializeObject(Common.filePathReportSubmissionDetails)).size());
        // The report must not be left marked as submitting, or the later Refresh would have to
        // pass over it.
        assertFalse(Common.arrayListMyReports.get(0).isRecordSubmitting());
        // With expected false the wait ends on the first check, so null means no record with forms
        // and documents existed at that moment.
        assertNull(waitForRecord("Mattress on the curb", false));

        // the session is good again: Refresh on My Reports sends the pending report
        TellUSAccelaManager.userDetails.setToken(token);
        // My Reports is built on its own, with no menu, because only its Refresh action is needed.
        Activity myReports = Robolectric.buildActivity(ActivityMyReports.class).setup().get();
        myReports.onOptionsItemSelected(new RoboMenuItem(R.id.action_myreport_refresh));
        ListView list = myReports.findViewById(R.id.listViewMyReport);
        // The first row's submitted text reads "Yes" once Refresh has sent the pending report.
        waitFor("the row sent", () -> "Yes".equals(((TextView) list.getChildAt(0).findViewById(R.id.textViewComplaintSubmitted)).getText().toString()));
        synchronized (server.store) {
            // The sent record must also carry its custom forms, not just the description.
            assertTrue(server.list("records").stream().anyMatch(r -> String.valueOf(r.get("description")).endsWith("Mattress on the curb") && r.containsKey("customForms")));
        }
    }

    // Rule: the session expires once the record is made (its fetch and first photo fail): Refresh sends the rest to that record
    @Test
    public void sessionExpiresAfterCreation() throws Exception {
        // describedReport gives category 0, reason row 1, this text and the first 131 Main
        // address.
        Activity report = describedReport("Tires in the alley");
        attachPhoto(report, "tires1.png");
        attachPhoto(report, "tires2.png");
        // The good token is saved so it can be put back once the record exists.
        String token = TellUSAccelaManager.userDetails.getToken();
        report.findViewById(R.id.TextViewSubmit).performClick();
        // This waits up to 20 seconds for the record to appear on the server, sleeping 10 ms
        // between checks.
        for (long end = System.currentTimeMillis() + 20000; records("Tires in the alley").isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // The token fails right after the record is made, so the fetch and the first photo that
        // follow are refused.
        TellUSAccelaManager.userDetails.setToken("tok-expired");
        // The loop idles the main looper so posted callbacks run and the app can store the new
        // recordId.
        for (long end = System.currentTimeMillis() + 20000; "".equals(Common.arrayListMyReports.get(0).getRecordId()) && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Half a second lets the calls made under the failing token run before it is restored.
        Thread.sleep(500);
        TellUSAccelaManager.userDetails.setToken(token);
        waitFor("Submitted", () -> "Submitted".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // Refresh must finish against the same record, showing both photos sent.
        refreshMyReports("2 of 2");
        synchronized (server.store) {
            // A single matching record means Refresh did not create a second one.
            assertEquals(1, records("Tires in the alley").size());
            assertEquals(2, ((List<?>) records("Tires in the alley").get(0).get("documents")).size());
        }
    }

    // Rule: the photo is sent but the forms are refused: the report stays pending, and Refresh sends the forms
    @Test
    public void formsRefused() throws Exception {
        Activity report = describedReport("Paint on the wall");
        attachPhoto(report, "paint.png");
        report.findViewById(R.id.TextViewSubmit).performClick();
        for (long end = System.currentTimeMillis() + 20000; records("Paint on the wall").isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // The record is read once it exists, before its forms are set.
        Map<String, Object> record = records("Paint on the wall").get(0);
        try {
            synchronized (server.store) {
                // The value "refused" is placed under customForms while the submission is still
                // running.
                record.put("customForms", "refused");
            }
            waitFor("Submitted", () -> "Submitted".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
            // Even after the Submitted dialog, the report is still in the pending file.
            assertEquals(1, ((List<?>) Common.deSerializeObject(Common.filePathReportSubmissionDetails)).size());
        } finally {
            synchronized (server.store) {
                // The finally block drops the value, so the later Refresh can send the forms even
                // if an assert fails.
                record.remove("customForms");
            }
        }
        refreshMyReports("1 of 1");
    }

    /** The image loader threads running now. */
    private static long loaderThreads() {
        // Threads named "Picasso-Dispatcher" are counted rather than just found, so a redraw that
        // starts another one shows as a larger count.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    /** The TellUs main menu as the drawer opens it, then the screen that one of its tiles opens. */
    private static Activity fromMenu(int tile) {
        // setup runs the activity through create, start and resume, so its tiles are ready to
        // click.
        Activity menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
        menu.findViewById(tile).performClick();
        return open(shadowOf(menu).getNextStartedActivity());
    }

    /** A new report of the category at that place of the list. */
    private static Activity newReport(int category) {
        // The item click starts the report screen, which is opened from the Intent it queued.
        Activity select = fromMenu(R.id.linearlayoutFileComplaint);
        ((ListView) select.findViewById(R.id.listViewCategories)).performItemClick(null, category, category);
        return open(shadowOf(select).getNextStartedActivity());
    }

    /** A new report of the first category with its second reason, that description and the first address of 131 Main. */
    private static Activity describedReport(String description) {
        // Row 1 picks the second reason, which a submit needs.
        Activity report = newReport(0);
        ((ListView) report.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        type(report, R.id.editTextDescription, description);
        locate(report, "131", "Main");
        return report;
    }

    /** Attaches a new photo picked from the gallery. */
    private static void attachPhoto(Activity report, String name) throws Exception {
        report.findViewById(R.id.imageViewCamera).performClick();
        // The negative button chooses the gallery, as in fileComplaint.
        press(AlertDialog.BUTTON_NEGATIVE);
        Intent pick = shadowOf(report).getNextStartedActivity();
        File photo = new File(report.getCacheDir(), name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The picked file comes back as a RESULT_OK answer to the pick request, which adds a
        // thumbnail.
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** Refresh on My Reports, until the first row shows the report and its photos all sent. */
    private static void refreshMyReports(String photos) {
        // The first step closes the latest dialog, the Submitted one, before My Reports opens.
        press(AlertDialog.BUTTON_POSITIVE);
        Activity myReports = Robolectric.buildActivity(ActivityMyReports.class).setup().get();
        myReports.onOptionsItemSelected(new RoboMenuItem(R.id.action_myreport_refresh));
        ListView list = myReports.findViewById(R.id.listViewMyReport);
        // photos is the upload count shown on the row, such as "2 of 2", and the row must also
        // read "Yes".
        waitFor("the row sent", () -> texts(list.getChildAt(0)).containsAll(List.of("Yes", photos)));
    }

    /** The stand-in's records with that description. */
    private static List<Map<String, Object>> records(String description) {
        synchronized (server.store) {
            // endsWith is used because the sent description starts with the picked reasons, one
            // per line.
            return server.list("records").stream().filter(r -> String.valueOf(r.get("description")).endsWith(description)).collect(Collectors.toList());
        }
    }

    /** Chooses the report's location by a typed address, picking the first address found. */
    private static void locate(Activity report, String number, String street) {
        report.findViewById(R.id.editTextAddress).performClick();
        Intent placeRequest = shadowOf(report).getNextStartedActivity();
        Activity place = open(placeRequest);
        type(place, R.id.editTextStreetNo, number);
        type(place, R.id.editTextStreetName, street);
        place.findViewById(R.id.textViewSubmit).performClick();
        // Row 0 is the first suggestion, and its result goes back to the place screen before the
        // place screen answers the report.
        pickAddress(place, 0);
        answer(report, placeRequest, place);
    }

    /** Waits for the search that place started, then picks a row of the addresses found; the parcel goes back to place. */
    private static Activity pickAddress(Activity place, int row) {
        Intent[] found = new Intent[1];
        // The place screen starts the address list from the search, so the wait ends once its
        // Intent is queued.
        waitFor("the addresses found", () -> (found[0] = shadowOf(place).getNextStartedActivity()) != null);
        Activity list = open(found[0]);
        // A null title skips the title check and checks only the suggestion message.
        assertDialog(null, "Unable to find location you requested. Here are some suggested locations.");
        ((ListView) list.findViewById(R.id.listViewSearchedAddress)).performItemClick(null, row, row);
        answer(place, found[0], list);
        return list;
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    private static void answer(Activity parent, Intent request, Activity child) {
        // The child must have finished, or its result code and Intent would not be final yet.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The stand-in's record with that description, once it has its forms and documents (or null, when none is expected). */
    private static Map<String, Object> waitForRecord(String description, boolean expected) {
        // A one-slot array lets the waitFor lambda pass out what it found.
        Object[] record = new Object[1];
        waitFor("the record", () -> {
            synchronized (server.store) {
                record[0] = server.list("records").stream().filter(r -> String.valueOf(r.get("description")).endsWith(description)
                        && r.containsKey("customForms") && r.containsKey("documents")).findFirst().orElse(null);
            }
            // With expected true the condition holds only once a match exists; with false it holds
            // at once, so the result is whatever the first check found.
            return !expected || record[0] != null;
        });
        // The cast is unchecked because server records are read as plain objects.
        @SuppressWarnings("unchecked")
        Map<String, Object> found = (Map<String, Object>) record[0];
        return found;
    }

    /** A report sent in an earlier run, as My Reports keeps it. */
    private static Category sentReport(String title, String customId, String capId, String stamp) {
        Category report = new Category();
        // Each report gets its own unique ID, since both entries in myReports go into the same
        // list.
        report.setUniqueID();
        report.setTitle(title);
        report.setComplaintDescription("Weeds in the yard");
        report.setCustomId(customId);
        report.setCapId(capId);
        report.setStatus("Received");
        // Marked as submitted, the report counts as already sent.
        report.setComplaintSubmitted(true);
        report.setStrDateTimeStamp(stamp);
        Parcel parcel = new Parcel();
        parcel.setAddress(new Address());
        parcel.getAddress().setCompleteAddress("123 Main, ST Oakland, CA, 94612");
        report.setParcel(parcel);
        return report;
    }

    /**
     * Any text view's content comes back as a String.
     */
    private static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    /**
     * setText fills the field directly; no key events are sent.
     */
    private static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    private static void press(int button) {
        // The latest dialog is the one acted on, so the calls must follow the dialog that was
        // opened last.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs the work the click posted before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null title checks only the message.
     */
    private static void assertDialog(String title, String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (title != null) {
            assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()));
        }
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // Every checked dialog is closed with its positive button, so its action runs and the
        // screen can go on.
        press(AlertDialog.BUTTON_POSITIVE);
    }
}
