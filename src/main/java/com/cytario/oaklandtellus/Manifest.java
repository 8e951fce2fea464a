/*
 * Exposes the app's cloud-to-device message permission name as a string constant.
 */
package com.cytario.oaklandtellus;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.oakland.inspectionrequest.permission.C2D_MESSAGE";
    }
}
