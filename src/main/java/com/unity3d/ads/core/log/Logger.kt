/*
 * Writes error messages to Android's log under one fixed tag, with a stack trace when a throwable
 * is given.
 */
package com.unity3d.ads.core.log

import android.util.Log

object Logger {
    private const val TAG = "UnityAds"

    fun error(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }
}
