/*
 * Drives ModuleCall with canned Observables and checks which ModuleCallback method each outcome
 * reaches. Status 200 goes to onSuccess, and -400 also clears the saved token and posts a
 * login-expired event. Any other status passes the server message to onError, and transport or
 * parse exceptions get fixed messages of their own.
 */
package com.qcloud.qclib.base.module

import com.google.gson.JsonParseException
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.utils.TokenUtil
import com.vellario.common.compatible.BaseViewModel
import com.vellario.testing.idleMainUntil
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ModuleCallTest {

    private class Result {
        var success: BaseResponse<String>? = null
        var status: Int? = null
        var message: String? = null
        val done get() = success != null || status != null
    }

    private fun response(status: Int, message: String?, data: String? = null) =
        BaseResponse<String>().also { it.status = status; it.message = message; it.data = data }

    /**
     * Enqueues the call and runs the main looper until one of the two callbacks has filled in the
     * result, so every test reads a finished result.
     */
    private fun run(source: Observable<BaseResponse<String>>): Result {
        val result = Result()
        ModuleCall<BaseResponse<String>>().apply { setObservable(source) }
            .enqueue(object : ModuleCallback<BaseResponse<String>>() {
                override fun onSuccess(t: BaseResponse<String>) {
                    result.success = t
                }

                override fun onError(status: Int, message: String) {
                    result.status = status
                    result.message = message
                }
            })
        idleMainUntil { result.done }
        return result
    }

    @Test
    fun status200ReachesOnSuccess() {
        val result = run(Observable.just(response(200, "ok", "data")))
        assertEquals("data", result.success?.data)
        assertNull(result.status)
    }

    @Test
    fun loginExpiredClearsTokenAndPostsTheEvent() {
        TokenUtil.saveToken("token-1")
        // Created before the call; the test expects the -400 event, carrying the server message as
        // obj, to appear on this view model's busEvent.
        val viewModel = BaseViewModel()
        val result = run(Observable.just(response(-400, "请重新登录")))
        assertEquals(-400, result.status)
        assertEquals("请重新登录", result.message)
        assertNull(TokenUtil.getToken())
        assertEquals(-400, viewModel.busEvent.value?.type)
        assertEquals("请重新登录", viewModel.busEvent.value?.obj)
    }

    @Test
    fun otherStatusReachesOnErrorWithTheServerMessage() {
        val result = run(Observable.just(response(500, "运单不存在")))
        assertEquals(500, result.status)
        assertEquals("运单不存在", result.message)
    }

    @Test
    fun transportAndParseFailuresHaveTheirOwnMessages() {
        // The exception's own text is not shown: an IOException maps to one fixed message and a
        // JsonParseException to another.
        assertEquals("网络请求失败", run(Observable.error(IOException("refused"))).message)
        assertEquals("数据解析出错", run(Observable.error(JsonParseException("bad json"))).message)
    }
}
