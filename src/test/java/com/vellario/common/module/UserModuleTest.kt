/*
 * Checks that IUserModule's login request reaches the configured server address and that its JSON
 * reply is parsed into a LoginBean. MockWebServer listens on the port taken from
 * FrameConfig.serverUrl, and the test waits on the main looper for the module callback.
 */
package com.vellario.common.module

import com.qcloud.qclib.FrameConfig
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.vellario.common.beans.LoginBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.testing.idleMainUntil
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserModuleTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        // TmsApplication has read the configured address from res/raw/config
        val configured = HttpUrl.get(FrameConfig.serverUrl)
        // Only the port is taken from the configured address; the module's request URL is left as
        // configured.
        server.start(configured.port())
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun loginGoesToTheConfiguredServerAndItsReplyComesBack() {
        server.enqueue(MockResponse().setBody("""{"status":200,"message":"登录成功","data":{"token":"t-1","userType":4}}"""))
        var login: LoginBean? = null
        // The second argument, 4, is sent as the type query parameter, as asserted below.
        BaseViewModel().getModule(IUserModule::class.java).login(0, 4, "13800000004", "123456")
            .enqueue(object : ModuleCallback<BaseResponse<LoginBean>>() {
                override fun onSuccess(t: BaseResponse<LoginBean>) {
                    login = t.data
                }

                override fun onError(status: Int, message: String) = throw AssertionError(message)
            })
        idleMainUntil { login != null }

        // takeRequest returns the request the server recorded.
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("/app/login", request.requestUrl.encodedPath())
        // The credentials travel as query parameters on a POST.
        assertEquals("4", request.requestUrl.queryParameter("type"))
        assertEquals("13800000004", request.requestUrl.queryParameter("mobile"))
        assertEquals("123456", request.requestUrl.queryParameter("password"))
        assertEquals("t-1", login?.token)
        assertEquals(4, login?.userType)
    }
}
