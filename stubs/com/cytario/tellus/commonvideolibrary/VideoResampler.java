// Stand-in for the video library's VideoResampler, used by ResampleTask. It does not re-encode:
// start() copies the input file(s) to the output file. The output settings are only kept.
package com.cytario.tellus.commonvideolibrary;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoResampler {
    List<SamplerClip> mClips = new ArrayList<SamplerClip>();
    Uri mOutput;
    int mWidth;
    int mHeight;
    int mBitRate;
    int mFrameRate;
    int mIFrameInterval;

    public VideoResampler() {
    }

    public void addSamplerClip(SamplerClip clip) {
        mClips.add(clip);
    }

    public void setOutput(Uri output) {
        mOutput = output;
    }

    public void setOutputResolution(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setOutputBitRate(int bitRate) {
        mBitRate = bitRate;
    }

    public void setOutputFrameRate(int frameRate) {
        mFrameRate = frameRate;
    }

    public void setOutputIFrameInterval(int iFrameInterval) {
        mIFrameInterval = iFrameInterval;
    }

    /** Writes each clip's file, in order, to the output file (one clip: a plain copy). */
    public void start() throws IOException {
        OutputStream out = new FileOutputStream(mOutput.getPath());
        try {
            byte[] buffer = new byte[8192];
            for (SamplerClip clip : mClips) {
                InputStream in = new FileInputStream(clip.uri.getPath());
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            out.close();
        }
    }
}
