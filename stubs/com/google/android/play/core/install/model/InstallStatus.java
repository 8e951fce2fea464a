// Stand-in for the Play Core InstallStatus (com.google.android.play.core.install.model): the two
// states the code checks.
package com.google.android.play.core.install.model;

public final class InstallStatus {
    public static final int INSTALLED = 4;
    public static final int DOWNLOADED = 11;

    private InstallStatus() {
    }
}
