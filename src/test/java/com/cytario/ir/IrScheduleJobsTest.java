/*
 * Drives the inspection scheduling screens end to end under Robolectric against the test server.
 * Most tests open the permits screen of B2100101 through openPermits, walk the flow by clicking
 * views, take each started intent with next and open it with open. Each test then checks both the
 * visible rows and the inspection maps held in the server's store. Results travel back by hand
 * with receiveResult, innermost screen first. Tests share the server's store, so they add their
 * own inspections with addInspection and lock server.store around every read or change of its
 * lists.
 */
package com.cytario.ir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cytario.JobTest;
import com.cytario.ir.activities.ActivityAvailableInspectionDate;
import com.cytario.ir.activities.ActivityGroupCode;
import com.cytario.ir.activities.ActivityPermitInspection;
import com.cytario.ir.activities.ActivitySearch;
import com.cytario.ir.activities.ActivitySubmitPermitInspection;
import com.cytario.ir.activities.ActivityUpdateContactDetail;
import com.cytario.ir.activities.Common;
import com.cytario.ir.activities.CommunicationModule;
import com.cytario.ir.activities.IRConstants;
import com.cytario.ir.activities.Task;
import com.cytario.ir.notifciationsetup.AlarmReceiver;
import com.cytario.ir.utils.MaskWatcher;
import com.cytario.oaklandtellus.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The ir schedule jobs (schedule, inspections tab, reschedule, cancel, share, contact), from the permits screen of B2100101. */
@RunWith(RobolectricTestRunner.class)
public class IrScheduleJobsTest extends JobTest {

    /**
     * The format the dates list shows each day in: full weekday name, full month name, unpadded
     * day and four-digit year. It parses row labels back into LocalDate and formats blocked
     * calendar days for comparison, so it must match the adapter's items exactly.
     */
    private static final DateTimeFormatter LABEL = DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy");

    // Schedule: types, inspector, available dates (a refused one), contact with phone mask, submit; the Inspections tab shows it
    @Test
    public void scheduleInspection() {
        ActivityPermitInspection permits = openPermits();
        permits.findViewById(R.id.buttonScheduleInspection).performClick();
        Intent toTypes = next(permits, "the inspection types");
        ActivityGroupCode types = open(toTypes);
        ListView typeList = types.findViewById(R.id.listViewCategory);
        // The adapter is set only once the types have loaded, so reading texts before this would
        // see an empty list.
        waitFor("the types", () -> typeList.getAdapter() != null);
        List<String> typeNames = texts(types);
        // The listed types come from the server's data; 102 FRAME is expected to be left out of
        // this permit's list.
        assertTrue(typeNames.containsAll(List.of("100 PRE-CONSTRUCTION MEETING", "101 FOUNDATION", "190 FINAL")));
        assertFalse(typeNames.contains("102 FRAME"));
        // the inspector lookup is refused (an expired token): the dialog closes and the failure is told
        String token = Common.userDetail.getToken();
        // The valid token is kept in token and put back in finally, so the second tap and later
        // tests log in normally.
        Common.userDetail.setToken("tok-expired");
        try {
            tapRow(typeList, "190 FINAL");
            // Waiting for the lookup's dialog to close makes sure the refused request has finished
            // before the toast is read.
            waitFor("the lookup's failure", () -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(types.getString(R.string.ir_txt_error_parse), ShadowToast.getTextOfLatestToast());
        } finally {
            Common.userDetail.setToken(token);
        }
        // With the valid token restored, the same tap now gets through and the types screen starts
        // the dates screen with the inspector the lookup returned.
        tapRow(typeList, "190 FINAL");
        Intent toDates = next(types, "the dates screen");
        assertEquals("INSP01", toDates.getStringExtra("inspectorID"));

        ActivityAvailableInspectionDate dates = open(toDates);
        ListView dateList = dates.findViewById(R.id.listViewAvailableDates);
        // The dates come from a network call; the adapter stays null until they arrive.
        waitFor("the dates", () -> dateList.getAdapter() != null);
        List<String> labels = items(dateList);
        assertTrue(labels.size() > 10);
        // Each blocked day on the server's calendar, formatted with LABEL, must be missing from
        // the list the screen shows.
        for (Map<String, Object> blocked : server.list("calendar")) {
            assertFalse(labels.contains(LocalDate.parse((String) blocked.get("date")).format(LABEL)));
        }
        // the first day fills up in the meantime: the script refuses it and says why
        LocalDate first = LocalDate.parse(labels.get(0), LABEL);
        // The server reads the calendar on its own thread, so the list is changed only while
        // holding its store lock.
        synchronized (server.store) {
            server.list("calendar").add(new HashMap<>(Map.of("date", first.toString(), "event_type", "FULL", "description", "All inspection slots are taken.")));
        }
        try {
            // Selecting the now-full first day and pressing Next makes the date check refuse it,
            // and the alert shows the calendar entry's description.
            tapRow(dateList, labels.get(0));
            dates.findViewById(R.id.buttonAvailableDateNext).performClick();
            alert("All inspection slots are taken.").dismiss();
        } finally {
            // The added entry is removed even when the alert never shows, so later tests see the
            // original calendar.
            synchronized (server.store) {
                server.list("calendar").removeIf(c -> c.get("date").equals(first.toString()));
            }
        }
        // The chosen day is kept to check the scheduleDate the server receives.
        LocalDate day = LocalDate.parse(labels.get(1), LABEL);
        tapRow(dateList, labels.get(1));
        ((RadioButton) dates.findViewById(R.id.radioButtonPM)).setChecked(true);
        // With PM checked, the scheduled time posted should be 13:00:00, as checked below.
        dates.findViewById(R.id.buttonAvailableDateNext).performClick();
        Intent toSubmit = next(dates, "the submit screen");

        ActivitySubmitPermitInspection submit = open(toSubmit);
        ((EditText) submit.findViewById(R.id.editTextContactName)).setText("Lee Owner");
        EditText phone = submit.findViewById(R.id.editTextPhoneNumber);
        // Six digits give "(510) 555", which is incomplete, so Submit must refuse with the
        // phone-number alert.
        type(phone, "510555");
        submit.findViewById(R.id.relativeLayoutSearch).performClick();
        alert(submit.getString(R.string.ir_txt_msg_specifyphonenumber)).dismiss();
        // The four more digits complete the mask to "(510) 555-0199", so the next Submit posts the
        // inspection.
        type(phone, "0199");
        submit.findViewById(R.id.relativeLayoutSearch).performClick();
        press(alert("Inspection scheduled successfully."), AlertDialog.BUTTON_POSITIVE);

        // The server assigns the id, so the new inspection is found by the contact name typed
        // above.
        Map<String, Object> held = held("requestorFirstName", "Lee Owner");
        assertEquals("B2100101", path(held, "recordId", "customId"));
        assertEquals("190", path(held, "type", "id"));
        // The expected time joins LocalDate.toString with the PM time, for example a day in
        // yyyy-MM-dd form followed by " 13:00:00".
        assertEquals(day + " 13:00:00", held.get("scheduleDate"));
        assertEquals("(510) 555-0199", path(held, "contact", "phone1"));
        assertEquals("INSP01", held.get("inspectorId"));
        assertEquals("Scheduled", path(held, "status", "value"));

        // Activities opened with open are not linked, so each result is handed back by hand from
        // submit to dates to types to permits, in that order.
        shadowOf(dates).receiveResult(toSubmit, Activity.RESULT_OK, shadowOf(submit).getResultIntent());
        shadowOf(types).receiveResult(toDates, Activity.RESULT_OK, shadowOf(dates).getResultIntent());
        shadowOf(permits).receiveResult(toTypes, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        String id = (String) held.get("id");
        // waitInspections also waits until no permit is still downloading, so the row check sees
        // the reloaded list.
        waitInspections(permits, "the new inspection", () -> inspectionRow(permits, id) != null);
        inspectionsTab(permits);
        List<String> row = texts(inspectionRow(permits, id));
        // row.toString() is the failure message, so a mismatch shows the row's actual texts.
        assertTrue(row.toString(), row.containsAll(List.of("Final", "AFTERNOON", "Lee Owner,(510) 555-0199", "Scheduled", "Pat Lee Inspector", "B2100101")));
    }

    // Schedule with three types and an inspector: each inspection gets the inspector; a token expiring at the second posts only the second again
    @Test
    public void scheduleSeveralTypes() throws InterruptedException {
        // A bare activity is enough to host the login call; the Task lambda records the task id it
        // completes with.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        int[] done = {0};
        new CommunicationModule().loadAgencyLogin(host, id -> done[0] = id, IRConstants.TASK_LOGIN, null);
        waitFor("the login", () -> done[0] == IRConstants.TASK_LOGIN);
        // Opening the submit screen directly with extras skips the earlier screens; the date is
        // seven days ahead and three types are selected in a known order.
        ActivitySubmitPermitInspection submit = open(new Intent(host, ActivitySubmitPermitInspection.class).putExtra("inspType", "PERMIT")
                .putExtra("scheduledDate", LocalDate.now().plusDays(7).toString()).putExtra("inspectorID", "INSP01").putExtra("recordIdManaged", "B2100101")
                .putStringArrayListExtra("selectedInspectionTypes", new ArrayList<>(List.of("100", "190", "101"))));
        ((EditText) submit.findViewById(R.id.editTextContactName)).setText("Jo Several");
        // Ten digits fill the mask completely, so Submit passes the phone check.
        type(submit.findViewById(R.id.editTextPhoneNumber), "5105550111");
        try {
            submit.findViewById(R.id.relativeLayoutSearch).performClick();
            // the next post starts on the main looper, which runs only in waitFor
            for (long end = System.currentTimeMillis() + 20000; several().isEmpty() && System.currentTimeMillis() < end; ) {
                Thread.sleep(30);
            }
            Common.userDetail.setToken("tok-expired");
            // Waiting for the alert runs the looper; the second post meets the expired token, logs
            // in again and is posted once more before the third.
            press(alert("Inspection scheduled successfully."), AlertDialog.BUTTON_POSITIVE);
            // Exactly three inspections in selection order proves the re-login posted only the
            // second type again and made no duplicates.
            assertEquals(List.of("100", "190", "101"), several().stream().map(i -> path(i, "type", "id")).toList());
            assertTrue(several().stream().allMatch(i -> "INSP01".equals(i.get("inspectorId"))));
            // a type the backend refuses: Submit again resumes at it, so the first type is posted once
            server.list("inspections").removeAll(several());
            // Copying the submit intent keeps its other extras; type "0" is one the backend
            // refuses, placed after a good one.
            ActivitySubmitPermitInspection refused = open(new Intent(submit.getIntent()).putStringArrayListExtra("selectedInspectionTypes", new ArrayList<>(List.of("100", "0"))));
            ((EditText) refused.findViewById(R.id.editTextContactName)).setText("Jo Several");
            type(refused.findViewById(R.id.editTextPhoneNumber), "5105550111");
            // Round one posts 100 then stops at 0; round two resumes at 0 and is refused again, so
            // 100 must appear once.
            for (int round = 0; round < 2; round++) {
                // Reset first, so waitFor sees this round's alert rather than the previous
                // round's.
                ShadowAlertDialog.reset();
                refused.findViewById(R.id.relativeLayoutSearch).performClick();
                waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            }
            assertEquals(List.of("100"), several().stream().map(i -> path(i, "type", "id")).toList());
        } finally {
            // Cleanup runs even on failure so other tests never see the "Jo Several" inspections.
            synchronized (server.store) {
                server.list("inspections").removeAll(several());
            }
        }
    }

    /**
     * Returns an unmodifiable copy taken under the store lock, so callers can iterate it or pass
     * it to removeAll after the lock is released.
     */
    private static List<Map<String, Object>> several() {
        synchronized (server.store) {
            return server.list("inspections").stream().filter(i -> "Jo Several".equals(i.get("requestorFirstName"))).toList();
        }
    }

    // Inspections tab lists the permit's inspections; Refresh picks up what the backend now holds
    @Test
    public void inspectionsTabAndRefresh() {
        ActivityPermitInspection permits = openPermits();
        inspectionsTab(permits);
        // Inspection 5002 is part of the server's starting data; its row shows its type, result,
        // time of day and a placeholder for the missing phone.
        List<String> scheduled = texts(inspectionRow(permits, "5002"));
        assertTrue(scheduled.containsAll(List.of("Pre-construction Meeting", "Passed", "MORNING", "(No contact number)")));
        assertNotNull(inspectionRow(permits, "5001"));
        // Added after the screen loaded, so it must not appear until Refresh downloads the list
        // again.
        String id = addInspection("Dana Office");
        assertNull(inspectionRow(permits, id));
        shadowOf(permits).clickMenuItem(R.id.menuRefresh);
        waitInspections(permits, "the refreshed list", () -> inspectionRow(permits, id) != null);
        assertTrue(texts(inspectionRow(permits, id)).contains("Dana Office,(510) 555-0142"));
        // Refresh replaces the list without dropping inspections that were already there.
        assertNotNull(inspectionRow(permits, "5002"));
        // a rotation recreates the screen and its fragments, which list the inspections again
        ActivityController<ActivityPermitInspection> rotated = Robolectric.buildActivity(ActivityPermitInspection.class, permits.getIntent()).setup().recreate();
        waitInspections(rotated.get(), "the list after rotation", () -> inspectionRow(rotated.get(), "5002") != null);
    }

    // Reschedule (a 990 type, so the submit screen shows its choice pickers): Inspections tab → available dates → submit; the stand-in holds the new date
    @Test
    public void rescheduleInspection() {
        // Type 990 is set straight in the store so that the submit screen shows the first-choice
        // picker for it.
        String id = addInspection("Robin Owner");
        synchronized (server.store) {
            held("id", id).put("type", new HashMap<>(Map.of("id", "84007760", "text", "Special Inspection", "value", "990 SPECIAL INSPECTION")));
        }
        ActivityPermitInspection permits = openPermits();
        inspectionsTab(permits);
        // on a phone set to Chinese, whose AM/PM markers are not "am"/"pm"
        View reschedule = inspectionRow(permits, id).findViewById(R.id.buttonReschedule);
        // The default locale is changed only around the click and restored in finally, so other
        // tests keep their locale.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.CHINA);
        try {
            reschedule.performClick();
        } finally {
            Locale.setDefault(locale);
        }
        Intent toDates = next(permits, "the dates screen");
        // Rescheduling carries over the inspection's own type id instead of asking for types
        // again.
        assertEquals(List.of("84007760"), toDates.getStringArrayListExtra("selectedInspectionTypes"));

        ActivityAvailableInspectionDate dates = open(toDates);
        ListView dateList = dates.findViewById(R.id.listViewAvailableDates);
        waitFor("the dates", () -> dateList.getAdapter() != null);
        // The first ten characters of scheduleDate are its yyyy-MM-dd day, the date the inspection
        // currently has.
        String before = ((String) held("id", id).get("scheduleDate")).substring(0, 10);
        // Skips the current date, then the first remaining label, so the chosen day differs from
        // both the current date and the list's first entry.
        String label = items(dateList).stream().filter(l -> !LocalDate.parse(l, LABEL).toString().equals(before)).skip(1).findFirst().get();
        tapRow(dateList, label);
        dates.findViewById(R.id.buttonAvailableDateNext).performClick();
        Intent toSubmit = next(dates, "the submit screen");
        ActivitySubmitPermitInspection submit = open(toSubmit);
        // The first-choice picker shows here only because of the 990 type set above.
        assertEquals(View.VISIBLE, submit.findViewById(R.id.textViewFirstChoice).getVisibility());
        // first choice: PM, then AM, then OK keeps AM
        submit.findViewById(R.id.textViewFirstChoice).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.buttonPM).performClick();
        choice.findViewById(R.id.buttonAM).performClick();
        choice.findViewById(R.id.buttonOK).performClick();
        // The last button pressed before OK wins, so the label ends in " AM" although PM was
        // pressed first.
        assertTrue(((TextView) submit.findViewById(R.id.textViewFirstChoice)).getText().toString().endsWith(" AM"));
        type(submit.findViewById(R.id.editTextPhoneNumber), "5105550123");
        // The contact name is still empty, so Submit must refuse with the contact-name alert
        // before posting.
        submit.findViewById(R.id.relativeLayoutSearch).performClick();
        alert(submit.getString(R.string.ir_txt_msg_specifycontactname)).dismiss();
        ((EditText) submit.findViewById(R.id.editTextContactName)).setText("Robin Owner");
        submit.findViewById(R.id.relativeLayoutSearch).performClick();
        press(alert(submit.getString(R.string.ir_txt_msg_inspectionrescheduled)), AlertDialog.BUTTON_POSITIVE);

        Map<String, Object> held = held("id", id);
        // AM maps to 08:00:00 on the chosen day.
        assertEquals(LocalDate.parse(label, LABEL) + " 08:00:00", held.get("scheduleDate"));
        assertEquals("Scheduled", path(held, "status", "value"));
        assertEquals("(510) 555-0123", held.get("requestorPhone"));

        shadowOf(dates).receiveResult(toSubmit, Activity.RESULT_OK, shadowOf(submit).getResultIntent());
        shadowOf(permits).receiveResult(toDates, Activity.RESULT_OK, shadowOf(dates).getResultIntent());
        // Rows show the day of month padded to two digits, so day 5 is looked for as "05".
        String day = String.format("%02d", LocalDate.parse(label, LABEL).getDayOfMonth());
        waitInspections(permits, "the rescheduled row", () -> inspectionRow(permits, id) != null && texts(inspectionRow(permits, id)).contains(day));
    }

    // Cancel: No keeps the inspection; Yes cancels it in the stand-in and the tab no longer lists it
    @Test
    public void cancelInspection() {
        String id = addInspection("Kim Owner");
        ActivityPermitInspection permits = openPermits();
        inspectionsTab(permits);
        View cancel = inspectionRow(permits, id).findViewById(R.id.buttonCancel);
        cancel.performClick();
        // No must leave the store untouched, as the next assertion checks.
        press(alert(permits.getString(R.string.ir_txt_msg_cancelinspection)), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Scheduled", path(held("id", id), "status", "value"));
        cancel.performClick();
        // with an expired token: log in again, cancel again, and no dialog is left up
        Common.userDetail.setToken("tok-expired");
        // With the token expired, Yes must log in again and still cancel.
        press(alert(permits.getString(R.string.ir_txt_msg_cancelinspection)), AlertDialog.BUTTON_POSITIVE);
        // Both the store's status and the missing row are waited for, since the list reloads after
        // the cancel.
        waitInspections(permits, "the cancelled inspection gone", () -> "Cancelled".equals(path(held("id", id), "status", "value")) && inspectionRow(permits, id) == null);
        // Neither the confirm nor any progress dialog from the retry may remain showing.
        waitFor("no dialog left up", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Cancelling one inspection must leave the others listed.
        assertNotNull(inspectionRow(permits, "5002"));
    }

    // Share: reminder alarm and its notification, email chooser, calendar event; Cancel does nothing
    @Test
    public void shareInspection() {
        String id = addInspection("Lou Owner");
        ActivityPermitInspection permits = openPermits();
        inspectionsTab(permits);
        View share = inspectionRow(permits, id).findViewById(R.id.imageViewShare);
        Map<String, Object> held = held("id", id);
        // The reminder and the calendar event are both expected at the start of this day.
        LocalDate day = LocalDate.parse(((String) held.get("scheduleDate")).substring(0, 10));

        share.performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose an option", shadowOf(options).getTitle().toString());
        // The neutral button is Cancel: it starts nothing.
        press(options, AlertDialog.BUTTON_NEUTRAL);
        assertNull(shadowOf(permits).getNextStartedActivity());

        share.performClick();
        // Item 0 sets the reminder alarm and shows the confirmation alert.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        alert("Automatic Notification is created on your device. You will receive a reminder on morning of your inspection date.");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) permits.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm fires at midnight of the inspection day in the system time zone, in epoch
        // milliseconds.
        assertEquals(day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The saved intent goes straight to the receiver instead of waiting for the alarm to fire.
        new AlarmReceiver().onReceive(permits, fired);
        List<Notification> shown = shadowOf((NotificationManager) permits.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification, so the receiver posts once per alarm.
        assertEquals(1, shown.size());
        assertEquals("Foundation-Inspection Today", shadowOf(shown.get(0)).getContentTitle().toString());
        assertTrue(shadowOf(shown.get(0)).getContentText().toString().contains("Permit No.: B2100101"));
        // Opening the notification's content intent must bring up the permits screen for the same
        // permit.
        ActivityPermitInspection reminded = open(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        // Also waits for every progress dialog to close, so the permit checks below see finished
        // data.
        waitInspections(reminded, "the reminded permit's inspections", () -> inspectionRow(reminded, id) != null
                && ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
        assertEquals("B2100101", reminded.permitManager.getPermitAt(0).getCustomId());
        assertTrue(reminded.permitManager.getPermitAt(0).isConditionsReceived());

        share.performClick();
        // Item 1 starts a chooser that wraps an ACTION_SEND email.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(permits).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Inspection Scheduled", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Inspection Type: Foundation"));

        share.performClick();
        // Item 2 starts a calendar edit intent for an event.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent event = shadowOf(permits).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals(day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), event.getLongExtra("beginTime", 0));
        assertTrue(event.getStringExtra("title").contains("Permit No.: B2100101"));
    }

    // Update an inspection's contact: row tap → contact screen (phone mask) → save; the stand-in and the tab show the new contact
    @Test
    public void updateInspectionContact() {
        String id = addInspection("Sam Owner");
        ActivityPermitInspection permits = openPermits();
        inspectionsTab(permits);
        ListView list = permits.findViewById(R.id.listViewInspections);
        // The click position is the inspection's index in the manager's list, which the adapter
        // positions follow; the same number is passed as the item id.
        int position = permits.inspectionManager.getInspectionList().indexOf(permits.inspectionManager.getInspectionById(id));
        list.performItemClick(inspectionRow(permits, id), position, position);
        Intent toContact = next(permits, "the contact screen");
        ActivityUpdateContactDetail contact = open(toContact);
        EditText name = contact.findViewById(R.id.editTextContactName);
        EditText phone = contact.findViewById(R.id.editTextPhoneNumber);
        assertEquals("Sam Owner", name.getText().toString());
        assertEquals("(510) 555-0142", phone.getText().toString());
        name.setText("Ana Builder");
        // Five backspaces turn "(510) 555-0142" into "(510) 55": the fourth deletes the last digit
        // after the dash, and the mask drops the dash with it.
        for (int i = 0; i < 5; i++) {
            phone.getText().delete(phone.length() - 1, phone.length());
        }
        assertEquals("(510) 55", phone.getText().toString());
        contact.findViewById(R.id.buttonUpdateContact).performClick();
        // The half-deleted phone is incomplete, so Update must refuse with the phone-number alert.
        alert(contact.getString(R.string.ir_txt_msg_specifyphonenumber)).dismiss();
        // Typing 57788 after "(510) 55" completes "(510) 555-7788".
        type(phone, "57788");
        contact.findViewById(R.id.buttonUpdateContact).performClick();
        press(alert(contact.getString(R.string.ir_schedule_msg_contactupdated)), AlertDialog.BUTTON_POSITIVE);

        Map<String, Object> held = held("id", id);
        assertEquals("Ana Builder", held.get("requestorFirstName"));
        // The update writes the phone both to requestorPhone and to the contact's phone1.
        assertEquals("(510) 555-7788", held.get("requestorPhone"));
        assertEquals("(510) 555-7788", path(held, "contact", "phone1"));
        shadowOf(permits).receiveResult(toContact, Activity.RESULT_OK, shadowOf(contact).getResultIntent());
        waitInspections(permits, "the new contact", () -> inspectionRow(permits, id) != null && texts(inspectionRow(permits, id)).contains("Ana Builder,(510) 555-7788"));
    }

    // Rule: the schedulable dates: Common.datesforSuhailAPI, and the free dates the code keeps from the script's blocked days
    @Test
    public void schedulableDates() {
        List<String> want;
        List<String> got;
        // Repeats until expectedDates gives the same list before and after the call, so crossing
        // midnight or 15:00 during the call cannot fail the test.
        do {
            want = expectedDates();
            got = Common.datesforSuhailAPI();
        } while (!want.equals(expectedDates()));
        assertEquals(want, got);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] done = {0};
        Task task = id -> done[0] = id;
        new CommunicationModule().loadAgencyLogin(activity, task, IRConstants.TASK_LOGIN, null);
        waitFor("the login", () -> done[0] == IRConstants.TASK_LOGIN);
        List<String> free = new ArrayList<>(want);
        List<String> blocked = new ArrayList<>();
        // Blocked days are reformatted as MM/dd/yyyy to match the strings in the date lists.
        synchronized (server.store) {
            for (Map<String, Object> c : server.list("calendar")) {
                blocked.add(LocalDate.parse((String) c.get("date")).format(DateTimeFormatter.ofPattern("MM/dd/yyyy")));
            }
        }
        // Only blocked days inside the window matter; the next assertion makes sure at least one
        // exists, so the filtering is really tested.
        blocked.retainAll(want);
        assertFalse(blocked.isEmpty());
        free.removeAll(blocked);

        // Task id 1 marks completion; the loaded list must equal the window minus blocked days.
        new CommunicationModule().getCalendarDates(IRConstants.URL_SCHEDULE, activity, task, 1, "190 FINAL", "BLD_RES");
        waitFor("the calendar", () -> done[0] == 1);
        assertEquals(free, Common.arrayListScheduleDate);
        // The multiple-date check must leave the same free list in place.
        new CommunicationModule().submitAvailableDatesSuhailAPI(IRConstants.URL_SCHEDULE, activity, task, 2, "INSP01", "190 FINAL", "B2100101", "BLD_RES",
                IRConstants.ACCELA_GRANT_USERNAME, null, IRConstants.SUHAIL_API_MULTIPLE_DATE);
        waitFor("the date list check", () -> done[0] == 2);
        assertEquals(free, Common.arrayListScheduleDate);
        // A blocked day must be refused with one of the calendar's descriptions.
        new CommunicationModule().submitAvailableDatesSuhailAPI(IRConstants.URL_SCHEDULE, activity, task, 3, "INSP01", "190 FINAL", "B2100101", "BLD_RES",
                IRConstants.ACCELA_GRANT_USERNAME, blocked.get(0), IRConstants.SUHAIL_API_SINGLE_DATE);
        waitFor("the blocked day check", () -> done[0] == 3);
        assertFalse(Common.canSchedulebool);
        assertTrue(List.of("City holiday: no inspections.", "All inspection slots are taken.").contains(Common.stringScheduleDateError));
        // A free day is accepted and becomes the chosen schedule date.
        new CommunicationModule().submitAvailableDatesSuhailAPI(IRConstants.URL_SCHEDULE, activity, task, 4, "INSP01", "190 FINAL", "B2100101", "BLD_RES",
                IRConstants.ACCELA_GRANT_USERNAME, free.get(0), IRConstants.SUHAIL_API_SINGLE_DATE);
        waitFor("the free day check", () -> done[0] == 4);
        assertTrue(Common.canSchedulebool);
        assertEquals(free.get(0), Common.stringScheduleDate);

        // An expired token logs in again; an unreachable script and no connection are told; none completes the check
        String[] urls = {IRConstants.URL_SCHEDULE, "http://127.0.0.1:1/schedule", IRConstants.URL_SCHEDULE};
        // For k = 0 no toast is expected: the expired token leads to a login, so done becomes
        // TASK_LOGIN instead.
        String[] said = {null, "Parsing error", activity.getString(R.string.ir_txt_error_internet)};
        ConnectivityManager net = activity.getSystemService(ConnectivityManager.class);
        // The real network info is kept so it can be restored in finally.
        NetworkInfo online = net.getActiveNetworkInfo();
        try {
            for (int i = 0; i < 6; i++) {
                int k = i / 2;
                if (k == 0) {
                    Common.userDetail.setToken("tok-expired");
                }
                // k = 2 clears the active network, which the code treats as no connection.
                shadowOf(net).setActiveNetworkInfo(k == 2 ? null : online);
                // done and the toasts are reset every round, so each outcome is seen fresh.
                done[0] = 0;
                ShadowToast.reset();
                if (i % 2 == 0) {
                    new CommunicationModule().getCalendarDates(urls[k], activity, task, 9, "190 FINAL", "BLD_RES");
                } else {
                    new CommunicationModule().submitAvailableDatesSuhailAPI(urls[k], activity, task, 9, "INSP01", "190 FINAL", "B2100101", "BLD_RES",
                            IRConstants.ACCELA_GRANT_USERNAME, free.get(0), IRConstants.SUHAIL_API_SINGLE_DATE);
                }
                waitFor("the outcome " + i, () -> k == 0 ? done[0] == IRConstants.TASK_LOGIN : said[k].equals(ShadowToast.getTextOfLatestToast()));
                // Except for the re-login, done stays 0: none of these failures completes the
                // check with task id 9.
                assertEquals(k == 0 ? IRConstants.TASK_LOGIN : 0, done[0]);
            }
        } finally {
            // The network is restored even on failure, so later tests stay online.
            shadowOf(net).setActiveNetworkInfo(online);
        }
    }

    /** 30 days from tomorrow (the day after from 15:00), less weekends and the code's holidays of 2022. */
    private static List<String> expectedDates() {
        LocalDateTime now = LocalDateTime.now();
        // Before 15:00 the window starts tomorrow, from 15:00 on the day after; at 14:59 it is
        // tomorrow, at 15:00 two days ahead.
        LocalDate day = now.toLocalDate().plusDays(now.getHour() >= 15 ? 2 : 1);
        List<String> holidays = List.of("01/17/2022", "02/21/2022", "05/30/2022", "07/04/2022", "09/05/2022", "09/09/2022", "11/11/2022", "11/24/2022", "11/25/2022", "12/26/2022");
        List<String> out = new ArrayList<>();
        // Thirty calendar days are walked, so the result holds fewer than thirty dates.
        for (int i = 0; i < 30; i++, day = day.plusDays(1)) {
            // ISO day-of-week values 1 to 5 are Monday to Friday, so 6 and 7 drop weekends.
            if (day.getDayOfWeek().getValue() < 6 && !holidays.contains(day.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")))) {
                out.add(day.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")));
            }
        }
        return out;
    }

    // Rule: the phone mask "(###) ###-####" while typing and deleting, attached as the submit and contact screens attach it
    @Test
    public void phoneMask() {
        EditText phone = new EditText(RuntimeEnvironment.getApplication());
        // The watcher is attached directly, as the submit and contact screens attach it, so only
        // the mask is tested.
        phone.addTextChangedListener(new MaskWatcher("(###) ###-####"));
        List<String> shown = new ArrayList<>();
        for (char key : "5105550199".toCharArray()) {
            type(phone, String.valueOf(key));
            shown.add(phone.getText().toString());
        }
        assertEquals(List.of("(5", "(51", "(510", "(510) 5", "(510) 55", "(510) 555", "(510) 555-0", "(510) 555-01", "(510) 555-019", "(510) 555-0199"), shown);
        // Once the mask is full, further keys, digit or not, leave the text unchanged.
        type(phone, "7x");
        assertEquals("(510) 555-0199", phone.getText().toString());
        shown.clear();
        // Each backspace removes one digit; a separator left at the end goes with it, as in "(510)
        // 555-0" becoming "(510) 555".
        while (phone.length() > 0) {
            phone.getText().delete(phone.length() - 1, phone.length());
            shown.add(phone.getText().toString());
        }
        assertEquals(List.of("(510) 555-019", "(510) 555-01", "(510) 555-0", "(510) 555", "(510) 55", "(510) 5", "(510", "(51", "(5", ""), shown);
        // Setting a whole string keeps only its digits and lays them out in the mask.
        phone.setText("510.555.0199");
        assertEquals("(510) 555-0199", phone.getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    /** Searches 123 MAIN ST / B2100101 on ActivitySearch and opens the permits screen it starts, its inspections loaded. */
    private static ActivityPermitInspection openPermits() {
        // Fills street number, name, suffix and permit number, then runs the search, which starts
        // the permits screen.
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        ((EditText) search.findViewById(R.id.editTextStreetNo)).setText("123");
        ((EditText) search.findViewById(R.id.editTextStreetName)).setText("Main");
        ((TextView) search.findViewById(R.id.textViewSuffix)).setText("ST");
        ((EditText) search.findViewById(R.id.editTextPermitNumber)).setText("B2100101");
        search.findViewById(R.id.relativeLayoutSearch).performClick();
        ActivityPermitInspection permits = open(next(search, "the permits screen"));
        // The inspections are loaded once the inspection fragment hides its refresh layout and no
        // permit is still downloading.
        waitInspections(permits, "the inspections", () -> permits.fragmentInspection.relativeLayoutRefresh.getVisibility() != View.VISIBLE);
        return permits;
    }

    /** Taps the Inspections tab. */
    private static void inspectionsTab(ActivityPermitInspection permits) {
        permits.getActionBar().selectTab(permits.getActionBar().getTabAt(1));
        // Idling lets the tab's fragment attach and draw its list before callers look for rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of a dialog; its listener runs on the main looper. */
    private static void press(AlertDialog dialog, int button) {
        // Idling afterwards runs the button's listener before the caller's next assertion.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no permit's inspections are loading and the condition holds. */
    private static void waitInspections(ActivityPermitInspection permits, String what, BooleanSupplier condition) {
        // Returns false while any permit is still downloading, so the condition is never judged
        // against a half-loaded list.
        waitFor(what, () -> {
            for (int i = 0; i < permits.permitManager.getSize(); i++) {
                if (permits.permitManager.getPermitAt(i).isDownloading()) {
                    return false;
                }
            }
            return condition.getAsBoolean();
        });
    }

    /** The Inspections tab row of an inspection, as its list draws it; null when not listed. */
    private static View inspectionRow(ActivityPermitInspection permits, String id) {
        ListView list = permits.findViewById(R.id.listViewInspections);
        // Adapter positions are matched to the manager's list by index; getView with a null
        // convert view builds a fresh row with the current data.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (permits.inspectionManager.getInspectionAt(i).getId().equals(id)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    /** A scheduled inspection of B2100101 put into the stand-in (as the office would), like 5001 but with its own id and contact. */
    private static String addInspection(String contactName) {
        synchronized (server.store) {
            Gson gson = new Gson();
            // A Gson round trip makes a deep copy, so changing the copy never changes 5001.
            Map<String, Object> copy = gson.fromJson(gson.toJson(held("id", "5001")), Map.class);
            // The new id is the highest numeric id plus one, for example 5001 and 5002 give 5003;
            // every id must parse as an int and the list must not be empty.
            String id = String.valueOf(server.list("inspections").stream().mapToInt(i -> Integer.parseInt((String) i.get("id"))).max().getAsInt() + 1);
            copy.put("id", id);
            copy.put("status", new HashMap<>(Map.of("value", "Scheduled", "text", "Scheduled")));
            copy.put("contact", new HashMap<>(Map.of("fullName", contactName, "phone1", "(510) 555-0142")));
            copy.put("requestorFirstName", contactName);
            copy.put("requestorPhone", "(510) 555-0142");
            // Added under the store lock so the server never sees a half-built list.
            server.list("inspections").add(copy);
            return id;
        }
    }

    /** The stand-in's inspection whose field has the value. */
    private static Map<String, Object> held(String field, String value) {
        synchronized (server.store) {
            // Returns the first inspection whose field equals the value; the assertion fails the
            // test when none does.
            Map<String, Object> found = server.list("inspections").stream().filter(i -> value.equals(i.get(field))).findFirst().orElse(null);
            assertNotNull("stand-in inspection " + field + "=" + value, found);
            return found;
        }
    }

    /**
     * Walks nested maps key by key: a missing last key gives null, a missing middle key throws
     * NullPointerException.
     */
    @SuppressWarnings("unchecked")
    private static Object path(Map<String, Object> map, String... keys) {
        Object at = map;
        for (String key : keys) {
            at = ((Map<String, Object>) at).get(key);
        }
        return at;
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so each call yields the next started
     * screen.
     */
    private static Intent next(Activity from, String what) {
        Intent[] next = new Intent[1];
        waitFor(what, () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the alert with this message to show. */
    private static AlertDialog alert(String message) {
        // Matches only a showing alert with exactly this message; String.valueOf turns a null
        // message into "null" so equals never throws.
        waitFor("the alert " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types the keys one by one at the end of the field, as a keyboard does. */
    private static void type(EditText field, String keys) {
        // One char per append, so a text watcher such as the phone mask sees every keystroke
        // separately.
        for (char c : keys.toCharArray()) {
            field.getText().append(c);
        }
    }

    /**
     * Each item's String.valueOf, in adapter order; for the dates list these are the LABEL
     * strings.
     */
    private static List<String> items(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return out;
    }

    private static void tapRow(ListView list, String text) {
        // Builds every row to read its texts, then clicks the first that contains the text with
        // the row's own position and item id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // No row holds the text, so the test fails here instead of clicking nothing.
        fail("no row " + text);
    }
}
