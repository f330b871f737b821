/*
 * The public load and show configurations that an app builds, and the mutable option holders that
 * carry an ad's id together with the SDK's internal form of those configurations.
 */
package com.unity3d.ads

import com.unity3d.ads.core.data.model.LoadConfigurationInternal
import com.unity3d.ads.core.data.model.ShowConfigurationInternal

/** What to load: the placement, and extras that the SDK keeps with the ad. */
class LoadConfiguration(val placementId: String, val extras: Map<String, Any> = emptyMap())

/** How to show: the reward string the app gives the user, and extras saved before the show. */
class ShowConfiguration(val customRewardString: String? = null, val extras: Map<String, Any> = emptyMap())

/** The options that a load hands to the SDK: the new ad's id and its configuration. */
class UnityAdsLoadOptions {
    /**
     * Both fields start null and are filled in by whoever builds the options.
     */
    var objectId: String? = null
    var loadConfiguration: LoadConfigurationInternal? = null
}

/** The options that a show hands to the SDK: the ad's id and the show configuration. */
class UnityAdsShowOptions {
    /**
     * Both fields start null and are filled in by whoever builds the options; the show
     * configuration mirrors ShowConfiguration's reward string and extras.
     */
    var objectId: String? = null
    var showConfiguration: ShowConfigurationInternal? = null
}
