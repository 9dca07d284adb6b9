/*
 * Starts an activity for a result through RxActivityResult from a Fragment or AppCompatActivity,
 * and passes the returned Intent to the callback only on RESULT_OK. Each call registers its own
 * lifecycle observer that disposes the subscription on ON_DESTROY, so a result arriving after
 * destruction is dropped.
 */
package com.qc.support.ext

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.qc.support.ext.rx_aty_result2.RxActivityResult

/** 使用 RxActivityResult2 处理 Activity.startActivityForResult ，自动处理生命周期 */

// Fragment 实现
fun Fragment.startAtyForResult(intent: Intent, block: ((Intent) -> Unit)? = null) {
    val disposable = RxActivityResult.on(this).startIntent(intent).subscribe { result ->
        if (result.resultCode() == Activity.RESULT_OK) {
            // Cancelled and custom result codes never reach block.
            block?.invoke(result.data())
        }
    }
    with(lifecycle) {
        // Each call adds a fresh observer tied to this one subscription.
        addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (Lifecycle.Event.ON_DESTROY == event) {
                    disposable.dispose()
                }
            }
        })
    }
}

// AppCompatActivity 实现
fun AppCompatActivity.startAtyForResult(intent: Intent, block: ((Intent) -> Unit)? = null) {
    // Same flow as the Fragment version, keyed to the activity's lifecycle.
    val disposable = RxActivityResult.on(this).startIntent(intent).subscribe { result ->
        if (result.resultCode() == Activity.RESULT_OK) {
            block?.invoke(result.data())
        }
    }
    with(lifecycle) {
        addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (Lifecycle.Event.ON_DESTROY == event) {
                    disposable.dispose()
                }
            }
        })
    }
}
