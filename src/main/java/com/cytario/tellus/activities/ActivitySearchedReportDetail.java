/*
 * Shows one report, received through the intent as a Category under the "report" key, as text
 * fields, a column of full-size images and, if saved user details load, a list of comments.
 * onCreate registers the activity in a shared table, fills the views, then asks the manager to
 * download documents for the record id. onTaskCompleted receives those results: downloaded paths
 * are added to the category's image list and the whole detail is redrawn, while a batch of
 * comments replaces the category's comments and redraws only the comment list. The category field
 * is the state that both display methods read and both result branches change.
 */
package com.cytario.tellus.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytario.oaklandtellus.R;
import com.cytario.tellus.communication.Common;
import com.cytario.tellus.communication.ParseMethods;
import com.cytario.tellus.communication.Task;
import com.cytario.tellus.communication.TellUSAccelaManager;
import com.cytario.tellus.constants.ConstantsSanDiego;
import com.cytario.tellus.datastructures.Category;
import com.cytario.tellus.datastructures.Comment;
import com.cytario.tellus.datastructures.ErrorReport;
import com.cytario.tellus.datastructures.UserDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Task so the manager's download and comment requests report back through
 * onTaskCompleted with a task number that picks the branch.
 */
public class ActivitySearchedReportDetail extends Activity implements
		Task {
	private TextView textViewReportType, textViewTitle,
			textViewComplaintStatus, textViewAddress,
			textViewNatureOfComplaint, textViewCreatedDate, textViewRecordId,
			textViewComplaintProperty, textViewDescriptionofComplaint;
	/**
	 * Report on display, taken from the intent extra and later given more image paths or new
	 * comments by the result callbacks.
	 */
	private Category category;
	private LinearLayout linearLayoutImageContainer;
	private ProgressBar progressBar;
	private LinearLayout linearLayoutComplainantInformation;
	private LinearLayout linearLayoutComments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tellus_activity_searched_report_detail);
		// Stored under a fixed key, so a newer instance replaces this entry; onDestroy removes
		// that same key.
		TellUSAccelaManager.hashtableOpenedActivities.put(
				ConstantsSanDiego.ACTIVITY_COMPLAINT_DETAILS, this);
		getActionBar().setTitle("Report Details");
		initialization();
		getActionBar().setDisplayHomeAsUpEnabled(true);

		if (getIntent().getExtras() != null) {
			category = (Category) getIntent().getSerializableExtra(
					"report");
		}
		// The first draw uses only the image paths the passed category already holds; the download
		// result triggers a second draw with the added paths.
		displayDetail();
		TellUSAccelaManager.downloadDocumentsFromRecordId(this, this,
				TellUSAccelaManager.TASK_DOWNLOAD_DOCUMENTS,
				category.getRecordId());
	}

	private void initialization() {
		textViewReportType = (TextView) findViewById(R.id.textViewComplaintType);
		textViewTitle = (TextView) findViewById(R.id.textViewComplaintTypes);
		textViewComplaintStatus = (TextView) findViewById(R.id.textViewComplaintStatus);
		textViewAddress = (TextView) findViewById(R.id.textViewAddress);
		textViewNatureOfComplaint = (TextView) findViewById(R.id.textViewNatureOfComplaint);
		textViewCreatedDate = (TextView) findViewById(R.id.textViewCreatedDate);
		textViewRecordId = (TextView) findViewById(R.id.textViewRecordId);
		textViewComplaintProperty = (TextView) findViewById(R.id.textViewComplaintProperty);
		textViewDescriptionofComplaint = (TextView) findViewById(R.id.textViewDescriptionofComplaint);
		linearLayoutImageContainer = (LinearLayout) findViewById(R.id.linearLayoutImageContainer);
		progressBar = (ProgressBar) findViewById(com.example.template.R.id.progressBar);
		linearLayoutComplainantInformation = (LinearLayout) findViewById(R.id.linearLayoutComplainantInformaiton);
		linearLayoutComments = (LinearLayout) findViewById(R.id.linearLayoutComments);
	}

	/**
	 * Fills every field from the category, rebuilds the image column and then the comments; any
	 * exception silently ends the rest of the redraw, comments included.
	 */
	private void displayDetail() {
		try {
			textViewReportType.setText(category.getTitle());
			textViewTitle.setText(category.getReportTypes());
			textViewComplaintStatus.setText(category.getStatus());
			textViewAddress.setText(category.getAddress().getCompleteAddress());
			textViewCreatedDate.setText(category.getStrDate());
			textViewRecordId.setText(category.getCustomId());
			textViewDescriptionofComplaint
					.setText(category.getComplaintDescription());
			// Cleared first because this runs again after each download, and the images would
			// otherwise be added twice.
			linearLayoutImageContainer.removeAllViews();
			if (category.getArrayListImagePaths() != null
					&& category.getArrayListImagePaths().size() > 0) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				for (String path : category.getArrayListImagePaths()) {
					View view = layoutInflater.inflate(
							R.layout.tellus_cell_fullsize, null);
					DisplayMetrics metrics = getApplicationContext()
							.getResources().getDisplayMetrics();
					// Screen size in density-independent units, e.g. 1080x1920 pixels at density
					// 3.0 gives width 360 and height 640, passed as the target size for decoding.
					float height = metrics.heightPixels / metrics.density;
					float width = metrics.widthPixels / metrics.density;
					// A cell is inflated for every path, but only paths judged to be images are
					// decoded and added, so other documents are not shown.
					boolean isimage = Common.isImageFile(path);
					ImageView imageViewThumbnail = (ImageView) view
							.findViewById(R.id.imageViewThumbnail);
					if (isimage) {
						Bitmap photo = Common.loadOptimizedBitmap(path,
								(int) width, (int) height);
						photo = Common.rotateImageIfRequired(path, photo);
						imageViewThumbnail.setImageBitmap(photo);
						linearLayoutImageContainer.addView(view);
					}

				}
			}
			// Inside the same try, so a failure while drawing the images also skips the comments.
			displayComments();
		} catch (Exception e) {
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TellUSAccelaManager.hashtableOpenedActivities
				.remove(ConstantsSanDiego.ACTIVITY_COMPLAINT_DETAILS);
	}

	/**
	 * Rebuilds the comment rows from the category, but only when the saved user details load;
	 * otherwise the list and the textViewC view are hidden.
	 */
	private void displayComments() {
		try {
			UserDetails object = (UserDetails) Common
					.deSerializeObject(Common.filePathUserDetails);
			if (object == null) {
				linearLayoutComments.setVisibility(View.GONE);
				findViewById(R.id.textViewC).setVisibility(View.GONE);
			} else {

				// Emptied before rebuilding so a redraw after the comments batch doesn't stack the
				// rows twice.
				linearLayoutComments.removeAllViews();
				if (category.getArrayListComments() != null
						&& category.getArrayListComments().size() > 0) {
					// Short weekday, then month/day/four-digit year, separated by a comma.
					SimpleDateFormat fm = new SimpleDateFormat(
							"EEE, MM/dd/yyyy");
					ArrayList<Comment> arrayList = category
							.getArrayListComments();
					for (int i = 0; i < arrayList.size(); i++) {
						Comment comment = arrayList.get(i);
						// Inflated against the container for its layout params but not attached,
						// because addView below attaches it.
						View rowComment = getLayoutInflater().inflate(
								R.layout.tellus_row_comment,
								linearLayoutComments, false);
						TextView textViewIndex = (TextView) rowComment
								.findViewById(R.id.textViewIndex);
						TextView textViewDate = (TextView) rowComment
								.findViewById(R.id.textViewDate);
						TextView textViewCommentBy = (TextView) rowComment
								.findViewById(R.id.textViewCommentBy);
						TextView textViewComment = (TextView) rowComment
								.findViewById(R.id.textViewComment);
						// Label in the red font color and value in black, joined as HTML font tags
						// and rendered by Html.fromHtml.
						textViewDate.setText(Html
								.fromHtml("<font color=#ff3000>"
										+ "Created Date: " + "</font> "
										+ "<font color=#000000>"
										+ fm.format(comment.getCreatedDate())
										+ "</font>"));
						textViewCommentBy.setText(Html
								.fromHtml("<font color=#ff3000>"
										+ "Created By: " + "</font> "
										+ "<font color=#000000>"
										+ comment.getCreatedBy() + "</font>"));
						textViewComment.setText(comment.getComment());
						linearLayoutComments.addView(rowComment);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Same user-details check as the comments, so the inspection-history menu appears only
		// when that file loads.
		UserDetails object = (UserDetails) Common
				.deSerializeObject(Common.filePathUserDetails);
		if (object != null) {
			getMenuInflater().inflate(
					R.menu.tellus_menu_inspection_history, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.action_inspection_history) {
			// Opens the history screen with the same category under the same "report" key this
			// activity reads.
			Intent intent = new Intent(this, ActivityInspectionHistory.class);
			intent.putExtra("report", category);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTaskCompleted(String result, ErrorReport errorReport,
			int taskNo) {
		if (taskNo == TellUSAccelaManager.TASK_DOWNLOAD_DOCUMENTS) {
			// Hidden as soon as this result arrives, whether or not it parses or holds any paths.
			progressBar.setVisibility(View.GONE);
			try {
				// Append the downloaded document paths and redraw the details
				JSONArray arrayResult = new JSONArray(result);
				// An empty array changes nothing and triggers no redraw.
				if (arrayResult.length() > 0) {
					ArrayList<String> arrayListImagePaths = category
							.getArrayListImagePaths();
					// A missing list is created and set on the category so that the redraw and
					// later results see the same list.
					if (arrayListImagePaths == null) {
						arrayListImagePaths = new ArrayList<String>();
						category.setArrayListImagePaths(arrayListImagePaths);
					}
					// New paths go after the existing ones, e.g. one stored path plus a two-item
					// result gives three paths, and the redraw shows those that are image files.
					for (int i = 0; i < arrayResult.length(); i++) {
						arrayListImagePaths.add(arrayResult.getString(i));
					}
					displayDetail();
				}

			} catch (JSONException e) {
				e.printStackTrace();

			}
		} else if (taskNo == TellUSAccelaManager.TASK_BATCH_RECORDS_COMMENTS) {
			try {
				// The result must be an object with a "result" array; any parse failure is
				// swallowed and the comments are not redrawn.
				JSONArray jsonArrayResult = new JSONObject(result)
						.getJSONArray("result");
				for (int i = 0; i < jsonArrayResult.length(); i++) {
					JSONObject jsonObject = jsonArrayResult.getJSONObject(i);
					ArrayList<Comment> arrayListComments = ParseMethods
							.parseRecordComments(errorReport,
									jsonObject.toString(), this);
					// Each element replaces the category's comments, so with several elements the
					// category ends up holding the comments parsed from the last one.
					category.setArrayListComments(arrayListComments);
					ParseMethods.addCommentsInPermitAndReports(jsonObject,
							arrayListComments);
				}
				// Redraws only the comment section; the text fields and images stay as they are.
				displayComments();
			} catch (Exception e) {
			}
		}
	}
}
