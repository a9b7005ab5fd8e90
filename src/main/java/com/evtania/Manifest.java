package com.evtania;

/**
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.evtania.permission.C2D_MESSAGE";
    }
}
