/*
 * Downloads an update package and starts installing it, showing progress in a modal dialog.
 * downloadApk feeds the callback's progress into the bar and labels, and on success keeps the file
 * and tries to install it. On Android 8.0 and later, if the app may not install packages, the
 * dialog closes and asks the listener to request that permission. Once the permission is granted,
 * the caller runs installApkWithPermission to retry with the kept file.
 */
package com.vellario.common.widgets.dialog

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.Gravity

import com.vellario.common.R
import com.vellario.common.module.impl.FileModuleImpl
import com.qcloud.qclib.callback.DownloadCallback
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.IntentUtil
import com.qcloud.qclib.utils.ScreenUtil

import java.io.File

import kotlinx.android.synthetic.main.dialog_download_apk.*

import timber.log.Timber

class DownloadApkDialog @JvmOverloads constructor(private val mContext: Context, themeResId: Int = R.style.UpdateDialog):
        Dialog(mContext, themeResId) {

    /**
     * Holds the last total seen, so the bar maximum and size label are set only when the total
     * changes; because it starts at 0, this happens on the first progress call with a non-zero
     * total.
     */
    private var mTotal: Long = 0  //文件总大小
    private var mFile: File? = null
    var onDownloadListener: OnDownloadListener? = null

    init {
        initDialog()
    }

    private fun initDialog() {
        setContentView(R.layout.dialog_download_apk)
        val dialogWindow = window
        val lp = dialogWindow!!.attributes
        // For example, a screen 1080 pixels wide gives a dialog 864 pixels wide.
        lp.width = ScreenUtil.getScreenWidth(mContext) * 4 / 5 //设置宽度
        lp.gravity = Gravity.CENTER
        dialogWindow.attributes = lp
        // The back key and outside taps cannot close the dialog, so it stays up until the download
        // ends or fails.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun downloadApk(apkUrl: String) {
        FileModuleImpl().downloadApk("vellario-tms.apk", apkUrl, object: DownloadCallback {
            override fun onAccept(acceptStr: String) {
                Timber.e("onAccept: $acceptStr")
            }

            override fun onProgress(progress: Long, total: Long) {
                if (mTotal != total) {
                    // The size is shown in megabytes: 5,242,880 bytes becomes 5120 after
                    // whole-number division by 1024, then 5.00 after division by 1024 as a float,
                    // so the label reads 5.00M.
                    mTotal = total
                    pb_download.max = total.toInt()
                    //文件总大小
                    tv_progress.text = String.format("%.2fM", total / 1024 / 1024.toFloat())
                }
                pb_download.progress = progress.toInt()
                // Whole-number percentage; for example, 2,621,440 of 5,242,880 bytes gives 50%.
                tv_percent.text = "${progress * 100 / total}%"
            }

            override fun onError(errMsg: String) {
                QToast.show(mContext, R.string.tip_download_error)
                dismiss()
                Timber.e("onError: $errMsg")
                onDownloadListener?.onError()
            }

            override fun onComplete(completeMsg: String) {
                dismiss()
                Timber.e("onComplete: $completeMsg")
            }

            override fun onSuccess(file: File) {
                Timber.e("onSuccess: ${file.name}")
                QToast.show(mContext, R.string.tip_download_success)
                // Kept so installApkWithPermission can install the same file once the permission
                // has been granted.
                mFile = file
                installApp(file)
            }
        })
    }

    private fun installApp(file: File?) {
        //Android 8.0 安装未知来源权限申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val canInstall = mContext.packageManager.canRequestPackageInstalls()
            if (canInstall) {
                installApk(file)
            } else {
                dismiss()
                // The dialog is already gone at this point; installation resumes only through
                // installApkWithPermission.
                onDownloadListener?.onRequestPermission(arrayOf(Manifest.permission.REQUEST_INSTALL_PACKAGES))
            }
        } else {
            installApk(file)
        }
    }

    private fun installApk(file: File?) {
        val installAppIntent = IntentUtil.getInstallAppIntent(mContext, file, "com.vellario.tms")
        // The helper can return null, in which case nothing is launched.
        if (installAppIntent != null) {
            mContext.startActivity(installAppIntent)
        }
    }

    /**
     * Reuses the file kept by onSuccess; until a download has succeeded, mFile is still null.
     */
    fun installApkWithPermission() {
        installApp(mFile)
    }

    interface OnDownloadListener {
        fun onError()
        fun onRequestPermission(permissions: Array<String>)
    }
}
