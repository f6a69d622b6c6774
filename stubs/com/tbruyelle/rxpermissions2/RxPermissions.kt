// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry here serves. It
// does the real work through the platform: the runtime-permission check, and the request through
// the activity's result registry, answered by the system's permission dialog.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicInteger

class RxPermissions(private val activity: FragmentActivity) {

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /** One Permission for all: granted when every one is, rationale when any asks for it. */
    fun request(vararg permissions: String): Observable<Permission> =
        requestEach(*permissions).toList().toObservable().map { each ->
            Permission(
                permissions.joinToString(),
                each.all { it.granted },
                each.any { it.shouldShowRequestPermissionRationale }
            )
        }

    /** One Permission per name, in the order asked, once the user has answered. */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            "rxpermissions#" + requests.incrementAndGet(), ActivityResultContracts.RequestMultiplePermissions()
        ) { results ->
            launcher.unregister()
            permissions.forEach { name ->
                val rationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, name)
                emitter.onNext(Permission(name, results[name] == true, rationale))
            }
            emitter.onComplete()
        }
        launcher.launch(arrayOf(*permissions))
    }

    private companion object {
        val requests = AtomicInteger()
    }
}

class Permission(
    val name: String,
    @JvmField val granted: Boolean,
    @JvmField val shouldShowRequestPermissionRationale: Boolean
)
