/*
 * Holds the custom permission name used to guard JPush message broadcasts.
 */
package com.dalviren.you;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.dalviren.you.permission.JPUSH_MESSAGE";
    }
}
