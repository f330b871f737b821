/*
 * The SDK's internal form of a load configuration, with extras held in a mutable map, and the
 * internal form of a show configuration.
 */
package com.unity3d.ads.core.data.model

/**
 * Holds a single value, so rewarded offers is the only load type.
 */
enum class LoadAdType {
    REWARDED_OFFERS,
}

/** The load's configuration as the SDK keeps it; the three nullable values are unset by the public load. */
class LoadConfigurationInternal(
    val placementId: String,
    val adMarkup: String?,
    val bidId: String?,
    val mediationName: String?,
    val extras: MutableMap<String, Any>,
    val loadAdType: LoadAdType,
)

/**
 * Holds the same reward string and extras as the public ShowConfiguration.
 */
class ShowConfigurationInternal(val customRewardString: String?, val extras: Map<String, Any>)
