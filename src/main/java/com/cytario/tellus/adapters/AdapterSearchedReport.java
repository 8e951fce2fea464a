/*
 * Fills each row of a searched-report list from a Category list. Each row gets an alternating
 * background, the title, type, description, custom id, address, reported time and date, status,
 * latest inspection date and a workflow description. The constructor prepares three date formats
 * and reads the logged-in user details once, and getView reuses them for every row. Each row's
 * History button uses the single click listener passed in by the caller and carries that row's
 * Category as its tag.
 */
package com.cytario.tellus.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytario.oaklandtellus.R;
import com.cytario.tellus.communication.Common;
import com.cytario.tellus.communication.RoundedImageView;
import com.cytario.tellus.datastructures.Category;
import com.cytario.tellus.datastructures.Inspection;
import com.cytario.tellus.datastructures.UserDetails;
import com.cytario.tellus.datastructures.WorkFlowTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdapterSearchedReport extends ArrayAdapter<Category> {
	
	/**
	 * This is the same list handed to the superclass, and getView reads each row's Category from
	 * it by position.
	 */
	private ArrayList<Category> arrayListCategory;
	private Context context;
	private SimpleDateFormat dateFormatLocal;
	private SimpleDateFormat dateFormatTime;
	private SimpleDateFormat dateFormatDate;
	private View.OnClickListener clickListener;
	private UserDetails loggedInInspectorUserDetails;
	
	Bitmap bitmap = null;
	
	public AdapterSearchedReport(Context context, int textViewResourceId, ArrayList<Category> objects, View.OnClickListener clickListener) {
	    super(context, textViewResourceId, objects);
	    this.arrayListCategory = objects;
	    this.context = context;
	    this.clickListener = clickListener;
	    // The first pattern parses the stored report date, and the other two split it for display.
	    // All three use the default locale, so the stored text must match that locale's day and
	    // month names to parse.
	    dateFormatLocal = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm a");
	    dateFormatTime = new SimpleDateFormat("hh:mm a");
	    dateFormatDate = new SimpleDateFormat("EEE, MM/dd/yyyy");
	    // These details are read only once, here. A null result hides the History button on every
	    // row, and because the field is never reassigned, a later change to the stored details
	    // needs a new adapter.
	    this.loggedInInspectorUserDetails = (UserDetails) Common.deSerializeObject(Common.filePathUserDetails);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
		
		// A row is inflated only when no recycled view is offered. Every field below must
		// therefore be set on each call, or the previous report's values would stay visible.
		if (row == null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.tellus_row_searched_report, null);
		}
		
		try
		{
			
			// Odd positions get white and even ones light grey, so position 0 is grey and position
			// 1 is white.
			if (position % 2 == 1)
			{
				RelativeLayout relativeLayoutBackground = (RelativeLayout) row.findViewById(R.id.relativeLayoutBackground);
				relativeLayoutBackground.setBackgroundColor(Color.parseColor("#ffffff"));
			} else 
			{
				RelativeLayout relativeLayoutBackground = (RelativeLayout) row.findViewById(R.id.relativeLayoutBackground);
				relativeLayoutBackground.setBackgroundColor(Color.parseColor("#EEEEEE"));
			}
			
			TextView textViewReportName = (TextView) row.findViewById(R.id.textViewReportName);
			TextView textViewReportType = (TextView) row.findViewById(R.id.textViewReportType);
			
			TextView textViewReportDescription = (TextView) row.findViewById(R.id.textViewReportDescription);
			TextView textViewTime = (TextView) row.findViewById(R.id.textViewTime);
			TextView textViewDate = (TextView) row.findViewById(R.id.textViewDate);
			TextView textViewCustomId = (TextView) row.findViewById(R.id.textViewCustomId);
			TextView textViewAddress = (TextView) row.findViewById(R.id.textViewAddress);
			TextView textViewStatus = (TextView) row.findViewById(R.id.textViewStatus);
			TextView textViewLastInspectionDate = (TextView) row.findViewById(R.id.textViewLastInspectionDate);
			TextView textViewLastWorkFlowAction = (TextView) row.findViewById(R.id.textViewLastWorkFlowAction);
			RoundedImageView imageViewIcon = (RoundedImageView) row.findViewById(R.id.imageViewIcon);
			ImageView imageViewPlay = (ImageView) row.findViewById(R.id.imageViewPlay);
			Button buttonHistory = (Button) row.findViewById(R.id.buttonViewHistory);
			// All rows share one listener, and the tag set below is what tells it which report was
			// tapped.
			buttonHistory.setOnClickListener(this.clickListener);
			
			if (loggedInInspectorUserDetails == null)
			{
				buttonHistory.setVisibility(View.GONE);
			} else
			{
				buttonHistory.setVisibility(View.VISIBLE);
			}
			
			Category tempCategory = this.arrayListCategory.get(position);
			buttonHistory.setTag(tempCategory);
			
			textViewReportName.setText(tempCategory.getTitle());
			textViewReportType.setText(tempCategory.getReportTypes());
			
			textViewReportDescription.setText(tempCategory.getComplaintDescription());
			textViewCustomId.setText(tempCategory.getCustomId());
			textViewAddress.setText(tempCategory.getAddress().getCompleteAddress());
			
			try
			{
				// The stored text is parsed with the full pattern. It is then split into a 12-hour
				// time and a weekday plus numeric month/day/year date. If parsing fails, both
				// fields are cleared, so a recycled row shows no other report's date.
				Date dateLastReported = this.dateFormatLocal.parse(tempCategory.getStrDate());
				textViewTime.setText(this.dateFormatTime.format(dateLastReported));
				textViewDate.setText(this.dateFormatDate.format(dateLastReported));
			} catch (Exception ex)
			{
				textViewTime.setText("");
				textViewDate.setText("");
			}
			
			// An empty status shows a dash instead of a blank field. A null status throws, and the
			// outer catch then stops the filling at this point.
			if (tempCategory.getStatus().equals(""))
			{
				textViewStatus.setText("-");
			} else
			{
				textViewStatus.setText(tempCategory.getStatus());
			}
			
			// The last entry in the inspection list is taken as the latest inspection and shown as
			// day of week, day, month and year.
			if (tempCategory.getArrayListInspections() != null && tempCategory.getArrayListInspections().size() > 0)
			{
				Inspection inspection = tempCategory.getArrayListInspections().get(tempCategory.getArrayListInspections().size() - 1);
				textViewLastInspectionDate.setText(inspection.getScheduleDateDayOfWeek() + ", " + inspection.getScheduleDateDay() + " " + inspection.getScheduleDateMonth() + " " + inspection.getScheduleDateYear());
			} else
			{
				textViewLastInspectionDate.setText("-");
			}
			
			// Unlike inspections, this shows the first task's description. A null or empty task
			// list shows a dash.
			if (tempCategory.getArrayListWorkFlowTasks() != null && tempCategory.getArrayListWorkFlowTasks().size() > 0)
			{
				textViewLastWorkFlowAction.setText(tempCategory.getArrayListWorkFlowTasks().get(0).getDescription());
			} else
			{
				textViewLastWorkFlowAction.setText("-");
			}
			
		} catch (Exception ex)
		{
			
		}
		
		// Any exception above stops the filling where it occurred, and the row is returned with
		// only the fields set up to that point.
		return row;
	}
	
	
}
