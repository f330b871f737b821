/*
 * Connects the Yandex Mobile Ads SDK to u3ee through three overrides: the SDK version, a map of
 * objects keyed by the first group of string constants, and a lookup from the second group of keys
 * to SDK classes. Every key is decoded by StringFog.decrypt once, when the class is initialised,
 * and stays fixed after that. The map is rebuilt on every call, with this instance handed to each
 * value. The class lookup depends only on its argument, so the only per-instance state is whatever
 * the constructor passes to its superclass.
 */
package com.ironsource.adqualitysdk.sdk.i;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.monetization.ads.base.model.reward.RewardData;
import com.yandex.mobile.ads.appopenad.AppOpenAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdActivity;
import com.yandex.mobile.ads.common.AdInfo;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdType;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.common.VideoController;
import com.yandex.mobile.ads.common.VideoEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;
import com.yandex.mobile.ads.video.playback.VideoAdPlaybackListener;
import com.yandex.mobile.ads.video.playback.model.MediaFile;
import com.yandex.mobile.ads.video.playback.model.VideoAd;

import java.util.HashMap;

public class C1 extends u3ee {

    //region Map keys
    public static final String סּ = StringFog.decrypt("", "");
    public static final String טּ = StringFog.decrypt("", "");
    public static final String ﬤ = StringFog.decrypt("", "");
    public static final String 爫 = StringFog.decrypt("", "");
    public static final String 乁 = StringFog.decrypt("", "");
    public static final String 丫 = StringFog.decrypt("", "");
    public static final String ヶ = StringFog.decrypt("", "");
    public static final String ヮ = StringFog.decrypt("", "");
    public static final String リ = StringFog.decrypt("", "");
    public static final String ト = StringFog.decrypt("", "");
    public static final String ゥ = StringFog.decrypt("", "");
    public static final String へ = StringFog.decrypt("", "");
    public static final String っ = StringFog.decrypt("", "");
    //endregion

    //region Ad classes keys
    public static final String く = StringFog.decrypt("", "");
    /**
     * Keys in this group are matched in ﾒ() by hash first. Each decoded value must have the
     * hashCode listed there for its case, or the lookup will never find it.
     */
    public static final String Ↄ = StringFog.decrypt("", "");
    public static final String Ⅽ = StringFog.decrypt("", "");
    public static final String K = StringFog.decrypt("", "");
    public static final String Ὺ = StringFog.decrypt("", "");
    public static final String Ῡ = StringFog.decrypt("", "");
    public static final String Ῠ = StringFog.decrypt("", "");
    public static final String Ὑ = StringFog.decrypt("", "");
    public static final String Ṿ = StringFog.decrypt("", "");
    public static final String Ḽ = StringFog.decrypt("", "");
    public static final String Ḹ = StringFog.decrypt("", "");
    public static final String Ḟ = StringFog.decrypt("", "");
    public static final String ᵆ = StringFog.decrypt("", "");
    public static final String ᘥ = StringFog.decrypt("", "");
    public static final String ᗀ = StringFog.decrypt("", "");
    public static final String ᖺ = StringFog.decrypt("", "");
    public static final String ᖸ = StringFog.decrypt("", "");
    public static final String ᖭ = StringFog.decrypt("", "");
    public static final String ᖫ = StringFog.decrypt("", "");
    public static final String ᖩ = StringFog.decrypt("", "");
    public static final String ᖅ = StringFog.decrypt("", "");
    public static final String Ύ = StringFog.decrypt("", "");
    //endregion

    public C1(String networkKey) {
        // The network key is passed to u3ee unchanged; this class declares no instance fields of
        // its own.
        super(networkKey);
    }

    @Override
    public String ﻛ() {
        // Reads the version string of the linked Yandex Mobile Ads library from MobileAds on each
        // call.
        return MobileAds.getLibraryVersion();
    }

    @Override
    public final HashMap ﾇ() {
        // Each call creates a new map, so no two callers share or alter one map's thirteen
        // entries. Raw types mean the key and value types are not checked at compile time.
        HashMap loaders = new HashMap<>();
        // HashMap order does not matter here, but every key must be distinct, since a repeated key
        // keeps only the last value put.
        loaders.put(סּ, new s1_2(this));
        loaders.put(טּ, new t1_2(this));
        loaders.put(ﬤ, new u1_2(this));
        loaders.put(爫, new v1_2(this));
        loaders.put(乁, new w1(this));
        loaders.put(丫, new x1(this));
        loaders.put(ヶ, new y1(this));
        loaders.put(ヮ, new z1(this));
        loaders.put(リ, new A1(this));
        loaders.put(ト, new o1_2(this));
        loaders.put(ゥ, new p1_2(this));
        loaders.put(へ, new q1_2(this));
        loaders.put(っ, new r1_2(this));
        return loaders;
    }

    @Override
    public Class ﾒ(String adClass) {
        // Keys are matched by their hash first, then by value.
        int i;
        // Lookup happens in two steps: the hash picks a candidate key and equals confirms it,
        // giving an index from 0 to 21 or -1. For example, a string whose hashCode is -1836618638
        // and which equals く gets index 0, and the second switch turns that into AdActivity.class.
        // adClass must not be null, because hashCode is called on it directly.
        switch (adClass.hashCode()) {
            // When the hash matches but equals fails, as for a different string with the same
            // hash, the index is -1.
            case -1850459313: i = adClass.equals(ᗀ) ? 15 : -1; break;
            case -1836618638: i = adClass.equals(く) ? 0 : -1; break;
            case -1666698098: i = adClass.equals(Ῠ) ? 7 : -1; break;
            case -1401317165: i = adClass.equals(Ṿ) ? 11 : -1; break;
            case -1338246468: i = adClass.equals(Ḟ) ? 9 : -1; break;
            case -1139615429: i = adClass.equals(Ↄ) ? 1 : -1; break;
            case -1115843213: i = adClass.equals(Ῡ) ? 6 : -1; break;
            case -650052115: i = adClass.equals(ᖭ) ? 18 : -1; break;
            case -610771047: i = adClass.equals(ᖅ) ? 21 : -1; break;
            case -609786639: i = adClass.equals(ᖺ) ? 16 : -1; break;
            case -572702516: i = adClass.equals(Ύ) ? 3 : -1; break;
            case -564429827: i = adClass.equals(ᖸ) ? 17 : -1; break;
            case -150968480: i = adClass.equals(ᖫ) ? 19 : -1; break;
            case 308060116: i = adClass.equals(Ḹ) ? 8 : -1; break;
            case 320151695: i = adClass.equals(ᵆ) ? 13 : -1; break;
            case 871099991: i = adClass.equals(Ὑ) ? 10 : -1; break;
            case 957243679: i = adClass.equals(Ḽ) ? 12 : -1; break;
            case 1228411167: i = adClass.equals(ᘥ) ? 14 : -1; break;
            case 1379198624: i = adClass.equals(K) ? 4 : -1; break;
            case 1955530641: i = adClass.equals(Ⅽ) ? 2 : -1; break;
            case 1955869213: i = adClass.equals(Ὺ) ? 5 : -1; break;
            case 2117435870: i = adClass.equals(ᖩ) ? 20 : -1; break;
            // Any hash not listed here also gives -1.
            default: i = -1; break;
        }
        // The indexes are not in hash order, so each number set in the first switch must stay
        // paired with its class in this one.
        switch(i) {
            // Indexes 0 and 1 fall through to the same return, so the keys く and Ↄ both resolve to
            // AdActivity.
            case 0:
            case 1: return AdActivity.class;
            case 2: return AdInfo.class;
            case 3: return AdRequest.class;
            case 4: return AppOpenAdEventListener.class;
            case 5: return AdType.class;
            case 6: return ImpressionData.class;
            case 7: return MobileAds.class;
            // In the same way, indexes 8 and 9 share BannerAdView, for the keys Ḹ and Ḟ.
            case 8:
            case 9: return BannerAdView.class;
            case 10: return VideoController.class;
            case 11: return VideoEventListener.class;
            case 12: return BannerAdEventListener.class;
            case 13: return InterstitialAd.class;
            case 14: return InterstitialAdEventListener.class;
            case 15: return Reward.class;
            case 16: return RewardedAd.class;
            case 17: return RewardedAdEventListener.class;
            case 18: return VideoAdPlaybackListener.class;
            case 19: return MediaFile.class;
            case 20: return VideoAd.class;
            // RewardData is the only class here taken from outside the com.yandex packages.
            case 21: return RewardData.class;
        }
        // Reached for index -1, so an unknown key gives null rather than an exception, and callers
        // must check for it.
        return null;
    }
}
