// Stand-in for the Play Core InstallState (com.google.android.play.core.install). The stand-in
// store never installs, so it never makes one.
package com.google.android.play.core.install;

public abstract class InstallState {
    public abstract int installStatus();
}
