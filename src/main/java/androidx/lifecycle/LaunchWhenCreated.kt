@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope

// Runs [block] once the lifecycle of [scope] has reached at least CREATED.
suspend fun LaunchWhenCreated(scope: LifecycleCoroutineScope, block: suspend CoroutineScope.() -> Unit) {
  // The block is paused while below CREATED and cancelled when the lifecycle is destroyed.
  scope.lifecycle.whenStateAtLeast(Lifecycle.State.CREATED, block)
}
