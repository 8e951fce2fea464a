/*
 * Shows one inspection from the list passed in the intent, starting at the given position, with
 * next and previous menu items to step through it. Each step changes position and calls
 * displayInsepection. That method clamps the position, rebuilds the menu so the arrow icons match,
 * and fills in type, inspector, comments, status and the date in the action bar.
 */
package com.cytario.tellus.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.cytario.oaklandtellus.R;
import com.cytario.tellus.datastructures.Inspection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityInspectionHistoryDetail extends Activity {

    private TextView textViewInspection;
    private TextView textViewInspectionComments;
    private TextView textViewInspectionStatus;
    private Menu menu;

    private ArrayList<Inspection> inspections;
    /**
     * -1 is also the intent default, and get(-1) at the line below would throw.
     */
    private int position = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.tellus_activity_inspection_history_detail);

        initialization();

        inspections = (ArrayList<Inspection>) getIntent().getSerializableExtra("inspections");
        position = getIntent().getIntExtra("position", -1);

        // Throws if the position extra is outside the list, so a bad position stops the screen
        // here.
        Inspection inspection = inspections.get(position);
        displayInsepection();
    }

    private void initialization() {
        textViewInspection = (TextView) findViewById(R.id.textViewInspection);
        textViewInspectionComments = (TextView) findViewById(R.id.textViewInspectionComments);
        textViewInspectionStatus = (TextView) findViewById(R.id.textViewInspectionStatus);
    }

    private void displayInsepection() {

        try {
            // Stepping past either end pulls position back and returns without redrawing. For
            // example, with three items at index 2, next makes it 3, and it is set back to 2.
            if (position == inspections.size()) {
                position--;
                return;
            }

            if (position < 0) {
                position = 0;
                return;
            }

            // Rebuilds the menu so onCreateOptionsMenu resets the arrow icons for the new
            // position.
            invalidateOptionsMenu();

            Inspection inspection = inspections.get(position);

            textViewInspection.setText(inspection.getType() + " by " + inspection.getInspectordisplay());
            textViewInspectionComments.setText(inspection.getComments());
            textViewInspectionStatus.setText(inspection.getStatus());

            // The schedule date must be yyyy-MM-dd and is shown as day of month, weekday name,
            // then year. A parse failure is swallowed, so the text fields update but the title
            // does not.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = simpleDateFormat.parse(inspection.getScheduleDate());
            simpleDateFormat = new SimpleDateFormat("dd EEE, yyyy");

            String dateString =  simpleDateFormat.format(date);
            getActionBar().setTitle(dateString);
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.action_next) {
            position++;
            displayInsepection();
        } else if (itemId == R.id.action_prev) {
            position--;
            displayInsepection();
        }

        // Returns false for every item.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tellus_menu_inspection_history_detail, menu);

        this.menu = menu;

        // At the last index next is dimmed and previous lit, and at index 0 the reverse. With one
        // item the last-index branch wins, and middle positions keep the menu's own icons.
        if (position == inspections.size() - 1) {
            menu.findItem(R.id.action_next).setIcon(R.drawable.tellus_img_next_unselected);
            menu.findItem(R.id.action_prev).setIcon(R.drawable.tellus_img_prev_selected);
        } else if (position == 0) {
            menu.findItem(R.id.action_next).setIcon(R.drawable.tellus_img_next_selected);
            menu.findItem(R.id.action_prev).setIcon(R.drawable.tellus_img_prev_unselected);
        }

        return super.onCreateOptionsMenu(menu);
    }
}
