// Stand-in for the Play Core OnFailureListener (com.google.android.play.core.tasks).
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
