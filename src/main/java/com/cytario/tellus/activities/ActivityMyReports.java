/*
 * Shows the user's saved reports from the shared list Common.arrayListMyReports, loading it from a
 * file when it is missing or empty, sorting it by due date and updating each report's status from
 * a record search. Requests run asynchronously and answer through onTaskCompleted by task code. A
 * login that succeeds leads to refreshMyReportStatuses, and the search response copies statuses
 * onto reports with matching cap ids before the list is written back to the file. Pull-to-refresh
 * and the Refresh menu item use the same path, and confirmed deletes change the shared list and
 * save it.
 */
package com.cytario.tellus.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.oaklandtellus.R;
import com.cytario.tellus.adapters.AdapterMyReport;
import com.cytario.tellus.communication.Common;
import com.cytario.tellus.communication.ComparatorDueDate;
import com.cytario.tellus.communication.ParseMethods;
import com.cytario.tellus.communication.Task;
import com.cytario.tellus.communication.TellUSAccelaManager;
import com.cytario.tellus.constants.ConstantsSanDiego;
import com.cytario.tellus.datastructures.Category;
import com.cytario.tellus.datastructures.ErrorReport;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Task so that login, search and submit responses all return to onTaskCompleted, which
 * tells them apart by the task code passed with each request.
 */
public class ActivityMyReports extends MyActivity implements Task
{
    private ListView listViewMyReports;
    private TextView textViewEmptyMessage;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AdapterMyReport adapterMyReport;

    /**
     * Sends only the row position as "myreportindex", so the detail screen must read the same
     * shared list; the positions match because displayList sorts that list in place before binding
     * it.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
        {
            Category cr=Common.arrayListMyReports.get(pos);
            Intent intent=new Intent(ActivityMyReports.this,ActivityMyReportDetail.class);
            intent.putExtra("myreportindex",pos);
            startActivity(intent);

        }
    };
    /**
     * Starts the spinner here; it is stopped when the search response arrives, or in
     * refreshMyReportStatuses when there is nothing to search.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener=new SwipeRefreshLayout.OnRefreshListener(){
        @Override
        public void onRefresh()
        {
            swipeRefreshLayout.setRefreshing(true);
            if(!TellUSAccelaManager.isLoggedIn()){
                TellUSAccelaManager.login(ActivityMyReports.this,ActivityMyReports.this,TellUSAccelaManager.TASK_LOGIN);
            }
            else{
                refreshMyReportStatuses();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tellus_activity_myreports);

        getActionBar().setTitle("My Reports");
        getActionBar().setDisplayHomeAsUpEnabled(true);

        textViewEmptyMessage=(TextView) findViewById(R.id.textViewEmptyMessage);
        listViewMyReports=(ListView) findViewById(R.id.listViewMyReport);
        listViewMyReports.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listViewMyReports);
        swipeRefreshLayout=(SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        swipeRefreshLayout.setColorScheme(R.color.color_orange, R.color.color_blue, R.color.color_light_blue, R.color.color_light_green);

        // Reads the saved file only when no reports are in memory, so a list already filled
        // elsewhere in the app takes precedence over the stored copy.
        if(Common.arrayListMyReports==null||Common.arrayListMyReports.size()==0){
            Common.arrayListMyReports=(ArrayList<Category>) Common.deSerializeObject(Common.filePathMyReports);
        }
        // Shows the cached reports at once, so the list is visible before any status check
        // returns.
        displayList();
        //Check the  status of My reports
        if(!TellUSAccelaManager.isLoggedIn()){
            TellUSAccelaManager.login(this,this,TellUSAccelaManager.TASK_LOGIN);
        }
        else{
            refreshMyReportStatuses();
        }


        findViewById(R.id.relativeLayoutCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialer("555-555-0100");
            }
        });

    }
    /**
     * Builds a body of the form {"filter":{"ids":[...]}} from the cap ids of all reports; for
     * example, reports with cap ids "A1", "" and "B2" give ids ["A1","B2"].
     */
    private void refreshMyReportStatuses(){
        if(Common.arrayListMyReports!=null&&Common.arrayListMyReports.size()>0) {
            try {
                JSONObject jsonObjectFilter=new JSONObject();
                JSONArray jsonArrayIds=new JSONArray();
                for(int k=0;k<Common.arrayListMyReports.size();k++){
                    // Calls equals on each cap id, so every report in the list needs a non-null
                    // cap id here; empty ids are left out of the search.
                    if(!Common.arrayListMyReports.get(k).getCapId().equals("")){
                        jsonArrayIds.put(Common.arrayListMyReports.get(k).getCapId());
                    }
                }
                jsonObjectFilter.put("ids",jsonArrayIds);
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("filter",jsonObjectFilter);
                jsonObjectFilter=new JSONObject(jsonObject.toString());
                TellUSAccelaManager.searchRecordsV3(this, this, TellUSAccelaManager.TASK_SEARCH_RECORDS_V3, jsonObjectFilter.toString());
            } catch (Exception ex) {
            }
        }
        else{
            // With no reports, no request is sent and no callback will arrive, so the spinner is
            // stopped here instead.
            if(swipeRefreshLayout!=null)
                swipeRefreshLayout.setRefreshing(false);
        }
    }
    /**
     * Sorting reorders the shared list itself, so the positions used by the item click and delete
     * listeners refer to the sorted order. With no reports, only the empty message is shown.
     */
    private void displayList(){
        if(Common.arrayListMyReports!=null&&Common.arrayListMyReports.size()>0) {
            Collections.sort(Common.arrayListMyReports, new ComparatorDueDate());
            adapterMyReport=new AdapterMyReport(this,R.layout.tellus_row_myreport,Common.arrayListMyReports,clickListenerDelete);
            listViewMyReports.setAdapter(adapterMyReport);
            adapterMyReport.notifyDataSetChanged();
            listViewMyReports.setVisibility(View.VISIBLE);
            textViewEmptyMessage.setVisibility(View.GONE);
        } else{
            listViewMyReports.setVisibility(View.GONE);
            textViewEmptyMessage.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Relies on adapterMyReport, which displayList creates only when the list had at least one
     * report.
     */
    public void refresh(){
        adapterMyReport.notifyDataSetChanged();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.tellus_menu_fragment_myreport, menu);
        // Hides the done, edit and refresh items when there are no reports; invalidateOptionsMenu
        // after a delete runs this again, so the items disappear once the last report is removed.
        if(Common.arrayListMyReports==null||Common.arrayListMyReports.size()==0) {
            menu.findItem(R.id.action_myreport_done).setVisible(false);
            menu.findItem(R.id.action_myreport_edit).setVisible(false);
            menu.findItem(R.id.action_myreport_refresh).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The branches below are separate ifs, but each menu id differs, so at most one of them
        // runs; every item returns true.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        // Flips editable mode and redraws the rows; invalidateOptionsMenu then rebuilds the menu.
        if (id == R.id.action_myreport_edit) {
            if (adapterMyReport != null) {
                if (adapterMyReport.isEditable()) {
                    adapterMyReport.setEditable(false);
                } else {
                    adapterMyReport.setEditable(true);
                }
                adapterMyReport.notifyDataSetChanged();
                invalidateOptionsMenu();
            }
        }
        if (id == R.id.action_myreport_done && adapterMyReport != null) {
            adapterMyReport.setEditable(false);
            adapterMyReport.notifyDataSetChanged();
            invalidateOptionsMenu();
        }
        if (id == R.id.action_myreport_refresh) {
            // Sends the reports still pending, as the main menu does when it starts, then
            // refreshes the statuses as pull-to-refresh does.
            if (Common.arrayListReportSubmission != null && Common.arrayListReportSubmission.size() > 0)
                Common.submitReport(this, this);
            // Goes through the same listener as a swipe, so the spinner shows and login happens
            // first when needed.
            refreshListener.onRefresh();
        }

        return true;
    }

    /**
     * Each delete button carries its row position as an Integer tag, which is read before the view
     * id is checked.
     */
    View.OnClickListener clickListenerDelete= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int pos=(Integer) v.getTag();
            if(v.getId() == R.id.imageViewDelete){
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityMyReports.this);
                alertDialog.setMessage("Do you want to delete this report?");

                alertDialog.setPositiveButton("Delete",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Removes by position in the sorted shared list, saves the
                                // shortened list, then rebuilds the view so the empty message
                                // appears if this was the last report.
                                Common.arrayListMyReports.remove(pos);
                                Common.serializeObject(Common.arrayListMyReports,Common.filePathMyReports);
                                displayList();
                                invalidateOptionsMenu();
                            }
                        });

                alertDialog.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
                alertDialog.setCancelable(true);
                // The dialog must be shown before its message view exists, so the text is centered
                // only after this call.
                AlertDialog dialog = alertDialog.show();
                TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER_HORIZONTAL);
                dialog.show();

            }
        }
    };

    @Override
    public void onTaskCompleted(String response, ErrorReport error, int task) {

        if(task==TellUSAccelaManager.TASK_LOGIN){
            // parseLogin records the outcome in error; only a successful login (error.login) goes
            // on to the status search, and a failed login sends nothing further.
            ParseMethods.parseLogin(error, response,this);
            if(error.login) {
                refreshMyReportStatuses();
            }
        } else if(task==TellUSAccelaManager.TASK_SEARCH_RECORDS_V3){
            // Stops the spinner whatever the search returned, including an error or an empty
            // result.
            swipeRefreshLayout.setRefreshing(false);
            ArrayList<Category> arrayListSearchRecordsV3=ParseMethods.parseSearchRecordsV3(error,response,this);
            if(arrayListSearchRecordsV3!=null&&arrayListSearchRecordsV3.size()>0){
                // Matches each returned record to the report whose cap id equals its record id;
                // for example, a record "B2" with status "Closed" sets "Closed" on the report with
                // cap id "B2". The break keeps only the first match for each record.
                for(Category cr:arrayListSearchRecordsV3){
                    for(Category crMyReport:Common.arrayListMyReports){
                        if(crMyReport.getCapId().equals(cr.getRecordId())){
                            crMyReport.setStatus(cr.getStatus());
                            break;
                        }
                    }
                }
                // Saves and redraws only when at least one record came back; otherwise the stored
                // list is left as it is.
                updateMyReport();
            }
        } else if(task==ConstantsSanDiego.TASK_SUBMIT_REPORT){
            // A pending report sent by Refresh: SubmitReport has saved the list, and its row
            // shows what was submitted.
            refresh();
        }
    }
    /**
     * Writes the whole list, with its updated statuses, to the same file that onCreate reads, then
     * redraws the rows if the adapter has been created.
     */
    public void updateMyReport(){
        Common.serializeObject(Common.arrayListMyReports,Common.filePathMyReports);
        if(adapterMyReport!=null){
            adapterMyReport.notifyDataSetChanged();
        }
    }
}
