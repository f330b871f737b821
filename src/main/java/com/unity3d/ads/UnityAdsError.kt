package com.unity3d.ads

/** An error that a load or a show reports, with its public error code. */
data class UnityAdsError(val code: Int, val message: String)
