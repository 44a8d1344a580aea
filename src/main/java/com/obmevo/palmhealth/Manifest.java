/*
 * Holds two custom permission names as constants inside a nested permission class.
 */
package com.obmevo.palmhealth;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.obmevo.palmhealth.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.obmevo.palmhealth.permission.JPUSH_MESSAGE";
    }
}
