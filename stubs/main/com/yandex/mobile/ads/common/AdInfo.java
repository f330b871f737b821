// Stand-in for the third-party ad SDK class com.yandex.mobile.ads.common.AdInfo, which no registry here serves: empty, for C1 to compile.
package com.yandex.mobile.ads.common;

public class AdInfo {}
