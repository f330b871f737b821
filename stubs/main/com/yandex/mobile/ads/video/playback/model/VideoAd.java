// Stand-in for the third-party ad SDK class com.yandex.mobile.ads.video.playback.model.VideoAd, which no registry here serves: empty, for C1 to compile.
package com.yandex.mobile.ads.video.playback.model;

public class VideoAd {}
