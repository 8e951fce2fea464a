/*
 * Builds one ListView row per inspection, with the rows backed by the list that the
 * InspectionManager supplies. getView hands each position to loadPermitView, which inflates a
 * fresh row and fills in the schedule date, contact, status and expected time window. It also
 * wires the caller's reschedule, cancel and share listeners to the row. Each clickable view is
 * tagged with its row position, so one shared listener can tell which inspection was tapped. Last,
 * the permit whose id matches the inspection's record id is looked up in the PermitManager and
 * passed with the reschedule button to Common.isScheduleOrRescheduleAllow.
 */
package com.cytario.ir.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytario.ir.activities.Common;
import com.cytario.ir.activities.ktpk.VideoCallActivity;
import com.cytario.ir.datastructures.Inspection;
import com.cytario.ir.datastructures.InspectionManager;
import com.cytario.ir.datastructures.Permit;
import com.cytario.ir.datastructures.PermitManager;
import com.cytario.oaklandtellus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AdapterInspections extends ArrayAdapter<Inspection> {

    /**
     * Held as an Activity because the constructor casts the given Context, so a Context that is
     * not an Activity makes construction throw ClassCastException.
     */
    private Activity activity;
    private InspectionManager inspectionManager;
    /**
     * Searched from index 0 on every row to find the permit for that row's inspection.
     */
    private PermitManager permitManager;
    /**
     * These three listeners are shared by all rows and tell rows apart only through the position
     * stored in the view tag.
     */
    private View.OnClickListener clickListenerReschedule;
    private View.OnClickListener clickListenerCancel;
    private View.OnClickListener clickListenerShare;

    public AdapterInspections(Context context, int textViewResourceId, InspectionManager inspectionManager, PermitManager permitManager,
                              View.OnClickListener clickListenerReschedule, View.OnClickListener clickListenerCancel,
                              View.OnClickListener clickListenerShare) {
        // The row count comes from the list passed here, but loadPermitView reads items through
        // getInspectionAt, so both must index the same inspections in the same order.
        super(context, textViewResourceId, inspectionManager.getInspectionList());
        this.inspectionManager = inspectionManager;
        this.clickListenerReschedule = clickListenerReschedule;
        this.clickListenerCancel = clickListenerCancel;
        this.clickListenerShare = clickListenerShare;
        this.permitManager = permitManager;
        this.activity = (Activity) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View returnView = convertView;
        // Any failure while building a row is printed, and a blank row is returned instead, so
        // the list never gets a null or another inspection's recycled row.
        try {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // convertView is passed along, but loadPermitView inflates a new row every time, so
            // recycled rows are never reused.
            returnView = loadPermitView(convertView, inflater, position);
        } catch (Exception exception) {
            exception.printStackTrace();
            returnView = LayoutInflater.from(getContext()).inflate(R.layout.ir_row_inspection, null);

        }
        return returnView;
    }

    private View loadPermitView(View convertView, LayoutInflater inflater, int position) {
        // A new view is built on every call, so all listeners, tags and visibility below start
        // from the layout's defaults rather than a previous row's state.
        View returnView = inflater.inflate(R.layout.ir_row_inspection, null);

        final Inspection inspectionItem = inspectionManager.getInspectionAt(position);
        // Views
        TextView textViewAMPM;
        TextView textViewDateNo;
        TextView textViewDateMonth;
        TextView textViewDateYear;
        TextView textViewExpectedTime, textViewInspectionNo, textViewPermitName,
                textViewPermitPointOfContact, textViewPermitAddress, textViewStatus,
                textViewInspectorName, textViewContactName;
        final Button buttonReschedule, buttonCancel;
        final ImageView imageViewShare;
        // Get views
        buttonReschedule = (Button) returnView.findViewById(R.id.buttonReschedule);
        buttonCancel = (Button) returnView.findViewById(R.id.buttonCancel);
        imageViewShare = (ImageView) returnView.findViewById(R.id.imageViewShare);

        textViewInspectionNo = (TextView) returnView.findViewById(R.id.textViewInspectionNo);
        textViewPermitName = (TextView) returnView.findViewById(R.id.textViewInspection);
        textViewPermitPointOfContact = (TextView) returnView.findViewById(R.id.textViewPermitRecordNo);
        textViewPermitAddress = (TextView) returnView.findViewById(R.id.textViewPermitAddress);
        textViewInspectorName = (TextView) returnView.findViewById(R.id.textViewPermitInspectorName);
        textViewAMPM = (TextView) returnView.findViewById(R.id.textViewAMPM);
        textViewDateNo = (TextView) returnView.findViewById(R.id.textViewDateNo);
        textViewDateMonth = (TextView) returnView.findViewById(R.id.textViewDateMonth);
        textViewDateYear = (TextView) returnView.findViewById(R.id.textViewDateYear);
        textViewContactName = (TextView) returnView.findViewById(R.id.textViewContact);
        textViewStatus = (TextView) returnView.findViewById(R.id.textViewStatus);
        textViewExpectedTime = (TextView) returnView.findViewById(R.id.textViewExpectedTime);
        // This id is resolved from a different R class than the rest of the row's ids.
        Button btnVideoCall = (Button) returnView.findViewById(com.oakland.inspectionrequest.R.id.buttonVideoCall);


        // The video call button ignores which row it is in and starts VideoCallActivity with no
        // extras.
        btnVideoCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), VideoCallActivity.class);
                getContext().startActivity(intent);
            }
        });

        // Set date time and icon
        if (inspectionItem.getScheduleDate().equalsIgnoreCase("")) {
            textViewAMPM.setText("");
            textViewDateNo.setText("");
            textViewDateMonth.setText("");
            textViewDateYear.setText("");
            imageViewShare.setOnClickListener(null);
            imageViewShare.setTag(position);
            buttonReschedule.setOnClickListener(null);
            buttonReschedule.setTag(position);
            buttonReschedule.setVisibility(View.INVISIBLE);
            imageViewShare.setVisibility(View.INVISIBLE);
        } else {
            // The code is matched ignoring case, so "pm" shows AFTERNOON. Any value other than AM
            // or PM leaves the label blank.
            if (inspectionItem.getAmpm().equalsIgnoreCase("AM")) {
                textViewAMPM.setText("MORNING");
            } else if (inspectionItem.getAmpm().equalsIgnoreCase("PM")) {
                textViewAMPM.setText("AFTERNOON");

            } else {
                textViewAMPM.setText("");
            }
            Log.e("getIntent ampm", "adapter getIntent: " + inspectionItem.getAmpm());
            textViewDateNo.setText(inspectionItem.getScheduleDateDay());
            textViewDateMonth.setText(inspectionItem.getScheduleDateMonth());
            textViewDateYear.setText(inspectionItem.getScheduleDateYear());
            buttonReschedule.setOnClickListener(clickListenerReschedule);
            buttonReschedule.setTag(position);
            imageViewShare.setOnClickListener(clickListenerShare);
            imageViewShare.setTag(position);
        }

        // Set values
        textViewInspectionNo.setText(inspectionItem.getRecordId());
        textViewPermitName.setText(inspectionItem.getTypeDisplay());
        textViewPermitPointOfContact.setText(inspectionItem.getCustomId());
        textViewPermitAddress.setText(inspectionItem.getAddress());
        textViewInspectorName.setText("");
        // The inspector field stays blank when the display value equals one hard-coded name. Any
        // other value is shown as given.
        if (inspectionItem.getInspectordisplay().equalsIgnoreCase("Alex Sample")) {
        } else {
            textViewInspectorName.setText(inspectionItem.getInspectordisplay());
        }

        // Shows the first name and phone joined by a comma. If only one of them is empty, a lone
        // comma is left at the start or end. Only when both are empty is the text replaced by the
        // no-contact message.
        textViewContactName.setText(inspectionItem.getContactFirstName() + "," + inspectionItem.getContactPhoneNumber());
        if (inspectionItem.getContactFirstName().equalsIgnoreCase("") && inspectionItem.getContactPhoneNumber().equalsIgnoreCase("")) {
            textViewContactName.setText("(No contact number)");
        }

        textViewStatus.setText(inspectionItem.getStatus());

        if (inspectionItem.getEstimatedStartTime() != null) {

            // The start is parsed as a 12-hour time with a US AM/PM marker, and the window ends
            // two hours later. For example, "08:30 AM" shows "08:30 AM - 10:30 AM", and "11:00 PM"
            // wraps to end at "01:00 AM". A null start leaves the layout's own text in place.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTime(sdf.parse(inspectionItem.getEstimatedStartTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Expected window is two hours from the estimated start
            cal.add(Calendar.HOUR_OF_DAY, 2);
            textViewExpectedTime.setText(String.format("%s - %s", inspectionItem.getEstimatedStartTime(), sdf.format(cal.getTime())));
        }
        // Set onclicks
        buttonCancel.setOnClickListener(clickListenerCancel);
        // Cancel is wired on every row, scheduled or not, with the position as its tag like the
        // other buttons.
        buttonCancel.setTag(position);

        // This default Permit is used when no permit id equals the record id, so the call below
        // always gets a non-null permit. When ids repeat, the first match wins.
        Permit p = new Permit();
        for (int i = 0; i < permitManager.getSize(); i++) {
            Permit tempPermit = permitManager.getPermitAt(i);
            if (inspectionItem.getRecordId().equals(tempPermit.getId())) {
                p = permitManager.getPermitAt(i);
                break;
            }
        }
        // Runs after the schedule-date branch set the reschedule button's listener and visibility,
        // so whatever this call sets on the button is applied last.
        Common.isScheduleOrRescheduleAllow(p, activity, buttonReschedule, true);

        return returnView;
    }

}
