/*
 * Declares the custom permission string used for push messages.
 */
package com.rennolix;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.rennolix.permission.JPUSH_MESSAGE";
    }
}
