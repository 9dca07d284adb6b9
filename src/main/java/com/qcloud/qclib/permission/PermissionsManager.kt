/*
 * Checks runtime permissions and requests the missing ones through a headless PermissionsFragment
 * attached to the activity. requestArray defers the check until subscription and runs it on the
 * main thread. It then emits true at once if nothing is missing; otherwise it emits the fragment's
 * answer for only the missing permissions.
 */
package com.qcloud.qclib.permission

import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 运行时权限申请：发出一个 Boolean，全部权限都已授予时为 true，有一个被拒绝即为 false。
 * 已授予的不再申请；申请经界面线程上一个不显示的 Fragment 发出并接收结果。
 */
class PermissionsManager(private val activity: AppCompatActivity) {

    /** 是否已授予 */
    fun isGranted(permission: String): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /** 申请一个或几个权限 */
    fun request(vararg permissions: String): Observable<Boolean> = requestArray(arrayOf(*permissions))

    /** 申请一组权限 */
    fun requestArray(permissions: Array<String>): Observable<Boolean> =
        Observable.defer {
            // Below Android 6.0 isGranted is always true, so this list is empty and no dialog
            // appears.
            val denied = permissions.filterNot { isGranted(it) }
            if (denied.isEmpty()) {
                Observable.just(true)
            } else {
                fragment().request(denied.toTypedArray())
            }
        }.subscribeOn(AndroidSchedulers.mainThread())

    private fun fragment(): PermissionsFragment {
        val manager = activity.supportFragmentManager
        // The fragment found by TAG is reused, so repeated requests share one fragment and its
        // code counter.
        val found = manager.findFragmentByTag(TAG) as? PermissionsFragment
        if (found != null) {
            return found
        }
        val fragment = PermissionsFragment()
        // commitNow attaches the fragment synchronously, so it is attached before
        // requestPermissions is called on it.
        manager.beginTransaction().add(fragment, TAG).commitNow()
        return fragment
    }

    companion object {
        private const val TAG = "com.qcloud.qclib.permission.PermissionsFragment"
    }
}
