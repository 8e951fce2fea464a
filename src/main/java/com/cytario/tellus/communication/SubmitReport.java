/*
 * Drives one stored report through a chain of asynchronous server requests: log in if needed,
 * create the record, fetch it back, send the custom forms, then upload each image as a document.
 * Each request passes this object as its callback, and onTaskCompleted branches on the task ID to
 * issue the next request, so control moves between submit, attachDocumentFromRecordId and that
 * callback. Progress flags on the report (submitting, complaint submitted, custom forms submitted,
 * images submitted count) are saved through Common.serializeObject, so a later start picks up
 * after the last finished step. Outcomes are forwarded to the activity task registered in
 * TellUSAccelaManager.hashtableOpenedActivities and to the task given to the constructor.
 */
package com.cytario.tellus.communication;

import android.content.Context;
import android.os.Handler;

import com.cytario.tellus.activities.ActivityMenu;
import com.cytario.tellus.constants.ConstantsSanDiego;
import com.cytario.tellus.datastructures.Category;
import com.cytario.tellus.datastructures.ComplaintType;
import com.cytario.tellus.datastructures.ErrorReport;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitReport implements Task{

	/**
	 * Index in the report's image path list of the image being uploaded; submit restores it from
	 * the stored count, and it goes back to 0 when an upload chain ends.
	 */
	private int attachmentCount = 0;
	private Category submittedReport;
	private Context context;
	private Task task;
	/**
	 * Set once this object starts image uploads; the custom-forms callback reads it to decide
	 * whether removal from the submission list has to wait for the uploads.
	 */
	private boolean isImageSubmitting = false;
	private Handler handlerAttachment;
	private Runnable runnableSetupAttachment;

	/**
	 * The task may be null, because every forward to it is guarded.
	 */
	public SubmitReport(Category complaint,Context context, Task task)
	{
		submittedReport = complaint;
		this.context = context;
		this.task = task;
	}
	
	/**
	 * Without a session, the login callback calls submit once login succeeds.
	 */
	public void start()
	{
		if(TellUSAccelaManager.isLoggedIn()){
			submit();
		}
		else{
			TellUSAccelaManager.login(context, this, TellUSAccelaManager.TASK_LOGIN);
		}
	}
	
	

	private void submit() {
		// While the report is flagged as submitting, no new requests go out, so a second create
		// for the same report is not sent.
		if(submittedReport.isRecordSubmitting())
			return;

		if(!submittedReport.isComplaintSubmitted()){
			// The flag is saved before the create request goes out.
			recordSubmitting();
			TellUSAccelaManager.createRecordV4(context, this, TellUSAccelaManager.TASK_CREATE_RECORD_V4, submittedReport.getSubmissionJSON());
		}
		else if(!submittedReport.isCustomFormsSubmitted()){
			TellUSAccelaManager.updateRecordCustomFormsV4(context, this, TellUSAccelaManager.TASK_UPDATE_CUSTOM_FORMS_V4, getCustomFormsJSON(), submittedReport.getRecordId());
		}

		// Images resume on their own once the record exists. For example, with 3 paths and a
		// stored count of 1, attachmentCount becomes 1 and uploading starts at the second image.
		// Before the record exists, this test fails and uploads start from the create callback
		// instead.
		if(submittedReport.isComplaintSubmitted() && submittedReport.getArrayListImagePaths() != null && submittedReport.getArrayListImagePaths().size() > 0 
			&& submittedReport.getImagesSubmittedCount() != submittedReport.getArrayListImagePaths().size())
		{
			isImageSubmitting = true;
			// Resume uploading after the images that were already sent
			if(submittedReport.getImagesSubmittedCount() > 0)
			{
				attachmentCount = submittedReport.getImagesSubmittedCount();
			}

			attachDocumentFromRecordId();
		}
	}

	/**
	 * Saves the whole my-reports list, not just this report.
	 */
	private void recordSubmitting()
	{
		submittedReport.setRecordSubmitting(true);
		Common.serializeObject(Common.arrayListMyReports, Common.filePathMyReports);
	}

	private void recordNotSubmitting()
	{
		submittedReport.setRecordSubmitting(false);
		Common.serializeObject(Common.arrayListMyReports, Common.filePathMyReports);
	}

	private void removeSubmittedReportFromSubmissionList()
	{
		// Walks backwards so that removing an entry does not shift indices still to visit; each
		// entry with this unique ID is removed, with a save after each removal.
		for(int i = Common.arrayListReportSubmission.size() - 1; i >= 0; i --)	
		{
			if(submittedReport.getUniqueID().equals(Common.arrayListReportSubmission.get(i).getUniqueID()))
			{
				Common.arrayListReportSubmission.remove(i);
				Common.serializeObject(Common.arrayListReportSubmission, Common.filePathReportSubmissionDetails);
			}
		}
	}



	/**
	 * Renames the image at attachmentCount to customId-uploadN.ext in the same folder, for example
	 * /x/photo.jpg with custom ID ABC at index 1 becomes /x/ABC-upload1.jpg. It then reads the
	 * bytes and posts them.
	 */
	private void attachDocumentFromRecordId()
	{
		try {

			String fileName =   Common.getFileNameFromFilePath(submittedReport.getArrayListImagePaths().get(attachmentCount));

			String fileFormat = fileName.substring(fileName.lastIndexOf('.')+1);
			File file = new File(submittedReport.getArrayListImagePaths().get(attachmentCount));

			// Rename the image to <customId>-upload<index>.<extension> before uploading
			String newCustomFilePath = submittedReport.getArrayListImagePaths().get(attachmentCount).replace(fileName, "").trim()+ submittedReport.getCustomId() + "-upload" + attachmentCount +"."+ fileFormat;
			File newCustomIDFile = new File(newCustomFilePath);

			// A missing file is not renamed, but the list still gets the new path below.
			if(file.exists())
				file.renameTo(newCustomIDFile);
			// Writing the new path back means later runs use the renamed file.
			submittedReport.getArrayListImagePaths().set(attachmentCount, newCustomIDFile.getAbsolutePath());

			fileName = Common.getFileNameFromFilePath(submittedReport.getArrayListImagePaths().get(attachmentCount));
			String fileType = Common.getMimeTypeFromFileName(fileName);
			byte[] imageByte = Common.getByteFromFilePath(submittedReport.getArrayListImagePaths().get(attachmentCount));
			// Document metadata: a one-entry array holding the name and MIME type.
			JSONArray jsonarraydocType = new JSONArray();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("fileName", fileName);
			jsonObj.put("type", fileType);

			jsonarraydocType.put(jsonObj);

			TellUSAccelaManager.postDocumentV4(context, this, TellUSAccelaManager.TASK_POST_DOCUMENT_V4, fileName, fileType, imageByte, jsonarraydocType.toString(), submittedReport.getRecordId() + "/documents?group=CE_INSPECTION&category=STOP WORK ORDERS");  
		} catch (Exception e) {
			// No upload was sent, so this run ends here; the next submit resumes at this image.
			recordNotSubmitting();
			ErrorReport errorReport = new ErrorReport();
			errorReport.parsingError = true;
			Task taskActivity = TellUSAccelaManager.hashtableOpenedActivities.get(ActivityMenu.class);
			if (taskActivity != null)
				taskActivity.onTaskCompleted("recordnotsubmitted", errorReport, ConstantsSanDiego.TASK_SUBMIT_REPORT);
			if (task != null)
				task.onTaskCompleted("recordnotsubmitted", errorReport, ConstantsSanDiego.TASK_SUBMIT_REPORT);
		}

		

	}

	/**
	 * Builds a one-element array: "id" holds the custom form ID of the first selected type, and
	 * each selected type's value maps to "Y". For example, selected values A and B with form F
	 * give [{"id":"F","A":"Y","B":"Y"}]; with none selected it gives [{}]. A JSON exception yields
	 * "".
	 */
	private String getCustomFormsJSON()
	{
		try {
			JSONObject jobjCustomFroms = new JSONObject();
			for(ComplaintType complaintType : submittedReport.getArrayListReportTypes())
			{
				if(complaintType.isSelected())
				{
					if(!jobjCustomFroms.has("id"))
						jobjCustomFroms.put("id", complaintType.getCustomFormId());

					jobjCustomFroms.put(complaintType.getValue(), "Y");
				}
			}

			JSONArray jsonarrayAttachment = new JSONArray();
			jsonarrayAttachment.put(jobjCustomFroms);
			return jsonarrayAttachment.toString();


		} catch (Exception e) {
			return "";
		}
	}



	@Override
	public void onTaskCompleted(String result, ErrorReport errorReport,
			int taskID) {
		if (taskID == (TellUSAccelaManager.TASK_LOGIN)) 
		{
			ParseMethods.parseLogin(errorReport, result, null);
			// A failed login ends here without notifying any listener.
			if(errorReport.login) {
				submit();
			}
		}
		if (taskID == (TellUSAccelaManager.TASK_CREATE_RECORD_V4)) 
		{
			Category complaint = ParseMethods.parseCreateRecordV4(errorReport, result, null);
			if(!errorReport.internetWorking || errorReport.parsingError ||  errorReport.unAuthorized || complaint == null)
			{
				// Any failure clears the in-progress flag and reports "recordnotsubmitted".
				recordNotSubmitting();
				Task taskActivity = TellUSAccelaManager.hashtableOpenedActivities
						.get(ActivityMenu.class);
				if (taskActivity != null)
					taskActivity.onTaskCompleted("recordnotsubmitted",
							errorReport, ConstantsSanDiego.TASK_SUBMIT_REPORT);
				if (task != null)
					task.onTaskCompleted("recordnotsubmitted",
							errorReport, ConstantsSanDiego.TASK_SUBMIT_REPORT);
			}
			else{

				// These IDs are needed for the document path and the new image file names.
				submittedReport.setRecordId(complaint.getRecordId());
				submittedReport.setCustomId(complaint.getCustomId());
				submittedReport.setCapId(complaint.getCapId());

				if(errorReport.postedSuccessfully)
				{
					// The record exists now, so a later submit never creates it again.
					submittedReport.setComplaintSubmitted(true);
					// The fetched record's callback sends the custom forms, while image uploads
					// start right away, so the two chains run side by side.
					TellUSAccelaManager.getRecordFromRecordIdV4(context, this, TellUSAccelaManager.TASK_GET_RECORD_V4, submittedReport.getRecordId());
					
					if(submittedReport.getArrayListImagePaths() != null && submittedReport.getArrayListImagePaths().size() > 0)
					{
						isImageSubmitting = true;

						attachDocumentFromRecordId();
					}
					else
					{
						// With no images the run ends here; the custom forms still follow through
						// the get-record callback.
						recordNotSubmitting();
						Task taskActivity = TellUSAccelaManager.hashtableOpenedActivities.get(ActivityMenu.class);
						
						if (taskActivity != null)
							taskActivity.onTaskCompleted("recordsubmitted", errorReport, ConstantsSanDiego.TASK_SUBMIT_REPORT);
						if (task != null)
							task.onTaskCompleted("recordsubmitted", errorReport, ConstantsSanDiego.TASK_SUBMIT_REPORT);
					}
				}
			}
		}
		else if (taskID == (TellUSAccelaManager.TASK_GET_RECORD_V4)) {
			try
			{
				Category complaint = ParseMethods.parseGetRecordV4(errorReport, result, null);

				// An empty record ID stops the chain quietly; an exception during parsing is
				// swallowed by the catch below.
				if(complaint.getRecordId().equals(""))
					return;

				if(!complaint.getRecordId().equals(""))
				{
					submittedReport.setComplaintSubmitted(true);
					submittedReport.setStatus(complaint.getStatus());
					submittedReport.setCapId(complaint.getCapId());
					submittedReport.setCustomId(complaint.getCustomId());

					Task taskActivity = TellUSAccelaManager.hashtableOpenedActivities.get(ActivityMenu.class);
					if (taskActivity != null)
						taskActivity.onTaskCompleted(result, errorReport, ConstantsSanDiego.TASK_SUBMIT_REPORT);
					if (task != null)
						task.onTaskCompleted(result, errorReport, ConstantsSanDiego.TASK_SUBMIT_REPORT);

					// This is the step that sends the selected types as custom forms for a newly
					// created record.
					TellUSAccelaManager.updateRecordCustomFormsV4(context, this, TellUSAccelaManager.TASK_UPDATE_CUSTOM_FORMS_V4, getCustomFormsJSON(), submittedReport.getRecordId());
				}
			}
			catch(Exception ex){
			}
		}
		else if(taskID == (TellUSAccelaManager.TASK_RECORD_CUSTOM_FORMS_V4) )
		{ 
			try {
				JSONObject jobjRecordFields = ParseMethods.parseRecordCustomFormsV4(errorReport, result, null, submittedReport.getComplaintDescription());

				// A null parse result ends this step without an update.
				if(jobjRecordFields == null)
					return;

				JSONArray jsonarrayRecordCustomForms = new JSONArray();
				jsonarrayRecordCustomForms.put(jobjRecordFields);

				String customForms = jsonarrayRecordCustomForms.toString();
				TellUSAccelaManager.updateRecordCustomFormsV4(context, this, TellUSAccelaManager.TASK_UPDATE_CUSTOM_FORMS_V4, customForms, submittedReport.getRecordId());

			} catch (Exception e) {
			}			
		}
		else if(taskID == (TellUSAccelaManager.TASK_UPDATE_RECORD_V4) )
		{

			ParseMethods.parseUpdateRecordV4(errorReport, result, null);
			if(errorReport.postedSuccessfully)
			{
				// The my-reports list is saved below whether or not the update succeeded.
				submittedReport.setComplaintSubmitted(true);
				Task taskActivity = TellUSAccelaManager.hashtableOpenedActivities.get(ConstantsSanDiego.ACTIVITY_HOME);
				if (taskActivity != null)
					taskActivity.onTaskCompleted(result, errorReport, ConstantsSanDiego.TASK_SUBMIT_REPORT);
				if (task != null)
					task.onTaskCompleted(result, errorReport, ConstantsSanDiego.TASK_SUBMIT_REPORT);
			}

			Common.serializeObject(Common.arrayListMyReports, Common.filePathMyReports);
		}
		else if(taskID == (TellUSAccelaManager.TASK_UPDATE_CUSTOM_FORMS_V4) )
		{

			ParseMethods.parseUpdateRecordCustomFormsV4(errorReport, result, null);
			if(errorReport.postedSuccessfully)
			{
				submittedReport.setCustomFormsSubmitted(true);

				Task taskActivity = TellUSAccelaManager.hashtableOpenedActivities.get(ConstantsSanDiego.ACTIVITY_HOME);
				if (taskActivity != null)
					taskActivity.onTaskCompleted(result, errorReport, ConstantsSanDiego.TASK_SUBMIT_REPORT);
				if (task != null)
					task.onTaskCompleted(result, errorReport, ConstantsSanDiego.TASK_SUBMIT_REPORT);

				// Removal happens here only if this run uploads no images or every image is
				// already counted as sent; when isImageSubmitting is false, the size call is not
				// reached.
				if(!isImageSubmitting || submittedReport.getImagesSubmittedCount() == submittedReport.getArrayListImagePaths().size())
				{
					// Until every image is counted as sent, removal happens after the last upload
					// (of this submit or a later one) instead.
					removeSubmittedReportFromSubmissionList();
				}
			}
			Common.serializeObject(Common.arrayListMyReports, Common.filePathMyReports);
		}
		else if (taskID == (TellUSAccelaManager.TASK_POST_DOCUMENT_V4)) 
		{
			// Advances even when the upload fails; a failed upload ends this run, so the next submit
			// resumes at it.
			attachmentCount++;

			String documentId = ParseMethods.parsePostDocumentV4(errorReport, result, null);
			// An empty document ID means the upload failed, and the stored count is then left as
			// it is.
			if(!documentId.equals("")){

				submittedReport.setImagesSubmittedCount(attachmentCount);
				
				Task taskActivity = TellUSAccelaManager.hashtableOpenedActivities.get(ConstantsSanDiego.ACTIVITY_HOME);
				if (taskActivity != null)
					taskActivity.onTaskCompleted(result, errorReport, ConstantsSanDiego.TASK_SUBMIT_REPORT);
				if (task != null)
					task.onTaskCompleted(result, errorReport, ConstantsSanDiego.TASK_SUBMIT_REPORT);
			}
			Common.serializeObject(Common.arrayListMyReports, Common.filePathMyReports);
			// Continues only after a success while images remain. For example, with 3 images,
			// after the second upload attachmentCount is 2 and index 2 is uploaded; after the
			// third it equals 3, so the chain finishes.
			if(!documentId.equals("") && attachmentCount != submittedReport.getArrayListImagePaths().size())
			{
				attachDocumentFromRecordId();
			}
			else{

				try 
				{
					// Reset for a later run; submit restores the position from the stored count.
					attachmentCount = 0;

					recordNotSubmitting();
					// If the last of 3 images fails, the count stays 2. The report then stays in
					// the submission list, and the next submit resumes at index 2. It also stays
					// until the custom forms are in, whose success then removes it.
					if(submittedReport.getImagesSubmittedCount() == submittedReport.getArrayListImagePaths().size() && submittedReport.isCustomFormsSubmitted())
						removeSubmittedReportFromSubmissionList();

					
					Task taskActivity = TellUSAccelaManager.hashtableOpenedActivities.get(ActivityMenu.class);
					if (taskActivity != null)
					{
						taskActivity.onTaskCompleted("recordsubmitted",errorReport, ConstantsSanDiego.TASK_SUBMIT_REPORT);
					}
					if (task != null)
					{
						task.onTaskCompleted("recordsubmitted",errorReport, ConstantsSanDiego.TASK_SUBMIT_REPORT);
					}
				}
				catch(Exception ex)
				{
					
				}
			}
		}
	}
}
