/*
 * Builds ListView rows for the permits held by a PermitManager, with an optional trailing
 * load-more row. getView sends the last position to loadMoreView when that entry is named
 * loadMore, and every other position to loadPermitView. Permit rows tag their history, schedule
 * and related-records buttons with the position, so the caller's listeners can find the permit.
 * Which buttons show depends on the class of the hosting activity. The public loadMoreCalled flag,
 * set by the caller, switches the load-more row between its button and a progress bar each time
 * that row is built.
 */
package com.cytario.ir.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytario.ir.activities.ActivityPermitInspection;
import com.cytario.ir.activities.ActivityRelatedPermitInspection;
import com.cytario.ir.activities.Common;
import com.cytario.ir.activities.ktpk.VideoCallActivity;
import com.cytario.ir.datastructures.Permit;
import com.cytario.ir.datastructures.PermitManager;
import com.cytario.oaklandtellus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdapterPermits extends ArrayAdapter<Permit> {

    /**
     * Read by loadMoreView whenever the trailing row is built.
     */
    public boolean isLoadMoreCalled() {
        return loadMoreCalled;
    }

    /**
     * The new value shows only when getView next rebuilds the load-more row, for example after the
     * list is refreshed.
     */
    public void setLoadMoreCalled(boolean loadMoreCalled) {
        this.loadMoreCalled = loadMoreCalled;
    }

    /**
     * Besides serving as the context, its class decides which buttons permit rows show.
     */
    private Activity activity;
    private PermitManager permitManager;
    private View.OnClickListener clickListenerLoadMore;
    private View.OnClickListener clickListenerInspectionHistory;
    private View.OnClickListener clickListenerScheduleInspection;
    private View.OnClickListener clickListenerRelatedRecord;
    public boolean loadMoreCalled = false;

    public AdapterPermits(Activity context, int textViewResourceId, PermitManager permitManager,
                          View.OnClickListener clickListenerLoadMore, View.OnClickListener clickListenerInspectionHistory,
                          View.OnClickListener clickListenerScheduleInspection, View.OnClickListener clickListenerRelatedRecord) {
        // The count comes from this list, while rows read permits through getPermitAt, so both
        // must hold the same entries in the same order.
        super(context, textViewResourceId, permitManager.getPermitList());
        this.permitManager = permitManager;
        this.clickListenerLoadMore = clickListenerLoadMore;
        this.clickListenerInspectionHistory = clickListenerInspectionHistory;
        this.clickListenerScheduleInspection = clickListenerScheduleInspection;
        this.clickListenerRelatedRecord = clickListenerRelatedRecord;
        this.activity = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View returnView = convertView;
        try {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The last entry is a "load more" placeholder when named so
            if (position != permitManager.getSize() - 1) {
                returnView = loadPermitView(convertView, inflater, position);
            } else if (!permitManager.getPermitAt(position).getName().equalsIgnoreCase("loadMore")) {
                returnView = loadPermitView(convertView, inflater, position);
            } else {
                returnView = loadMoreView(convertView, inflater, position);
            }
        } catch (Exception e) {

        }

        return returnView;
    }

    private View loadPermitView(View convertView, LayoutInflater inflater, int position) {
        // Inflated anew on every call, so convertView is never reused and each row starts from the
        // layout defaults.
        View returnView = inflater.inflate(R.layout.ir_row_permit, null);

        final Permit permitItem = permitManager.getPermitAt(position);

        TextView textViewPermitInspectionDate;
        TextView textViewPermitName;
        TextView textViewPermitInspection;
        TextView textViewApplicant;
        TextView textViewPermitType;
        TextView textViewPermitAddress;
        TextView textViewDescription;
        TextView textViewBalance;

        Button buttonInspectionHistory;
        Button buttonScheduleInspection;
        TextView textViewPermitRecordNo;

        textViewPermitRecordNo = (TextView) returnView.findViewById(R.id.textViewPermitRecordNo);
        textViewPermitInspection = (TextView) returnView.findViewById(R.id.textViewPermitInspection); // status
        textViewPermitInspectionDate = (TextView) returnView.findViewById(R.id.textViewPermitInspectionDate); // date
        textViewPermitName = (TextView) returnView.findViewById(R.id.textViewPermitName);
        textViewApplicant = (TextView) returnView.findViewById(R.id.textViewApplicant);
        textViewPermitType = (TextView) returnView.findViewById(R.id.textViewPermitType);
        textViewPermitAddress = (TextView) returnView.findViewById(R.id.textViewPermitAddress);
        textViewDescription = (TextView) returnView.findViewById(R.id.textViewDescription);

        buttonInspectionHistory = (Button) returnView.findViewById(R.id.buttonInspectionHistory);
        buttonInspectionHistory.setOnClickListener(clickListenerInspectionHistory);

        buttonScheduleInspection = (Button) returnView.findViewById(R.id.buttonScheduleInspection);
        buttonScheduleInspection.setOnClickListener(clickListenerScheduleInspection);
        Button btnVideoCall = (Button) returnView.findViewById(com.oakland.inspectionrequest.R.id.buttonVideoCall);

        // Opens VideoCallActivity with no extras, whichever permit the row shows.
        btnVideoCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), VideoCallActivity.class);
                getContext().startActivity(intent);
            }
        });

        textViewBalance = (TextView) returnView.findViewById(R.id.textViewBalance);
        Button buttonRelatedRecords = (Button) returnView.findViewById(R.id.buttonRelatedRecords);
        buttonRelatedRecords.setOnClickListener(clickListenerRelatedRecord);
        // Under ActivityPermitInspection, related records are shown. Under
        // ActivityRelatedPermitInspection, related records are hidden. Under any other activity,
        // the schedule button is hidden instead and related records keep their layout visibility.
        if (activity instanceof ActivityPermitInspection)
            buttonRelatedRecords.setVisibility(View.VISIBLE);
        else if (activity instanceof ActivityRelatedPermitInspection)
            buttonRelatedRecords.setVisibility(View.GONE);
        else
            buttonScheduleInspection.setVisibility(View.GONE);

        // Called after the host-based visibility above, so anything it sets on the schedule button
        // is applied last.
        Common.isScheduleOrRescheduleAllow(permitItem, activity, buttonScheduleInspection, true);

        // Each position tag lets the shared listeners fetch the permit with getPermitAt.
        buttonInspectionHistory.setTag(position);
        buttonScheduleInspection.setTag(position);
        buttonRelatedRecords.setTag(position);

        textViewPermitType.setText(permitItem.getTypeDisplay());
        textViewPermitInspectionDate.setText(permitItem.getOpenedDate());
        textViewPermitName.setText(permitItem.getName());
        textViewPermitInspection.setText(permitItem.getStatus()); //status
        textViewPermitRecordNo.setText(permitItem.getCustomId());
        textViewApplicant.setText(permitItem.getBusinessName());
        textViewPermitName.setText(permitItem.getName());
        textViewPermitAddress.setText(permitItem.getAddress());
        textViewDescription.setText(permitItem.getDescription());
        // The balance is appended as text after a dollar sign, with no rounding or grouping added
        // here.
        textViewBalance.setText("$" + permitItem.getBalance());
        if (position != 0) {
            String date1 = permitManager.getPermitAt(position).getOpenedDate();
            String date2 = permitManager.getPermitAt(position - 1).getOpenedDate();
            returnView.findViewById(R.id.relativeLayoutBar).setVisibility(View.GONE);
        }

        // This runs for every position, including position 0, so no row ends with the date bar
        // showing.
        View relativeLayoutBar = returnView.findViewById(R.id.relativeLayoutBar);
        relativeLayoutBar.setVisibility(View.GONE);

        return returnView;
    }

    /**
     * Builds the trailing placeholder row. Its button uses the caller's load-more listener and
     * carries no position tag.
     */
    private View loadMoreView(View convertView, LayoutInflater inflater, int position) {

        View returnView = inflater.inflate(R.layout.ir_row_load_more, null);

        Button buttonLoadMore;
        ProgressBar progressBarLoadMore;

        buttonLoadMore = (Button) returnView.findViewById(R.id.buttonLoadMore);
        progressBarLoadMore = (ProgressBar) returnView.findViewById(R.id.progressBarLoadMore);
        buttonLoadMore.setOnClickListener(clickListenerLoadMore);

        // While a load is under way, the spinner replaces the button, so the button cannot be
        // tapped again until the flag is cleared and this row is rebuilt.
        if (isLoadMoreCalled()) {
            buttonLoadMore.setVisibility(View.GONE);
            progressBarLoadMore.setVisibility(View.VISIBLE);
        } else {
            buttonLoadMore.setVisibility(View.VISIBLE);
            progressBarLoadMore.setVisibility(View.GONE);
        }
        return returnView;
    }


    /**
     * Compares two yyyy-MM-dd strings by their parsed time, so a zero-padded and an unpadded form
     * of the same day count as equal. A ParseException on either string returns false rather than
     * propagating.
     */
    private boolean isDateEqual(String d1, String d2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date1, date2;
        try {
            date1 = sdf.parse(d1);
            date2 = sdf.parse(d2);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return date1.getTime() == date2.getTime();

    }


}
