// Stand-in for CameraX's ProcessCameraProvider (androidx.camera.lifecycle), not served here: it
// binds use cases to a lens for the life of their owner, with the calls the app makes.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture

/**
 * Records the lens on each use case until unbind or the owner's destruction; bindToLifecycle
 * returns nothing, unlike CameraX's, which returns the bound Camera.
 */
class ProcessCameraProvider private constructor() {
    private val bound = mutableListOf<UseCase>()

    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase?) {
        check(owner.lifecycle.currentState != Lifecycle.State.DESTROYED) { "The owner is destroyed" }
        val cases = useCases.filterNotNull()
        cases.forEach { it.boundCamera = selector }
        bound.addAll(cases)
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) unbind(cases)
        })
    }

    fun unbindAll() = unbind(bound.toList())

    private fun unbind(useCases: List<UseCase>) {
        useCases.forEach { it.boundCamera = null }
        bound.removeAll(useCases)
    }

    companion object {
        private val instance = ProcessCameraProvider()

        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            ResolvableFuture.create<ProcessCameraProvider>().apply { set(instance) }
    }
}
