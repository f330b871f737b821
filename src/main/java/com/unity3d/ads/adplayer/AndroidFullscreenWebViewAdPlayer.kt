package com.unity3d.ads.adplayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow

class AndroidFullscreenWebViewAdPlayer(val scope: CoroutineScope) {
    companion object {
        val displayMessages = MutableSharedFlow<DisplayMessage>(extraBufferCapacity = 64)
    }
}
