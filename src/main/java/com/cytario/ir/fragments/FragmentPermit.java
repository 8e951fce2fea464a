package com.cytario.ir.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytario.ir.activities.ActivityGroupCode;
import com.cytario.ir.activities.ActivityInspectionHistory;
import com.cytario.ir.activities.ActivityPermitInspection;
import com.cytario.ir.activities.ActivityRelatedPermitInspection;
import com.cytario.ir.activities.Common;
import com.cytario.ir.activities.IRConstants;
import com.cytario.ir.adapters.AdapterPermits;
import com.cytario.ir.datastructures.InspectionManager;
import com.cytario.ir.datastructures.Permit;
import com.cytario.ir.datastructures.PermitManager;
import com.cytario.ir.datastructures.PermitType;
import com.cytario.oaklandtellus.R;

/**
 * Permit class containing all methods related to ui+logic for permit screen.
 */
public class FragmentPermit extends Fragment {

    public static final String TAG = "FragmentPermit";
    /**
     * An instance of PermitManager class to hold and manage the permit records
     */
    public static PermitManager permitManager;
    private AdapterPermits adapterPermits;
    private OnClickListener clickListenerLoadMore;
    private OnClickListener clicklistenerRelatedRecords;
    private OnClickListener clickListenerInspectionHistory;
    private OnClickListener clickListenerScheduleInspection;
    /**
     * listView to display the list of permits
     */
    private ListView listViewPermit;
    private PermitType permitType;
    private TextView textViewError;
    private RelativeLayout relativeLayoutRefresh;
    private int selectedPermitItemId = -1; /*selected record in Permit list. */
    private Activity activity;

    /**
     * The system recreates the fragment with this after a rotation or a process restore;
     * onCreateView then takes the host's PermitManager.
     */
    public FragmentPermit() {
    }

    /**
     * constructor initializing the instance of PermitManager class
     */
    public FragmentPermit(Activity activity) {
        // Only the two inspection activities supply a PermitManager. For any other host,
        // permitManager and activity are left unchanged, and the click handlers below reach no
        // backend call. permitManager is static, so this assignment replaces it for every instance
        // of the fragment.
        if (activity instanceof ActivityPermitInspection) {
            ActivityPermitInspection act = (ActivityPermitInspection) activity;
            this.permitManager = act.permitManager;
            this.activity = activity;
            act.loadRecordConditions();
        }
        if (activity instanceof ActivityRelatedPermitInspection) {
            ActivityRelatedPermitInspection act = (ActivityRelatedPermitInspection) activity;
            this.permitManager = act.permitManager;
            this.activity = activity;
            act.loadRecordConditions();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * On clicking Load More Button, the refresh progress view shows up
		 * to show the action loading more
		 */
        clickListenerLoadMore = new OnClickListener() {

            @Override
            public void onClick(View v) {

               /*
                * On scrolling the list view to the bottom,Progressbar is visible asking to
				 * load data from service by clicking on the button load more
				 */
                relativeLayoutRefresh.setVisibility(View.VISIBLE);
                // The adapter flag is set before notifyDataSetChanged so that the redraw sees it.
                // Next, previousPosOfPermit takes size - 1, which is the index of the load-more
                // placeholder that displayPermits appends, and PAGE_OFFSET grows by the page size, 10,
                // before the next page is requested. A related-records host does nothing here.
                adapterPermits.setLoadMoreCalled(true);
                adapterPermits.notifyDataSetChanged();
                /*
                 * when the user clicks on the load more button, the next page of permits is loaded from the backend.
				 */

                if (FragmentPermit.this.activity instanceof ActivityPermitInspection) {

                    ((ActivityPermitInspection) FragmentPermit.this.activity).previousPosOfPermit = permitManager.getSize() - 1;
                    ((ActivityPermitInspection) FragmentPermit.this.activity).PAGE_OFFSET = ((ActivityPermitInspection) FragmentPermit.this.activity).PAGE_OFFSET + 10;

                    ((ActivityPermitInspection) FragmentPermit.this.activity).loadPermitRecordsFrombackend();
                } else if (FragmentPermit.this.activity instanceof ActivityRelatedPermitInspection) {


                }
            }
        };

        /*
         * Related Records button is clicked to view related permit status flow.
		 */

        clicklistenerRelatedRecords = new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The tag must hold an Integer position into permitManager. A view without a tag
                // throws on unboxing.
                int parentViewId = (Integer) v.getTag();

                if (FragmentPermit.this.activity instanceof ActivityPermitInspection) {
                    ((ActivityPermitInspection) FragmentPermit.this.activity).loadRelatedPermitRecordsFromBackEnd(permitManager
                            .getPermitAt(parentViewId).getId());
                } else if (FragmentPermit.this.activity instanceof ActivityRelatedPermitInspection) {
                    ((ActivityRelatedPermitInspection) FragmentPermit.this.activity).loadRelatedPermitRecordsFromBackEnd(permitManager
                            .getPermitAt(parentViewId).getId());
                }
            }


        };
        /*
         * Inspection History button is clicked to view the history
		 */

        clickListenerInspectionHistory = new OnClickListener() {

            @Override
            public void onClick(View v) {

                int parentViewId = (Integer) v.getTag();
                Intent intent = new Intent(getActivity(),
                        ActivityInspectionHistory.class);
                intent.putExtra("permit",
                        permitManager.getPermitAt(parentViewId));
                startActivityForResult(intent,
                        IRConstants.ACTIVITY_INSPECTION_HISTORY);


            }
        };

        clickListenerScheduleInspection = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int parentViewId = (Integer) v.getTag();
                final Permit permit = permitManager.getPermitAt(parentViewId);
                Button button = (Button) v;
                // The button label chooses the path. A label containing the contact_us text opens
                // a dialog instead of the schedule flow.
                if (button.getText().toString().contains(activity.getText(R.string.contact_us))) {

                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage("Inspection cannot be scheduled through the app at the moment. Please call (555) 010-0100.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .setNegativeButton("Call", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // ACTION_DIAL only opens the dialer with the number filled in.
                                    // It does not place the call, so no call permission is needed.
                                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                    callIntent.setData(Uri.parse("tel:555-010-0100"));
                                    startActivity(callIntent);
                                }
                            });
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();

                } else {

                    // The group code screen opens only when Common allows scheduling for this
                    // permit. Otherwise the click ends here.
                    Boolean isRescheduleAllowed = Common.isScheduleOrRescheduleAllow(permit, getActivity(), button, false);
                    if (isRescheduleAllowed) {
                        // A fresh manager stands in when the host is neither inspection activity,
                        // so the extra below always carries an InspectionManager object.
                        InspectionManager inspectionManager = new InspectionManager();
                        if (activity instanceof ActivityPermitInspection) {
                            inspectionManager = ((ActivityPermitInspection) activity).inspectionManager;
                        }
                        if (activity instanceof ActivityRelatedPermitInspection) {
                            inspectionManager = ((ActivityRelatedPermitInspection) activity).inspectionManager;
                        }

                        Intent intent = new Intent(getActivity(),
                                ActivityGroupCode.class);
                        intent.putExtra("permitManager",
                                permitManager);
                        intent.putExtra("inspectionManager",
                                inspectionManager);
                        // The ACTIVITY_CATEGORY request code is what onActivityResult matches to
                        // reload inspections after a reschedule.
                        intent.putExtra("selectedPermitItemId", parentViewId);
                        startActivityForResult(intent, IRConstants.ACTIVITY_CATEGORY);

                    }

                }


            }
        };


    }


    @Override
    public void onResume() {
        super.onResume();
        // permitManager is static, so a screen opened on top (the related records) replaced it;
        // the rows of this screen read their own host's permits again.
        if (activity instanceof ActivityPermitInspection)
            permitManager = ((ActivityPermitInspection) activity).permitManager;
        if (activity instanceof ActivityRelatedPermitInspection)
            permitManager = ((ActivityRelatedPermitInspection) activity).permitManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container,
                             Bundle savedInstanceState) {
        // A recreated fragment has no host yet; the host's onCreate has made its PermitManager by now.
        if (activity == null)
            activity = new FragmentPermit(getActivity()).activity;
        // Inflated without a parent because the fragment framework attaches the returned view
        // itself.
        ViewGroup root = (ViewGroup) inflator.inflate(
                R.layout.ir_fragment_permit, null);

        listViewPermit = (ListView) root.findViewById(R.id.listViewPermit);
        textViewError = (TextView) root.findViewById(R.id.textViewPermitError);
        relativeLayoutRefresh = (RelativeLayout) root.findViewById(R.id.relativeLayoutRefresh);


		/*
         * Display permit records
		 */
        displayPermits();

        return root;
    }

    /**
     * Method to display all permits.
     *
     */


    public void displayPermits() {


        // Hides the progress view that the load-more click made visible.
        relativeLayoutRefresh.setVisibility(View.GONE);

        //check if hasMore is true or not.
        if (permitManager.getHasMore()) {
            //if permits already have the loadmore item, nothing is redisplayed.
            for (int i = 0; i < permitManager.getSize(); i++) {
                Permit permit = permitManager.getPermitAt(i);
                // Any permit named "loadmore", ignoring case, counts as the placeholder. While one
                // exists, the method returns before rebuilding the adapter.
                if (permit.getName().equalsIgnoreCase("loadmore")) {

                    return;
                }
            }

            // The placeholder row goes at the end to carry the load-more button. It is marked as
            // having its conditions and as not downloading.
            Permit permit = new Permit();
            permit.setName("loadMore");
            permit.setConditionsReceived(true);
            permit.setDownloading(false);
            permitManager.addPermit(permit);
        }
        if (permitManager.getSize() > 0) {

            // The first visible position is kept before setAdapter resets scrolling, and it is
            // restored with setSelectionFromTop.
            int lastPosition = listViewPermit
                    .getFirstVisiblePosition();

            // The adapter needs an attached activity. While the fragment is detached, the list is
            // left untouched.
            if (getActivity() != null) {

                adapterPermits = new AdapterPermits(getActivity(),
                        R.layout.ir_row_permit, permitManager, clickListenerLoadMore, clickListenerInspectionHistory, clickListenerScheduleInspection, clicklistenerRelatedRecords);
                listViewPermit.setAdapter(adapterPermits);
                adapterPermits.notifyDataSetChanged();
                listViewPermit.setVisibility(View.VISIBLE);
                textViewError.setVisibility(View.GONE);
                listViewPermit.setSelectionFromTop(lastPosition, 0);


            }
        } else {

            // This branch runs only when the manager is empty and hasMore is false, because
            // hasMore always adds a placeholder first.
            listViewPermit.setVisibility(View.GONE);
            textViewError.setVisibility(View.VISIBLE);
            textViewError.setText(getString(R.string.ir_txt_msg_nolistfound));

        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == IRConstants.ACTIVITY_VALIDATE) {


        } else if (requestCode == IRConstants.ACTIVITY_CATEGORY) {


            // data is null when the called screen returns no intent. Inspections are reloaded only
            // when its "rescheduled" flag is true.
            if (data != null && data.getExtras().getBoolean("rescheduled")) {
                // Only ActivityPermitInspection also resets previousPosOfPermit to 0 before
                // reloading.
                if (activity instanceof ActivityPermitInspection) {
                    ((ActivityPermitInspection) activity).previousPosOfPermit = 0;
                    ((ActivityPermitInspection) activity).loadInspectionsFromBackend();

                } else if (activity instanceof ActivityRelatedPermitInspection) {
                    ((ActivityRelatedPermitInspection) activity).loadInspectionsFromBackend();
                }
            }

        }

    }

    /*
     * Method to show alert messages
     */
    private void displayAlert(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);

        builder.setPositiveButton(getString(R.string.ir_txt_msg_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(true);
        builder.show();
    }

}
