@file:JvmName("CapabilitiesCheckerKt")

package com.unity3d.ads.core.domain.capability

/**
 * Returns whether [className] resolves on the classloader that loaded [CapabilitiesChecker].
 * Used by the capability checkers to probe optional integrations (Cronet, OkHttp3, Play Services, ...).
 */
fun isClassResolvable(className: String): Boolean = runCatching {
    // Passing false only resolves the class, so static initializers of the probed library never
    // run.
    Class.forName(className, false, CapabilitiesChecker::class.java.classLoader)
}.isSuccess
