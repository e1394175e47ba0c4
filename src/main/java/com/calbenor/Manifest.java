/*
 * Declares a constant holding the app's custom permission name string.
 */
package com.calbenor;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_MSG = "com.calbenor.permission.RECEIVE_MSG";
    }
}
