/*
 * Exposes custom permission names as string constants in a nested permission class, so code can
 * reference them by field instead of repeating the literal names.
 */
package com.altavik.app.banyuereading;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {

    public static final class permission {
        /**
         * For INCOMING CALL Broadcast
         */
        public static final String INCOMING_CALL = "com.altavik.im.ytx.permission.INCOMING_CALL";
        /**
         * For INCOMING_MSG
         */
        public static final String RECEIVE_MSG = "com.altavik.im.ytx.permission.RECEIVE_MSG";
        public static final String C2D_MESSAGE = "com.altavik.app.banyuereading.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.altavik.app.banyuereading.permission.MIPUSH_RECEIVE";
    }
}
