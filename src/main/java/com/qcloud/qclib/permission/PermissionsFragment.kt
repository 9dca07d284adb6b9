/*
 * Issues runtime permission requests for PermissionsManager and hands each answer back through an
 * AsyncSubject kept under its request code.
 */
package com.qcloud.qclib.permission

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import io.reactivex.Observable
import io.reactivex.subjects.AsyncSubject

/**
 * 不显示的 Fragment，替 PermissionsManager 发出申请并把结果交回
 */
class PermissionsFragment : Fragment() {

    private val mSubjects = HashMap<Int, AsyncSubject<Boolean>>()
    private var mNextCode = 1

    fun request(permissions: Array<String>): Observable<Boolean> {
        // Each request gets its own code, counting from 1, so answers to overlapping requests
        // reach the right subject.
        val code = mNextCode++
        val subject = AsyncSubject.create<Boolean>()
        mSubjects[code] = subject
        @Suppress("DEPRECATION")
        requestPermissions(permissions, code)
        // AsyncSubject emits only once onComplete is called, and it replays that value to
        // subscribers that arrive late.
        return subject
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A code not in the map, because it was already answered or never issued here, is ignored.
        val subject = mSubjects.remove(requestCode) ?: return
        // 被取消时结果为空，按拒绝算
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        subject.onNext(granted)
        subject.onComplete()
    }
}
