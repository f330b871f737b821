package com.unity3d.ads

/** Marks an API that may still change. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class UnityAdsExperimental
