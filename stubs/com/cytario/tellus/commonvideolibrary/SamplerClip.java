// Stand-in for the video library's SamplerClip, used by ResampleTask: one input video for
// VideoResampler.
package com.cytario.tellus.commonvideolibrary;

import android.net.Uri;

public class SamplerClip {
    final Uri uri;

    public SamplerClip(Uri uri) {
        this.uri = uri;
    }
}
