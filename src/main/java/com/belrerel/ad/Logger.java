/*
 * Static logging entry points called throughout the package. Every body is empty, so a call has no
 * effect beyond evaluating its arguments.
 */
package com.belrerel.ad;

import android.content.Context;

/**
 * Logging hooks; all output is currently disabled.
 */
public class Logger {

    public static void logContext(Context cls, String clsName) {

    }

    public static void logException(Exception ex) {

    }

    public static void logInfo(String str, String msg){

    }

    public static void logDebug(String str, String msg){

    }

    public static void logWarning(String str, String msg) {

    }

}
