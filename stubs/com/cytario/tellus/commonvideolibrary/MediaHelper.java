// Stand-in for the video library's MediaHelper, used by ResampleTask: reads a video's size and a
// frame through the platform MediaMetadataRetriever. Each returns 0 or null when it can't read.
package com.cytario.tellus.commonvideolibrary;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

public class MediaHelper {

    public static int GetHeight(Uri uri) {
        return GetIntMetadata(uri, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    }

    public static int GetWidth(Uri uri) {
        return GetIntMetadata(uri, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    /** The frame at timeMs milliseconds. */
    public static Bitmap GetThumbnailFromVideo(Uri uri, long timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri.getPath());
            return retriever.getFrameAtTime(timeMs * 1000);
        } catch (Exception ex) {
            return null;
        } finally {
            release(retriever);
        }
    }

    private static int GetIntMetadata(Uri uri, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri.getPath());
            return Integer.parseInt(retriever.extractMetadata(key));
        } catch (Exception ex) {
            return 0;
        } finally {
            release(retriever);
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ex) {
        }
    }
}
