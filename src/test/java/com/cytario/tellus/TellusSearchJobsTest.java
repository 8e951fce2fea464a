/*
 * Robolectric tests that drive the app's search flow against the `server` inherited from JobTest,
 * whose records the tests read and sometimes edit. Before each test the session is cleared, the
 * menu is built and its Search tile opens the search screen; `submit` then fills that screen's
 * form and opens the results screen the search starts. From there the tests check the reports and
 * permits lists, paging with Load More, the report detail and inspection history screens, the
 * alerts shown for empty or refused searches, and the parsers' error flags. Two statics are shared
 * state across steps: `ActivitySearchReports.arrayListReports` holds the current results, and
 * `TellUSAccelaManager.userDetails` holds the session token, which tests set to refused values.
 * Every access to `server.store` here holds its lock, and the test that changes records restores
 * them in a finally block.
 */
package com.cytario.tellus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.JobTest;
import com.cytario.oaklandtellus.R;
import com.cytario.tellus.activities.ActivityInspectionHistory;
import com.cytario.tellus.activities.ActivityInspectionHistoryDetail;
import com.cytario.tellus.activities.ActivityLogin;
import com.cytario.tellus.activities.ActivityMenu;
import com.cytario.tellus.activities.ActivitySearchReports;
import com.cytario.tellus.activities.ActivitySearchedReportDetail;
import com.cytario.tellus.activities.ActivitySearchedReports;
import com.cytario.tellus.communication.Common;
import com.cytario.tellus.communication.ParseMethods;
import com.cytario.tellus.communication.Task;
import com.cytario.tellus.communication.TellUSAccelaManager;
import com.cytario.tellus.datastructures.Category;
import com.cytario.tellus.datastructures.ErrorReport;
import com.cytario.tellus.datastructures.UserDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TellusSearchJobsTest extends JobTest {

    /**
     * The search screen opened by openSearch before each test; submit fills and submits its form.
     */
    private ActivitySearchReports search;

    /** The main menu as the app starts it (fresh session, no token yet), then its Search tile. */
    @Before
    public void openSearch() {
        // The field is static and outlives a test, so it is cleared here or a token set by an
        // earlier test would carry over into this one.
        TellUSAccelaManager.userDetails = null;
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
        // The click only records the Intent the menu starts; open builds the search screen from
        // that Intent.
        menu.findViewById(R.id.linearlayoutSearch).performClick();
        search = open(shadowOf(menu).getNextStartedActivity());
    }

    // Search by address: reports and permits tabs, inspections and workflow attached to the rows
    @Test
    public void searchByAddressShowsReportsAndPermits() {
        // Submit with every field still empty starts no search and answers with an alert.
        search.findViewById(R.id.textViewSubmit).performClick();
        assertEquals("Please choose any search criteria.", message());

        ActivitySearchedReports results = submit("123", "Main", "");
        Category report = report("1600123");
        // The Category is found as soon as the results open, but its inspections and workflow
        // tasks may still be null then, so the row checks wait for both lists.
        waitFor("inspections and workflow tasks", () -> report.getArrayListInspections() != null && report.getArrayListWorkFlowTasks() != null);
        ListView reports = results.findViewById(R.id.listViewReports);
        // At least the two reports 1600123 and 1600124 named below.
        assertTrue(count(reports) >= 2);
        List<String> shown = rows(reports);
        // rows flattens every row into one list of texts, so this checks that each string appears
        // somewhere, not which row shows it.
        assertTrue(shown.toString(), shown.containsAll(List.of("Exterior Blight", "Housing/Facility", "1600123", "1600124", "Inspection", "Open")));
        assertEquals(2, report.getArrayListInspections().size());

        // The toggle swaps the two layouts: permits become visible and reports are hidden.
        results.findViewById(R.id.toggleButtonPermits).performClick();
        ListView permits = results.findViewById(R.id.listViewPermits);
        assertEquals(View.VISIBLE, results.findViewById(R.id.relativeLayoutPermits).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.relativeLayoutReports).getVisibility());
        assertEquals(3, count(permits));
        assertTrue(rows(permits).toString(), rows(permits).containsAll(List.of("Residential Building Addition", "Residential Electrical", "B2100101", "B2100103", "Finaled")));

        // a report whose date does not parse, drawn in a recycled row, shows no date of another report
        View row = reports.getAdapter().getView(0, null, reports);
        // Index 1 of the static list is the report drawn at adapter position 1, so blanking its
        // date changes what getView draws there.
        Category undated = ActivitySearchReports.arrayListReports.get(1);
        String date = undated.getStrDate();
        undated.setStrDate("");
        // Row 1 is drawn into the view that row 0 filled, as a recycling list would do.
        reports.getAdapter().getView(1, row, reports);
        // The date is restored before the assertion, so even a failing check leaves the shared
        // static list as it was.
        undated.setStrDate(date);
        assertEquals("", ((TextView) row.findViewById(R.id.textViewDate)).getText().toString());
    }

    // Load more: 26 reports at 77 Lake Park come as a page of 25, then the rest; the permits tab is empty
    @Test
    public void loadMoreAddsTheNextPage() {
        long held;
        // held counts the Lake Park records whose custom id starts with 16, which is every report
        // the search can page through.
        synchronized (server.store) {
            held = server.list("records").stream().filter(r -> r.get("customId").toString().startsWith("16") && r.get("addresses").toString().contains("Lake Park")).count();
        }
        ActivitySearchedReports results = submit("77", "Lake Park", "");
        ListView reports = results.findViewById(R.id.listViewReports);
        // The first page holds 25 rows, and the one footer is Load More; with 26 reports, 1 is
        // left for the next page.
        assertEquals(25, count(reports));
        assertEquals(1, reports.getFooterViewsCount());

        // The footer sits at the adapter's last position, so drawing getCount() - 1 gives the Load
        // More view whose button is clicked.
        reports.getAdapter().getView(reports.getAdapter().getCount() - 1, null, reports).findViewById(R.id.buttonLoadMore).performClick();
        // The newest dialog right after the click is the page load's progress dialog; the wait
        // needs both the full size and that dialog closed.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the next page", () -> ActivitySearchReports.arrayListReports.size() == held && !progress.isShowing());
        assertEquals(held, count(reports));
        // With every report loaded the footer is removed, so count now equals the whole adapter.
        assertEquals(0, reports.getFooterViewsCount());

        results.findViewById(R.id.toggleButtonPermits).performClick();
        assertTrue(texts(results).contains("No permit found for the given criteria."));
    }

    // Load more at an address with more reports and more permits: each list keeps its own Load More; a
    // page that finds nothing, then one refused for an expired session, closes the progress dialog
    @Test
    public void loadMoreOnBothListsAndOfNothing() {
        // records is the server's own list, so changes to it reach the app; held is the copy
        // restored in finally for later tests.
        List<Map<String, Object>> records = server.list("records");
        List<Map<String, Object>> held = new ArrayList<>(records);
        try {
            synchronized (server.store) {
                // 26 copies of permit B2100102, each with its own id and custom id and moved to
                // the address of 1600125, give Lake Park more than one page of 25 permits, so the
                // permits list gets its own Load More.
                for (int i = 0; i < 26; i++) {
                    Map<String, Object> permit = new LinkedHashMap<>(server.record("B2100102"));
                    permit.putAll(Map.of("id", "LP-" + i, "customId", "LP" + i, "addresses", server.record("1600125").get("addresses")));
                    records.add(permit);
                }
            }
            ActivitySearchedReports results = submit("77", "Lake Park", "");
            ListView reports = results.findViewById(R.id.listViewReports);
            ListView permits = results.findViewById(R.id.listViewPermits);
            // Scrolling to the last position makes the list lay out its footer, so its last child
            // is the reports' footer view.
            reports.setSelection(reports.getCount() - 1);
            waitFor("the reports' footer", () -> reports.getLastVisiblePosition() == reports.getCount() - 1);
            View footer = reports.getChildAt(reports.getChildCount() - 1);
            results.findViewById(R.id.toggleButtonPermits).performClick();
            permits.setSelection(permits.getCount() - 1);
            waitFor("the permits' footer", () -> permits.getLastVisiblePosition() == permits.getCount() - 1);
            // Scrolling the permits did not take that footer away from the reports list, so each
            // list keeps its own footer view.
            assertSame(reports, footer.getParent());
            // The permits' Load More button, clicked twice below.
            View more = permits.getAdapter().getView(permits.getCount() - 1, null, permits).findViewById(R.id.buttonLoadMore);

            synchronized (server.store) {
                // With no Lake Park record left, the next page the click asks for finds nothing.
                records.removeIf(r -> r.get("addresses").toString().contains("Lake Park"));
            }
            more.performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            // Even an empty page must close the progress dialog.
            waitFor("the empty page", () -> !progress.isShowing());

            // The server refuses this token as expired, so the same Load More now fails.
            UserDetails expired = new UserDetails();
            expired.setToken("tok-expired");
            TellUSAccelaManager.userDetails = expired;
            more.performClick();
            Dialog refused = ShadowDialog.getLatestDialog();
            waitFor("the refused page", () -> !refused.isShowing());
            // A refused page shows the generic error alert.
            assertEquals("An error occured. Please try again later.", message());
        } finally {
            synchronized (server.store) {
                records.clear();
                records.addAll(held);
            }
        }
    }

    // Search by case number, logged in: detail with its document and comments (once), inspection history and its detail
    @Test
    public void caseNumberDetailCommentsAndInspectionHistory() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextUsername)).setText("inspector1");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("inspect123");
        login.findViewById(R.id.buttonLogin).performClick();
        // A readable user-details file is the sign that the login has finished and saved the
        // session.
        waitFor("the inspector's login", () -> Common.deSerializeObject(Common.filePathUserDetails) != null);

        ActivitySearchedReports results = submit("", "", "1600123");
        Category report = report("1600123");
        waitFor("comments", () -> report.getArrayListComments() != null && report.getArrayListInspections() != null);
        // A case-number search hides the toggle between reports and permits.
        assertEquals(View.GONE, results.findViewById(R.id.relativeLayoutToggle).getVisibility());
        ListView reports = results.findViewById(R.id.listViewReports);
        assertEquals(1, count(reports));
        // Clicking position 0 with a freshly drawn row starts the detail screen, read next from
        // the results' started activities.
        reports.performItemClick(reports.getAdapter().getView(0, null, reports), 0, 0);

        ActivitySearchedReportDetail detail = open(shadowOf(results).getNextStartedActivity());
        // The progress bar is gone once the documents are loaded; one document gives one child in
        // the image container.
        waitFor("the documents", () -> detail.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.linearLayoutImageContainer)).getChildCount());
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.containsAll(List.of("Exterior Blight", "Weeds and trash piled in the front yard", "Comments")));
        // Each comment must be drawn exactly once, so comments added twice fail here.
        assertEquals(1, Collections.frequency(shown, "Inspector visited the site."));
        assertEquals(1, Collections.frequency(shown, "Owner notified by mail."));
        assertNotNull(shadowOf(detail).getOptionsMenu().findItem(R.id.action_inspection_history));

        shadowOf(detail).clickMenuItem(R.id.action_inspection_history);
        ActivityInspectionHistory history = open(shadowOf(detail).getNextStartedActivity());
        ListView inspections = history.findViewById(R.id.listViewInspectionHistory);
        // The two inspections also counted in the address search test.
        assertEquals(2, count(inspections));
        inspections.performItemClick(inspections.getAdapter().getView(0, null, inspections), 0, 0);

        ActivityInspectionHistoryDetail inspection = open(shadowOf(history).getNextStartedActivity());
        assertTrue(texts(inspection).containsAll(List.of("Initial Inspection by Robin Diaz", "Weeds and debris remain.", "Failed")));
        // Next shows the following inspection in the same activity, so texts are read from it
        // again.
        shadowOf(inspection).clickMenuItem(R.id.action_next);
        assertTrue(texts(inspection).containsAll(List.of("Reinspection by Robin Diaz", "Yard cleared.", "Passed")));
    }

    // A search that finds nothing: "No complaint found…" and the progress dialog is gone
    @Test
    public void searchFindingNothingSaysSo() {
        ((EditText) search.findViewById(R.id.editTextCaseNumber)).setText("1699999");
        search.findViewById(R.id.textViewSubmit).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is already showing right after the click, before the answer arrives.
        assertTrue(progress.isShowing());
        waitFor("the answer", () -> !progress.isShowing());
        assertEquals("No complaint found for the given search criteria. Please try again with different values.", message());
        // A search that finds nothing starts no results screen.
        assertNull(shadowOf(search).getNextStartedActivity());

        // an expired session: the error is said and the progress dialog is gone
        UserDetails expired = new UserDetails();
        expired.setToken("tok-expired");
        // Same search again with a token the server refuses as expired.
        TellUSAccelaManager.userDetails = expired;
        search.findViewById(R.id.textViewSubmit).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        waitFor("the refusal", () -> !refused.isShowing());
        assertEquals("An error occured. Please try again later.", message());
    }

    // Rule: the parsers with an error branch, on the 401 envelope of a bad token and on an empty body
    @Test
    public void parsersOnErrorReplies() {
        // A batch call with this token only fetches the server's refusal; the reply body is what
        // the parsers are fed below.
        UserDetails bad = new UserDetails();
        bad.setToken("no-such-token");
        TellUSAccelaManager.userDetails = bad;
        String[] reply = new String[1];
        Task task = (response, errorReport, taskId) -> reply[0] = response;
        TellUSAccelaManager.batch(search, task, TellUSAccelaManager.TASK_BATCH, "[]", 0);
        waitFor("the 401 reply", () -> reply[0] != null);
        // Cleared again so nothing after this point uses the bad token.
        TellUSAccelaManager.userDetails = null;

        // The refusal envelope must set tokenExpired only, and an empty body must set parsingError
        // only.
        for (String body : new String[] {reply[0], ""}) {
            boolean envelope = !body.isEmpty();
            ErrorReport e = new ErrorReport();
            ParseMethods.parseLogin(e, body, search);
            assertEquals(envelope, e.tokenExpired);
            assertEquals(!envelope, e.parsingError);
            assertFalse(e.login);
            if (envelope) {
                assertEquals("Invalid token or token expired.", e.errorMessage);
            }
            // One fresh ErrorReport per parser, so one parser's flags can't be credited to
            // another.
            List<ErrorReport> reports = List.of(new ErrorReport(), new ErrorReport(), new ErrorReport(), new ErrorReport(), new ErrorReport(), new ErrorReport(),
                    new ErrorReport(), new ErrorReport(), new ErrorReport());
            // On failure the list parsers give empty lists, the create and custom-forms parsers
            // give null, get-record gives a record with an empty custom id, and the update and
            // post parsers give empty strings.
            assertTrue(ParseMethods.parseBatchSearchRecordsV4(reports.get(0), body, search).isEmpty());
            assertTrue(ParseMethods.parseBatchSearchPermitsV4(reports.get(1), body, search).isEmpty());
            assertTrue(ParseMethods.parseSearchRecordsV3(reports.get(2), body, search).isEmpty());
            assertNull(ParseMethods.parseCreateRecordV4(reports.get(3), body, search));
            assertEquals("", ParseMethods.parseGetRecordV4(reports.get(4), body, search).getCustomId());
            assertNull(ParseMethods.parseRecordCustomFormsV4(reports.get(5), body, search, ""));
            assertEquals("", ParseMethods.parseUpdateRecordV4(reports.get(6), body, search));
            assertEquals("", ParseMethods.parsePostDocumentV4(reports.get(7), body, search));
            assertEquals("", ParseMethods.parseUpdateRecordCustomFormsV4(reports.get(8), body, search));
            for (ErrorReport r : reports) {
                assertEquals(envelope, r.tokenExpired);
                assertEquals(!envelope, r.parsingError);
                assertFalse(r.postedSuccessfully);
            }
        }
        // The parcel parser on an empty body gives null.
        assertNull(ParseMethods.parseParcelV4(false, new ErrorReport(), "", search, null));
    }

    /** Fills the search form, taps Submit and opens the results screen the search starts. */
    private ActivitySearchedReports submit(String streetNo, String streetName, String caseNo) {
        ((EditText) search.findViewById(R.id.editTextStreetNo)).setText(streetNo);
        ((EditText) search.findViewById(R.id.editTextStreetName)).setText(streetName);
        ((EditText) search.findViewById(R.id.editTextCaseNumber)).setText(caseNo);
        search.findViewById(R.id.textViewSubmit).performClick();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the Intent it returns, so it is kept from inside the
        // condition; asking again after the wait would give the next one or null.
        waitFor("the results", () -> (next[0] = shadowOf(search).getNextStartedActivity()) != null);
        return open(next[0]);
    }

    private static Category report(String customId) {
        // First report with that custom id in the static results; get() throws, failing the test,
        // if none matches.
        return ActivitySearchReports.arrayListReports.stream().filter(c -> c.getCustomId().equals(customId)).findFirst().get();
    }

    /** The rows of a list, without its Load More footer. */
    private static int count(ListView list) {
        // For example 25 rows plus 1 footer give 26 - 1 = 25.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The texts of every row of a list, as the adapter draws them. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            // Each row is drawn without a recycled view, so no text can be left over from another
            // row.
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    private static String message() {
        // Reads the most recently shown alert, so it is called just after the step that should
        // show one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
