/*
 * Robolectric tests that drive the ir screens as a user would: splash, search, the permit list,
 * history, related records, the contact dialog, video call, login, feedback, language and the side
 * drawer. They also check two rules: when a permit may be scheduled, and how the parsers log in
 * again on an expired token. Each test builds activities, types into fields and clicks. Because
 * the searches and loads finish off the main thread, it then calls waitFor, given a label and a
 * condition, until a queued activity start, an alert message or the end of the progress dialog
 * shows the work is done. Tests that change the server's data copy or edit maps while holding
 * server.store's lock, and undo the change in a finally block so later tests see the original
 * data. Static state is shared between tests and screens: the permits controller set by
 * openPermits, and Common's buttonTypeText, userDetail, lang and hashMapDepValue.
 */
package com.cytario.ir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.JobTest;
import com.cytario.ir.activities.ActivityFeedBack;
import com.cytario.ir.activities.ActivityGroupCode;
import com.cytario.ir.activities.ActivityInspectionHistory;
import com.cytario.ir.activities.ActivityLanguage;
import com.cytario.ir.activities.ActivityPermitInspection;
import com.cytario.ir.activities.ActivityRelatedPermitInspection;
import com.cytario.ir.activities.ActivitySearch;
import com.cytario.ir.activities.ActivitySplash;
import com.cytario.ir.activities.Common;
import com.cytario.ir.activities.CommunicationModule;
import com.cytario.ir.activities.IRConstants;
import com.cytario.ir.activities.IRActivityLogin;
import com.cytario.ir.activities.ktpk.VideoCallActivity;
import com.cytario.ir.datastructures.Condition;
import com.cytario.ir.datastructures.CustomFormPrepaid;
import com.cytario.ir.datastructures.Inspection;
import com.cytario.ir.datastructures.InspectionManager;
import com.cytario.ir.datastructures.Permit;
import com.cytario.ir.datastructures.PermitManager;
import com.cytario.ir.datastructures.UserDetails;
import com.cytario.oaklandtellus.R;
import com.cytario.tellus.activities.ActivityMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The ir search jobs (search, permits, history, related records, contact, video call, login, feedback, language, splash, drawer) and the rules they rest on, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IrSearchJobsTest extends JobTest {
    /** The permit screen openPermits last opened, to run its life cycle. */
    private static ActivityController<ActivityPermitInspection> permits;

    // ir splash: after its delay it opens ActivitySearch and closes
    @Test
    public void splashOpensSearch() {
        // setup() runs create, start and resume, yet nothing has been started at this point
        // because the splash posts its opening as delayed work on the main looper.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Idling the main looper for three seconds runs the delayed work that is due, so the
        // splash's timer fires here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ActivitySearch.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // turned during the delay: the recreated splash opens the search screen once and closes
        ActivitySplash turned = Robolectric.buildActivity(ActivitySplash.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ActivitySearch.class.getName(), shadowOf(turned).getNextStartedActivity().getComponent().getClassName());
        // Only one start may be queued: a second intent here would mean that both the old and the
        // new instance opened the search screen.
        assertNull(shadowOf(turned).getNextStartedActivity());
        assertTrue(turned.isFinishing());
    }

    // Search by address and permit number: Building/Fire, street type picker, input messages
    @Test
    public void searchByAddressAndPermitNumber() {
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        // With every field empty, the click shows an alert instead of searching.
        search.findViewById(R.id.relativeLayoutSearch).performClick();
        assertEquals("Please specify at least one search criteria.", message());
        // The two type buttons write static Common.buttonTypeText, which later searches and the
        // scheduling rule read.
        search.findViewById(R.id.buttonPlanning).performClick();
        assertEquals("Fire", Common.buttonTypeText);
        search.findViewById(R.id.buttonBuilding).performClick();
        assertEquals("Building", Common.buttonTypeText);
        type(search, R.id.editTextStreetNo, "123");
        // Padding and lower case are used on purpose; the check after the search expects "MAIN",
        // trimmed and upper-cased.
        type(search, R.id.editTextStreetName, " main ");
        search.findViewById(R.id.textViewSuffix).performClick();
        // The suffix tap opens a list dialog; the item is clicked by the index of its label, so
        // the test does not depend on the order of the street types.
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Select Street Type", picker.getTitle().toString());
        picker.clickOnItem(Arrays.asList(picker.getItems()).indexOf("ST"));
        assertEquals("ST", text(search, R.id.textViewSuffix));
        // A street number and name alone are not enough for this search, which asks for a permit
        // number next.
        search.findViewById(R.id.relativeLayoutSearch).performClick();
        assertEquals("Please enter permit number.", message());
        type(search, R.id.editTextPermitNumber, "b2100101");
        search.findViewById(R.id.relativeLayoutSearch).performClick();
        // The search runs in the background, so the test waits until the permit screen's start is
        // queued.
        waitFor("the permit screen", () -> shadowOf(search).peekNextStartedActivity() != null);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(ActivityPermitInspection.class.getName(), opened.getComponent().getClassName());
        assertEquals("MAIN", text(search, R.id.editTextStreetName));
        // The typed "b2100101" reaches the permit screen upper-cased, and the found list holds
        // just that permit.
        assertEquals("B2100101", opened.getStringExtra("strPermitNumber"));
        PermitManager found = (PermitManager) opened.getSerializableExtra("permitManager");
        assertEquals(1, found.getSize());
        assertEquals("B2100101", found.getPermitAt(0).getCustomId());
    }

    // Search by business name and license number; a mismatch says so
    @Test
    public void searchByBusinessNameAndLicense() {
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        type(search, R.id.editTextBusinessName, "acme builders");
        // L300400 does not belong to ACME BUILDERS in the server data, so the pair is refused.
        type(search, R.id.editTextLicNumber, "L300400");
        search.findViewById(R.id.relativeLayoutSearch).performClick();
        waitFor("the mismatch", () -> "Entered license number and business name do not match.".equals(message()));
        // After the mismatch alert no progress dialog may be left showing.
        assertFalse(busy());
        // A lower-case license number still matches L100200.
        type(search, R.id.editTextLicNumber, "l100200");
        search.findViewById(R.id.relativeLayoutSearch).performClick();
        waitFor("the permit screen", () -> shadowOf(search).peekNextStartedActivity() != null);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals("ACME BUILDERS", opened.getStringExtra("strBusinessName"));
        PermitManager found = (PermitManager) opened.getSerializableExtra("permitManager");
        // The first page holds ten permits and sets hasMore, which the permit screen turns into a
        // load-more row.
        assertEquals(10, found.getSize());
        assertTrue(found.getHasMore());
        for (Permit permit : found.getPermitList()) {
            assertEquals("ACME BUILDERS", permit.getBusinessName());
        }
        // a business name holding "&" is sent whole
        @SuppressWarnings("unchecked")
        Map<String, Object> pro = ((List<Map<String, Object>>) server.record("B2100103").get("professionals")).get(0);
        // Each change to the server's data is made while holding server.store's lock, as every
        // such change in this class is.
        synchronized (server.store) {
            pro.put("businessName", "BAYSIDE & SONS");
        }
        // The finally block puts the original name back so that other tests' searches by license
        // L300400 see it again.
        try {
            type(search, R.id.editTextBusinessName, "Bayside & Sons");
            type(search, R.id.editTextLicNumber, "L300400");
            search.findViewById(R.id.relativeLayoutSearch).performClick();
            waitFor("the permit screen for &", () -> shadowOf(search).peekNextStartedActivity() != null);
            // The name with "&" arrives whole and upper-cased, which shows it was not cut at the
            // ampersand.
            assertEquals("BAYSIDE & SONS", shadowOf(search).getNextStartedActivity().getStringExtra("strBusinessName"));
        } finally {
            synchronized (server.store) {
                pro.put("businessName", "BAYSIDE ELECTRIC");
            }
        }
    }

    // Permits tab: conditions and inspections loaded, rows filled, "Contact us" when held, load more
    @Test
    public void permitsTab() {
        // The three copies of B2100112 push ACME's permits past the first page of ten, so they
        // arrive through load more.
        List<Map<String, Object>> added = addPermits("B2100113", "B2100114", "B2100115");
        // The condition and the inspection are copied so that the originals in the lists stay
        // untouched and can be removed exactly in finally.
        Map<String, Object> hold = new LinkedHashMap<>(server.list("conditions").get(0));
        Map<String, Object> scheduled = new LinkedHashMap<>(server.list("inspections").get(0));
        synchronized (server.store) {
            // B2100113, of the second page, was opened before every permit of the first
            added.get(0).put("openedDate", "2021-01-13 09:00:00");
            // The copied condition is moved onto B2100113 through its "on" path and given a fresh
            // id.
            hold.putAll(Map.of("id", "9091", "on", "records/B2100113"));
            // The outer copy is shallow and shares the nested recordId map with the original
            // inspection, so that map is copied too before it is pointed at B2100113.
            Map<String, Object> recordId = new LinkedHashMap<>((Map<String, Object>) scheduled.get("recordId"));
            recordId.putAll(Map.of("id", added.get(0).get("id"), "customId", "B2100113", "value", added.get(0).get("value")));
            scheduled.putAll(Map.of("id", "5091", "recordId", recordId));
            server.list("conditions").add(hold);
            server.list("inspections").add(scheduled);
        }
        // The finally block removes exactly the added maps, by identity, so the stored data is as
        // before.
        try {
            ActivityPermitInspection screen = openPermits();
            // Eleven rows: ten permits plus the load-more row, which is the last one.
            assertEquals(11, permitRows(screen).getCount());
            assertTrue(isLoadMore(row(screen, 10)));
            Permit held = permit(screen.permitManager, "B2100102");
            assertEquals("Stop Work Order", held.getArrayListConditions().get(0).getName());
            // Every stored inspection of B2100101 that is not Cancelled, and there is more than
            // one, must be among those the screen loaded.
            List<String> loaded = inspectionIds(screen);
            synchronized (server.store) {
                List<Object> stored = server.list("inspections").stream().filter(i -> "B2100101".equals(((Map<?, ?>) i.get("recordId")).get("customId"))
                        && !"Cancelled".equals(((Map<?, ?>) i.get("status")).get("value"))).map(i -> i.get("id")).collect(Collectors.toList());
                assertTrue(stored.size() > 1 && loaded.containsAll(stored));
            }
            View first = row(screen, "B2100101");
            assertEquals("Permit Issued", text(first, R.id.textViewPermitInspection));
            assertEquals("ACME BUILDERS", text(first, R.id.textViewApplicant));
            // A zero balance is shown as "$0.0".
            assertEquals("$0.0", text(first, R.id.textViewBalance));
            assertEquals("Schedule Inspection", text(first, R.id.buttonScheduleInspection));
            // B2100102 is held, so its schedule button reads "Contact us"; B2100107 shows the same
            // label.
            assertEquals("Contact us", text(row(screen, "B2100102"), R.id.buttonScheduleInspection));
            assertEquals("Contact us", text(row(screen, "B2100107"), R.id.buttonScheduleInspection));
            loadMore(screen);
            // Fourteen rows and no load-more row are left, so all permits are in.
            assertEquals(14, permitRows(screen).getCount());
            assertEquals("B2100115", text(row(screen, 13), R.id.textViewPermitRecordNo));
            // B2100113 sits right after the first ten rows even though its opened date is earlier,
            // so the new page is appended and not merged by date.
            assertEquals("B2100113", text(row(screen, 10), R.id.textViewPermitRecordNo));
            assertEquals("Stop Work Order", permit(screen.permitManager, "B2100113").getArrayListConditions().get(0).getName());
            // After the page is in, the refresh layout is hidden.
            assertEquals(View.GONE, screen.fragmentInspection.relativeLayoutRefresh.getVisibility());
            List<String> inspections = inspectionIds(screen);
            // Inspection 5091 of the new page is loaded, and no id appears twice, so loading a
            // page adds only the inspections of the new permits.
            assertTrue(inspections.toString(), inspections.contains("5091") && inspections.size() == new HashSet<>(inspections).size());
        } finally {
            synchronized (server.store) {
                server.list("conditions").remove(hold);
                server.list("inspections").remove(scheduled);
                server.list("records").removeAll(added);
            }
        }
    }

    // Permit inspection history: the permit's past inspections, not the scheduled one
    @Test
    public void inspectionHistory() {
        Map<String, Object> failed;
        synchronized (server.store) {
            // This copy of inspection 5002 gets a new id, a Failed status and dates twenty days
            // back, so it counts as past and must show in the history.
            failed = new LinkedHashMap<>(server.list("inspections").stream().filter(i -> "5002".equals(i.get("id"))).findFirst().get());
            String day = LocalDate.now().minusDays(20).toString();
            failed.putAll(Map.of("id", "5090", "type", Map.of("id", "102", "text", "Frame", "value", "102 FRAME"), "status", Map.of("value", "Failed"),
                    "scheduleDate", day + " 08:00:00", "completedDate", day + " 09:00:00", "submitDate", day + " 07:00:00", "resultComment", "Add hold-downs."));
            server.list("inspections").add(failed);
        }
        try {
            ActivityPermitInspection screen = openPermits();
            row(screen, "B2100101").findViewById(R.id.buttonInspectionHistory).performClick();
            ActivityInspectionHistory history = open(shadowOf(screen).getNextStartedActivity());
            // The history is ready once the progress dialog is gone and the list has an adapter.
            waitFor("the history", () -> !busy() && ((ListView) history.findViewById(R.id.listViewInspectionHistory)).getAdapter() != null);
            assertEquals("B2100101", text(history, R.id.textViewPermitRecordNo));
            assertEquals("Add second story to single family dwelling", text(history, R.id.textViewDescription));
            ListView list = history.findViewById(R.id.listViewInspectionHistory);
            List<String> shown = new ArrayList<>();
            // Rows are built through getView so that the check does not rely on the list being
            // laid out.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                shown.add(text(row, R.id.textViewInspectionType) + "/" + text(row, R.id.textViewInspectionStatus) + "/" + text(row, R.id.textViewInspectionComments));
            }
            // Exactly two rows: the passed meeting and the added failed frame. Inspections that
            // are still scheduled are not listed.
            assertEquals(2, shown.size());
            assertTrue(shown.containsAll(List.of("100 PRE-CONSTRUCTION MEETING/Passed/Approved to proceed.", "102 FRAME/Failed/Add hold-downs.")));
        } finally {
            synchronized (server.store) {
                server.list("inspections").remove(failed);
            }
        }
    }

    // Related records: B2100101's children open on the related screen
    @Test
    public void relatedRecords() {
        ActivityPermitInspection screen = openPermits();
        row(screen, "B2100101").findViewById(R.id.buttonRelatedRecords).performClick();
        waitFor("the related screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        ActivityRelatedPermitInspection related = open(shadowOf(screen).getNextStartedActivity());
        waitFor("the related permits", () -> loaded(related, related.permitManager));
        // B2100101 has two child permits, so two rows are shown and there is no load-more row.
        assertEquals(2, permitRows(related).getCount());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View row = row(related, i);
            shown.add(text(row, R.id.textViewPermitRecordNo) + " " + text(row, R.id.textViewPermitName));
            // Related rows hide their own related-records button, so the chain stops at one level.
            assertEquals(View.GONE, row.findViewById(R.id.buttonRelatedRecords).getVisibility());
        }
        assertEquals(List.of("B2100103 Addition wiring", "B2100104 Addition plumbing"), shown);
        // back on the permits screen, a row still opens its own inspection
        ((ListView) screen.findViewById(R.id.listViewInspections)).performItemClick(null, 0, 0);
        Inspection opened = (Inspection) shadowOf(screen).getNextStartedActivity().getSerializableExtra("inspection");
        assertEquals(screen.inspectionManager.getInspectionAt(0).getId(), opened.getId());
        // and, resumed, a permit row's history is of its own permit, not of the related screen's
        permits.pause().resume();
        row(screen, "B2100101").findViewById(R.id.buttonInspectionHistory).performClick();
        assertEquals("B2100101", ((Permit) shadowOf(screen).getNextStartedActivity().getSerializableExtra("permit")).getCustomId());
        // a refresh refused for an expired session logs in again and leaves no dialog up, on both screens
        for (Runnable refresh : List.<Runnable>of(screen::loadInspectionsFromBackend, related::loadInspectionsFromBackend)) {
            Common.userDetail.setToken("tok-expired");
            refresh.run();
            waitFor("the dialog closed after a login", () -> !busy() && !"tok-expired".equals(Common.userDetail.getToken()));
        }
        // no related permits: nothing to load, so the dialog closes
        open(new Intent(screen, ActivityRelatedPermitInspection.class).putExtra("permitManager", new PermitManager()));
        // The latest dialog, the one the empty screen opened, has to be closed at once and not
        // left spinning.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // "Contact us" dialog and dialer, on a permit held by an active HOLD
    @Test
    public void contactUsDialsTheCity() {
        ActivityPermitInspection screen = openPermits();
        View button = row(screen, "B2100102").findViewById(R.id.buttonScheduleInspection);
        button.performClick();
        // The dialog is kept so that its negative button can be pressed after the message check.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Inspection cannot be scheduled through the app at the moment. Please call (555) 010-0100.", message());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the click's posted work, which starts the dialer.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number from the message, "(555) 010-0100", is dialed as "tel:555-010-0100".
        assertEquals("tel:555-010-0100", dial.getDataString());
    }

    // Video call screen checks: the two required-field toasts and "making video call"
    @Test
    public void videoCallChecksItsFields() {
        ActivityPermitInspection screen = openPermits();
        row(screen, "B2100101").findViewById(R.id.buttonVideoCall).performClick();
        VideoCallActivity call = open(shadowOf(screen).getNextStartedActivity());
        // The fields are checked in order: inspector first, then requester, and only when both are
        // filled does the call start.
        call.findViewById(R.id.buttonVideoCall).performClick();
        assertEquals("inspectorID required", ShadowToast.getTextOfLatestToast());
        type(call, R.id.edtInspectorID, "INSP01");
        call.findViewById(R.id.buttonVideoCall).performClick();
        assertEquals("requesterID required", ShadowToast.getTextOfLatestToast());
        type(call, R.id.edtRequesterID, "citizen1");
        call.findViewById(R.id.buttonVideoCall).performClick();
        assertEquals("making video call", ShadowToast.getTextOfLatestToast());
    }

    // Citizen login: empty fields, a bad password, then citizen1 opens the search
    @Test
    public void citizenLogin() {
        IRActivityLogin login = Robolectric.buildActivity(IRActivityLogin.class).setup().get();
        login.findViewById(R.id.buttonLogin).performClick();
        assertEquals("Please provide username and password", message());
        // The count of issued tokens is taken first. A refused login must leave it as it is, and
        // the good login must add one.
        int tokens = server.list("tokens").size();
        type(login, R.id.editTextUserName, "citizen1");
        type(login, R.id.editTextPassword, "citizen12");
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor("the refusal", () -> "Invalid username and password".equals(message()));
        assertFalse(busy());
        assertEquals(tokens, server.list("tokens").size());
        type(login, R.id.editTextPassword, "citizen123");
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor("the search screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ActivitySearch.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(tokens + 1, server.list("tokens").size());
    }

    // Feedback to the mailer: empty comments refused, then the stand-in holds the mail
    @Test
    public void feedbackIsMailed() {
        ActivityFeedBack feedback = Robolectric.buildActivity(ActivityFeedBack.class).setup().get();
        // Comments made only of spaces count as empty.
        type(feedback, R.id.editTextComments, "  ");
        feedback.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Please enter feedback to send it ", message());
        // The index of the next mail in the server's list is where this submission should appear.
        int mails = server.list("mails").size();
        type(feedback, R.id.editTextName, "Sam Owner");
        type(feedback, R.id.editTextEmail, "sam@example.com");
        type(feedback, R.id.editTextComments, "Inspector was on time & helpful.");
        feedback.findViewById(R.id.buttonSubmit).performClick();
        waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your feedback has been sent successfully.", ShadowToast.getTextOfLatestToast());
        Map<String, Object> mail = server.list("mails").get(mails);
        assertEquals("Oakland iRequest Feedback", mail.get("subject"));
        assertTrue(mail.get("body").toString().contains("Sam Owner"));
        // "&" appears as "&amp;" in the body, so the comments are escaped for HTML before mailing.
        assertTrue(mail.get("body").toString().contains("Inspector was on time &amp; helpful."));
        // the mailer refuses it (an error status): the failure is told, not success
        String url = System.getProperty("cytario.feedback.url");
        // Pointing the feedback URL at "/nomail" makes the mailer answer with an error status. The
        // property is restored in finally.
        System.setProperty("cytario.feedback.url", url.replace("/sendmail", "/nomail"));
        try {
            // Resetting toasts keeps the earlier success toast from ending the wait below at once.
            ShadowToast.reset();
            feedback.findViewById(R.id.buttonSubmit).performClick();
            waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Unable to submit your feedback. Check your internet connection and try again.", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("cytario.feedback.url", url);
        }
    }

    // Language: English sets "en_US", Spanish "es_sp", and the screen closes
    @Test
    public void languageChoice() {
        ActivityLanguage spanish = Robolectric.buildActivity(ActivityLanguage.class).setup().get();
        // Each choice writes static Common.lang and closes its screen, so a fresh activity is
        // built for the second choice.
        spanish.findViewById(R.id.buttonSpanish).performClick();
        assertEquals("es_sp", Common.lang);
        assertTrue(spanish.isFinishing());
        ActivityLanguage english = Robolectric.buildActivity(ActivityLanguage.class).setup().get();
        english.findViewById(R.id.buttonEnglish).performClick();
        assertEquals("en_US", Common.lang);
        assertTrue(english.isFinishing());
    }

    // The drawer on each ir screen: its four entries; a tap opens the screen and closes the drawer
    @Test
    public void drawerOnEachScreen() {
        ActivityPermitInspection screen = openPermits();
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        // On the search screen all four entries are tapped. The other screens each check the
        // titles and tap one entry.
        for (int entry = 0; entry < 4; entry++) {
            drawer(search, entry);
        }
        drawer(screen, 1);
        // Each following screen is reached from the permit screen and then its drawer is checked.
        row(screen, "B2100101").findViewById(R.id.buttonInspectionHistory).performClick();
        ActivityInspectionHistory history = open(shadowOf(screen).getNextStartedActivity());
        waitFor("the history", () -> !busy());
        drawer(history, 2);
        row(screen, "B2100101").findViewById(R.id.buttonScheduleInspection).performClick();
        // The schedule button on B2100101 opens the inspection-type screen.
        ActivityGroupCode types = open(shadowOf(screen).getNextStartedActivity());
        waitFor("the inspection types", () -> !busy());
        drawer(types, 0);
        row(screen, "B2100101").findViewById(R.id.buttonRelatedRecords).performClick();
        waitFor("the related screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        ActivityRelatedPermitInspection related = open(shadowOf(screen).getNextStartedActivity());
        waitFor("the related permits", () -> loaded(related, related.permitManager));
        drawer(related, 3);
    }

    // Rule: Common.isScheduleOrRescheduleAllow decides whether a permit row offers Schedule or "Contact us"
    @Test
    public void scheduleOrContactUsRule() {
        // The activity only gives a context for the button and the alerts. The rule is called
        // directly through allowed().
        ActivityLanguage host = Robolectric.buildActivity(ActivityLanguage.class).setup().get();
        Button button = new Button(host);
        try {
            Common.buttonTypeText = "Building";
            // hashMapDepValue is keyed by permit id; the helper permits all have the id P1.
            Common.hashMapDepValue.put("P1", "Permit Residential");
            // With label false, an allowed permit leaves the button text empty.
            assertTrue(allowed(permit("Permit Issued", "0.0", 5, 1), host, button, false));
            assertEquals("", button.getText().toString());
            Permit held = permit("Permit Issued", "0.0", 5, 1);
            // A HOLD whose active status is "I" does not block.
            held.setArrayListConditions(new ArrayList<>(List.of(condition("HOLD", "I"))));
            assertTrue(allowed(held, host, button, true));
            // An active ("A") LOCK blocks, and with label true the button is relabelled "Contact
            // us".
            held.getArrayListConditions().add(condition("LOCK", "A"));
            assertFalse(allowed(held, host, button, true));
            assertEquals("Contact us", button.getText().toString());
            button.setText("");
            // A balance written "0", and not "0.0", is refused and also gets "Contact us".
            assertFalse(allowed(permit("Permit Issued", "0", 5, 1), host, button, true));
            assertEquals("Contact us", button.getText().toString());
            button.setText("");
            // An Expired status with label true changes no label and shows no alert.
            assertFalse(allowed(permit("Expired", "0.0", 5, 1), host, button, true));
            assertEquals("", button.getText().toString());
            assertNull(message());
            // The same permit with label false refuses through an alert that names the allowed
            // statuses.
            assertFalse(allowed(permit("Expired", "0.0", 5, 1), host, button, false));
            assertEquals("To schedule an inspection, permit status must be Permit Issued or Issued or Reinstated.", message());
            Permit grading = permit("Expired", "0.0", 5, 1);
            // A grading type is allowed even when Expired.
            grading.setTypeId("Building-Private.cInfrastructure-Grading-NA");
            assertTrue(allowed(grading, host, button, false));
            // Three of three prepaid visits used: the quota alert refuses the permit.
            assertFalse(allowed(permit("Permit Issued", "0.0", 3, 3), host, button, false));
            assertEquals("Quota for prepaid visits have expired.", message());
            // In Fire mode "Permit Issued" no longer qualifies; only "Issued" does.
            Common.buttonTypeText = "Fire";
            assertFalse(allowed(permit("Permit Issued", "0.0", 5, 1), host, button, false));
            assertEquals("To schedule an inspection, permit status must be Issued.", message());
            // Without the P1 entry in hashMapDepValue, even an "Issued" Fire permit gets "Contact
            // us".
            Common.hashMapDepValue.remove("P1");
            assertFalse(allowed(permit("Issued", "0.0", 5, 1), host, button, true));
            assertEquals("Contact us", button.getText().toString());
        } finally {
            // Common's static values are put back for the tests that run after this one.
            Common.buttonTypeText = "Building";
            Common.hashMapDepValue.remove("P1");
        }
    }

    // Rule: the ir parsers read a 401 error envelope as an expired token, log in again and carry on
    @Test
    public void parsersOnExpiredToken() {
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        search.findViewById(R.id.buttonBuilding).performClick();
        // A fresh UserDetails holding only an expired token makes the first request of each search
        // get the 401 envelope.
        Common.userDetail = new UserDetails();
        Common.userDetail.setToken("tok-expired");
        type(search, R.id.editTextBusinessName, "ACME BUILDERS");
        type(search, R.id.editTextLicNumber, "L100200");
        search.findViewById(R.id.relativeLayoutSearch).performClick();
        waitFor("the license search", () -> shadowOf(search).peekNextStartedActivity() != null);
        PermitManager byLicense = (PermitManager) shadowOf(search).getNextStartedActivity().getSerializableExtra("permitManager");
        assertEquals(10, byLicense.getSize());
        // The replaced token is one the server issued, so a real login happened during the search.
        assertTrue(server.list("tokens").contains(Common.userDetail.getToken()));
        Common.userDetail.setToken("tok-expired");
        type(search, R.id.editTextBusinessName, "");
        type(search, R.id.editTextLicNumber, "");
        type(search, R.id.editTextStreetNo, "500");
        type(search, R.id.editTextStreetName, "Broadway");
        type(search, R.id.editTextPermitNumber, "B2100102");
        search.findViewById(R.id.relativeLayoutSearch).performClick();
        waitFor("the address search", () -> shadowOf(search).peekNextStartedActivity() != null);
        PermitManager byAddress = (PermitManager) shadowOf(search).getNextStartedActivity().getSerializableExtra("permitManager");
        assertEquals("B2100102", byAddress.getPermitAt(0).getCustomId());
        Common.userDetail.setToken("tok-expired");
        // The history is opened directly with a permit from the license search, so its own load
        // starts with the expired token.
        Intent intent = new Intent(search, ActivityInspectionHistory.class).putExtra("permit", permit(byLicense, "B2100101"));
        ActivityInspectionHistory history = open(intent);
        waitFor("the history", () -> ((ListView) history.findViewById(R.id.listViewInspectionHistory)).getAdapter() != null);
        assertTrue(((ListView) history.findViewById(R.id.listViewInspectionHistory)).getAdapter().getCount() > 0);
        assertNotEquals("tok-expired", Common.userDetail.getToken());
        // a permit's conditions and inspections, asked with an expired token, log in again
        Permit p = permit(byLicense, "B2100101");
        // The callback writes into a one-element array because the lambda can only capture an
        // effectively final variable. It is cleared before each pass.
        int[] done = {0};
        for (int i = 0; i < 2; i++) {
            Common.userDetail.setToken("tok-expired");
            done[0] = 0;
            if (i == 0) {
                new CommunicationModule().loadConditionsFromRecord(p.getId(), p.getAddressRefId(), p.getParcelId(), search, id -> done[0] = id, IRConstants.TASK_PERMIT_CONDITIONS);
            } else {
                new CommunicationModule().loadInspectionsFromRecordId(new InspectionManager(), p.getCustomId(), search, id -> done[0] = id, IRConstants.TASK_INSPECTION);
            }
            // Success is a callback reporting TASK_LOGIN together with a new token, first for the
            // conditions load and then for the inspections load.
            waitFor("the login " + i, () -> done[0] == IRConstants.TASK_LOGIN && !"tok-expired".equals(Common.userDetail.getToken()));
        }
    }

    // ---------------------------------------------------------------- helpers

    private static boolean allowed(Permit permit, Activity host, Button button, boolean label) {
        // Resetting the alert shadow makes message() report only an alert raised by this call, and
        // not one left over from the previous check.
        ShadowAlertDialog.reset();
        return Common.isScheduleOrRescheduleAllow(permit, host, button, label);
    }

    /** A permit as the search parser fills one: P1, a new residential building, with its prepaid form. */
    private static Permit permit(String status, String balance, int prepaid, int visits) {
        Permit permit = new Permit();
        permit.setId("P1");
        permit.setTypeId("Building-Residential-Building-New");
        permit.setStatus(status);
        permit.setBalance(balance);
        // The prepaid count is passed twice, followed by the visits used, so (5, 1) leaves quota
        // and (3, 3) does not.
        permit.setCustomFormPrepaid(new CustomFormPrepaid("PREPAID.cINSPECTION", prepaid, prepaid, visits));
        return permit;
    }

    /**
     * The severity and the active value ("A" or "I") are the two fields the scheduling rule reads.
     */
    private static Condition condition(String severity, String active) {
        Condition condition = new Condition();
        condition.setSeverityText(severity);
        condition.setActiveStatusValue(active);
        return condition;
    }

    /**
     * The screens the drawer entries open, in entry order, so DRAWER[entry] is what a tap on entry
     * starts.
     */
    private static final Class<?>[] DRAWER = {ActivityMenu.class, IRActivityLogin.class, ActivityFeedBack.class, ActivityLanguage.class};

    /** Checks the screen's drawer entries, opens it as a swipe does, taps one: that screen opens and the drawer closes. */
    private static void drawer(Activity screen, int entry) {
        // The titles are read through getView so the check does not depend on the drawer being
        // drawn.
        ListView list = screen.findViewById(R.id.right_drawer);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.textViewBig));
        }
        assertEquals(List.of("TellUs Main Menu", "Login", "Feedback", "Language"), titles);
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        View pane = screen.findViewById(R.id.relaitveLayout_rightDrawer);
        // openDrawer only starts a slide. The wait steps it through frame() until the pane reports
        // open.
        drawer.openDrawer(pane);
        waitFor("the drawer open", () -> frame(drawer).isDrawerOpen(pane));
        // The item click gets the built row view and the entry as both position and id.
        list.performItemClick(list.getAdapter().getView(entry, null, list), entry, entry);
        assertEquals(DRAWER[entry].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        waitFor("the drawer closed", () -> !frame(drawer).isDrawerOpen(pane));
    }

    /** Moves the drawer's slide on, as each drawn frame does (the test window draws none). */
    private static DrawerLayout frame(DrawerLayout drawer) {
        // computeScroll advances the drawer's settling slide one step, which is the work a drawn
        // frame would do.
        drawer.computeScroll();
        return drawer;
    }

    /** The business-name search, as the user does it, and the permit screen it opens, loaded. */
    private static ActivityPermitInspection openPermits() {
        // The business-name search for L100200 yields ACME's first page of permits.
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        search.findViewById(R.id.buttonBuilding).performClick();
        type(search, R.id.editTextBusinessName, "ACME BUILDERS");
        type(search, R.id.editTextLicNumber, "L100200");
        search.findViewById(R.id.relativeLayoutSearch).performClick();
        waitFor("the permit screen", () -> shadowOf(search).peekNextStartedActivity() != null);
        // The permit screen is built from the intent the search queued, so it gets the same
        // extras. Its controller is kept in permits for later pause and resume.
        permits = Robolectric.buildActivity(ActivityPermitInspection.class, shadowOf(search).getNextStartedActivity()).setup();
        ActivityPermitInspection screen = permits.get();
        waitFor("the permits", () -> loaded(screen, screen.permitManager));
        return screen;
    }

    /** Taps the load-more row and waits for the list drawn again. */
    private static void loadMore(ActivityPermitInspection screen) {
        // A redraw installs a new adapter, so comparing against the old adapter object shows that
        // the next page has been drawn.
        Adapter before = permitRows(screen);
        row(screen, before.getCount() - 1).findViewById(R.id.buttonLoadMore).performClick();
        waitFor("the next page", () -> permitRows(screen) != before && loaded(screen, screen.permitManager));
    }

    /** Copies of B2100112 under new numbers, in the stand-in's store. */
    private static List<Map<String, Object>> addPermits(String... customIds) {
        List<Map<String, Object>> added = new ArrayList<>();
        synchronized (server.store) {
            for (String customId : customIds) {
                // Each copy is shallow; only top-level keys are replaced, so B2100112's nested
                // maps are shared but stay unchanged.
                Map<String, Object> permit = new LinkedHashMap<>(server.record("B2100112"));
                permit.put("customId", customId);
                // For B2100113 this gives the value "21BLD-00000-00113", the id
                // "<agency>-21BLD-00000-00113" and the opened date "2021-06-13 09:00:00".
                permit.put("value", "21BLD-00000-00" + customId.substring(5));
                permit.put("id", server.store.get("agency") + "-" + permit.get("value"));
                permit.put("openedDate", "2021-06-" + customId.substring(6) + " 09:00:00");
                server.list("records").add(permit);
                added.add(permit);
            }
        }
        return added;
    }

    private static List<String> inspectionIds(ActivityPermitInspection screen) {
        List<String> ids = new ArrayList<>();
        // Ids are taken in list order, so duplicates stay visible to the caller's checks.
        for (Inspection inspection : screen.inspectionManager.getInspectionList()) {
            ids.add(inspection.getId());
        }
        return ids;
    }

    private static Adapter permitRows(Activity screen) {
        // The adapter may be null before the screen's first load ends, and loaded() tests for
        // that.
        return ((ListView) screen.findViewById(R.id.listViewPermit)).getAdapter();
    }

    private static View row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listViewPermit);
        // Passing null as convertView builds a fresh row each time, so no recycled view leaks
        // values between rows.
        return list.getAdapter().getView(position, null, list);
    }

    /** The row of a permit: the list shows the permit manager's list as it is. */
    private static View row(ActivityPermitInspection screen, String customId) {
        // The permit's index in permitManager is used as the adapter position, on the rule that
        // the list shows that list in the same order.
        return row(screen, screen.permitManager.getPermitList().indexOf(permit(screen.permitManager, customId)));
    }

    private static boolean isLoadMore(View row) {
        // Only the load-more row holds buttonLoadMore.
        return row.findViewById(R.id.buttonLoadMore) != null;
    }

    private static Permit permit(PermitManager permits, String customId) {
        for (Permit permit : permits.getPermitList()) {
            if (customId.equals(permit.getCustomId())) {
                return permit;
            }
        }
        // A missing permit fails the test and names the id.
        throw new AssertionError("no permit " + customId);
    }

    /** Whether a permit screen is done: no progress dialog, the list drawn, every permit's conditions and inspections in. */
    private static boolean loaded(Activity screen, PermitManager permits) {
        // A permit that is still downloading or has no conditions yet keeps the screen counted as
        // not loaded.
        try {
            return !busy() && permitRows(screen) != null && permits.getPermitList().stream().noneMatch(p -> p.isDownloading() || !p.isConditionsReceived());
        } catch (RuntimeException listChanging) {
            return false;
        }
    }

    /** Whether a progress dialog is on screen. */
    private static boolean busy() {
        // Only a progress dialog that is still showing counts. Dismissed ones stay in the shown
        // list but are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The message of the alert on screen, or null. */
    private static String message() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The message is null when no alert exists or the latest one has been dismissed. Otherwise
        // the message is turned into a String.
        return alert == null || !alert.isShowing() ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    /**
     * setText fires the field's text watchers just as typing would.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * This overload reads a field inside a row view built by getView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
