package com.unity3d.services.core.di

import kotlin.reflect.KClass

/** Names a service in [ServiceRegistry]: its class, and a name where one class has several. */
data class ServiceKey(val named: String = "", val instanceClass: KClass<*>)
