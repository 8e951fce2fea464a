/*
 * Renders saved reports as list rows: title, report types, custom id, address, reformatted time
 * and date, submission state, image count, status and a thumbnail. Rows are recycled, so every
 * call rewrites each field it sets. The thumbnail comes from the first attachment: video files go
 * through a shared Picasso instance that has a video frame decoder, and image files go through the
 * default Picasso. Reports with no attachments use a drawable named by the category. A delete icon
 * appears only while editable is set, and it carries its row position as a tag for the single
 * shared click listener.
 */
package com.cytario.tellus.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytario.oaklandtellus.R;
import com.cytario.tellus.communication.Common;
import com.cytario.tellus.communication.RoundedImageView;
import com.cytario.tellus.datastructures.Category;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdapterMyReport extends ArrayAdapter<Category> {
    private boolean deleteVisible;
    /**
     * One listener shared by all rows; it tells rows apart by the Integer position stored in the
     * delete icon's tag.
     */
    private View.OnClickListener clickListenerDelete;
    VideoRequestHandler videoRequestHandler;
    /**
     * Static, so the instance is shared by every adapter and lives as long as the process.
     */
    static Picasso picassoInstance;

    private ArrayList<Category> arrayListCategory;
    private Context context;
    private SimpleDateFormat dateFormatLocal;
    private SimpleDateFormat dateFormatTime;
    private SimpleDateFormat dateFormatDate;

    /**
     * Read on each getView call, so a change through setEditable shows only as rows are drawn
     * again.
     */
    private boolean editable = false;

    public AdapterMyReport(Context context, int resource, ArrayList<Category> objects, View.OnClickListener clickListenerDelete) {
        super(context, resource, objects);

        this.arrayListCategory = objects;
        this.context = context;
        this.clickListenerDelete = clickListenerDelete;

        videoRequestHandler = new VideoRequestHandler();
        // A dedicated Picasso instance carries VideoRequestHandler so "video:" URIs decode as
        // video frames. The shared Picasso.with(context) used for images and drawables doesn't
        // have it. It is built once and kept, so each new adapter starts no threads of its own.
        if (picassoInstance == null)
            picassoInstance = new Picasso.Builder(context.getApplicationContext()).addRequestHandler(videoRequestHandler).build();

        // The stored date string must match this pattern exactly to parse. The two other patterns
        // split it into an "hh:mm a" time and an "EEE, MM/dd/yyyy" date. All three use the default
        // locale.
        dateFormatLocal = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm a");
        dateFormatTime = new SimpleDateFormat("hh:mm a");
        dateFormatDate = new SimpleDateFormat("EEE, MM/dd/yyyy");

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are reused here, unlike the other adapters, which is why the delete icon's
        // visibility is set in both branches below.
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tellus_row_myreport, null);
        }

        try {

            TextView textViewReportName = (TextView) convertView.findViewById(R.id.textViewReportName);
            TextView textViewReportType = (TextView) convertView.findViewById(R.id.textViewReportType);
            TextView textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
            TextView textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
            TextView textViewCustomId = (TextView) convertView.findViewById(R.id.textViewCustomId);
            TextView textViewAddress = (TextView) convertView.findViewById(R.id.textViewAddress);
            TextView textViewComplaintSubmitted = (TextView) convertView.findViewById(R.id.textViewComplaintSubmitted);
            TextView textViewImageSubmitted = (TextView) convertView.findViewById(R.id.textViewImageSubmitted);
            TextView textViewStatus = (TextView) convertView.findViewById(R.id.textViewStatus);
            RoundedImageView imageViewIcon = (RoundedImageView) convertView.findViewById(R.id.imageViewIcon);
            ImageView imageViewPlay = (ImageView) convertView.findViewById(R.id.imageViewPlay);

            ImageView imageViewDelete = (ImageView) convertView.findViewById(R.id.imageViewDelete);
            imageViewDelete.setOnClickListener(clickListenerDelete);
            // The position is written again on every bind because a recycled row may have held a
            // different position.
            imageViewDelete.setTag(position);

            if (editable) {
                imageViewDelete.setVisibility(View.VISIBLE);
            } else {
                imageViewDelete.setVisibility(View.GONE);
            }


            Category category = arrayListCategory.get(position);

            textViewReportName.setText(category.getTitle());

            textViewReportType.setText(Common.getAllReportTypes(category));

            textViewCustomId.setText(category.getCustomId());
            // A null anywhere in this chain jumps to the outer catch, which skips every field set
            // after this line.
            textViewAddress.setText(category.getParcel().getAddress().getCompleteAddress());

            // If the date doesn't parse, the time and date texts are cleared.
            try {
                Date date = dateFormatLocal.parse(category.getStrDate());

                // both used for formatting purpose
                textViewTime.setText(dateFormatTime.format(date));
                textViewDate.setText(dateFormatDate.format(date));

            } catch (Exception e) {
                textViewTime.setText("");
                textViewDate.setText("");
            }


            // Both flags set gives "Yes", neither gives "No", and exactly one gives "Yes
            // (Partial)".
            if (category.isComplaintSubmitted() && category.isCustomFormsSubmitted()) {
                textViewComplaintSubmitted.setText("Yes");
            } else if (!category.isComplaintSubmitted() && !category.isCustomFormsSubmitted()) {
                textViewComplaintSubmitted.setText("No");
            } else {
                textViewComplaintSubmitted.setText("Yes (Partial)");
            }

            if (category.getArrayListImagePaths() != null && category.getArrayListImagePaths().size() > 0) {
                // Example: three attached paths with two submitted gives "2 of 3".
                textViewImageSubmitted.setText(category.getImagesSubmittedCount() + " of " + category.getArrayListImagePaths().size());
            } else if(category.getArrayListImagePaths() == null || category.getArrayListImagePaths().size() == 0) {
                textViewImageSubmitted.setText("No Images");
            }

            textViewStatus.setText(category.getStatus());

            // Only the first path is used; Common.isVideoFile decides which loader handles it.
            if (category.getArrayListImagePaths() != null && category.getArrayListImagePaths().size() > 0) {
                // thumbnail from the first attached image or video

                if (Common.isVideoFile(category.getArrayListImagePaths().get(0))) {
                    // Prefixing "video:" gives the URI the scheme that VideoRequestHandler
                    // accepts, and its path becomes the file path that is decoded.
                    picassoInstance.load(videoRequestHandler.SCHEME_VIDEO + ":" + category.getArrayListImagePaths().get(0)).resize(100, 100).centerCrop().into(imageViewIcon);
                } else {
                    Picasso.with(context).load(new File(category.getArrayListImagePaths().get(0))).resize(100, 100).centerCrop().into(imageViewIcon);
                }

            } else {
                // no attachments: use the drawable named by the category
                String imageName = category.getImageName();
                // getIdentifier returns 0 when no drawable has that name; any exception from the
                // load then lands in the outer catch.
                int imageResourceId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());


                Picasso.with(context).load(imageResourceId).resize(100, 100).centerCrop().into(imageViewIcon);
            }
        } catch (Exception e) {

        }

        return convertView;
    }

    /**
     * Picasso handler for "video" URIs; it returns a small frame taken from the video file instead
     * of decoding an image.
     */
    public static class VideoRequestHandler extends RequestHandler {
        public String SCHEME_VIDEO = "video";

        @Override
        public boolean canHandleRequest(Request data) {
            String scheme = data.uri.getScheme();
            // A constant-first equals, so a URI with no scheme (null) returns false rather than
            // throwing.
            return (SCHEME_VIDEO.equals(scheme));
        }

        @Override
        public Result load(Request data, int arg1) throws IOException {
            // createVideoThumbnail can return null for a file it cannot read, and that null is
            // passed on in the Result.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(),
                    MediaStore.Video.Thumbnails.MINI_KIND);
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
    }


    /**
     * Only affects rows drawn after the call; rows already on screen keep their delete icon state
     * until they are drawn again.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }
}
