package com.unity3d.ads.adplayer

import android.app.Activity

class FullScreenWebViewDisplay : Activity()
