// Stand-in for the third-party ad SDK class com.monetization.ads.base.model.reward.RewardData, which no registry here serves: empty, for C1 to compile.
package com.monetization.ads.base.model.reward;

public class RewardData {}
