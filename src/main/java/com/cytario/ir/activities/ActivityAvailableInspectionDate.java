/*
 * Loads the bookable days once in onCreate, shows them as readable labels, and keeps the picked
 * day in selectedDate while its row stays checked. Both network calls go through
 * CommunicationModule with this activity as the Task. Their replies arrive in onTaskComplete,
 * whose id tells the calendar load from the day check, and the results are read from Common's
 * shared static fields rather than passed in the callback. Next sends the check only when a day is
 * picked, and only a positive verdict opens the submit screen, whose success is handed back to the
 * caller through onActivityResult.
 */
package com.cytario.ir.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytario.ir.datastructures.InspectionGroup;
import com.cytario.oaklandtellus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the days an inspection can be booked on and lets the user pick one of them and a morning
 * or afternoon slot. The days come from the scheduling script: the agency calendar takes the
 * blocked days out of Common.datesforSuhailAPI(), and the picked day is checked with the script
 * once more before ActivitySubmitPermitInspection opens. ActivityGroupCode (new inspection) and
 * FragmentInspection (reschedule) start it; their extras are passed on to the submit screen.
 */
public class ActivityAvailableInspectionDate extends Activity implements Task {

    /**
     * Task ids for onTaskComplete and the request code of the submit screen. Each
     * CommunicationModule call is given its own id, so these need only differ from each other
     * within this activity.
     */
    private static final int TASK_CALENDAR_DATES = 701;
    private static final int TASK_CHECK_DATE = 702;
    private static final int ACTIVITY_SUBMIT = 703;

    /**
     * Shared by both requests. Each branch of onTaskComplete dismisses whichever dialog is
     * showing, so a new request replaces the reference before it starts.
     */
    private ProgressDialog progressDialog;

    private ListView listViewAvailableDates;
    private TextView textViewError, textViewInspection;
    private RadioButton radioButtonPM;
    private Button buttonNext;

    private DrawerLayout drawer;
    private ListView listViewRightDrawer;
    private RelativeLayout relaitveLayout_rightDrawer;

    /**
     * The bookable days as "MM/dd/yyyy", in the order of the list rows.
     */
    private ArrayList<String> availableDates = new ArrayList<String>();
    /**
     * The raw MM/dd/yyyy value of the checked row, or empty when none is picked. displayDates
     * clears it on every rebuild, so a day from an earlier load can't reach the check.
     */
    private String selectedDate = "";

    /**
     * Read from the intent extras in onCreate. Any of them is null if the caller left that extra
     * out, and inspectionType and customId come from whichever key pair was sent.
     */
    private String inspectionTypeId, inspectorID, inspectionType, customId;
    /**
     * Stays empty when the type has no group in the settings map, or its group has no name; the
     * empty string is then sent to both script calls.
     */
    private String inspGroup = "";

    /**
     * Up closes the screen, and the slide-menu item toggles the right drawer. The superclass
     * handler still runs for both items, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_slideMenu) {
            if (drawer.isDrawerOpen(relaitveLayout_rightDrawer)) {
                drawer.closeDrawers();
            } else {
                drawer.openDrawer(relaitveLayout_rightDrawer);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(getString(R.string.ir_schedule_title_dates));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.ir_activity_available_inspection_date);

        inspectionTypeId = getIntent().getStringExtra("inspectionTypeId");
        inspectorID = getIntent().getStringExtra("inspectorID");
        // ActivityGroupCode names the type and the permit for the script under the PartnerAPI
        // keys, FragmentInspection under the AlexAPI keys.
        if (getIntent().hasExtra("inspectionType_ForPartnerAPI")) {
            inspectionType = getIntent().getStringExtra("inspectionType_ForPartnerAPI");
            customId = getIntent().getStringExtra("customId_ForPartnerAPI");
        } else {
            inspectionType = getIntent().getStringExtra("inspectionType_ForAlexAPI");
            customId = getIntent().getStringExtra("customId_ForAlexAPI");
        }
        // The group of the type, from the settings list ActivitySearch loads after the login.
        InspectionGroup group = InspectionGroup.hashMapInspectionGroup.get(inspectionTypeId);
        if (group != null && group.getGroup() != null)
            inspGroup = group.getGroup();

        initialization();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        listViewRightDrawer = (ListView) findViewById(R.id.right_drawer);
        relaitveLayout_rightDrawer = (RelativeLayout) findViewById(R.id.relaitveLayout_rightDrawer);

        // The version label only decorates the drawer, so a missing view or a failed package
        // lookup is ignored and the screen still loads.
        try {
            TextView textViewVersion = (TextView) findViewById(R.id.textViewVersion);
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            textViewVersion.setText("Version: " + versionName);
        } catch (Exception e) {
        }

        RightDrawer rightDrawer = new RightDrawer(this, this, R.layout.ir_row_drawer, relaitveLayout_rightDrawer,
                listViewRightDrawer, drawer);
        rightDrawer.displayMenuList();

        // Called last, after initialization has found the list and error views that the reply
        // fills.
        loadAvailableDates();
    }

    /**
     * Finds the views and wires both listeners. It runs before the drawer fields are set, so it
     * can't use them.
     */
    private void initialization() {
        textViewInspection = (TextView) findViewById(R.id.textViewAvailableDateInspection);
        // With no permit id, only the type is shown; otherwise the type and the id go on two
        // lines.
        if (inspectionType != null)
            textViewInspection.setText(customId != null ? inspectionType + "\n" + customId : inspectionType);

        listViewAvailableDates = (ListView) findViewById(R.id.listViewAvailableDates);
        listViewAvailableDates.setOnItemClickListener(itemClickListener);
        textViewError = (TextView) findViewById(R.id.textViewAvailableDateError);
        radioButtonPM = (RadioButton) findViewById(R.id.radioButtonPM);

        buttonNext = (Button) findViewById(R.id.buttonAvailableDateNext);
        buttonNext.setOnClickListener(clickListener);
    }

    /**
     * Asks the calendar for the blocked days; onTaskComplete(TASK_CALENDAR_DATES) shows the rest.
     */
    private void loadAvailableDates() {
        // The two true arguments make it indeterminate and cancelable, so the user can dismiss it
        // with back.
        progressDialog = ProgressDialog.show(this, getString(R.string.ir_txt_loading), getString(R.string.ir_txt_pleasewait), true, true);
        // Sends the type name and its group. onTaskComplete then copies the finished list from
        // Common.arrayListScheduleDate.
        new CommunicationModule().getCalendarDates(IRConstants.URL_SCHEDULE, this, this, TASK_CALENDAR_DATES, inspectionType, inspGroup);
    }

    /**
     * Adds exactly one label per entry of availableDates, in the same order, so a row position is
     * also an index into availableDates. Each value is parsed as MM/dd/yyyy with the US locale and
     * shown as weekday, month name, day and year in the device locale. A value that fails to parse
     * is shown as it stands instead of being dropped, which keeps that index match.
     */
    private void displayDates() {
        SimpleDateFormat formatFrom = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        SimpleDateFormat formatTo = new SimpleDateFormat("EEEE, MMMM d, yyyy");
        ArrayList<String> labels = new ArrayList<String>();
        for (String date : availableDates) {
            try {
                labels.add(formatTo.format(formatFrom.parse(date)));
            } catch (Exception e) {
                labels.add(date);
            }
        }

        // Reset because the old checked position could point to a different day in the new list.
        selectedDate = "";
        listViewAvailableDates.clearChoices();
        listViewAvailableDates.setAdapter(new ArrayAdapter<String>(this, R.layout.ir_row_available_inspection_date, labels));

        // With no days, the error text replaces the list, so there is nothing to pick, and Next
        // falls into the empty-selection alert.
        if (availableDates.size() > 0) {
            listViewAvailableDates.setVisibility(View.VISIBLE);
            textViewError.setVisibility(View.GONE);
        } else {
            listViewAvailableDates.setVisibility(View.GONE);
            textViewError.setVisibility(View.VISIBLE);
            textViewError.setText(getString(R.string.ir_schedule_msg_nodates));
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Indexing availableDates by position is valid only because displayDates keeps one
            // label per date, in order.
            selectedDate = availableDates.get(position);
            listViewAvailableDates.setItemChecked(position, true);
        }
    };

    /**
     * Next: the script checks the picked day; onTaskComplete(TASK_CHECK_DATE) goes on or says why not.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.buttonAvailableDateNext) {
                // No request is sent without a picked day; the alert asks for one instead.
                if (selectedDate.length() == 0) {
                    displayAlert(getString(R.string.ir_schedule_msg_selectdate));
                    return;
                }
                progressDialog = ProgressDialog.show(ActivityAvailableInspectionDate.this, getString(R.string.ir_txt_loading), getString(R.string.ir_txt_pleasewait), true, true);
                // Checks the single picked day (the single-date api type) for this inspector,
                // type, permit and group under the grant user name. The verdict comes back in
                // Common.canSchedulebool and Common.stringScheduleDateError.
                new CommunicationModule().submitAvailableDatesSuhailAPI(IRConstants.URL_SCHEDULE, ActivityAvailableInspectionDate.this,
                        ActivityAvailableInspectionDate.this, TASK_CHECK_DATE, inspectorID, inspectionType, customId, inspGroup,
                        IRConstants.ACCELA_GRANT_USERNAME, selectedDate, IRConstants.SUHAIL_API_SINGLE_DATE);
            }
        }
    };

    /**
     * Opens the submit screen with every extra this screen got, plus the picked day as
     * "scheduledDate" (yyyy-MM-dd) and "ampm" (1 = afternoon, 0 = morning).
     */
    private void proceedToSubmit() {
        Intent intent = new Intent(ActivityAvailableInspectionDate.this, ActivitySubmitPermitInspection.class);
        intent.putExtras(getIntent());
        intent.putExtra("scheduledDate", Common.convertDateToString(selectedDate, "MM/dd/yyyy", "yyyy-MM-dd"));
        intent.putExtra("ampm", radioButtonPM.isChecked() ? 1 : 0);
        // Started for a result so onActivityResult can pass a successful booking back up.
        startActivityForResult(intent, ACTIVITY_SUBMIT);
    }

    /**
     * A one-button, cancelable message that changes no state, so the user stays on the screen and
     * can try again.
     */
    private void displayAlert(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityAvailableInspectionDate.this);
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(R.string.ir_txt_msg_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onTaskComplete(int id) {
        if (id == TASK_CALENDAR_DATES) {
            progressDialog.dismiss();
            // Copied so that later changes to the shared Common list can't shift the days behind
            // the row positions.
            availableDates = new ArrayList<String>(Common.arrayListScheduleDate);
            displayDates();
        } else if (id == TASK_CHECK_DATE) {
            progressDialog.dismiss();
            // A positive verdict wins. Otherwise the script's own message is shown if it sent one,
            // and the generic refusal only when that message is empty.
            if (Common.canSchedulebool) {
                proceedToSubmit();
            } else if (Common.stringScheduleDateError.length() > 0) {
                displayAlert(Common.stringScheduleDateError);
            } else {
                displayAlert(getString(R.string.ir_schedule_msg_daterefused));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The submit screen returns "rescheduled" = true once the inspection is scheduled or
        // rescheduled; the caller then reloads its inspections.
        if (requestCode == ACTIVITY_SUBMIT && data != null && data.getExtras() != null && data.getExtras().getBoolean("rescheduled")) {
            // The flag is added to this screen's own intent, so the caller gets back every extra
            // it sent plus rescheduled. Without the flag the screen stays open, and another day
            // can be picked.
            getIntent().putExtra("rescheduled", true);
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }
}
