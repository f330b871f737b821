/*
 * Provides the device info that the initialization request carries. The Android version reads the
 * ANDROID_ID setting once, lazily, and keeps the built message, so warmUp only moves that read
 * ahead of the first fetch.
 */
package com.unity3d.ads.core.data.datasource

import android.content.Context
import android.provider.Settings
import gatewayprotocol.v1.InitializationRequestOuterClass.PrivacyDeviceInfo

/** The device's privacy-relevant info that the initialization request carries. */
interface PrivacyDeviceInfoDataSource {
    /** Reads the info ahead of its first use. */
    fun warmUp()

    fun fetch(): PrivacyDeviceInfo
}

class AndroidPrivacyDeviceInfoDataSource(private val context: Context) : PrivacyDeviceInfoDataSource {
    /**
     * The default lazy is synchronized, so a warmUp and a fetch that race still read the setting
     * only once.
     */
    private val info by lazy {
        PrivacyDeviceInfo.newBuilder()
            .setAndroidId(Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty())
            .build()
    }

    override fun warmUp() {
        info
    }

    /**
     * Returns the same cached message every time, so later changes to the setting are not seen.
     */
    override fun fetch(): PrivacyDeviceInfo = info
}
