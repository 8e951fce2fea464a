/*
 * Lists the inspections held by the category passed as the "report" extra, or shows a message when
 * there are none. Tapping a row opens the detail screen with the whole list and the row's
 * position. As a Task it can also receive a search-inspections result: onTaskCompleted parses the
 * response into the list and redraws it. searchInspectionHistory builds that request for a record
 * over the past year.
 */
package com.cytario.tellus.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.oaklandtellus.R;
import com.cytario.tellus.adapters.AdapterInspectionHistory;
import com.cytario.tellus.communication.ParseMethods;
import com.cytario.tellus.communication.Task;
import com.cytario.tellus.communication.TellUSAccelaManager;
import com.cytario.tellus.datastructures.Category;
import com.cytario.tellus.datastructures.ErrorReport;
import com.cytario.tellus.datastructures.Inspection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class ActivityInspectionHistory extends Activity implements Task {

    private ListView listViewInspectionHistory;
    private AdapterInspectionHistory adapterInspectionHistory;
    private ArrayList<Inspection> arrayListInspections;
    private TextView textViewError;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setTitle("Inspection History");
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.tellus_activity_inspection_history);
        // Views must be looked up before displayInspectionHistory, which switches between the list
        // and the error text.
        initialization();

        Category category = (Category) getIntent().getSerializableExtra("report");
        // May be null or empty; displayInspectionHistory handles both by showing the message.
        arrayListInspections = category.getArrayListInspections();

        displayInspectionHistory();
    }

    private void initialization() {
        listViewInspectionHistory = (ListView) findViewById(R.id.listViewInspectionHistory);
        listViewInspectionHistory.setOnItemClickListener(itemClickListener);
        textViewError = (TextView) findViewById(R.id.textViewError);
    }

    /**
     * Sends a request with recordId {"id": …} and a schedule window from the same calendar day a
     * year ago up to today, both as yyyy-MM-dd. Any exception while building it is swallowed, and
     * then nothing is sent.
     */
    private void searchInspectionHistory(Category category) {
        try {
            // Build the request for search

            JSONObject request = new JSONObject();

            JSONObject recordId = new JSONObject();
            recordId.put("id", category.getRecordId());
            request.put("recordId", recordId);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();

            request.put("scheduleDateTo", simpleDateFormat.format(calendar.getTime()));

            // The calendar is changed in place, so the end date must be formatted before this step
            // moves it back one year.
            calendar.add(Calendar.YEAR, -1);

            request.put("scheduleDateFrom", simpleDateFormat.format(calendar.getTime()));

            TellUSAccelaManager.searchInspectionsV4(this, this, TellUSAccelaManager.TASK_SEARCH_INSPECTIONS,
                    request.toString());
        } catch (Exception ex) {
        }
    }

    private void displayInspectionHistory() {
        // Null and empty lists both take the message branch.
        if (arrayListInspections != null && arrayListInspections.size() > 0) {
            adapterInspectionHistory = new AdapterInspectionHistory(this, R.layout.tellus_row_inspection_history,
                    arrayListInspections);

            listViewInspectionHistory.setAdapter(adapterInspectionHistory);

            adapterInspectionHistory.notifyDataSetChanged();

            textViewError.setVisibility(View.GONE);
            listViewInspectionHistory.setVisibility(View.VISIBLE);
        } else {
            textViewError.setText("No inspection history found for the record.");
            textViewError.setVisibility(View.VISIBLE);
            listViewInspectionHistory.setVisibility(View.GONE);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent = new Intent(ActivityInspectionHistory.this, ActivityInspectionHistoryDetail.class);
            // Passes the whole list so the detail screen can page through it from the tapped
            // position.
            intent.putExtra("inspections", arrayListInspections);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // Returns false for all items, including home.
        return false;
    }

    @Override
    public void onTaskCompleted(String response, ErrorReport errorReport, int taskId) {

        // Other task ids are ignored.
        if (taskId == TellUSAccelaManager.TASK_SEARCH_INSPECTIONS) {
            progressDialog.dismiss();
            arrayListInspections = ParseMethods.parseSearchInspections(errorReport, response, this);
            displayInspectionHistory();
        }

    }
}
