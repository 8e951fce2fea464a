/*
 * Holds the app's shared static state and helper routines for files, images, camera and gallery
 * intents, networking, geocoding and address formatting. initialize must run first, because it
 * builds every file path field from the app's private files directory and creates the folders;
 * until then those fields are empty strings. The report lists and selectedCategory are shared
 * global state: clearAll resets selectedCategory, and submitReport matches pending submissions
 * against stored reports by unique ID. Address helpers cover the whole address flow: geocode a
 * point, split direction and type out of the street name, then render display text or build
 * request JSON.
 */
package com.cytario.tellus.communication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cytario.oaklandtellus.R;
import com.cytario.tellus.constants.ConstantsSanDiego;
import com.cytario.tellus.datastructures.Address;
import com.cytario.tellus.datastructures.Category;
import com.cytario.tellus.datastructures.ComplaintType;
import com.cytario.tellus.datastructures.News;
import com.google.android.gms.maps.model.LatLngBounds;
import com.methods.UtilityMethods;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Common {
	/**
	 * Base folder under the app's private files directory, ending in a slash; empty until
	 * initialize runs.
	 */
	public static String filePathApplication = "";
	public static String filePathMyReports = "";
	public static String applicationName = "Oakland-TellUS";
	public static String filePathTemp = "";
	/**
	 * Shared mutable lists that screens read and write directly; nothing here synchronizes access
	 * to them.
	 */
	public static ArrayList<News> arrayListNews = new ArrayList<News>();
	public static ArrayList<Category> arrayListMyReports = new ArrayList<Category>();
	public static ArrayList<Category> arrayListReportSubmission = new ArrayList<Category>();
	public static String filePathTempImageFolder = "";
	public static String filePathUserDetails = "";
	public static String filePathReportSubmissionDetails= "";
	public static String filePathContactDetails= "";
	public static String filePathLoggedInUserContactDetails= "";
	public static LatLngBounds mapLatLngBounds;
	
	/**
	 * Request codes passed to startActivityForResult, so an activity's result handler can tell
	 * camera image, camera video and gallery results apart.
	 */
	public static int ACTIVITY_IMAGE_CAPTURE = 100;
	public static int ACTIVITY_VIDEO_CAPTURE = 101;
	public static int ACTIVITY_GALLERY_CAPTURE = 102;
	/**
	 * Report currently being edited; clearAll dereferences it, so it must be set before that call.
	 */
	public static Category selectedCategory;
	
	public static Bitmap rotateBitmap(Bitmap source, float angle)
	{
	      // The filter flag set to true smooths pixels on non-right-angle rotations; at 90, 180
	      // and 270 the output's width and height swap.
	      Matrix matrix = new Matrix();
	      matrix.postRotate(angle);
	      return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	
	public static Bitmap rotateImageIfRequired(String path, Bitmap img) {
		try 
		{
			ExifInterface exif = new ExifInterface(path);
			// Reads the orientation tag from the file at path, which should be the file img was
			// decoded from; a missing tag yields ORIENTATION_UNDEFINED.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
	
			switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				return img;
			case ExifInterface.ORIENTATION_ROTATE_90:
				return rotateBitmap(img, 90);
	
			case ExifInterface.ORIENTATION_ROTATE_180:
				return rotateBitmap(img, 180);
	
			case ExifInterface.ORIENTATION_ROTATE_270:
				return rotateBitmap(img, 270);
			
			// Undefined and mirrored orientations fall through here and return the bitmap
			// unchanged, so only pure rotations are corrected.
			default:
				return img;
			}
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return img;
	}
	
	public static byte[] getByteFromBitmap(Bitmap image)
	{
		// This copies raw uncompressed pixels, not an encoded image; for example a 100 by 100
		// ARGB_8888 bitmap gives 40000 bytes.
		int size = image.getByteCount();
		ByteBuffer byteBuffer = ByteBuffer.allocate(size);
		image.copyPixelsToBuffer(byteBuffer);
		return byteBuffer.array();
	}
	
	public static byte[] getByteFromFilePath(String path)
	{
		File file = new File(path);
		// The array is sized from the file length before reading, so if opening or reading fails
		// the caller still gets an array of that length, left zero-filled.
		byte[] b = new byte[(int) file.length()];
		try 
		{
			FileInputStream fileInputStream = new FileInputStream(file);
			fileInputStream.read(b);
			for (int i = 0; i < b.length; i++) 
			{
				// Echoes every byte as a character to standard output, so large files produce a
				// lot of console output.
				System.out.print((char) b[i]);
			}
		} 
		catch (FileNotFoundException e) 
		{
			System.out.println("File Not Found.");
			e.printStackTrace();
		}
		catch (IOException e1) 
		{
			System.out.println("Error Reading The File.");
			e1.printStackTrace();
		}
		return b;
	}
	
	public static String getFileNameFromFilePath(String filePath)
	{
		// Lazily skips everything up to the last run of characters that are neither slash nor
		// backslash, so "a/b\\c.jpg" gives "c.jpg"; a path ending in a separator does not match
		// and yields "".
		Pattern regex = Pattern.compile(".*?([^\\\\/]+)$");
		Matcher m = regex.matcher(filePath);
		if (m.find()) 
		{
			return m.group(1);
		}
		else
			return "";
	}
	
	public static String getMimeTypeFromFileName(String fileName)
	{
		if (fileName.lastIndexOf(".")!=-1) 
		{
			// Takes the text after the last dot, so "clip.final.mp4" looks up "mp4"; MimeTypeMap
			// returns null for an unknown extension, while a name with no dot returns "".
			String ext = fileName.substring(fileName.lastIndexOf(".")+1);
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			return mime.getMimeTypeFromExtension(ext);
		}
		else
			return "";
	}
	public static String getFileExtensionAfterDot(String fileName)
	{
		if (fileName.lastIndexOf(".")!=-1) 
		{
			return fileName.substring(fileName.lastIndexOf(".")+1);
		}
		else
			return "";
	}
	
	public static String getPathFromUri(Context context, Uri uri) throws URISyntaxException 
	{
		// For content URIs the local path is read from the media store's "_data" column; any
		// failure, such as a provider without that column or a null cursor, ends at the final
		// return null.
		if ("content".equalsIgnoreCase(uri.getScheme())) 
		{
			String[] projection = { "_data"};
			Cursor cursor = null;
			try 
			{
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow("_data");
				if (cursor.moveToFirst()) 
				{
					return cursor.getString(column_index);
				}
			} 
			catch (Exception e) 
			{
				// Eat it
			}
		} 
		else if ("file".equalsIgnoreCase(uri.getScheme())) 
		{
			// File URIs already carry the path; any other scheme returns null.
			return uri.getPath();
		}
		return null;
	}
	
	public static void openGallery(Activity context)
	{
		Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		galleryIntent.setType("image/*");
		context.startActivityForResult(galleryIntent, ACTIVITY_GALLERY_CAPTURE);
	}
	public static void openCameraIntent(Activity context, boolean isImageIntent, Uri cameraOutputLocation)
	{
		// EXTRA_OUTPUT tells the camera app where to write the capture, so the result is read from
		// cameraOutputLocation rather than from the returned intent.
		Intent intentCaptureFromCameraIntent = new Intent(isImageIntent?MediaStore.ACTION_IMAGE_CAPTURE:MediaStore.ACTION_VIDEO_CAPTURE);
		if(!isImageIntent)
			intentCaptureFromCameraIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
		intentCaptureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputLocation);
		context.startActivityForResult(intentCaptureFromCameraIntent, isImageIntent?ACTIVITY_IMAGE_CAPTURE:ACTIVITY_VIDEO_CAPTURE);
	}
	
	public static void initialize(Context context)
	{
		filePathApplication = context.getFilesDir().getAbsolutePath();
		// The base path ends in a slash, so the file names below are appended directly.
		filePathApplication+= "/"+applicationName+"/";
		filePathTempImageFolder = filePathApplication+"/TempImageFolder/";
		filePathMyReports= filePathApplication+"myreport.bin";
		filePathUserDetails= filePathApplication+"userdetails.bin";
		filePathReportSubmissionDetails= filePathApplication+"reportubmissiondetails.bin";
		filePathContactDetails= filePathApplication+"reportubmissioncontactdetail.bin";
		filePathTemp= filePathApplication+"reporttypestemp.bin";
		filePathLoggedInUserContactDetails= filePathApplication+"loggedinusercontactdetail.bin";
				
		File folder = new File(filePathApplication);
		// mkdir creates one level only; it works here because getFilesDir already exists and the
		// temp folder is created after its parent.
		if(!folder.exists())
			folder.mkdir();
		
		folder = new File(filePathTempImageFolder);
		if(!folder.exists())
			folder.mkdir();
	}
	
	public static boolean isInternetConnectionAvailable(Context context) 
	{
		try 
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A missing connectivity service is treated as online, while an exception is treated
			// as offline.
			if (connectivityManager != null) 
			{
				NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isConnectedOrConnecting()) 
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				return true;
			}
		}
		catch(Exception ex)
		{
			
		}
		return false;
	}
	
	public static String getExternalFolderPath(String folderName)
	{
		// Both external helpers create the app folder and then the named subfolder under external
		// storage, each one level at a time, before building the path.
		File extFile = new File(Environment.getExternalStorageDirectory(), Common.applicationName);
		if(!extFile.exists())
			extFile.mkdir();
		String pathFolder = extFile.getAbsolutePath()+"/"+folderName+"/"; 
		File folder = new File(pathFolder);
		if(!folder.exists())
			folder.mkdir();
		return pathFolder;
	}
	
	public static String getExternalFilePath(String folderName, String fileName)
	{
		File extFile = new File(Environment.getExternalStorageDirectory(), Common.applicationName);
		if(!extFile.exists())
			extFile.mkdir();
		String pathFolder = extFile.getAbsolutePath()+"/"+folderName+"/";
		File folder = new File(pathFolder);
		if(!folder.exists())
			folder.mkdir();
		// Returns the full path without creating the file itself.
		return pathFolder+fileName;
	}
	
	public static boolean copyFile(String inputPath, String outputPath)
	{
		InputStream in;
		try {
			in = new FileInputStream(inputPath);
			OutputStream out = new FileOutputStream(outputPath);
			// Copies in 1 KB chunks until read returns -1; true means both streams closed after a
			// full copy, false means an IOException occurred at any step.
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) 
			{
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			return true;
		} 
		catch (IOException e) 
		{ 
			return false; 
		}
	}
	
	public static InputStream validateHeaderFields(HttpURLConnection urlConnection)
	{
		InputStream inputStream = null;
		try
		{
			Map<String, List<String>> map = urlConnection.getHeaderFields();
			// getHeaderFields stores the HTTP status line, such as "HTTP/1.1 200 OK", under the
			// null key, so a 200 status selects the normal body and anything else the error
			// stream.
			if(map!=null&&map.get(null).get(0).contains("200"))
			{
				for (Map.Entry<String, List<String>> entry : map.entrySet())
				{
					// Logs every response header to standard output before handing back the body
					// stream.
					System.out.println("Key : " + entry.getKey() + " ,Value : " + entry.getValue());
				}
				inputStream = urlConnection.getInputStream();
			}
			else
			{
				inputStream = urlConnection.getErrorStream();
			}
		}
		catch(Exception ex)
		{
			
		}
		// Null when reading headers or either stream throws, so callers must check for null before
		// reading.
		return inputStream;
	}
	
	public static void serializeObject(Object obj, String filePath)
	{
		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		// A null object means clear the store, so the else branch deletes the file instead of
		// writing.
		if(obj!=null)
		{
			try 
			{
				File file = new File(filePath);
				// Deleting the old file first means a failed write leaves no file rather than the
				// previous contents.
				if(file.exists())
					file.delete();
				fos = new FileOutputStream(filePath);
				out = new ObjectOutputStream(fos);
				out.writeObject(obj);
				out.flush();
				out.close();
			}
			catch(Exception ex)
			{}
			
			// These second closes release the streams if writeObject threw before the first close;
			// closing an already closed stream does nothing.
			try
			{
				if(out!=null)
					out.close();
			}
			catch(Exception ex)
			{
				
			}
			try
			{
				if(fos!=null)
					fos.close();
			}
			catch(Exception ex)
			{
				
			}
		}
		else
		{
			File file = new File(filePath);
			if(file.exists())
				file.delete();
		}
	}
	
	public static Object deSerializeObject(String filePath)
	{
		FileInputStream fis = null;
		ObjectInputStream in = null;
		Object obj = null;
		try 
	    {
			File f = new File(filePath);
			// A missing file is not an error here and simply returns null, the same result callers
			// get from a corrupt file or a class that no longer deserializes.
			if(f.exists())
			{
				fis = new FileInputStream(filePath);
				in = new ObjectInputStream(fis);
				obj = in.readObject();
			}
		}
	    catch(Exception ex)
	    {
	    	
	    }
		try 
		{	
			if(in!=null)
				in.close();
		}
		catch(Exception ex)
		{
			
		}
		try 
		{	
			if(fis!=null)
				fis.close();	
		}
		catch(Exception ex)
		{
			// A failure closing the file stream discards an object that was read successfully.
			return null;
		}
		return obj;
	}
	
	public static void deleteFile(String path)
	{
		try
		{
			File file = new File(path);
			if(file.exists())
				file.delete();
		}
		catch(Exception ex)
		{
			
		}
	}
	
	void DeleteRecursive(File fileOrDirectory) {
	    // Children are deleted depth-first before their parent, since File.delete cannot remove a
	    // non-empty directory.
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            DeleteRecursive(child);

	    fileOrDirectory.delete();
	}
	
	public static void deleteFolder(String directory)
	{
		try
		{
			directory = directory.trim();
			// An empty string throws here and the catch ends the call without deleting anything.
			if(directory.charAt(directory.length()-1)!='/')
				directory+="/";
			File file = new File(directory);
			
			if(file.isDirectory()) 
			{
				// Recursion removes each child, file or folder, before the parent is deleted on
				// the next line.
				for (File child : file.listFiles()) 
					deleteFolder(child.getAbsolutePath());
			}
			file.delete();
		}
		catch(Exception ex)
		{
			
		}
	}
	
	public static double deg2rad(double deg) 
	{
	  // Converts degrees to radians for the trigonometry in calculateDistance.
	  return (deg * Math.PI / 180.0);
	}
	
	public static double rad2deg(double rad) 
	{
	  return (rad * 180.0 / Math.PI);
	}
	
	public static void hideKeyBoard(Activity context)
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when no view has focus; the resulting exception is
			// swallowed, so the call then does nothing.
			imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
		}
		catch(Exception ex)
		{
			
		}
	}
	
	public static String calculateDistance(double lat1, double lon1, double lat2, double lon2, String unit) 
	{
	  double theta = lon1 - lon2;
	  // Spherical law of cosines: the cosine of the central angle between the two points.
	  double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
	  // Rounding can push the cosine slightly above 1 for identical points, which would make acos
	  // return NaN; clamping gives a distance of 0 instead.
	  dist = Math.acos(Math.min(1, dist));
	  dist = rad2deg(dist);
	  // Each degree of arc is 60 nautical miles and 1.1515 converts to statute miles, so two
	  // points 1 degree apart on the equator give 69.09.
	  dist = dist * 60 * 1.1515;
	  // "K" converts to kilometres, so 69.09 miles becomes about 111.19, and "N" gives nautical
	  // miles, about 60.00; any other unit leaves statute miles.
	  if (unit.equals("K")) 
	  {
	    dist = dist * 1.609344;
	  }
	  else if (unit.equals("N")) 
	  {
	    dist = dist * 0.8684;
	    }
	  // Returns text with two decimals, not a number, so callers must parse it for any arithmetic.
	  return new DecimalFormat("0.00").format(dist);
	}
	
	public static Bitmap loadOptimizedBitmap(String path, int requiredHeight, int requiredWidth) 
	{
		// Decoding bitmap dimensions
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight without
		// allocating pixels, so the sample size can be picked before the real decode.
		options.inJustDecodeBounds = true;
		options.inSampleSize = 1;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, requiredHeight, requiredWidth);
		options.inJustDecodeBounds = false;
		// Retry with a larger sample size while decoding fails
		while(bitmap==null)
		{
			try 
			{
				// A null result, meaning an unreadable file, returns immediately, while a thrown
				// error such as OutOfMemoryError doubles the sample size and loops again.
				bitmap = BitmapFactory.decodeFile(path, options);
				if(bitmap==null)
					return null;
			}
			catch(Exception ex)
			{
				options.inSampleSize *= 2;
			}
			catch(Throwable ex)
			{
				options.inSampleSize *= 2;
			}
		}
		return bitmap;
	}
	
	/**
	 * Returns 1 when the image already fits both limits. Otherwise each ratio is rounded and the
	 * smaller one wins, so the decoded image stays at least as large as the request in one
	 * dimension. For example, 4000 and 3000 against 1000 and 1000 give ratios 4 and 3, so the
	 * result is 3. A ratio that rounds to 0 gives 1.
	 */
	public static int calculateSampleSize(int height, int width, final int requiredHeight, final int requiredWidth) 
	{
		int sampleSize = 1;
		if (height > requiredHeight || width > requiredWidth) 
		{
			final int heightRatio = Math.round((float) height / (float) requiredHeight);
			final int widthRatio = Math.round((float) width / (float) requiredWidth);
			// Taking the minimum ratio to avoid oversampling
			sampleSize = Math.max(1, heightRatio < widthRatio ? heightRatio : widthRatio);
		}
		return sampleSize;
	}
	
	public static boolean isImageFile(String path)
	{
		String mimeType =URLConnection.guessContentTypeFromName(path);
		return mimeType!=null&&mimeType.indexOf("image")==0;
	}
	
	public static boolean isVideoFile(String path)
	{
		String mimeType =URLConnection.guessContentTypeFromName(path);
		return mimeType!=null&&mimeType.indexOf("video")==0;
	}
	
	public static String displayAddress(Address address)
	{
		if(address==null)
			return null;
		// Street number must be non-null because it is trimmed; later fields are concatenated and
		// trimmed step by step, so empty parts add no extra spaces.
		String value = address.getStreetNumber().trim();
		if(!value.trim().equals(""))
			value+=" ";
		value+=address.getStreetDirection();
		value = value.trim();
		
		if(!value.trim().equals(""))
			value+=" ";
		value+=address.getStreetName();
		value = value.trim();
		
		// The comma goes after the street name, so 12, N, Main, St, Oakland, CA, 94612 renders as
		// "12 N Main, St Oakland, CA, 94612".
		if(!value.trim().equals(""))
			value+=", ";
		value+=address.getStreetType();
		value = value.trim();
		
		if(!value.trim().equals(""))
			value+=" ";
		value+=address.getCity();
		value = value.trim();
		
		// The comma check stops a doubled separator when an earlier part was empty, for example
		// when street type is blank and the text already ends in a comma.
		if(!value.trim().equals("")&&value.charAt(value.length()-1)!=',')
			value+=", ";
		value+=address.getState();
		value = value.trim();
		
		if(!value.trim().equals("")&&value.charAt(value.length()-1)!=',')
			value+=", ";
		value+=address.getZip();
		value = value.trim();
		
		if(!value.trim().equals("")&&value.charAt(value.length()-1)!=',')
			value+=", ";
		
		value = value.trim();
		// Drops the trailing comma left by the final separator step, so the result never ends in a
		// comma.
		if(!value.trim().equals("")&&value.charAt(value.length()-1)==',')
			value = value.substring(0, value.length()-1);

		return value;
	}
	
	public static void clearAll()
	{	
		// Clears everything tied to one submission on the shared category while leaving its type
		// and other setup untouched.
		selectedCategory.setAddress(null);
		selectedCategory.setComplainantContactInformation(null);
		selectedCategory.setTenantContactInformation(null);
		selectedCategory.setBusinessOwnerContactInformation(null);
		selectedCategory.setParcel(null);
		selectedCategory.setComplaintDescription("");
		selectedCategory.setComplaintSubmitted(false);
		selectedCategory.setAnonymousEmail("");
		selectedCategory.setAnonymousName("");
		selectedCategory.setAnonymousPhoneNumber("");
		selectedCategory.setAnonymousSelected(false);
		selectedCategory.setStatus("");
		selectedCategory.setImagesSubmittedCount(0);
		selectedCategory.setRecordId("");
		selectedCategory.setStrDate("");
		selectedCategory.setPumpNumber("");
	}
	
	public static void submitReport(Context context, Task task)
	{
		// Each pending submission is matched by unique ID to its stored report, and the stored
		// object, not the pending copy, is passed to SubmitReport; pending entries with no match
		// are skipped.
		for(int i = 0; i < Common.arrayListReportSubmission.size(); i++)
		{
			Category category = Common.arrayListReportSubmission.get(i);
			for(int j = 0; j < Common.arrayListMyReports.size(); j++)
			{
				if(category.getUniqueID().equals(Common.arrayListMyReports.get(j).getUniqueID()))
				{
					Category categoryOrig = Common.arrayListMyReports.get(j);
					SubmitReport submitReport = new SubmitReport(categoryOrig, context, task);
					submitReport.start();
					// Stops at the first matching stored report, so a duplicate ID starts only one
					// submission.
					break;
				}
			}
		}
	}
	
	public static Address getAddressFromLatLng(double latitude, double longitude, Activity context)
	{
		Geocoder geocoder = new Geocoder(context);
		Address addressLocalLibrary = null;
		try
		{
			// Asks for up to five results but uses only the first; an empty list throws on get(0)
			// and the catch leaves the result null.
			List<android.location.Address> listAddresses = geocoder.getFromLocation(latitude, longitude, 5);
			if (null != listAddresses)
			{
				android.location.Address addressTemp = listAddresses.get(0);
				String streetNumber = addressTemp.getSubThoroughfare();
				String streetName = addressTemp.getThoroughfare();
				// The geocoder fields may be null or the literal text "null"; both become empty
				// strings so later trim and equals calls on the Address do not fail.
				if(streetNumber==null||streetNumber.equals("null"))
					streetNumber = "";
				if(streetName==null||streetName.equals("null"))
					streetName = "";
				addressLocalLibrary = new Address();
				addressLocalLibrary.setStreetNumber(streetNumber);
				addressLocalLibrary.setStreetName(streetName);
				// Direction and type are blanked so removeStreetTypeAndDirectionFromStreetName can
				// fill them from the street name.
				addressLocalLibrary.setStreetDirection("");
				addressLocalLibrary.setStreetType("");
			}
		}
		catch(Exception ex)
		{
			
		}
		return addressLocalLibrary;
	}
	
	public static String getAllReportTypes(Category category)
	{
		String allReportTypes = "";
		ArrayList<ComplaintType> arrayComplaintTypes = category.getArrayListReportTypes();
		if(arrayComplaintTypes!=null&&category.getArrayListReportTypes().size()>0)
		{
			for(ComplaintType complaintType: category.getArrayListReportTypes())
			{
				if(complaintType.isSelected())
					allReportTypes+=complaintType.getText()+", ";
			}
			if(allReportTypes.length()>0)
				allReportTypes = allReportTypes.trim().substring(0, allReportTypes.length()-2);
		}
		return allReportTypes;
	}
	
	public static java.util.Date get2YearsBackDate(java.util.Date date)
	{
		Calendar c = Calendar.getInstance(); 
		c.setTime(date); 
		// Subtracts a fixed 730 days rather than two calendar years, so the result can differ by a
		// day when a leap day falls in the range.
		c.add(Calendar.DAY_OF_YEAR, -365*2);
		return c.getTime();
	}
	
	public static void removeStreetTypeAndDirectionFromStreetName(Address address)
	{
		String[] streetNameSplit = null;
		// An empty or blank street name skips the name parsing but still runs the street number
		// cleanup below.
		if(!address.getStreetName().trim().equals(""))
		{
			streetNameSplit = address.getStreetName().split(" ");
		}
		if(streetNameSplit!=null)
		{
			List<String> listStreetNameSplit = new ArrayList<String>(Arrays.asList(streetNameSplit));
			if(listStreetNameSplit!=null&&listStreetNameSplit.size()>0)
			{
				String tempValue = listStreetNameSplit.get(0).toUpperCase();
				String tempValueOrig = listStreetNameSplit.get(0);
				int i = 0;
				for(i = 0; i < ConstantsSanDiego.arrayStreetDirections.length; i++)
				{
					// The short and full-name direction arrays are parallel, so a match on either
					// form stores the short form at the same index.
					if(ConstantsSanDiego.arrayStreetDirections[i].equalsIgnoreCase(tempValue)||ConstantsSanDiego.arrayStreetDirectionsFullName[i].equalsIgnoreCase(tempValue))
					{
						address.setStreetDirection(ConstantsSanDiego.arrayStreetDirections[i]);
						for(int k = listStreetNameSplit.size()-1; k >=0; k--)
						{
							// Removes every token equal to the matched one, not just the first,
							// and runs backwards so removals do not shift indexes still to be
							// checked.
							if(listStreetNameSplit.get(k).equals(tempValueOrig))
								listStreetNameSplit.remove(k);
						}
						break;
					}
				}
				
				// The last token comes from the original split, so a one-word name is checked as
				// both direction and type and may leave the name empty.
				tempValue = streetNameSplit[streetNameSplit.length-1].toUpperCase();
				tempValueOrig = streetNameSplit[streetNameSplit.length-1];
				i = 0;
				for(i = 0; i < ConstantsSanDiego.arrayStreetType.length; i++)
				{
					if(ConstantsSanDiego.arrayStreetType[i].equalsIgnoreCase(tempValue)||ConstantsSanDiego.arrayStreetTypeFullName[i].equalsIgnoreCase(tempValue))
					{
						address.setStreetType(ConstantsSanDiego.arrayStreetType[i]);
						for(int k = listStreetNameSplit.size()-1; k >=0; k--)
						{
							if(listStreetNameSplit.get(k).equals(tempValueOrig))
								listStreetNameSplit.remove(k);
						}
						break;
					}
				}
				String value = "";
				for(String val: listStreetNameSplit)
				{
					// Remaining tokens are joined with single spaces, so extra spaces in the input
					// are collapsed.
					value += val+" ";
				}
				address.setStreetName(value.trim());
			}
		}
		
		String[] streetNumberSplit = null;
		if(!address.getStreetNumber().trim().equals(""))
		{
			// A ranged number such as "100-110", with hyphen or en dash, keeps only its first
			// part, "100".
			if(address.getStreetNumber().contains("\u2013"))
				streetNumberSplit = address.getStreetNumber().split("\u2013");
			else if(address.getStreetNumber().contains("-"))
				streetNumberSplit = address.getStreetNumber().split("-");
			if(streetNumberSplit!=null&&streetNumberSplit.length>0)
			{
				address.setStreetNumber(streetNumberSplit[0]);
			}
		}
	}
	
	public static JSONObject getAddressJson(Address address, boolean useRange)
	{
		JSONObject jsonObjectSend = new JSONObject();
		try
		{
			JSONObject addressJsonObj = new JSONObject();
			
			// Literal "null" text is treated the same as an empty field and left out of the JSON.
			if(!address.getStreetNumber().equals("null")&&!address.getStreetNumber().equals(""))
			{
				if(useRange)
				{
					// Range mode searches 10 numbers either side, so "250" sends 240 to 260; a
					// non-numeric street number throws, and the caught exception returns the
					// initial empty object.
					addressJsonObj.put("streetStartFrom", Integer.parseInt(address.getStreetNumber())-10);
					addressJsonObj.put("streetStartTo", Integer.parseInt(address.getStreetNumber())+10);
				}
				else
				{
					addressJsonObj.put("streetStart", address.getStreetNumber());
				}
			}
			
			if(!address.getStreetName().equals("null")&&!address.getStreetName().equals(""))
				addressJsonObj.put("streetName", address.getStreetName());
			
			if(!address.getStreetDirection().equals("null")&&!address.getStreetDirection().equalsIgnoreCase(""))
			{
				JSONObject directionObj = new JSONObject();
				directionObj.put("text", address.getStreetDirection());
				directionObj.put("value", address.getStreetDirection());
				addressJsonObj.put("direction", directionObj);
			}
			
			if(!address.getStreetType().equals("null")&&!address.getStreetType().equalsIgnoreCase(""))
			{
				JSONObject streetTypeObj = new JSONObject();
				streetTypeObj.put("text", address.getStreetType());
				streetTypeObj.put("value", address.getStreetType());
				// Range mode omits street suffix and zip, so the range search is matched on number
				// range, name and direction only.
				if(!useRange)
					addressJsonObj.put("streetSuffix", streetTypeObj);
			}
				
			if(!address.getZip().equals("null")&&!address.getZip().equalsIgnoreCase(""))
			{
				if(!useRange)
					addressJsonObj.put("zip", address.getZip());
			}
				
			jsonObjectSend = new JSONObject();
			jsonObjectSend.put("address", addressJsonObj);
		}
		catch(Exception ex)
		{}
		return jsonObjectSend;
	}
	
	public static void verifyIsAnonymousSelected(Category category, ImageView imageAnonymousIcon, LinearLayout linearLayoutParent, Activity context, boolean showMessage)
	{
		// Anonymous mode disables the direct EditText children of linearLayoutParent and shows the
		// icon; EditTexts nested deeper inside other layouts are not changed.
		if(category.isAnonymousSelected())
		{
			if(showMessage)
				UtilityMethods.showSimpleMessageDialog("County staff will not be able to update you on your complaint if submitted anonymously."
						, "Anonymous Submit", context);
			imageAnonymousIcon.setVisibility(View.VISIBLE);
			for(int i = 0; i < linearLayoutParent.getChildCount(); i++)
			{
				View view = linearLayoutParent.getChildAt(i);
				if(view instanceof EditText)
				{
					view.setEnabled(false);
					view.setBackground(view.getResources().getDrawable(R.drawable.tellus_shape_background_edittext_disabled));
				}
			}
		}
		else
		{
			// Leaving anonymous mode re-enables the same direct EditText children and hides the
			// icon while keeping its layout space.
			imageAnonymousIcon.setVisibility(View.INVISIBLE);
			for(int i = 0; i < linearLayoutParent.getChildCount(); i++)
			{
				View view = linearLayoutParent.getChildAt(i);
				if(view instanceof EditText)
				{
					view.setEnabled(true);
					view.setBackground(view.getResources().getDrawable(R.drawable.tellus_shape_background_edittext));
				}
			}
		}
	}
}
