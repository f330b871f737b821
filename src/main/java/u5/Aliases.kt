package u5

/** The short names that some of the SDK's files use for the coroutine types. */
typealias o0_2 = kotlinx.coroutines.CoroutineScope
typealias k0_2 = kotlinx.coroutines.CoroutineDispatcher
