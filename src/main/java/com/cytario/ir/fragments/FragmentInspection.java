/*
 * Shows the host activity's inspections in a list and handles the reschedule, cancel and share
 * buttons on each row, plus taps on a row. onCreateView inflates the views and builds the three
 * button listeners. displayInspectionRequest later hands those listeners to a new
 * AdapterInspections, so it must run after onCreateView. The list is drawn only once no permit in
 * permitManager reports downloading. displayInspections marks one permit at a time as done, using
 * inspectionCounter as an offset. Cancelling and reloading are delegated to the host activity,
 * which is found with instanceof. The cancel and share dialogs find their row through the shared
 * positionCancelInsp field.
 */
package com.cytario.ir.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytario.ir.activities.ActivityAvailableInspectionDate;
import com.cytario.ir.activities.ActivityPermitInspection;
import com.cytario.ir.activities.ActivityRelatedPermitInspection;
import com.cytario.ir.activities.ActivityUpdateContactDetail;
import com.cytario.ir.activities.Common;
import com.cytario.ir.activities.IRConstants;
import com.cytario.ir.adapters.AdapterInspections;
import com.cytario.ir.datastructures.Inspection;
import com.cytario.ir.datastructures.InspectionManager;
import com.cytario.ir.datastructures.Permit;
import com.cytario.ir.datastructures.PermitManager;
import com.cytario.ir.extensions.MyAlertDialog;
import com.cytario.ir.notifciationsetup.AlarmReceiver;
import com.cytario.oaklandtellus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Lists the host activity's inspections and offers reschedule, cancel and share actions on each
 * row. The host's managers are read at construction, or in onActivityCreated when the system
 * recreated the fragment.
 */
public class FragmentInspection extends Fragment
{
    public static final String TAG = "FragmentInspection";
    /**
     * Each instance holds its own host's manager, or a new empty one.
     */
    public InspectionManager inspectionManager;
    /**
     * Offset added to the host's previousPosOfPermit in displayInspections to pick the next permit
     * to mark as downloaded. It is reset to 0 once no permit is downloading. For example, with
     * previousPosOfPermit 2, successive calls mark permits 2, 3, 4.
     */
    public int inspectionCounter = 0;
    public PermitManager permitManager;
    /**
     * Host activity; null until the constructor recognises the host or onActivityCreated fills it
     * in. Every delegation below tests its type with instanceof, so other hosts get no cancel or
     * reload.
     */
    public Activity activity;
    /**
     * Progress overlay: made visible when the view is created and hidden by
     * checkInspectionAndDisplay once no permit is downloading.
     */
    public RelativeLayout relativeLayoutRefresh;
    private AdapterInspections adapterInspection;
    private ListView listViewInspection;
    private TextView textViewError;
    private View.OnClickListener clickListenerReschedule;
    private View.OnClickListener clickListenerCancel;
    private View.OnClickListener clickListenerShare;
    private Menu optionsMenu;
    private MenuItem refreshItem;
    /**
     * Starts true so that an options menu created before the first display shows the progress
     * action view.
     */
    private boolean refreshing = true;
    /**
     * Row index written by both the cancel and share clicks. Their dialog callbacks read this
     * field when they run, not when the dialog opened, so the latest tap decides which row they
     * act on.
     */
    public int positionCancelInsp = 0;

    /**
     * The system recreates the fragment with this after a rotation or a process restore;
     * onActivityCreated then takes the host's managers.
     */
    public FragmentInspection()
    {
    }

    /**
     * Only ActivityPermitInspection and ActivityRelatedPermitInspection hosts are recognised. With
     * any other activity, activity, permitManager and inspectionManager stay null.
     */
    public FragmentInspection(Activity activity)
    {
        if (activity instanceof ActivityPermitInspection)
        {
            this.activity = activity;
            ActivityPermitInspection activityPermit = (ActivityPermitInspection) activity;
            permitManager = activityPermit.permitManager;
            inspectionManager = activityPermit.inspectionManager;
            // A host without a manager gets an empty one. displayInspectionRequest then shows the
            // empty message instead of doing nothing, as it would for a null manager.
            if (inspectionManager == null)
                inspectionManager = new InspectionManager();
            inspectionCounter = 0;

        }
        else if (activity instanceof ActivityRelatedPermitInspection)
        {
            this.activity = activity;
            ActivityRelatedPermitInspection activityRelated = (ActivityRelatedPermitInspection) activity;
            permitManager = activityRelated.permitManager;
            inspectionManager = activityRelated.inspectionManager;
            if (inspectionManager == null)
                inspectionManager = new InspectionManager();
            inspectionCounter = 0;
        }
    }

    /**
     * setHasOptionsMenu is needed for onCreateOptionsMenu and onOptionsItemSelected to be called,
     * which drive the refresh item.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // A recreated fragment has no host yet; the host's onCreate has made its managers by now.
        if (activity == null)
        {
            // A throwaway fragment is built only to reuse the constructor's host recognition and
            // copy its three fields. inspectionCounter is left as it is.
            FragmentInspection hosted = new FragmentInspection(getActivity());
            activity = hosted.activity;
            permitManager = hosted.permitManager;
            inspectionManager = hosted.inspectionManager;
        }
    }

    /**
     * Inflates without a parent and shows the refresh overlay. It only builds the listeners; the
     * adapter is attached later by displayInspectionRequest, once loading ends.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.ir_fragment_inspection, null);
        listViewInspection = (ListView) rootView.findViewById(R.id.listViewInspections);
        textViewError = (TextView) rootView.findViewById(R.id.textViewInspectionError);
        relativeLayoutRefresh = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutRefresh);
        relativeLayoutRefresh.setVisibility(View.VISIBLE);
        clickListenerReschedule = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The button's tag holds the row index into inspectionManager; it is made final so
                // the dialog callback below can use it.
                final int position = (Integer) view.getTag();

                Button btn = (Button) view;
                String btnText = btn.getText().toString();

                // The button's label chooses the action: when it contains the contact_us text, a
                // dial screen is opened instead of rescheduling.
                if (btnText.contains(activity.getText(R.string.contact_us)))
                {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:555-555-0100"));
                    activity.startActivity(intent);
                }
                else
                {
                    Inspection selectedInspbooking = inspectionManager.getInspectionAt(position);

                    final String inspectionType = selectedInspbooking.getTypeDisplay();

                    Permit permitOfInspectionRescheduled = null;
                    // Linear search for the permit whose id equals the inspection's record id; the
                    // first match wins and the loop stops.
                    for (int j = 0; j < permitManager.getSize(); j++)
                    {
                        if (selectedInspbooking.getRecordId().equals(permitManager.getPermitAt(j).getId()))
                        {
                            permitOfInspectionRescheduled = permitManager.getPermitAt(j);
                            break;
                        }
                    }
                    final String customId = permitOfInspectionRescheduled.getCustomId();

                    // Common.isScheduleOrRescheduleAllow gets the button and the permit. When it
                    // returns false, this click does nothing more here.
                    boolean allow = Common.isScheduleOrRescheduleAllow(permitOfInspectionRescheduled, activity, btn, false);
                    if (allow == true)
                    {
                        try
                        {
                            // Day, month and year of today and of the inspection are built as
                            // strings and compared as strings. One is added to the month because
                            // Calendar.MONTH counts from 0, so the fifth of March gives "3" and
                            // "5".
                            Calendar calendarToday = Calendar.getInstance();

                            String strMonthToday = "" + (calendarToday.get(Calendar.MONTH) + 1);
                            String strDayToday = "" + calendarToday.get(Calendar.DAY_OF_MONTH);
                            String strYearToday = "" + calendarToday.get(Calendar.YEAR);

                            Calendar calendarInspDate = Calendar.getInstance();
                            calendarInspDate.setTime(selectedInspbooking.getDate());

                            String strMonthSelectedDate = "" + (calendarInspDate.get(Calendar.MONTH) + 1);
                            String strDaySelectedDate = "" + calendarInspDate.get(Calendar.DAY_OF_MONTH);
                            String strYearSelectedDate = "" + calendarInspDate.get(Calendar.YEAR);

                            Date date = new Date();
                            SimpleDateFormat dateFormatTime = new SimpleDateFormat("hh:mm aa", Locale.US);

                            // Keep only the time of day so it can be compared with 10:00 am
                            date = dateFormatTime.parse(dateFormatTime.format(date));
                            // Both values are parsed with the same minute-precision format, so
                            // after() compares clock times only. At 10:30 am the warning appears.
                            // At 10:00 am, even 10:00:45, the values are equal and it does not.
                            Date dateTime = dateFormatTime.parse("10:00 am");

                            // The deduction warning is shown only when it is past 10:00 and the
                            // inspection falls on today. Any other case goes straight to the date
                            // screen.
                            if (date.after(dateTime) && strDayToday.equalsIgnoreCase(strDaySelectedDate) && strMonthToday.equalsIgnoreCase(strMonthSelectedDate) && strYearToday.equalsIgnoreCase(strYearSelectedDate))
                            {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                                alertDialogBuilder.setMessage("Are you sure you want to reschedule this inspection? Inspections rescheduled after 10 a.m. are deducted from the number of purchased.");
                                alertDialogBuilder.setPositiveButton(getString(R.string.ir_txt_msg_yes), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1)
                                    {
                                        arg0.dismiss();
                                        // The dialog closes first, then the values captured before
                                        // it opened are used to start the date screen.
                                        gotoActivityAvailableInspectionDate(position, inspectionType, customId);
                                    }
                                });

                                alertDialogBuilder.setNegativeButton(getString(R.string.ir_txt_msg_no), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1)
                                    {
                                        arg0.dismiss();
                                    }
                                });
                                alertDialogBuilder.setCancelable(true);
                                alertDialogBuilder.show();
                            }
                            else
                                gotoActivityAvailableInspectionDate(position, inspectionType, customId);
                        }
                        catch (Exception e)
                        {

                        }
                    }
                }
            }
        };

        clickListenerCancel = new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // Stored in the shared field because the dialog callbacks run later and read it
                // from there.
                positionCancelInsp = (Integer) view.getTag();
                Inspection insp = inspectionManager.getInspectionAt(positionCancelInsp);

                try
                {
                    // A day-only pattern, so equal strings mean the inspection is on today's
                    // calendar day.
                    SimpleDateFormat sdfDateCurrent = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar calendarToday = Calendar.getInstance();
                    String strToday = sdfDateCurrent.format(calendarToday.getTime());

                    Calendar calendarInspDate = Calendar.getInstance();
                    calendarInspDate.setTime(insp.getDate());
                    String strDateToMatch = sdfDateCurrent.format(insp.getDate());

                    Date date = new Date();
                    SimpleDateFormat dateFormatTime = new SimpleDateFormat("hh:mm aa", Locale.US);

                    // Keep only the time of day so it can be compared with 10:00 am
                    date = dateFormatTime.parse(dateFormatTime.format(date));
                    Date dateTime = dateFormatTime.parse("10:00 am");

                    // Past 10:00 on the inspection day, the warning dialog replaces the standard
                    // one. The return keeps the standard dialog below from also opening.
                    if (date.after(dateTime) && strToday.equals(strDateToMatch))
                    {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                        alertDialogBuilder.setMessage("Are you sure you want to cancel this inspection? Inspections cancelled after 10 a.m. are deducted from the number of purchased.");
                        alertDialogBuilder.setPositiveButton(getString(R.string.ir_txt_msg_yes), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1)
                            {
                                arg0.dismiss();
                                // Cancellation itself is done by the host; any other host type
                                // ignores the confirmation.
                                if (activity instanceof ActivityPermitInspection)
                                    ((ActivityPermitInspection) activity).cancelScheduledInspection(positionCancelInsp);
                                else if (activity instanceof ActivityRelatedPermitInspection)
                                    ((ActivityRelatedPermitInspection) activity).cancelScheduledInspection(positionCancelInsp);
                            }
                        });

                        alertDialogBuilder.setNegativeButton(getString(R.string.ir_txt_msg_no), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1)
                            {
                                arg0.dismiss();
                            }
                        });
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.show();
                        return;
                    }
                }
                catch (Exception e)
                {
                }

                // Standard confirmation, used before 10:00, for an inspection on another day, or
                // after an exception above.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setMessage(getString(R.string.ir_txt_msg_cancelinspection));
                alertDialogBuilder.setPositiveButton(getString(R.string.ir_txt_msg_yes), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        if (activity instanceof ActivityPermitInspection)
                            ((ActivityPermitInspection) activity).cancelScheduledInspection(positionCancelInsp);
                        else if (activity instanceof ActivityRelatedPermitInspection)
                            ((ActivityRelatedPermitInspection) activity).cancelScheduledInspection(positionCancelInsp);
                    }
                });

                alertDialogBuilder.setNegativeButton(getString(R.string.ir_txt_msg_no), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        arg0.dismiss();
                    }
                });
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.show();
            }
        };

        clickListenerShare = new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // Shares the field with the cancel listener, so the choice handler below reads
                // this row.
                positionCancelInsp = (Integer) view.getTag();

                final MyAlertDialog alertDialog = new MyAlertDialog(getActivity());
                alertDialog.setTag(view.getTag());
                alertDialog.setTitle("Choose an option");

                // The order fixes the which values in the handler: 0 sets a notification, 1 sends
                // an email, 2 adds a calendar event.
                String[] items = new String[]{"Set Notification", "Email", "Add to Calendar"};
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Looked up when an option is chosen, from the field set by the latest
                        // cancel or share click.
                        Inspection insp = inspectionManager.getInspectionAt(positionCancelInsp);

                        if (which == 0)
                        {
                            Intent myIntent = new Intent(getActivity(), AlarmReceiver.class);
                            myIntent.putExtra("inspection", insp);
                            // The notification's tap opens the permit screen on this inspection's
                            // permit, which AlarmReceiver hands on.
                            PermitManager permitOfInspection = new PermitManager();
                            // Every permit whose id matches the inspection's record id is copied
                            // into a new manager. It may hold zero, one or several permits.
                            for (Permit permit : permitManager.getPermitList()) {
                                if (insp.getRecordId().equals(permit.getId())) {
                                    permitOfInspection.addPermit(permit);
                                }
                            }
                            myIntent.putExtra("permitManager", permitOfInspection);

                            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                            Calendar calendarInspection = Calendar.getInstance();
                            calendarInspection.setTime(insp.getDate());
                            // Only seconds are cleared. The alarm fires at the inspection date's
                            // own clock time with its milliseconds kept, so 08:15:42.300 becomes
                            // 08:15:00.300.
                            calendarInspection.set(Calendar.SECOND, 0);
                            // Request code 0 with FLAG_UPDATE_CURRENT matches any earlier pending
                            // intent for AlarmReceiver and replaces its extras. setExact with that
                            // same pending intent replaces the earlier alarm, so only the latest
                            // reminder stays set.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            // RTC_WAKEUP uses wall-clock time and wakes the device when it fires.
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendarInspection.getTimeInMillis(), pendingIntent);
                            displayAlert("Automatic Notification is created on your device. You will receive a reminder on morning of your inspection date.");
                        }
                        if (which == 1)
                        {
                            // Email share: a chooser lets the user pick the app, with the subject
                            // and a plain multi-line body filled in.
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("text/html");
                            i.putExtra(Intent.EXTRA_EMAIL, "");
                            i.putExtra(Intent.EXTRA_SUBJECT, "Inspection Scheduled");

                            String timeText = "";
                            // Builds a line such as "Scheduled Date: <day name> <day>, <month>
                            // <year>" from the inspection's split date fields.
                            timeText += "Scheduled Date: " + insp.getScheduleDateDayString() + " " + insp.getScheduleDateDay() + ", " + insp.getScheduleDateMonth() + " " + insp.getScheduleDateYear() + "\n";
                            timeText += "Inspection Type: " + insp.getTypeDisplay() + "\n";
                            timeText += "Permit No.: " + insp.getCustomId() + "\n";
                            timeText += "Address: " + insp.getAddress() + "\n";

                            i.putExtra(Intent.EXTRA_TEXT, timeText);

                            startActivity(Intent.createChooser(i, "Send Email"));
                        }
                        if (which == 2)
                        {
                            // Calendar event begins at the inspection date's time and ends 60 * 60
                            // * 1000 = 3,600,000 ms later. It is also flagged all day.
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(insp.getDate());

                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            intent.setType("vnd.android.cursor.item/event");
                            intent.putExtra("beginTime", cal.getTimeInMillis());
                            intent.putExtra("allDay", true);
                            intent.putExtra("endTime", cal.getTimeInMillis() + 60 * 60 * 1000);

                            String timeText = "";
                            timeText += "Inspection Type: " + insp.getTypeDisplay() + "\n";
                            timeText += "Permit No.: " + insp.getCustomId() + "\n";
                            timeText += "Address: " + insp.getAddress() + "\n";
                            // The event title carries the inspection type, permit number and
                            // address on separate lines.
                            intent.putExtra("title", timeText);

                            startActivity(intent);
                        }
                    }
                };

                alertDialog.setItems(items, onClickListener);
                // The neutral button has an empty handler; the dialog closes because of the button
                // click itself.
                alertDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
                alertDialog.show();
            }
        };

        return rootView;
    }

    /**
     * A null manager draws nothing. An empty one hides the list and shows the error text.
     * Otherwise a fresh adapter is built on every call, but only while the fragment is attached to
     * an activity.
     */
    private void displayInspectionRequest()
    {
        if (inspectionManager != null)
        {
            if (inspectionManager.getSize() > 0)
            {
                int topPosition = listViewInspection.getFirstVisiblePosition();
                if (getActivity() != null)
                {
                    // The adapter receives the three listeners created in onCreateView, so this
                    // method must not run before the view exists.
                    adapterInspection = new AdapterInspections(getActivity(), R.layout.ir_row_inspection, inspectionManager, permitManager, clickListenerReschedule, clickListenerCancel, clickListenerShare);
                    listViewInspection.setAdapter(adapterInspection);
                    listViewInspection.setOnItemClickListener(itemClickListener);
                    adapterInspection.notifyDataSetChanged();
                    listViewInspection.setVisibility(View.VISIBLE);
                    textViewError.setVisibility(View.GONE);
                }
            }
            else
            {
                listViewInspection.setVisibility(View.GONE);
                textViewError.setText("No inspections found.");
                textViewError.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Once no permit is downloading, the counter is reset, the refresh item and overlay are
     * cleared and the list is drawn. Otherwise the overlay stays visible and nothing else changes.
     */
    public void checkInspectionAndDisplay()
    {
        if (isManagerBusy() == false)
        {
            inspectionCounter = 0;

            refreshing = false;
            setRefreshActionButtonState(refreshing);
            relativeLayoutRefresh.setVisibility(View.GONE);

            displayInspectionRequest();
        }
        else
            relativeLayoutRefresh.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true as soon as one permit reports downloading; an empty permit list counts as not
     * busy.
     */
    private boolean isManagerBusy()
    {
        boolean result = false;
        for (Permit p : permitManager.getPermitList())
        {
            if (p.isDownloading())
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Simple message dialog with one OK button; the share handler uses it to confirm the reminder.
     */
    private void displayAlert(String message)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(getString(R.string.ir_txt_msg_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                arg0.dismiss();
            }
        });

        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.show();
    }

    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // called whenever fragment is visible/invisible
    }

    /**
     * Keeps the menu and refresh item so later state changes can swap its action view. It applies
     * the stored refreshing flag, so a menu created after loading ended shows no progress view.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        optionsMenu = menu;
        inflater.inflate(R.menu.ir_activity_home, menu);
        refreshItem = optionsMenu.findItem(R.id.menuRefresh);
        setRefreshActionButtonState(refreshing);

    }

    /**
     * Refresh asks the host to reload inspections and returns true to consume the tap. Hosts of
     * other types get no reload, but the tap is still consumed.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menuRefresh)
        {
            if (activity instanceof ActivityPermitInspection)
                ((ActivityPermitInspection) activity).loadInspectionsFromBackend();
            else if (activity instanceof ActivityRelatedPermitInspection)
                ((ActivityRelatedPermitInspection) activity).loadInspectionsFromBackend();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the menu and item. The parameter shadows
     * the field, so this method never changes the stored refreshing flag.
     */
    public void setRefreshActionButtonState(boolean refreshing)
    {
        if (optionsMenu != null && (refreshItem != null))
        {
            if (refreshing)
                refreshItem.setActionView(R.layout.ir_actionbar_indeterminate_progress);
            else
                refreshItem.setActionView(null);

        }
    }

    /**
     * A successful result from the contact-detail screen redraws the list. Then any result
     * carrying data with a true "rescheduled" extra, such as one from the date screen, makes the
     * host reload from the backend.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == IRConstants.ACTIVITY_UPDATE_INSPECTION_DETAIL)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                displayInspectionRequest();
            }
        }

        if (data == null)
            return;

        Bundle extras = data.getExtras();
        if (extras.getBoolean("rescheduled"))
        {
            if (activity instanceof ActivityPermitInspection)
                ((ActivityPermitInspection) activity).loadInspectionsFromBackend();
            else if (activity instanceof ActivityRelatedPermitInspection)
                ((ActivityRelatedPermitInspection) activity).loadInspectionsFromBackend();
        }
    }

    /**
     * Marks one permit as downloaded, then redraws if none is left busy. The index is
     * previousPosOfPermit plus the counter; for a related-permit host only the counter is used.
     * With previousPosOfPermit 3 and counter 1, permit 4 is marked and the counter becomes 2.
     */
    public void displayInspections()
    {
        setRefreshActionButtonState(false);
        int previousPos = 0;
        if (activity instanceof ActivityPermitInspection)
            previousPos = ((ActivityPermitInspection) activity).previousPosOfPermit;

        previousPos = previousPos + inspectionCounter;
        Permit permitSelected = permitManager.getPermitAt(previousPos);
        permitSelected.setDownloading(false);
        inspectionCounter = inspectionCounter + 1;

        checkInspectionAndDisplay();
    }

    /**
     * A row tap opens the contact-detail screen for that inspection; its result comes back to
     * onActivityResult under ACTIVITY_UPDATE_INSPECTION_DETAIL.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
        {
            Intent mActivityIntent = new Intent(getActivity(), ActivityUpdateContactDetail.class);
            mActivityIntent.putExtra("inspection", inspectionManager.getInspectionAt(position));
            startActivityForResult(mActivityIntent, IRConstants.ACTIVITY_UPDATE_INSPECTION_DETAIL);
        }
    };

    /**
     * Packs the inspection's ids, type, schedule date and inspector into extras for the date
     * screen. insType and customIdd go in as given, along with the matching permit. The result
     * returns under ACTIVITY_SELECT_DATE.
     */
    public void gotoActivityAvailableInspectionDate(int position, String insType, String customIdd)
    {
        Inspection insp = inspectionManager.getInspectionAt(position);

        Intent mActivityIntent = new Intent(getActivity(), ActivityAvailableInspectionDate.class);
        mActivityIntent.putExtra("inspType", "INSPECTION");
        mActivityIntent.putExtra("inspectionTypeId", inspectionManager.getInspectionAt(position).getTypeId());
        mActivityIntent.putExtra("recordId", inspectionManager.getInspectionAt(position).getIdManaged());
        mActivityIntent.putExtra("inspectionId", inspectionManager.getInspectionAt(position).getId());

        ArrayList<String> selectedInspectionTypes = new ArrayList<String>();
        selectedInspectionTypes.add(inspectionManager.getInspectionAt(position).getTypeId());
        mActivityIntent.putExtra("selectedInspectionTypes", selectedInspectionTypes);
        mActivityIntent.putExtra("strDateToMatch", inspectionManager.getInspectionAt(position).getScheduleDate());
        mActivityIntent.putExtra("inspectorID", inspectionManager.getInspectionAt(position).getInspectorId());
        mActivityIntent.putExtra("recordIdManaged", inspectionManager.getInspectionAt(position).getIdManaged());
        mActivityIntent.putExtra("recordId", inspectionManager.getInspectionAt(position).getRecordId());
        mActivityIntent.putExtra("inspectionType_ForAlexAPI", insType);
        mActivityIntent.putExtra("customId_ForAlexAPI", customIdd);

        Permit permit = null;
        // Walks the list by index, bounded by getSize. The first permit whose id equals the
        // inspection's record id is sent; without a match, null is put as the permit extra.
        for (int j = 0; j < permitManager.getSize(); j++)
        {
            Permit candidate = permitManager.getPermitList().get(j);

            if (candidate.getId().equals(inspectionManager.getInspectionAt(position).getRecordId()))
            {
                permit = candidate;
                break;
            }
        }

        mActivityIntent.putExtra("permit", permit);

        startActivityForResult(mActivityIntent, IRConstants.ACTIVITY_SELECT_DATE);
    }
}
