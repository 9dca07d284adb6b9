/*
 * Scans a code with the camera and returns the outcome to the caller as an activity result. It
 * first requests camera permission, and when permission is granted it places a CaptureFragment in
 * the container. The fragment's callback packs a result type and the decoded text into the result
 * intent and then closes the screen. If permission is denied, the screen shows a toast and closes
 * without setting a result, so callers should launch it through openActivity to receive the
 * outcome.
 */
package com.vellario.common.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import com.vellario.common.R
import com.vellario.common.base.BaseActivity
import com.vellario.common.ui.activity.viewmodel.impl.ScanVMImpl
import com.qcloud.qclib.permission.PermissionsManager
import com.qcloud.qclib.toast.QToast
import com.qcloud.zxing.callback.AnalyzeCallback
import com.qcloud.zxing.ui.CaptureFragment
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 扫描
 */
class ScanActivity: BaseActivity<ScanVMImpl>() {

    private var mFragment: CaptureFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_scan
    }

    override fun initViewModel(): Class<ScanVMImpl> {
        return ScanVMImpl::class.java
    }

    override fun initViewAndData() {
        // The request is subscribed on an IO thread but observed on the main thread, because
        // startCamera runs a fragment transaction and finish must run on the UI thread; onError is
        // empty, so a failed request leaves the screen open without a camera.
        PermissionsManager(this)
            .request(Manifest.permission.CAMERA)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Boolean> {
                override fun onNext(t: Boolean) {
                    if (t) {
                        startCamera()
                    } else {
                        QToast.show(this@ScanActivity, "权限被拒绝")
                        finish()
                    }

                }

                override fun onSubscribe(d: Disposable) {}

                override fun onComplete() {}

                override fun onError(e: Throwable) {}

            })
    }

    private fun startCamera() {
        // The fragment and its callback are created once, and a later call reuses the same
        // instance.
        if (mFragment == null) {
            mFragment = CaptureFragment()
            mFragment?.setAnalyzeCallback(object : AnalyzeCallback {
                override fun onAnalyzeSuccess(bitmap: Bitmap, result: String) {
                    setResult(1, result)
                }

                override fun onAnalyzeFailed() {
                    setResult(2, "")
                }

            })
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fl_zxing_container, mFragment!!).commit()
    }

    /**
     * This (Int, String) overload sets result_type to 1 for a decoded result with its text, or to
     * 2 for a failed analysis with an empty string; both cases use RESULT_OK, so the caller must
     * read result_type to tell them apart.
     */
    private fun setResult(type: Int, result: String) {
        val data = Intent().apply {
            val bundle = Bundle()
            bundle.putInt("result_type", type)
            bundle.putString("result_string", result)
            putExtras(bundle)
        }
        // This call resolves to the platform's setResult(Int, Intent), not to the overload above.
        setResult(RESULT_OK, data)
        finish()
    }

    companion object {
        fun openActivity(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, ScanActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

}
