/*
 * Provides the SDK's service registry. Factories are stored per key and run lazily on the first
 * resolve. The provider object registers in advance the parts that need no Android context, and
 * the rest are registered during the start.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.SafeCallbackInvoke
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.reflect.KClass

/** Holds the SDK's services, each made on first use. */
class ServiceRegistry {
    /**
     * Each Lazy uses Kotlin's default synchronized mode, so concurrent resolves run a factory only
     * once; if the factory throws, the next resolve runs it again.
     */
    private val services = ConcurrentHashMap<ServiceKey, Lazy<Any>>()

    /**
     * Nothing is created here; the factory runs on the first resolve of key.
     */
    fun register(key: ServiceKey, factory: () -> Any) {
        // Registering a key again replaces its Lazy, so later resolves get the new service while
        // earlier callers keep the instance they already have.
        services[key] = lazy(factory)
    }

    /** Registers [instance] as the service of its class. */
    fun <T : Any> register(instanceClass: KClass<T>, instance: T) = register(ServiceKey(instanceClass = instanceClass)) { instance }

    /** Throws when [key] is not registered, as the context-bound services are before the start. */
    @Suppress("UNCHECKED_CAST")
    fun <T> resolveService(key: ServiceKey): T =
        (services[key] ?: throw IllegalStateException("$key is not registered: call UnityAds.initialize first")).value as T

    /** The unnamed service of class [T]. */
    inline fun <reified T : Any> resolveService(): T = resolveService(ServiceKey(instanceClass = T::class))
}

object ServiceProvider {
    /** The scopes and the callback invoker need no context, so they are there from the first use. */
    val registry = ServiceRegistry().apply {
        // SupervisorJob keeps one failed coroutine from cancelling the scope or its other
        // coroutines; the work runs on Dispatchers.IO.
        register(ServiceKey("load_scope", CoroutineScope::class)) { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
        // A separate scope with its own job, so cancelling one scope leaves the other running.
        register(ServiceKey("show_scope", CoroutineScope::class)) { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
        // Registered under its class alone, so the reified resolveService finds it.
        register(ServiceKey(instanceClass = SafeCallbackInvoke::class)) { SafeCallbackInvoke() }
    }
}
