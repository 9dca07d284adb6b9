/*
 * Checks that PermissionsManager emits true when every requested permission is or becomes granted,
 * and false when any is refused. Permissions already held are not asked for again, and when
 * nothing is missing no system request is made at all. Tests answer a request by passing results
 * to the activity's onRequestPermissionsResult, then run the main looper until a value arrives.
 */
package com.qcloud.qclib.permission

import android.Manifest
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import com.vellario.testing.idleMainUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionsManagerTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun grantedPermissionsGiveTrueWithoutAsking() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        var result: Boolean? = null
        PermissionsManager(activity).request(Manifest.permission.CAMERA).subscribe { result = it }
        idleMainUntil { result != null }

        assertEquals(true, result)
        // No request recorded means the result came without showing the system prompt.
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun oneRefusalGivesFalse() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val results = ArrayList<Boolean>()
        PermissionsManager(activity)
            .requestArray(arrayOf(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE))
            .subscribe { results.add(it) }
        idleMainUntil { shadowOf(activity).lastRequestedPermission != null }

        // 只问尚未授予的两项，用户拒绝了其中一项
        val asked = shadowOf(activity).lastRequestedPermission
        // CAMERA was granted up front, so only the two missing permissions are asked for.
        assertEquals(listOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE), asked.requestedPermissions.toList())
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        idleMainUntil { results.isNotEmpty() }

        // A single false for the whole array, not one value per permission.
        assertEquals(listOf(false), results)
    }

    @Test
    fun allGrantedGivesTrue() {
        var result: Boolean? = null
        PermissionsManager(activity).request(Manifest.permission.CALL_PHONE).subscribe { result = it }
        idleMainUntil { shadowOf(activity).lastRequestedPermission != null }
        val asked = shadowOf(activity).lastRequestedPermission
        // The grant is delivered through the activity, the same path a real prompt's answer would
        // take.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idleMainUntil { result != null }

        assertEquals(true, result)
    }
}
