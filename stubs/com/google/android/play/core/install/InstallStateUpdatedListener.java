// Stand-in for the Play Core InstallStateUpdatedListener (com.google.android.play.core.install).
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
