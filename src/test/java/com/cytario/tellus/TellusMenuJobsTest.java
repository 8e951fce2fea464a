/*
 * Drives the app's main screens under Robolectric against the `server` inherited from JobTest,
 * whose shared `store` map every test reads or changes inside a block synchronized on it. Each
 * test builds an activity, clicks its views and then opens the intent that was started, handing
 * asynchronous work to `waitFor` with a description and a condition. The helpers tap menu tiles
 * and list rows and return the started intent, and `pendingReport` builds reports that are written
 * to disk before the menu starts. The update test changes the stored app version and puts the old
 * value back in a finally block, so later tests see the seeded value.
 */
package com.cytario.tellus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.JobTest;
import com.cytario.ir.activities.ActivitySearch;
import com.cytario.ir.utils.versioncheck.AppUpdateDialog;
import com.cytario.oaklandtellus.R;
import com.cytario.tellus.activities.ActivityLogin;
import com.cytario.tellus.activities.ActivityMenu;
import com.cytario.tellus.activities.ActivityMyReports;
import com.cytario.tellus.activities.ActivitySearchReports;
import com.cytario.tellus.activities.ActivitySelectCategory;
import com.cytario.tellus.activities.ActivitySplash;
import com.cytario.tellus.communication.Common;
import com.cytario.tellus.communication.ParseMethods;
import com.cytario.tellus.communication.TellUSAccelaManager;
import com.cytario.tellus.constants.ComplaintTypeManager;
import com.cytario.tellus.constants.ConstantsSanDiego;
import com.cytario.tellus.datastructures.Category;
import com.cytario.tellus.datastructures.ComplaintType;
import com.cytario.tellus.datastructures.ErrorReport;
import com.cytario.tellus.datastructures.UserDetails;
import com.cytario.tellus.more.ActivityHtml;
import com.cytario.tellus.more.ActivityMore;
import com.cytario.tellus.more.ActivityServices;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TellusMenuJobsTest extends JobTest {

    // Launch: the store reports no update, so the splash moves on to ir ActivitySearch.
    @Test
    public void launchOpensInspectionSearch() {
        // setup() runs the activity through create, start and resume, so the splash's version
        // check is already under way; no alert right after it means no update prompt came up at
        // once.
        Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A one-element array lets the lambda keep the intent, because a lambda can only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the same call must both test
        // for it and store it.
        waitFor("the search screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // The splash finishes itself when it hands over, so Back cannot return to it.
        assertTrue(splash.isFinishing());
        Activity search = open(next[0]);
        assertTrue(search instanceof ActivitySearch);
        assertEquals("Inspection Request", search.getActionBar().getTitle().toString());

        // rotated while showing: the splash made again from its saved state moves on too
        Activity turned = Robolectric.buildActivity(ActivitySplash.class).setup(new Bundle()).get();
        // setup(Bundle) passes a saved state to onCreate, the path taken when the splash is
        // recreated after a rotation.
        waitFor("the search screen after a rotation", () -> shadowOf(turned).getNextStartedActivity() != null);
    }

    // Main menu: version and environments, pending reports of an earlier run sent, each tile opens its screen.
    @Test
    public void mainMenuSendsPendingReportsAndOpensEachTile() throws Exception {
        // Common is set up with the application before any file is written through it.
        Common.initialize(RuntimeEnvironment.getApplication());
        ArrayList<Category> pending = new ArrayList<>();
        pending.add(pendingReport("Exterior Blight", ConstantsSanDiego.Record_Type_Blight));
        pending.add(pendingReport("Zoning", ConstantsSanDiego.Record_Type_Zoning));
        // The same two reports are saved both as the user's reports and as submissions still to
        // send, which is what the menu picks up when it starts.
        Common.serializeObject(pending, Common.filePathMyReports);
        Common.serializeObject(pending, Common.filePathReportSubmissionDetails);
        // With an empty in-memory report list and no logged-in user, the menu starts as on a fresh
        // launch.
        Common.arrayListMyReports = new ArrayList<>();
        TellUSAccelaManager.userDetails = null;

        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
        assertTrue(texts(menu).contains("Version: 1.0"));
        assertEquals("PROD", ((TextView) menu.findViewById(R.id.textViewIREnvironment)).getText().toString());
        assertEquals("PROD", ((TextView) menu.findViewById(R.id.textViewTellUsEnvironment)).getText().toString());

        // The pending file becomes an empty list once both reports are sent; List.of().equals
        // matches any empty List, whatever its class.
        waitFor("both pending reports sent", () -> List.of().equals(Common.deSerializeObject(Common.filePathReportSubmissionDetails)));
        List<String> customIds = new ArrayList<>();
        for (Category report : pending) {
            ComplaintType reason = report.getArrayListReportTypes().get(0);
            // Synchronized on the store because the server may write to it while the test reads.
            synchronized (server.store) {
                Map<String, Object> record = server.list("records").stream()
                        .filter(r -> String.valueOf(r.get("description")).contains(report.getUniqueID())).findFirst().orElse(null);
                assertNotNull(record);
                // Only the first reason was selected, so its value must appear in the record's
                // custom forms marked "=Y".
                assertTrue(String.valueOf(record.get("customForms")).contains(reason.getValue() + "=Y"));
                // The custom IDs the server gave out are what the My Reports screen is expected to
                // list.
                customIds.add(String.valueOf(record.get("customId")));
            }
        }

        Activity myReports = open(tile(menu, R.id.linearlayoutMyReports, ActivityMyReports.class));
        // Idling the main looper runs work posted during creation before the screen's texts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(myReports).containsAll(customIds));
        Activity categories = open(tile(menu, R.id.linearlayoutFileComplaint, ActivitySelectCategory.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(categories).containsAll(List.of("Exterior Blight", "Housing/Facility", "Zoning")));
        assertEquals("Search", open(tile(menu, R.id.linearlayoutSearch, ActivitySearchReports.class)).getActionBar().getTitle().toString());
        assertEquals("More", open(tile(menu, R.id.linearlayoutMore, ActivityMore.class)).getTitle().toString());
        assertNotNull(open(tile(menu, R.id.linearlayoutInspectionRequest, ActivitySearch.class)));
        // The dashboard tile opens a web address rather than a screen, so tile() is not used here,
        // since it checks the started component's class.
        menu.findViewById(R.id.linearlayoutDashboard).performClick();
        Intent browser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://dashboard.example/stats/", browser.getDataString());
    }

    // Inspector login and logout from More's settings item: empty fields, bad then good credentials.
    @Test
    public void inspectorLogsInAndOut() {
        ActivityMore more = openMore();
        // Deleting the saved user makes the login screen start logged out.
        Common.deleteFile(Common.filePathUserDetails);
        shadowOf(more).clickMenuItem(com.example.template.R.id.action_settings);
        Intent settings = shadowOf(more).getNextStartedActivity();
        ActivityLogin login = open(settings);
        EditText user = login.findViewById(R.id.editTextUsername);
        EditText password = login.findViewById(R.id.editTextPassword);

        // With both fields empty the error appears without any wait, so the check is made before
        // any request.
        login.findViewById(R.id.buttonLogin).performClick();
        assertEquals("Please enter username and password.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        user.setText("inspector1");
        password.setText("wrong");
        login.findViewById(R.id.buttonLogin).performClick();
        // Bad credentials are checked by the server, so the error dialog comes later and is polled
        // for.
        waitFor("the error", () -> "Invalid username or password.".equals(latestMessage()));
        // A failed login leaves no user file behind.
        assertNull(Common.deSerializeObject(Common.filePathUserDetails));

        password.setText("inspect123");
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor("the success dialog", () -> "Login successful.".equals(latestMessage()));
        UserDetails saved = (UserDetails) Common.deSerializeObject(Common.filePathUserDetails);
        synchronized (server.store) {
            // The saved token must be one the server actually issued.
            assertTrue(((List<?>) server.store.get("tokens")).contains(saved.getToken()));
        }
        assertFalse(user.isEnabled());
        // The positive button finishes the login screen once the looper runs its posted work.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());

        // Reopening with the same intent shows the saved user and hides the login button.
        ActivityLogin again = open(settings);
        assertEquals("inspector1", ((EditText) again.findViewById(R.id.editTextUsername)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.buttonLogin).getVisibility());
        // Logging out deletes the saved user and turns the form back into its logged-out state.
        again.findViewById(R.id.buttonLogut).performClick();
        assertNull(Common.deSerializeObject(Common.filePathUserDetails));
        assertEquals(View.VISIBLE, again.findViewById(R.id.buttonLogin).getVisibility());
        assertTrue(again.findViewById(R.id.editTextUsername).isEnabled());
    }

    // More: the list, the three HTML pages, two service lists with dialer and web links, the web entries.
    @Test
    public void moreShowsPagesServicesAndLinks() {
        ActivityMore more = openMore();
        ListView list = more.findViewById(R.id.listView);
        // Fourteen rows: positions 0 to 2 open HTML pages, 3 and 10 open service lists, and 11 to
        // 13 open web addresses.
        assertEquals(14, list.getAdapter().getCount());
        assertTrue(texts(more).containsAll(List.of("ABOUT US", "PROPERTY OWNER MAINTENANCE TIPS", "TENANT INFORMATION")));

        String[] pages = {"About.html", "PropertyOwner.html", "Tenants.html"};
        for (int i = 0; i < pages.length; i++) {
            // Each page row opens ActivityHtml, whose WebView loads the matching file from the
            // app's assets.
            ActivityHtml html = open(item(more, list, i));
            WebView web = html.findViewById(R.id.webView);
            assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
        }

        ActivityServices mediation = open(item(more, list, 3));
        assertEquals("MEDIATION", mediation.getTitle().toString());
        // A row of a service list starts a dial intent for that service.
        assertEquals("tel:510-496-0496", item(mediation, mediation.findViewById(R.id.listView), 0).getDataString());
        ActivityServices city = open(item(more, list, 10));
        ListView services = city.findViewById(R.id.listView);
        assertEquals("tel:510-238-3381", item(city, services, 0).getDataString());
        assertEquals("tel:311", item(city, services, 1).getDataString());
        // getChildAt works because the list's rows are laid out by now; the links are views inside
        // each row.
        services.getChildAt(0).findViewById(R.id.linearLayoutGoToCitizenAccess).performClick();
        assertEquals("https://aca.accela.com/oakland", shadowOf(city).getNextStartedActivity().getDataString());
        // The first service row hides the other-apps link that the second row shows.
        assertEquals(View.GONE, services.getChildAt(0).findViewById(R.id.linearLayoutOtherVoilationApps).getVisibility());
        services.getChildAt(1).findViewById(R.id.linearLayoutOtherVoilationApps).performClick();
        assertEquals("http://en.seeclickfix.com/oakland", shadowOf(city).getNextStartedActivity().getDataString());

        assertEquals("https://aca.accela.com/oakland/", item(more, list, 11).getDataString());
        assertTrue(item(more, list, 12).getDataString().startsWith("https://www.research.net/"));
        assertEquals("http://www.oaklandca.gov", item(more, list, 13).getDataString());
    }

    // App-update check: a newer appVersion in the store shows the AppUpdateDialog; the seed's version shows nothing.
    @Test
    public void appUpdateDialogShowsOnlyForNewerVersion() {
        Object seeded;
        synchronized (server.store) {
            // Map.put returns the value it replaced, kept here so the seed can be restored.
            seeded = server.store.put("appVersion", 2L);
        }
        Activity search;
        // The finally block restores the version even if the dialog never appears, so a failure
        // here cannot change what other tests see.
        try {
            search = open(new Intent(RuntimeEnvironment.getApplication(), ActivitySearch.class));
            waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        } finally {
            synchronized (server.store) {
                server.store.put("appVersion", seeded);
            }
        }
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // The update dialog cannot be cancelled, so the user cannot dismiss it without choosing an
        // action.
        assertFalse(shadowOf(update).isCancelable());
        assertEquals("Oakland App title", ((TextView) update.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("Oakland", ((TextView) update.findViewById(R.id.textViewMessage)).getText().toString());
        // The update button opens the app's store page.
        update.findViewById(R.id.buttonUpdate).performClick();
        assertEquals("market://details?id=com.cytario.oaklandtellus", shadowOf(search).getNextStartedActivity().getDataString());

        open(new Intent(RuntimeEnvironment.getApplication(), ActivitySearch.class));
        // With the seed's version back in place no dialog is shown, so the wait is on the log line
        // written when the app carries on.
        waitFor("the seed version's reply", () -> ShadowLog.getLogsForTag("# - update app").stream().anyMatch(log -> log.msg.contains("Continue App")));
        // Only the dialog from the first launch has been shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    // Rule: the tellus login parser on error replies (the stand-in's bad credentials, token and server envelopes, no body).
    @Test
    public void loginParserOnErrorReplies() {
        UserDetails wrong = new UserDetails();
        wrong.setUser("inspector1");
        wrong.setPassword("wrong");
        ErrorReport badCredentials = new ErrorReport();
        // loginOnMainThread returns the server's raw reply, which is fed straight to the parser.
        ParseMethods.parseLogin(badCredentials, TellUSAccelaManager.loginOnMainThread(RuntimeEnvironment.getApplication(), wrong), null);
        assertFalse(badCredentials.login);
        assertEquals("Invalid username or password.", badCredentials.errorMessage);
        assertFalse(badCredentials.tokenExpired || badCredentials.parsingError);

        ErrorReport expired = new ErrorReport();
        // A 401 reply with code invalid_token marks the token as expired and keeps the server's
        // message.
        ParseMethods.parseLogin(expired, "{\"status\":401,\"code\":\"invalid_token\",\"message\":\"Invalid token or token expired.\"}", null);
        assertTrue(expired.tokenExpired);
        assertEquals("Invalid token or token expired.", expired.errorMessage);

        ErrorReport serverError = new ErrorReport();
        // A 500 reply is reported as unauthorized.
        ParseMethods.parseLogin(serverError, "{\"status\":500,\"code\":\"internal_error\",\"message\":\"Down.\"}", null);
        assertTrue(serverError.unAuthorized);

        ErrorReport noBody = new ErrorReport();
        // An empty body cannot be parsed, so the parser flags a parsing error and no login.
        ParseMethods.parseLogin(noBody, "", null);
        assertTrue(noBody.parsingError);
        assertFalse(noBody.login);
    }

    /** A report the complaint screen saved in an earlier run whose submission never reached the backend. */
    private static Category pendingReport(String title, String type) throws Exception {
        Category report = new Category();
        // The generated unique ID is written into the description below, which is how the test
        // later finds each record on the server.
        report.setUniqueID();
        report.setTitle(title);
        ArrayList<ComplaintType> reasons = new ComplaintTypeManager().complaintType(type);
        // Only the first reason is selected; the main-menu test checks for just that one.
        reasons.get(0).setSelected(true);
        report.setArrayListReportTypes(reasons);
        report.setComplaintDescription(reasons.get(0).getValue() + "\nLeft pending " + report.getUniqueID());
        report.setStrDate("Mon, 02 Jun 2025 10:15 AM");
        report.setStrDateTimeStamp(String.valueOf(System.currentTimeMillis()));
        JSONObject address = new JSONObject().put("streetStart", "123").put("streetName", "Main").put("city", "Oakland").put("postalCode", "94612");
        // The submission JSON is kept as a string, which is the body sent when the report is
        // finally submitted.
        report.setSubmissionJSON(new JSONObject().put("description", report.getComplaintDescription())
                .put("addresses", new JSONArray().put(address)).put("type", new JSONObject().put("id", type))
                .put("parcels", new JSONArray().put(new JSONObject().put("parcelNumber", "001 0123 004 00"))).toString());
        return report;
    }

    private static ActivityMore openMore() {
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
        ActivityMore more = open(tile(menu, R.id.linearlayoutMore, ActivityMore.class));
        // The looper is idled so the More list is filled before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return more;
    }

    /** Taps a menu tile and returns the intent it started, checking the screen it names. */
    private static Intent tile(ActivityMenu menu, int id, Class<?> screen) {
        menu.findViewById(id).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // Comparing class names confirms that the tile opened the expected screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps a list row and returns the intent it started. */
    private static Intent item(Activity activity, ListView list, int position) {
        // getView with a null convertView builds a fresh row, and performItemClick receives the
        // position as both the position and the row ID.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no dialog or no message exists yet, so waitFor can keep polling
        // without failing.
        return dialog == null || shadowOf(dialog).getMessage() == null ? null : shadowOf(dialog).getMessage().toString();
    }
}
