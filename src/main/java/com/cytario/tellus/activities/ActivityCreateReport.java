/*
 * Runs the screen where a user composes a complaint report for the category held in
 * Common.selectedCategory, working on a fresh Category whose report-type list is a serialized deep
 * copy. The user picks a parcel address and complainant details in other activities, toggles
 * reasons in a list, types a description and attaches camera or gallery media; results come back
 * through onActivityResult into the shared category field. On submit the inputs are validated in a
 * fixed order, turned into a JSON body, saved to the My Reports and pending-submission lists on
 * disk, and handed to Common.submitReport. Async work reports back through onTaskCompleted, which
 * dismisses the progressDialog shown before it started. The back key, the back image and any menu
 * item all ask for confirmation before discarding an edited report.
 */
package com.cytario.tellus.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytario.oaklandtellus.R;
import com.cytario.tellus.adapters.AdapterReportType;
import com.cytario.tellus.commonvideolibrary.ResampleTask;
import com.cytario.tellus.commonvideolibrary.Resolution;
import com.cytario.tellus.communication.Common;
import com.cytario.tellus.communication.Task;
import com.cytario.tellus.constants.ConstantsSanDiego;
import com.cytario.tellus.datastructures.Category;
import com.cytario.tellus.datastructures.ComplaintType;
import com.cytario.tellus.datastructures.ErrorReport;
import com.cytario.tellus.datastructures.Parcel;
import com.classes.IUpdateLocation;
import com.classes.MyLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Task so ResampleTask and Common.submitReport can call onTaskCompleted, and
 * IUpdateLocation so MyLocation can call back; that callback is empty because addWaterMark reads
 * the location getters directly.
 */
public class ActivityCreateReport extends Activity implements Task,
		IUpdateLocation {

	/**
	 * Wraps the category's report-type list, so it must be notified after any selection or text
	 * change on those items to redraw the rows.
	 */
	private AdapterReportType adapterReportType;

	/**
	 * The report being built; its reason list is a copy, so toggling selections here does not
	 * alter the list in Common.selectedCategory.
	 */
	private Category category;

	/**
	 * Contact and address have their key listener removed in initialize, so they act as buttons
	 * that open other activities and only receive text from those results.
	 */
	private EditText editTextAddress, editTextContact, editTextDescription;

	private ImageView imageViewCamera, imageViewBack;

	private TextView textViewSubmit, textViewMessage;

	private View headerOtherViolationsView;

	private LinearLayout linearLayoutThumbnails;

	private ListView listView;

	/**
	 * Target file for the pending camera or video capture, set by launchCamera or launchVideo and
	 * read back in onActivityResult when the capture returns.
	 */
	private Uri uriMediaFile = null;

	private int imageCounter = 0;

	/**
	 * Shown by resampleVideos and by submit, and dismissed only in onTaskCompleted for the
	 * matching task type.
	 */
	ProgressDialog progressDialog;

	/**
	 * Mirrors the "isedited" extra returned by the contact activity; makes isReportEdited report
	 * an edit even when no other field is filled.
	 */
	private boolean complainantInformationAdded = false;

	/**
	 * Read by addWaterMark; a latitude or longitude of "-1" is treated as having no position.
	 */
	MyLocation currentLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tellus_activity_reportdetail);
		initialize();

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Starts the location lookup at creation so a position may already be known by the time a
		// camera photo is watermarked.
		currentLocation = new MyLocation(this, this);
		currentLocation.getCurrentLocation();
		Common.mapLatLngBounds = null;

	}

	/**
	 * Builds the working category from the selected template with a new unique ID, which later
	 * names the folder that holds this report's media, then wires every view to the shared
	 * listeners.
	 */
	private void initialize() {

		category = new Category();
		category.setUniqueID();
		category.setSelectedComplaint(Common.selectedCategory
				.getSelectedComplaint());
		category.setTitle(Common.selectedCategory.getTitle());
		category.setSubTitle(Common.selectedCategory.getSubTitle());
		category.setImageName(Common.selectedCategory.getImageName());

		// Make a deep copy of arraylist
		Common.serializeObject(Common.selectedCategory
				.getArrayListReportTypes(), Common.filePathTemp);
		// The list is written to a temp file and read back so every ComplaintType object is new;
		// the unchecked cast relies on serializeObject having been given that same list.
		category
				.setArrayListReportTypes((ArrayList<ComplaintType>) Common
						.deSerializeObject(Common.filePathTemp));

		editTextContact = (EditText) findViewById(R.id.editTextContact);
		// A null key listener stops typing while the field still takes clicks.
		editTextContact.setKeyListener(null);
		editTextContact.setOnClickListener(clickListener);

		editTextAddress = (EditText) findViewById(R.id.editTextAddress);
		editTextAddress.setKeyListener(null);
		editTextAddress.setOnClickListener(clickListener);

		editTextDescription = (EditText) findViewById(R.id.editTextDescription);

		textViewSubmit = (TextView) findViewById(R.id.TextViewSubmit);
		textViewSubmit.setOnClickListener(clickListener);

		textViewMessage = (TextView) findViewById(R.id.textViewMessage);

		imageViewCamera = (ImageView) findViewById(R.id.imageViewCamera);
		imageViewCamera.setOnClickListener(clickListener);

		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
		imageViewBack.setOnClickListener(clickListener);

		linearLayoutThumbnails = (LinearLayout) findViewById(R.id.linearLayoutThumbnails);

		listView = (ListView) findViewById(R.id.listView);
		adapterReportType = new AdapterReportType(getApplicationContext(),
				R.layout.tellus_row_complaint, category
						.getArrayListReportTypes());
		listView.setAdapter(adapterReportType);
		listView.setOnItemClickListener(itemClickListener);

		// Housing/Facility and Zoning get a "*" on the contact hint because isContactFilled
		// demands contact fields for just those two titles.
		if (category.getTitle().equalsIgnoreCase("Housing/Facility")
				|| category.getTitle().equalsIgnoreCase("Zoning")) {
			editTextContact.setHint(editTextContact.getHint().toString() + "*");
		}

		// Inflated with no parent and added as a list header, which puts it at position 0 and
		// shifts every reason row down by one.
		headerOtherViolationsView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.tellus_header_other_violations, null, false);
		headerOtherViolationsView.findViewById(R.id.textViewViolationApp)
				.setOnClickListener(clickListener);
		((TextView) headerOtherViolationsView
				.findViewById(R.id.textViewComplaints)).setText("Select "
				+ "Reason(s)" + " for " + category.getTitle()
				+ " within private property only.");
		listView.addHeaderView(headerOtherViolationsView);
	}

	/**
	 * Position 0 is the header and is ignored; a row at position p maps to list index p - 1, so
	 * tapping the third reason (position 3) acts on index 2.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			if (position != 0) {
				// The "other" reason works differently: selecting it needs typed text, and
				// deselecting restores its label to "Other".
				if (category.getArrayListReportTypes()
						.get(position - 1)
						.getValue()
						.equalsIgnoreCase("other")) {
					if (category.getArrayListReportTypes().get(position - 1)
							.isSelected()) {
						category.getArrayListReportTypes().get(position - 1)
								.setSelected(false);
						category.getArrayListReportTypes().get(position - 1)
								.setText("Other");
						adapterReportType.notifyDataSetChanged();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ActivityCreateReport.this);
						final EditText edittext = new EditText(
								ActivityCreateReport.this);
						edittext.setHint("Other Reason");
						builder.setTitle("'Other' Reason");
						builder.setMessage("Please provide other reason.");
						builder.setView(edittext);
						builder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										String result = edittext.getText().toString();
										// Blank or whitespace-only input leaves the item
										// unselected, so a dialog closed with "   " has no effect.
										if (!result.trim().equals("")) {
											// Typing "broken fence" makes the row read "Other -
											// broken fence", and that text is what later flows
											// into the submitted description.
											String complainText = "Other - " + result;
											category.getArrayListReportTypes()
													.get(position - 1)
													.setText(complainText);
											category.getArrayListReportTypes()
													.get(position - 1).setSelected(true);
											adapterReportType.notifyDataSetChanged();
										}
									}
								});
						builder.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								});
						// Not cancelable, so the dialog closes only through OK or Cancel.
						builder.setCancelable(false);
						builder.show();
					}
				} else {
					// Every other reason simply toggles its selected flag.
					if (category.getArrayListReportTypes()
							.get(position - 1).isSelected()) {
						category.getArrayListReportTypes().get(position - 1)
								.setSelected(false);
					} else {
						category.getArrayListReportTypes().get(position - 1)
								.setSelected(true);
					}
					adapterReportType.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Dispatches all clicks by view ID; the back image is checked in its own if, and since the IDs
	 * are distinct it can never also match the else-if chain below.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            if (v.getId() == R.id.imageViewBack) {
                if (isReportEdited()) {
                    displayBackAlert();
                } else {
                    finish();
                }
            }
			if (v.getId() == R.id.imageViewCamera) {
				displayImageInputAlertAlert();
			} else if (v.getId() == R.id.editTextContact) {
                // The contact activity reads and writes the static contactDetailInformation, so
                // the current details are placed there first to prefill the form; onActivityResult
                // reads the same static back.
                ActivityContactInformationDetail.contactDetailInformation = category.getComplainantContactInformation();
                Intent intent = new Intent(ActivityCreateReport.this, ActivityContactInformationDetail.class);
                intent.putExtra("title", "Complainant Information");
                intent.putExtra("category", category);
                startActivityForResult(intent, ConstantsSanDiego.ACTIVITY_CONTACTDETAIL_COMPLAINANT);
            } else if (v.getId() == R.id.editTextAddress) {
                Intent intent = new Intent(ActivityCreateReport.this, ActivitySearchByAddressParcel.class);
                startActivityForResult(intent,
                        ConstantsSanDiego.ACTIVITY_SEARCHBYADDRESSPARCEL);
            } else if (v.getId() == R.id.TextViewSubmit) {
                // Validation runs as location, then contact (skipped when anonymous), then
                // description, then reasons; the first failure shows a non-closing alert and
                // nothing is saved.
                String description = editTextDescription.getText().toString().trim();
                if (editTextAddress.getText().toString().trim().equals("")) {
                    displayAlert("Please provide location.", "Location", false);
                } else if (category.isAnonymousSelected() == false && isContactFilled() == false) {
                    displayAlert("Please provide contact information.",
                            "Contact Information", false);
                } else if (description.equals("")) {
                    displayAlert("Please provide report description.",
                            "Report Description", false);
                } else {
                    category.setComplaintDescription(description);
                    if (!isReportTypeSelected()) {
                        displayAlert("Please select reason(s) of report.",
                                "Report Reason(s)", false);
                        return;
                    }
                    // Selected reasons go one per line ahead of the description
                    category.setComplaintDescription(Common.getAllReportTypes(category)
                            .replace(", ", "\n") + "\n" + description);
                    Calendar calendar = Calendar.getInstance();
                    // The display date uses hh (12-hour clock) with the a marker for AM or PM,
                    // while the separate timestamp is the epoch milliseconds as a string.
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "EEE, dd MMM yyyy hh:mm a");
                    category.setStrDate(formatter
                            .format(calendar.getTime()));
                    category.setStrDateTimeStamp((calendar
                            .getTimeInMillis() + "").trim());
                    try {
                        JSONObject jsonObject = new JSONObject();
                        JSONArray contactsArray = new JSONArray();
                        // A contact entry is built only for a non-anonymous report that has
                        // complainant details; with none, the "contacts" key is left out of the
                        // body entirely.
                        if (category.isAnonymousSelected() == false) {
                            if (category.getComplainantContactInformation() != null) {
                                JSONObject complainantObject = new JSONObject();
                                complainantObject
                                        .put("isPrimary", "Y");
                                complainantObject
                                        .put("email",
                                                category.getComplainantContactInformation()
                                                        .getEmail());
                                JSONObject typeObject = new JSONObject();
                                typeObject.put("value",
                                        "Complainant");
                                typeObject.put("text",
                                        "Complainant");
                                complainantObject.put("type",
                                        typeObject);

                                JSONObject addressObject = new JSONObject();
                                addressObject
                                        .put("city",
                                                category.getComplainantContactInformation()
                                                        .getCity());

                                JSONObject countryObject = new JSONObject();
                                // Country is always sent as US, and the state uses the same string
                                // for both value and text.
                                countryObject.put("value", "US");
                                countryObject.put("text", "United States");
                                addressObject.put("country",
                                        countryObject);
                                addressObject
                                        .put("postalCode",
                                                category.getComplainantContactInformation()
                                                        .getZipCode());
                                addressObject
                                        .put("addressLine1",
                                                category.getComplainantContactInformation()
                                                        .getAddress());
                                JSONObject stateObject = new JSONObject();
                                stateObject
                                        .put("value",
                                                category.getComplainantContactInformation()
                                                        .getState());
                                stateObject.put(
                                        "text",
                                        category.getComplainantContactInformation()
                                                .getState());
                                addressObject.put("state",
                                        stateObject);
                                complainantObject.put("address", addressObject);
                                complainantObject
                                        .put("phone1",
                                                category.getComplainantContactInformation()
                                                        .getPhone());
                                complainantObject
                                        .put("lastName",
                                                category.getComplainantContactInformation()
                                                        .getLastName());
                                complainantObject
                                        .put("firstName",
                                                category.getComplainantContactInformation()
                                                        .getFirstName());
                                contactsArray.put(complainantObject);
                            }
                        }
                        if (contactsArray.length() > 0) {
                            jsonObject.put("contacts", contactsArray);
                        }

                        // The parcel's stored JSON is parsed to pull owner and address data; a
                        // missing key, empty "addresses" or a parse failure throws JSONException,
                        // which the catch below absorbs, so the report is then neither stored nor
                        // sent.
                        String jsonParcel = category.getParcel()
                                .getJsonObject();
                        JSONObject jsonAllData = new JSONObject(
                                jsonParcel);
                        JSONArray jsonArrayOwners = new JSONArray();
                        JSONObject jsonParcelSelect = new JSONObject();
                        // With owners present, only the first owner's fullName is used and an
                        // empty array gives ""; with no "owners" key, fullName is omitted yet the
                        // owner entry is still sent with its mailAddress.
                        if (jsonAllData.has("owners")) {
                            JSONArray jsonOwnersArray = jsonAllData.getJSONArray("owners");
                            if (jsonOwnersArray != null && jsonOwnersArray.length() > 0) {
                                jsonParcelSelect
                                        .put("fullName",
                                                jsonAllData
                                                        .getJSONArray(
                                                                "owners")
                                                        .getJSONObject(0)
                                                        .getString("fullName"));
                            } else {
                                jsonParcelSelect.put("fullName", "");
                            }
                        }
                        jsonObject.put("description", category.getComplaintDescription());
                        jsonParcelSelect
                                .put("mailAddress",
                                        jsonAllData
                                                .getJSONArray("addresses")
                                                .getJSONObject(0));

                        jsonArrayOwners.put(jsonParcelSelect);
                        jsonObject.put("owners", jsonArrayOwners);

                        // The parcel's first address serves both as the owner's mailAddress and as
                        // the only entry of "addresses".
                        JSONObject addressJSON = jsonAllData.getJSONArray("addresses").getJSONObject(0);
                        JSONArray addressesJSONArr = new JSONArray();
                        addressesJSONArr.put(addressJSON);
                        jsonObject.put("addresses", addressesJSONArr);

                        JSONObject typejSONObject = new JSONObject();
                        // The record type ID is chosen by exact title match; any other title sends
                        // an empty "type" object.
                        if (category.getTitle().equals("Exterior Blight")) {
                            typejSONObject.put("id", ConstantsSanDiego.Record_Type_Blight);
                        } else if (category.getTitle()
                                .equals("Housing/Facility")) {
                            typejSONObject.put("id", ConstantsSanDiego.Record_Type_Housing);
                        } else if (category.getTitle()
                                .equals("Zoning")) {
                            typejSONObject.put("id", ConstantsSanDiego.Record_Type_Zoning);
                        }
                        jsonObject.put("type", typejSONObject);

                        JSONArray parcelsJSONArr = new JSONArray();
                        JSONObject parcelJSON = new JSONObject();
                        parcelJSON.put("parcelNumber", category.getParcel().getParcelNumber());
                        parcelsJSONArr.put(parcelJSON);
                        jsonObject.put("parcels", parcelsJSONArr);

                        // Produces the string form of the body, which is what gets stored on the
                        // category for submission.
                        String jsonMainObject = new JSONObject(jsonObject.toString()).toString();

                        category.setSubmissionJSON(jsonMainObject);
                        // The report is added to My Reports and written to disk before submission,
                        // so it stays listed even if the upload fails; the failure alert tells the
                        // user to resubmit from there.
                        if (Common.arrayListMyReports == null) {
                            Common.arrayListMyReports = new ArrayList<Category>();
                        }
                        Common.arrayListMyReports.add(category);
                        Common.serializeObject(Common.arrayListMyReports, Common.filePathMyReports);

                        // This list must already exist, since unlike arrayListMyReports it is not
                        // created here when null.
                        Common.arrayListReportSubmission.add(category);
                        Common.serializeObject(Common.arrayListReportSubmission,
                                Common.filePathReportSubmissionDetails);

                        // Indeterminate and not cancelable, so the user waits until
                        // onTaskCompleted dismisses it.
                        progressDialog = ProgressDialog.show(ActivityCreateReport.this, "Submitting",
                                "Please wait", true, false);
                        Common.submitReport(ActivityCreateReport.this, ActivityCreateReport.this);
                    } catch (Exception exception) {
                    }
                }
            }

		}
	};

	/**
	 * Reports an edit if address or description holds non-blank text, the contact activity
	 * reported an edit, or at least one attachment exists; a null or empty media list alone counts
	 * as unedited.
	 */
	private boolean isReportEdited() {
		// Condition for check all fields and uploaded files
		if (!editTextAddress.getText().toString().trim().equals("")
				|| !editTextDescription.getText().toString().trim().equals("")
				|| complainantInformationAdded == true) {
			return true;
		} else if (category.getArrayListImagePaths() == null
				|| category.getArrayListImagePaths().size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Renames the recorded file by inserting "test" before ".mp4" (".../videoX.mp4" becomes
	 * ".../videoXtest.mp4") and passes the renamed file plus the original path to ResampleTask as
	 * its two URIs; the task reports back as TASK_VIDEO_RESAMPLE, which dismisses the dialog shown
	 * here.
	 */
	private void resampleVideos(String filePath) {
		progressDialog = ProgressDialog.show(this, "Loading", "Please wait",
				true, false);
		try {
			File spottest = new File(filePath);
			spottest.renameTo(new File(filePath.replace(".mp4", "test.mp4")));
			// The File object still names the original path, so this removes any file left there
			// after the rename.
			if (spottest.exists()) {
				spottest.delete();
			}
		} catch (Exception ex) {
		}

		Resolution resolution = Resolution.RESOLUTION_1080P;
		final ResampleTask resampleTask = new ResampleTask(this, this,
				ConstantsSanDiego.TASK_VIDEO_RESAMPLE, resolution, 2097152, 30, 1);
		Uri videoFile = Uri.parse(filePath);
		Uri videoFileTest = Uri.parse(filePath.replace(".mp4", "test.mp4"));
		resampleTask.execute(new Uri[] { videoFileTest, videoFile });
	}

	/**
	 * Decodes the image through Common.loadOptimizedBitmap with limits 720 and 1280, fixes its
	 * orientation, optionally stamps the location, and overwrites the same path as JPEG at quality
	 * 50; exceptions are swallowed, so the attachment stays listed either way.
	 */
	public void resamplePhotos(String filePath, boolean isEnableWatermark) {
		try {
			Bitmap imageBitmap = Common.loadOptimizedBitmap(filePath, 720, 1280);
			imageBitmap = Common.rotateImageIfRequired(filePath, imageBitmap);
			if (isEnableWatermark) {
				imageBitmap = addWaterMark(imageBitmap);
			}
			FileOutputStream fos = null;
			fos = new FileOutputStream(filePath);
			imageBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
			fos.close();
		} catch (Exception exception) {
		}
	}

	/**
	 * Canvas drawing needs a mutable bitmap, so the source is copied as mutable first, falling
	 * back to ARGB_8888 when it reports no config. If anything throws, the bitmap as it stood at
	 * that point is returned.
	 */
	private Bitmap addWaterMark(Bitmap source) {
		try {
			Bitmap.Config config = source.getConfig();
			if (config == null) {
				config = Bitmap.Config.ARGB_8888;
			}
			source = source.copy(config, true);
			Canvas canvas = new Canvas(source);
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			canvas.drawBitmap(source, 0, 0, paint);
			// Text size is 10 density-independent pixels in screen pixels, so a display density of
			// 2.0 gives 20 px.
			paint.setTextSize((int) (10 * getResources().getDisplayMetrics().density));
			paint.setStrokeWidth(2);
			// Stroke style with a black shadow offset by 10,10 draws outlined white text that
			// stays legible on light or dark photos.
			paint.setStyle(Paint.Style.STROKE);
			paint.setShadowLayer(5f, 10f, 10f, Color.BLACK);
			if (currentLocation != null) {
				if (!currentLocation.getLatitude().equals("-1")
						&& !currentLocation.getLongitude().equals("-1")) {
					// The baseline sits 10 px from the left and 60 px from the top of the image.
					canvas.drawText("Location: (" + currentLocation.getLatitude()
							+ ", " + currentLocation.getLongitude() + ")", 10, 60,
							paint);
				}
			}
		} catch (Exception exception) {
		}
		return source;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Handles a finished camera photo written to uriMediaFile. The decode at inSampleSize 8
		// only proves the file is a readable image (a 4000x3000 photo decodes at 500x375) and is
		// recycled at once; the path is listed and drawn before resamplePhotos rewrites it with
		// the watermark.
		if (requestCode == Common.ACTIVITY_IMAGE_CAPTURE
				&& resultCode == RESULT_OK) {
			try {
				// Tells the content resolver that the capture file changed so observers of that
				// URI can reload it.
				getContentResolver().notifyChange(uriMediaFile, null);
				String path = Common.getPathFromUri(getApplicationContext(),
						uriMediaFile);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = 8;
				Bitmap bmp = BitmapFactory.decodeFile(path, options);
				if (bmp != null) {
					category.getArrayListImagePaths().add(path);
					bmp.recycle();
					loadPhotos();
					resamplePhotos(path, true);
				}
			} catch (Exception exception) {
				Toast.makeText(this, exception.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
			System.gc();
		} else if (requestCode == Common.ACTIVITY_GALLERY_CAPTURE && data != null) {
			try {
				Uri selectedImage = data.getData();
				String path = Common.getPathFromUri(getApplicationContext(),
						selectedImage);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = 8;
				Bitmap bmp = BitmapFactory.decodeFile(path, options);
				if (bmp != null) {
					String filePath = Common.getExternalFilePath(
							category.getUniqueID(), "photo"
									+ UUID.randomUUID().toString() + ".jpg");
					File file = new File(filePath);
					if (file.exists()) {
						file.delete();
					}
					Common.copyFile(path, filePath);
					category.getArrayListImagePaths().add(filePath);
					loadPhotos();
					bmp.recycle();
					resamplePhotos(filePath, false);
				}
			} catch (Throwable t) {
				try {
					System.gc();
					Toast.makeText(getApplicationContext(), t.getMessage(),
							Toast.LENGTH_LONG).show();
				} catch (Exception exception) {
				}
			}
			System.gc();
		} else if (requestCode == Common.ACTIVITY_VIDEO_CAPTURE) {
			try {
				String path = Common.getPathFromUri(getApplicationContext(),
						uriMediaFile);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = 8;
				Bitmap thumbBitmap = ThumbnailUtils.createVideoThumbnail(path,
						MediaStore.Images.Thumbnails.MICRO_KIND);
				if (thumbBitmap != null) {
					Common.getExternalFilePath(
							category.getUniqueID(), "video"
									+ UUID.randomUUID().toString() + ".mp4");
					category.getArrayListImagePaths().add(path);
					loadPhotos();
					thumbBitmap.recycle();
					// Adding the path before resampling lets the thumbnail appear at once while
					// the progress dialog covers the resample.
					resampleVideos(path); // video file re-sample
				}
			} catch (Throwable t) {
				try {
					System.gc();
					Toast.makeText(getApplicationContext(), t.getMessage(),
							Toast.LENGTH_LONG).show();
				} catch (Exception exception) {
				}
			}
			System.gc();
		} else if (requestCode == ConstantsSanDiego.ACTIVITY_CONTACTDETAIL_COMPLAINANT) {
            // Read before checking the result code, so even a cancelled contact screen leaves the
            // category with whatever the static currently holds.
            category.setComplainantContactInformation(ActivityContactInformationDetail.contactDetailInformation);
			if (resultCode == RESULT_OK) {
				// This local shadows the field; only its anonymous flag is copied into the working
				// report.
				Category category = (Category) data
						.getSerializableExtra("category");
				this.category.setAnonymousSelected(category.isAnonymousSelected());
				String description = data.getExtras().getString("description");
				if (data.getExtras().getBoolean("isedited")) {
					complainantInformationAdded = true;
				} else {
					complainantInformationAdded = false;
				}
				// An empty summary clears the field and restores a plain "Contact Information"
				// hint, which no longer carries the "*" added in initialize.
				if (description.trim().equals("")) {
					((EditText) findViewById(R.id.editTextContact))
							.setHint("Contact Information");
					((EditText) findViewById(R.id.editTextContact)).setText("");
				} else {
					((EditText) findViewById(R.id.editTextContact))
							.setText(description);
				}
			}
		} else if (requestCode == ConstantsSanDiego.ACTIVITY_SEARCHBYADDRESSPARCEL) {
			// The parcel is required later by submit, which reads its JSON, parcel number and
			// address; the field text satisfies the location check.
			if (resultCode == RESULT_OK) {
				category.setParcel((Parcel) data.getExtras().getSerializable("parcel"));
                editTextAddress.setText(category.getParcel().getAddress().getCompleteAddress());
			}
		}
	}

	/**
	 * Housing/Facility needs address, first name, last name and phone; Zoning needs the same
	 * without address; any other title passes. Missing details fail for those two titles, and the
	 * check is only made for non-anonymous reports.
	 */
	private boolean isContactFilled() {
		if (category.getTitle().equals("Housing/Facility")) {
			if (category.getComplainantContactInformation() == null
					|| category.getComplainantContactInformation().getAddress().equals("")
					|| category.getComplainantContactInformation().getFirstName().equals("")
					|| category.getComplainantContactInformation().getLastName().equals("")
					|| category.getComplainantContactInformation().getPhone().equals("")) {
				return false;
			}
		} else if (category.getTitle().equals("Zoning")) {
			if (category.getComplainantContactInformation() == null
					|| category.getComplainantContactInformation().getFirstName().equals("")
					|| category.getComplainantContactInformation().getLastName().equals("")
					|| category.getComplainantContactInformation().getPhone().equals("")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True once any reason is selected; an empty reason list gives false.
	 */
	private boolean isReportTypeSelected() {
		boolean isTypeSelected = false;
		for (ComplaintType reportType : category.getArrayListReportTypes()) {
			if (reportType.isSelected()) {
				isTypeSelected = true;
				break;
			}
		}
		return isTypeSelected;
	}

	/**
	 * Creates a unique file under this report's media folder and keeps its URI in uriMediaFile so
	 * onActivityResult can find the capture; the true flag here and false in launchVideo is the
	 * only difference in the camera call.
	 */
	private void launchCamera() {
		String filePath = Common.getExternalFilePath(category.getUniqueID(),
				"photo" + UUID.randomUUID().toString() + ".jpg");
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
		uriMediaFile = Uri.fromFile(file);
		Common.openCameraIntent(this, true, uriMediaFile);
	}

	/**
	 * The "video" prefix matters: loadPhotos picks a video thumbnail for any path containing
	 * "video".
	 */
	private void launchVideo() {
		String filePath = Common.getExternalFilePath(category.getUniqueID(),
				"video" + UUID.randomUUID().toString() + ".mp4");
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
		uriMediaFile = Uri.fromFile(file);
		Common.openCameraIntent(this, false, uriMediaFile);
	}

	/**
	 * Rebuilds the whole thumbnail strip from the attachment list on each call, so tags always
	 * match current indexes after an add or delete; the empty-state message shows only when there
	 * are no attachments.
	 */
	private void loadPhotos() {
		textViewMessage.setVisibility(View.VISIBLE);
		linearLayoutThumbnails.removeAllViewsInLayout();
		if (category.getArrayListImagePaths() != null
				&& category.getArrayListImagePaths().size() > 0) {
			textViewMessage.setVisibility(View.GONE);
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (int i = 0; i < category.getArrayListImagePaths().size(); i++) {
				View view = layoutInflater.inflate(R.layout.tellus_cell_thumbnail, null);

				ImageView imageViewDelete = (ImageView) view.findViewById(R.id.imageViewDelete);
				// The index is read from the tag at click time to look up the path, and deletion
				// then works by that path value.
				imageViewDelete.setTag(i);
				imageViewDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						displayDeleteAlert(category.getArrayListImagePaths().get((Integer) v.getTag()));
					}
				});

				ImageView imageView = (ImageView) view.findViewById(R.id.imageViewThumbnail);
				Bitmap bmp = null;
				if (category.getArrayListImagePaths().get(i).contains("video")) {
					bmp = ThumbnailUtils.createVideoThumbnail(category.getArrayListImagePaths().get(i),
							MediaStore.Images.Thumbnails.MICRO_KIND);
				} else {
					// Photos are decoded small via Common.loadOptimizedBitmap with 100 by 100,
					// then orientation-corrected before display.
					bmp = Common.loadOptimizedBitmap(category.getArrayListImagePaths().get(i), 100, 100);
				}

				if (bmp != null) {
					imageView.setImageBitmap(Common.rotateImageIfRequired(
							category.getArrayListImagePaths().get(i), bmp));
				}
				imageView.setTag(i);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				linearLayoutThumbnails.addView(view);
			}
		}
	}

	/**
	 * On confirm, deletes the file from disk, removes the first matching path from the list and
	 * redraws the strip, which reassigns every index tag.
	 */
	private void displayDeleteAlert(final String filepath) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage("Do you want to delete this image?");
		alertDialogBuilder.setTitle("Please confirm");
		alertDialogBuilder.setPositiveButton("Delete",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Common.deleteFile(filepath);
						category.getArrayListImagePaths().remove(filepath);
						loadPhotos();
					}
				});

		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.show();
	}

	/**
	 * Lets the user choose the camera, which records the target file in uriMediaFile, or the
	 * gallery via Common.openGallery; both return through onActivityResult.
	 */
	private void displayImageInputAlertAlert() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Select source");
		alertDialogBuilder.setPositiveButton("Camera",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						launchCamera();
					}
				});
		alertDialogBuilder.setNegativeButton("Gallery",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Common.openGallery(ActivityCreateReport.this);
						dialogInterface.dismiss();
					}
				});
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.show();
	}

	/**
	 * Confirming drops the draft: the report's media folder is deleted only when attachments
	 * exist, and the activity finishes in both cases. The draft was never added to the shared
	 * report lists, so nothing else needs undoing.
	 */
	private void displayBackAlert() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder
				.setMessage("Do you want to delete this complaint submittal?");
		alertDialogBuilder.setTitle("Please confirm");
		alertDialogBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						linearLayoutThumbnails.removeAllViewsInLayout();
						if (category.getArrayListImagePaths() != null
								&& category.getArrayListImagePaths().size() > 0) {
							Common.deleteFolder(Common
									.getExternalFolderPath(category.getUniqueID()));
							category.getArrayListImagePaths().clear();
							finish();
						} else {
							finish();
						}
					}
				});

		alertDialogBuilder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.show();
	}

	/**
	 * Single-button alert titled "Submit Error" whose OK only closes it.
	 */
	private void displayAlert(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setTitle("Submit Error");
		alertDialogBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.show();
	}

	/**
	 * Not cancelable, so OK must be tapped. Validation passes isClose false to keep the form open;
	 * submit outcomes pass true so OK returns RESULT_OK and closes the screen.
	 */
	private void displayAlert(String message, String title, final boolean isClose) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isClose) {
							setResult(RESULT_OK);
							finish();
						}
					}
				});
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and goes through the same confirm logic as the back
		// image.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isReportEdited()) {
				// Delete complaint modal
				displayBackAlert();
			} else {
				finish();
			}
		} else {
			// Keys other than back keep their default handling.
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * Any menu item, including the home button, is treated the same as back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (isReportEdited()) {
			// Delete complaint modal
			displayBackAlert();
		} else {
			finish();
		}
		return false;
	}

	/**
	 * Resample completion just dismisses the dialog. Submit results other than the two expected
	 * strings leave the dialog up, and a null result for a submit task would throw on equals. Both
	 * known outcomes close the screen, because the report was already saved to My Reports.
	 */
	@Override
	public void onTaskCompleted(String result, ErrorReport errorReport, final int taskType) {
		if (taskType == ConstantsSanDiego.TASK_VIDEO_RESAMPLE) {
			progressDialog.dismiss();
		} else if (taskType == ConstantsSanDiego.TASK_SUBMIT_REPORT) {
			if (result.equals("recordsubmitted")) {
				progressDialog.dismiss();
				displayAlert("Your report submitted successfully. "
						+ "Please check \"My Reports\" to view status of your request.", "Submitted", true);
			} else if (result.equals("recordnotsubmitted")) {
				progressDialog.dismiss();
				displayAlert("Unable to submit your complaint report. "
						+ "Please tap Refresh button on My Reports tab to submit.", "Submit Error", true);
			}

		}
	}

	/**
	 * Left empty: the watermark reads currentLocation's getters at drawing time instead of caching
	 * updates here.
	 */
	@Override
	public void updateLatLng() {
	}

}
