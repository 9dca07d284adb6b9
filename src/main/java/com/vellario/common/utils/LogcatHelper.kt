package com.vellario.common.utils

import android.content.Context
import com.qcloud.qclib.base.module.BaseModuleImpl
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.utils.DateUtil
import com.vellario.common.base.BaseApplication
import java.io.File
import com.vellario.common.module.IUserModule
import org.json.JSONObject
import timber.log.Timber

/**
 * 定位上报的日志：写入 logcat 和应用外部文件目录的 logs.txt（设置页导出、清除），出错信息上传到服务器（app/appVersion/logErr）
 */
class LogcatHelper private constructor() {

    fun log(msg: String) {
        Timber.tag(TAG).d(msg)
        val dir = BaseApplication.mApplication?.getExternalFilesDir(null) ?: return
        synchronized(this) { File(dir, "logs.txt").appendText("${DateUtil.getCurrTime("yyyy-MM-dd HH:mm:ss")} $msg\n") }
    }

    fun log(lines: List<String>) {
        lines.forEach { log(it) }
    }

    /**
     * 上传失败只记日志，不重试
     */
    fun uploadToServer(context: Context, msg: String) {
        log(msg)
        BaseModuleImpl.create(IUserModule::class.java).uploadLogs(msg)
            .enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
                override fun onSuccess(t: BaseResponse<JSONObject>) {
                    Timber.tag(TAG).d("日志上传成功")
                }

                override fun onError(status: Int, message: String) {
                    Timber.tag(TAG).w("日志上传失败：$message")
                }
            })
    }

    companion object {
        private const val TAG = "LogcatHelper"

        val instance: LogcatHelper by lazy { LogcatHelper() }
    }
}
