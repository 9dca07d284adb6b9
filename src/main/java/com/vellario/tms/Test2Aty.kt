/*
 * Lets the user replace the driver name or the vehicle number on cached shipping notes, then
 * pauses or restarts location reporting for them through LocationOpenApi. The boolean "flag" extra
 * picks the mode: true edits the driver, false edits the vehicle, and it also sets the input hint
 * and the remark prefix. Every SDK operation first calls TmsLocation.auth and does its work only
 * in that success callback. There it groups notes by shipping note number and makes one SDK call
 * per group. test1 and test2 are separate routines for checking sorting and repeated sending.
 */
package com.vellario.tms

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import com.google.gson.Gson
import com.hdgq.locationlib.LocationOpenApi
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.hdgq.locationlib.listener.OnSendResultListener
import com.vellario.common.beans.ShippingNoteInfoSub
import com.vellario.common.location.TmsLocation
import com.vellario.common.utils.asParent
import com.vellario.common.utils.decodeString
import com.vellario.common.utils.timeCalculate
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.concurrent.TimeUnit

class Test2Aty : AppCompatActivity() {
    companion object {
        /**
         * Opens the screen in driver mode (flag true); t2 opens it in vehicle mode.
         */
        fun t1(ctx: Context) {
            ctx.startActivity(Intent(ctx, Test2Aty::class.java).putExtra("flag", true))
        }
        fun t2(ctx: Context) {
            ctx.startActivity(Intent(ctx, Test2Aty::class.java).putExtra("flag", false))
        }
    }

    /**
     * Delay in seconds for test2_1's resend loop; it grows by 30 on each callback and is never
     * reset, so resends come 30, 60, 90… seconds apart.
     */
    internal var n = 0
    //true 换司机（输入司机名称） false 换车（输入车牌号码）
    internal val flag by lazy { intent?.getBooleanExtra("flag", false) ?: false }
    /**
     * Created lazily on first show, after the activity exists, so `this` is a usable Context.
     */
    internal val loading by lazy { ProgressDialog(this) }

    /**
     * Sorting check: intervals 7020, 1020, 3050, 1020 come out as 1020, 1020, 3050, 7020. sortBy
     * is stable, so info2 stays before info4.
     */
    private fun test1() {
        // Local extension so the property can be set by a call inside apply.
        fun ShippingNoteInfo.interval(value: Long){ this.interval = value }

        val info1 = ShippingNoteInfo().apply { interval(7020) }
        val info2 = ShippingNoteInfo().apply { interval(1020) }
        val info3 = ShippingNoteInfo().apply { interval(3050) }
        val info4 = ShippingNoteInfo().apply { interval(1020) }
        val listOf = arrayListOf(info1, info2, info3, info4)

        Timber.w("1")
        listOf.forEach {
            Timber.d("interval : ${it.interval}")
        }

        listOf.sortBy { it.interval }

        Timber.w("2")
        listOf.forEach {
            Timber.d("interval : ${it.interval}")
        }
    }
    /**
     * Initialises the SDK, parses three notes with Gson from decoded strings, and starts the send
     * loop only after auth succeeds; an auth failure is ignored.
     */
    private fun test2() {
        LocationOpenApi.init(application)
        val gson = Gson()
        val mutableList = mutableListOf<ShippingNoteInfoSub>(
            gson.fromJson("waybill_YDA2021111249528_0001".decodeString(), ShippingNoteInfoSub::class.java),
            gson.fromJson("waybill_YDA2021111249528_0002".decodeString(), ShippingNoteInfoSub::class.java),
            gson.fromJson("waybill_YDA2021111249529_0000".decodeString(), ShippingNoteInfoSub::class.java)
        )
        // Passing null as the first auth argument here matches pause and restart.
        TmsLocation.getInstance().auth(null, object : OnResultListener{
            override fun onFailure(p0: String?, p1: String?) {
            }

            override fun onSuccess(p0: MutableList<ShippingNoteInfo>?) {
                test2_1(mutableList)
            }
        })
    }
    /**
     * Sends the whole list under the first note's number, vehicle and driver. Success, or failure
     * code "100026", schedules another call to this method after n seconds. Any other failure code
     * ends the loop.
     */
    internal fun test2_1(mutableList: MutableList<ShippingNoteInfoSub>) {
        TmsLocation.log("n $n")
        // 每次回调后延迟递增 30 秒再次发送
        val action: (Boolean) -> Unit = { retry ->
            n += 30
            Observable.timer(n * 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                    }
                    override fun onNext(t: Long) {
                        // The recursive call runs on the io scheduler thread, not the main thread.
                        test2_1(mutableList)
                    }
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }
                    override fun onComplete() {
                    }
                })
        }

        // Reads element 0, so an empty list throws before anything is sent.
        TmsLocation.getInstance().send(
            mutableList[0].shippingNoteNumber,
            mutableList[0].vehicleNumber,
            mutableList[0].driverName,
            null,
            mutableList.asParent(),
            object : OnSendResultListener {
                override fun onFailure(p0: String?, p1: String?, p2: MutableList<ShippingNoteInfo>?) {
                    when (p0) {
                        "100026" -> { action(true) }
                    }
                }
                override fun onSuccess(p0: MutableList<ShippingNoteInfo>?) {
                    action(false)
                }
            }
        )
    }

    /**
     * After auth, groups the cached notes by shipping note number and pauses each group with the
     * vehicle and driver of its first note. For example, a cache with numbers A, B, A gives groups
     * A→[1st, 3rd] and B→[2nd], so there are two pause calls.
     */
    private fun pause() {
        val aty = this
        val inst = TmsLocation.getInstance()
        inst.auth(null, object : OnResultListener {
            override fun onFailure(p0: String?, p1: String?) {
                Toast.makeText(aty, "暂停失败", Toast.LENGTH_SHORT).show()
            }
            override fun onSuccess(p0: MutableList<ShippingNoteInfo>?) {
                val cache = inst.getCache()
                // 按运单号分组
                val map = HashMap<String, ArrayList<ShippingNoteInfoSub>>(0)
                // The grouping runs inside a timeCalculate block on the cache.
                cache.timeCalculate {
                    cache.forEach {
                        val key = it.shippingNoteNumber
                        var list = map.get(key)
                        // A missing key gives null, so a new list is made. Lists are stored only
                        // after an add, so a stored list is never empty.
                        if (list.isNullOrEmpty()) { list = ArrayList(0) }
                        list.add(it)
                        map.put(key, list)
                    }
                }
                map.keys.forEach { key ->
                    val list = map.get(key)
                    if (!list.isNullOrEmpty()){
                        val vehicleNumber = list.get( 0).vehicleNumber
                        val driverName = list.get( 0).driverName
                        // "[03]" prefixes the pause remark and "[02]" the restart remark, each
                        // followed by the mode.
                        val remark = if (flag) "[03]换司机" else "[03]换车"
                        TmsLocation.log("参数:")
                        TmsLocation.log("""{"waybillCode":"$key","vehicleNumber":"$vehicleNumber","driverName":"$driverName","remark":"$remark"}""")
                        LocationOpenApi.pause(
                            applicationContext,
                            vehicleNumber,
                            driverName,
                            remark,
                            list.asParent().toTypedArray(),
                            object : OnResultListener{
                                override fun onFailure(p0: String?, p1: String?) {
                                    TmsLocation.log("Sdk.pause() fail, p0 $p0, p1 $p1")
                                    // Reports the SDK error code and message together with the
                                    // remark, then tells the user.
                                    inst.reportError("pause", null, p0, p1, remark)
                                    Toast.makeText(aty, "暂停失败", Toast.LENGTH_SHORT).show()
                                }
                                override fun onSuccess(p0: MutableList<ShippingNoteInfo>?) {
                                    // Runs once per successful group, so several groups give
                                    // several toasts and repeated setPause(true) calls.
                                    inst.setPause(true)
                                    Toast.makeText(aty, "暂停成功", Toast.LENGTH_SHORT).show()
                                    Timber.d("Sdk.pause() success $key")
                                }
                            }
                        )
                    }
                }
            }
        })
    }

    /**
     * Mirrors pause but works on the given list: it calls LocationOpenApi.restart, and each
     * success clears the paused state with setPause(false).
     */
    internal fun restart(replaceList: List<ShippingNoteInfoSub>) {
        val aty = this
        val inst = TmsLocation.getInstance()
        inst.auth(null, object : OnResultListener {
            override fun onFailure(p0: String?, p1: String?) {
                Toast.makeText(aty, "重启失败", Toast.LENGTH_SHORT).show()
            }
            override fun onSuccess(p0: MutableList<ShippingNoteInfo>?) {
                val remark = if (flag) "[02]换司机" else "[02]换车"
                // 按运单号分组
                val map = HashMap<String, ArrayList<ShippingNoteInfoSub>>(0)
                replaceList.timeCalculate {
                    replaceList.forEach {
                        val key = it.shippingNoteNumber
                        var list = map.get(key)
                        if (list.isNullOrEmpty()) { list = ArrayList(0) }
                        list.add(it)
                        map.put(key, list)
                    }
                }
                map.keys.forEach { key ->
                    val list = map.get(key)
                    if (!list.isNullOrEmpty()){
                        val vehicleNumber = list.get( 0).vehicleNumber
                        val driverName = list.get( 0).driverName
                        TmsLocation.log("参数:")
                        TmsLocation.log("""{"waybillCode":"$key","vehicleNumber":"$vehicleNumber","driverName":"$driverName","remark":"$remark"}""")
                        LocationOpenApi.restart(
                            applicationContext,
                            vehicleNumber,
                            driverName,
                            remark,
                            list.asParent().toTypedArray(),
                            object : OnResultListener{
                                override fun onFailure(p0: String?, p1: String?) {
                                    TmsLocation.log("Sdk.restart() fail, p0 $p0, p1 $p1")
                                    inst.reportError("restart", null, p0, p1, remark)
                                    Toast.makeText(aty, "重启失败", Toast.LENGTH_SHORT).show()
                                }
                                override fun onSuccess(p0: MutableList<ShippingNoteInfo>?) {
                                    inst.setPause(false)
                                    Toast.makeText(aty, "重启成功", Toast.LENGTH_SHORT).show()
                                    Timber.d("Sdk.restart() success $key")
                                }
                            }
                        )
                    }
                }
            }
        })
    }

    /**
     * The hint and the empty-input prompt both follow flag, so one layout serves both modes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aty_test2)

        val editText = findViewById<AppCompatEditText>(R.id.edit_text)
        editText.hint = if (flag) { "请输入司机名称" } else { "请输入车牌号码" }

        findViewById<View>(R.id.btn_left)?.setOnClickListener {
            pause()
        }
        findViewById<View>(R.id.btn_right)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val text = editText.text.toString()
                // Empty input shows the mode's prompt and returns before the cache is touched.
                if (text.isEmpty()) {
                    if (flag) { Toast.makeText(this@Test2Aty, "请输入司机名称", Toast.LENGTH_SHORT).show() }
                    else { Toast.makeText(this@Test2Aty, "请输入车牌号码", Toast.LENGTH_SHORT).show() }
                    return
                }
                loading.show()
                val inst = TmsLocation.getInstance()
                val cache = inst.getCache()
                // Overwrites each cached note in place with the typed text, saves it through
                // updateCache, and returns that same list as the restart input.
                val replaceList = inst.timeCalculate("替换数据") {
                    cache.forEach {
                        if (flag) { it.driverName = text }
                        else { it.vehicleNumber = text }
                        inst.updateCache(it)
                    }
                    cache
                }
                // The replacement runs synchronously, so the dialog closes before restart's
                // asynchronous auth and SDK calls begin.
                loading.dismiss()
                restart(replaceList)
            }
        })
    }
}
