// Stand-in for the Play Core OnSuccessListener (com.google.android.play.core.tasks).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
