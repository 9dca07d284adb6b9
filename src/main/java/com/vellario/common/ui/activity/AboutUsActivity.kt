/*
 * Shows the installed version, checks for a newer one through AboutUsVMImpl, and walks the user
 * through downloading and installing it. A click starts a loading dialog and the check. The
 * newVersion result either shows a toast or opens a confirm dialog, then a storage permission
 * request, then DownloadApkDialog. If that dialog asks for install permission, an explanation
 * dialog leads to a runtime request. A denial leads to the unknown-sources settings screen, and
 * both paths end in installApkWithPermission. downloadApkDialog and the permission subscription
 * are the shared state, and onDestroy disposes the subscription.
 */
package com.vellario.common.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.R
import com.vellario.common.base.BaseActivity
import com.vellario.common.enums.ProtocolType
import com.vellario.common.ui.activity.viewmodel.impl.AboutUsVMImpl
import com.vellario.common.widgets.dialog.DownloadApkDialog
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.materialdesign.enums.DialogAction
import com.qcloud.qclib.permission.PermissionsManager
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.update.UpdateUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class AboutUsActivity : BaseActivity<AboutUsVMImpl>() {

    companion object {
        /**
         * Request codes matched below: 121 tags the runtime request from showRequestInstallDialog,
         * 122 the settings screen opened from onRequestPermissionsResult.
         */
        private const val INSTALL_PACKAGES_REQUEST_CODE = 121
        private const val GET_UNKNOWN_APP_SOURCES = 122
    }

    /**
     * Subscription of the storage permission request, kept so onDestroy can dispose it if still
     * active.
     */
    private var mRequestPermissionThread: Disposable? = null

    /**
     * Dialog from the latest download. The permission and settings callbacks call
     * installApkWithPermission on it through a safe call, so while it is null they do nothing.
     */
    private var downloadApkDialog: DownloadApkDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_about_us

    override fun initViewModel(): Class<AboutUsVMImpl> = AboutUsVMImpl::class.java

    override fun initViewAndData() {
        // The version name read from the installed package fills the string's placeholder.
        findViewById<AppCompatTextView>(R.id.tv_curr_version).text = getString(R.string.text_curr_version, UpdateUtil.getVersionName(this))
        findViewById<AppCompatTextView>(R.id.btn_check_version).setOnClickListener {
            startLoadingDialog()
            // Sends the installed version code. The answer arrives through newVersion in bindData,
            // which closes the loading dialog opened here.
            mViewModel?.checkNewVersion(UpdateUtil.getVersionCode(this))
        }

        findViewById<AppCompatTextView>(R.id.btn_privacy_policy).setOnClickListener {
            // Opens the protocol screen with ProtocolType.REGISTER's key under "TYPE".
            ARouter.getInstance().build("/common/ProtocolActivity")
                .withInt("TYPE", ProtocolType.REGISTER.key)
                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                .navigation()
        }
    }

    override fun bindData() {
        super.bindData()

        // Each result closes the loading dialog first. When isHandle is true, message is passed on
        // as the APK download URL; when false, message is shown as a toast.
        mViewModel?.newVersion?.observe(this, Observer<LoadResBean> { bean ->
            stopLoadingDialog()
            if (bean.isHandle) {
                findNewVersion(bean.message)
            } else {
                QToast.show(this, bean.message)
            }
        })
    }

    /**
     * Can't be dismissed by back or an outside touch; only the positive button has a handler, and
     * it leads on to the permission request.
     */
    private fun findNewVersion(url: String) {
        MaterialDialog.Builder(this)
            .titleColorRes(R.color.colorTitle)
            .contentColorRes(R.color.colorSubTitle)
            .title(R.string.tip_find_version_title)
            .content(R.string.tip_find_new_version)
            .negativeText(R.string.btn_no)
            .positiveText(R.string.btn_yes)
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .onPositive { dialog: MaterialDialog, which: DialogAction -> requestInstallApkPermission(url) }
            .show()

    }

    private fun requestInstallApkPermission(apkUrl: String) {
        // Both storage permissions are requested together. Only a true value in onNext opens the
        // download dialog; false shows a refusal toast.
        PermissionsManager(this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : io.reactivex.Observer<Boolean> {
            override fun onSubscribe(d: Disposable) {
                mRequestPermissionThread = d
            }

            override fun onNext(t: Boolean) {
                if (t) {
                    showDownloadDialog(apkUrl)
                } else {
                    QToast.show(this@AboutUsActivity, R.string.toast_install_permission_refuse)
                }
            }

            // A failed permission stream shows a toast and starts no download.
            override fun onError(e: Throwable) {
                QToast.show(this@AboutUsActivity, R.string.toast_request_permission_failure)
            }

            override fun onComplete() {
            }

        })
    }

    private fun showDownloadDialog(apkUrl: String) {
        Timber.e("apkUrl = $apkUrl")
        // A new dialog is built on every call, replacing the reference to any earlier one.
        downloadApkDialog = DownloadApkDialog(this)
        downloadApkDialog?.downloadApk(apkUrl)
        // onRequestPermission leads to the explanation dialog; onError is empty, so download
        // errors get no handling here.
        downloadApkDialog?.onDownloadListener = object : DownloadApkDialog.OnDownloadListener {
            override fun onRequestPermission(permissions: Array<String>) {
                showRequestInstallDialog(permissions)
            }

            override fun onError() {
            }

        }
        downloadApkDialog?.show()
    }

    private fun showRequestInstallDialog(permissions: Array<String>) {
        MaterialDialog.Builder(this)
            .titleColorRes(R.color.colorTitle)
            .contentColorRes(R.color.colorSubTitle)
            .title(R.string.tip_install_app_permission_title)
            .content(R.string.tip_install_app_permission)
            .positiveText(R.string.btn_set)
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .onPositive { dialog: MaterialDialog, which: DialogAction ->
                ActivityCompat.requestPermissions(this, permissions, INSTALL_PACKAGES_REQUEST_CODE);
            }
            .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == INSTALL_PACKAGES_REQUEST_CODE) {
            // Only the first grant result is checked. A denied or empty result opens the system
            // screen for allowing installs from unknown sources instead.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadApkDialog?.installApkWithPermission()
            } else {
                var intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so the install is tried again however the user left the
        // settings screen.
        if (requestCode == GET_UNKNOWN_APP_SOURCES) {
            downloadApkDialog?.installApkWithPermission()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a pending permission request, so its observer is no longer called after
        // the activity is destroyed.
        mRequestPermissionThread?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

}
