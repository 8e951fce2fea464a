/*
 * Shows the details of one saved report. The report is chosen by the "myreportindex" intent extra,
 * an index into Common.arrayListMyReports. The text views are filled from its Category, and then
 * one cell is added for each attached image or video. Video cells open the file in an external
 * player when tapped. Any exception while filling stops at that point and leaves the remaining
 * views as they are.
 */
package com.cytario.tellus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytario.oaklandtellus.R;
import com.cytario.tellus.communication.Common;
import com.cytario.tellus.datastructures.Category;

public class ActivityMyReportDetail extends Activity
{
	/**
	 * Stays 0 when the intent has no extras, so the first report in the list is shown.
	 */
	private int myReportIndex;
	private TextView textViewRecordId;
	private TextView textViewNatureOfComplaint;
	private TextView textViewCreatedDate;
	private TextView textViewAddress;
	private TextView textViewComplaintProperty;
	private TextView textViewDescriptionofComplaint;
	private TextView textViewReportType;
	private TextView textViewTitle;
	private TextView textViewComplaintStatus;
	private LinearLayout linearLayoutComplainantInformation;
	private LinearLayout linearLayoutImageContainer;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tellus_activity_myreport_detail);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Report Details");
		initialization();
		if(getIntent().getExtras() != null)
			myReportIndex = getIntent().getExtras().getInt("myreportindex");
		
		// This has to come after initialization, because it writes into the views looked up there.
		displayCodeCompliance();
		
	}
	

	private void initialization() 
	{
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
		
		linearLayoutComplainantInformation = (LinearLayout) findViewById(R.id.linearLayoutComplainantInformaiton);
		
	}


	private void displayCodeCompliance()
	{
		try 
		{
			// An index outside the list, or a null list, throws here. The catch swallows it and
			// the screen stays empty.
			Category category = Common.arrayListMyReports.get(myReportIndex);
			textViewReportType.setText(category.getTitle());
			textViewTitle.setText(Common.getAllReportTypes(category));
			
			// Status text is set only for submitted complaints, but the color check below runs for
			// every report. A null status throws there, which stops the fill before the address
			// and dates.
			if( category.isComplaintSubmitted()){
				
				textViewComplaintStatus.setText(category.getStatus());
			}
			
			if( category.getStatus().equals("Open")){
				
				textViewComplaintStatus.setTextColor(getResources().getColor(R.color.color_dark_green));
			}
			
			// Any null link in the parcel, address chain throws and skips the rest of the fill.
			textViewAddress.setText(category.getParcel().getAddress().getCompleteAddress());
			textViewCreatedDate.setText(category.getStrDate());
			textViewRecordId.setText(category.getCustomId());
			textViewDescriptionofComplaint.setText(category.getComplaintDescription());

			if(category.getArrayListImagePaths() != null && category.getArrayListImagePaths().size() > 0)
			{
			    LayoutInflater layoutInflater  = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        // Each path gets its own inflated cell with no parent, added to the container in
		        // list order.
		        for(final String filePath : category.getArrayListImagePaths())
		        {
		            View view = layoutInflater.inflate(R.layout.tellus_cell_fullsize, null);
		            DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		            
		            // Pixels are turned into density-independent size: a 1080 px width at density
		            // 3.0 gives 360. That value is the target size for loadOptimizedBitmap.
		            float devideHeight = metrics.heightPixels / metrics.density;
		            float devideWidth = metrics.widthPixels / metrics.density;
		            
		            ImageView itemImageView = (ImageView) view.findViewById(R.id.imageViewThumbnail);
		            Bitmap bitmap = null;
		            // Videos get a full-screen frame thumbnail and a visible play icon. Images get
		            // a scaled bitmap and a hidden play icon. Any other file leaves bitmap null,
		            // which is still passed on to rotateImageIfRequired.
		            if(Common.isVideoFile(filePath))
		            {
		                bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
		                view.findViewById(R.id.imageViewPlay).setVisibility(View.VISIBLE);
		            }
		            else if(Common.isImageFile(filePath))
		            {
		                bitmap = Common.loadOptimizedBitmap(filePath, (int) devideWidth, (int) devideHeight);
		                view.findViewById(R.id.imageViewPlay).setVisibility(View.GONE);
		            }
		            itemImageView.setImageBitmap(Common.rotateImageIfRequired(filePath, bitmap));
		            
		            if(Common.isVideoFile(filePath))
		            {
		                itemImageView.setOnClickListener(new View.OnClickListener() 
		                {
		                    @Override
		                    public void onClick(View v) 
		                    {
		                        Intent intent = new Intent(Intent.ACTION_VIEW);
		                        intent.setDataAndType(Uri.parse(filePath), "video/*");
		                        startActivity(intent);
		                    }
		                });
		            }
		            linearLayoutImageContainer.addView(view);
		        }
			}
			
		} 
		catch (Exception e) 
		{
			// Incomplete report data leaves the remaining fields unset
		}
	}

	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	   // Up finishes this screen and returns to the previous one; other items go straight to the
	   // superclass.
	   switch (item.getItemId())
	   {
	      case android.R.id.home:
	         finish();
	         break;
	   }
	   return super.onOptionsItemSelected(item);
	}

}
