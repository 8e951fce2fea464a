package com.cytario.tellus.commonvideolibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.cytario.tellus.communication.Task;
import com.cytario.tellus.datastructures.ErrorReport;

import java.io.File;

/**
 * Re-encodes the video at the first Uri into the second, using the given resolution, bit rate,
 * frame rate and I-frame interval. Once that succeeds it deletes the source file; if it fails, the
 * source is moved back to the second Uri.
 */
public class ResampleTask extends AsyncTask<Uri, Void, Uri> {

    Resolution mOutputResolution;
    int mOutputBitRate;
    int mOutputFrameRate;
    int mOutputIFrameInterval;

    private Task task;
    int taskId;
    Context context;

    public ResampleTask(Context context, Task task, int taskId,
                        Resolution outputResolution, int outputBitRate,
                        int outputFrameRate, int outputIFrameInterval) {

        this.task = task;
        this.mOutputResolution = outputResolution;
        this.mOutputBitRate = outputBitRate;
        this.mOutputFrameRate = outputFrameRate;
        this.mOutputIFrameInterval = outputIFrameInterval;

        this.taskId = taskId;

        this.context = context;
    }

    @Override
    protected Uri doInBackground(Uri... params) {

        // Both a source and a destination Uri are required. With fewer, the task returns null and
        // changes nothing.
        if (params.length < 2) {
            return null;
        }

        Uri srcMediaUri = params[0];
        Uri dstMediaUri = params[1];

        MediaHelper.GetHeight(srcMediaUri);
        MediaHelper.GetWidth(srcMediaUri);

        // Orientation is judged from this thumbnail. If no thumbnail is returned, both sizes stay
        // 0 and the resolution is not rotated.
        Bitmap thumb = MediaHelper.GetThumbnailFromVideo(srcMediaUri, 1L);

        int thumbWidth = 0;
        int thumbHeight = 0;
        try
		{
        	thumbWidth = thumb.getWidth();
        	thumbHeight = thumb.getHeight();
		} catch (Exception ex)
		{
			
		}

        // Portrait video: swap the output dimensions
        if (thumbWidth < thumbHeight)
        {
            mOutputResolution = mOutputResolution.rotate();
        }

        VideoResampler mVideoResampler = new VideoResampler();
        mVideoResampler.addSamplerClip(new SamplerClip(srcMediaUri));
        mVideoResampler.setOutput(dstMediaUri);
        mVideoResampler.setOutputResolution(
                mOutputResolution.getWidth(),
                mOutputResolution.getHeight());
        mVideoResampler.setOutputBitRate(mOutputBitRate);
        mVideoResampler.setOutputFrameRate(mOutputFrameRate);
        mVideoResampler.setOutputIFrameInterval(mOutputIFrameInterval);

        // On an encoding error the source is kept, moved back over the unfinished output, and
        // null is returned.
        try {
            mVideoResampler.start();
        } catch (Throwable t) {
            t.printStackTrace();
            new File(srcMediaUri.getPath()).renameTo(new File(dstMediaUri.getPath()));
            return null;
        }
        
        try
		{
			// Only a Uri whose path names an existing file on disk is deleted.
			File file = new File(srcMediaUri.getPath());
	        if (file.exists()) file.delete();
		} catch (Exception ex)
		{
			
		}
        
        return dstMediaUri;
    }

    @Override
    protected void onPostExecute(final Uri uri) {
    	// Completion is reported with the output Uri, or with "" and parsingError when uri is null.
    	// taskId lets the caller match the callback.
    	ErrorReport errorReport = new ErrorReport();
    	errorReport.parsingError = uri == null;
    	task.onTaskCompleted(uri == null ? "" : uri.toString(), errorReport, taskId);
    }
}
