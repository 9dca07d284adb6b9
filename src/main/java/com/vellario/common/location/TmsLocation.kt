/*
 * Keeps a delayed send queue of trajectory records per waybill and drives it from a background
 * timer. Records wait in toBeSentQueue under a due timestamp, while toBeSentKey marks which
 * waybill codes are queued. Every 10 seconds startTimer takes each due bucket and sends it through
 * realSend after auth. When realSend's callback gets records back, it writes them to the local
 * cache and queues the waybill again one minute later, so sending repeats for as long as the code
 * stays queued. The public auth/start/send/stop/reportError calls go through the nested SdkV2,
 * which logs each request and posts a task to mMainHandler, so no task is posted while that
 * handler is null.
 */
package com.vellario.common.location

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.hdgq.locationlib.listener.OnSendResultListener
import com.vellario.common.base.BaseApplication
import com.vellario.common.base.notify
import com.vellario.common.beans.ShippingNoteInfoSub
import com.vellario.common.beans.WaybillDto
import com.vellario.common.utils.GsonUtil
import com.vellario.common.utils.LogcatHelper
import com.vellario.common.utils.asParent
import com.vellario.common.utils.dateStr
import com.vellario.common.utils.encode
import com.vellario.common.utils.groupByWaybillCode
import com.vellario.common.utils.remove
import com.vellario.common.utils.sortByTime
import com.vellario.common.utils.timeCalculate
import com.vellario.common.utils.toStr
import com.qcloud.qclib.utils.SharedUtil
import com.qc.support.ext.easyDispose
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.Date
import java.util.Vector
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/**
 * Use the companion's instance or getInstance(); the timer, the queue and lastTimeMap all live on
 * this one object.
 */
class TmsLocation {
    /**
     * Exposes the same lazily created pool that addToQueue and onContinueSendingAfterAppStart run
     * their work on.
     */
    val myThreadPool: ExecutorService
        get() = threadPool
    /**
     * 待发送线程池
     */
    private val threadPool: ExecutorService by lazy { ThreadPoolProvider() }

    /**
     * 待发送运单号
     */
    private val toBeSentKey: Vector<String> by lazy { Vector<String>() }

    /**
     * 待发送队列
     */
    private val toBeSentQueue: ConcurrentHashMap<Long, ArrayList<ShippingNoteInfoSub>> by lazy { ConcurrentHashMap<Long, ArrayList<ShippingNoteInfoSub>>() }
    /**
     * Must be set before auth/start/send/stop are used: SdkV2 posts its tasks with handler?.post,
     * so a null handler drops the request without calling the listener (except for an auth still
     * inside its two-hour window).
     */
    var mMainHandler: Handler? = null
    /**
     * Makes startTimer idempotent; only onLogout clears it, which lets a later startTimer
     * subscribe again.
     */
    private var timerStartFlag = false
    private var timerDisposable: Disposable? = null
    /**
     * Time of the last "running" heartbeat log, starting at 0 so the first tick always logs.
     */
    private var temp = 0L

    /**
     * Ticks on the io scheduler with no initial delay and a 10 second period, so a due entry is
     * sent at most about 10 seconds after its timestamp.
     */
    internal fun startTimer() {
        if (timerStartFlag) return
        timerStartFlag = true
        timerDisposable = Observable.interval(0, 10, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe {
                val now = System.currentTimeMillis()
                // Limits the heartbeat to about once a minute: with ticks at 0, 10, …, 60 s, the
                // tick at 60 s gives a difference of exactly 60,000, which is not greater, so the
                // next log is at 70 s.
                if (now - temp > 60 * 1000) {
                    temp = now
                    LogcatHelper.instance.log("running")
                }

                try {
                    val time = Date().time
                    // filter builds a new map, so this key set is a snapshot and removing entries
                    // from toBeSentQueue while looping over it is fine; every bucket whose
                    // timestamp is at or before now is due.
                    val list = toBeSentQueue.filter { it.key <= time }.keys
                    list.forEach {
                        // remove hands back the bucket and takes it out in one step; null or empty
                        // buckets are skipped.
                        val sendList = toBeSentQueue.remove(it)
                        if (sendList.isNullOrEmpty()) {
                            return@forEach
                        }

                        // One bucket can hold several waybills, because addToQueue merges records
                        // whose timestamps are equal to the millisecond, so each waybill is sent
                        // on its own.
                        sendList.groupBy { item -> item.shippingNoteNumber }.forEach { (shippingNoteNumber, group) ->
                            if (!inQueue(shippingNoteNumber)) {
                                // A code missing from toBeSentKey was removed by onCancelAction,
                                // onLogout or an earlier send, so its records are dropped here
                                // instead of being sent.
                                val msg = "onSubscribe, queue not contains $shippingNoteNumber"
                                Timber.w(msg)
                                LogcatHelper.instance.log(msg)
                                return@forEach
                            }

                            // The key has to be cleared before sending: the callback in realSend
                            // calls addToQueue, which turns away any code still in toBeSentKey.
                            removeFromQueue(shippingNoteNumber)
                            realSend(group)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }

    /**
     * Authorizes first and sends a mutable copy of the records through RealSendResultListener; the
     * lambda given to it is what queues the next round.
     */
    private fun realSend(list: List<ShippingNoteInfoSub>) {
        if (list.isEmpty()) return
        auth(listener = RealSendResultListener(this, realSendListener@{
            // A null or empty result queues nothing, so that waybill leaves the repeat cycle.
            if (it.isNullOrEmpty()) {
                return@realSendListener
            }
            // Each returned record overwrites its cache entry, keyed by waybill number and serial
            // number.
            it.forEach { item -> updateCache(item) }
            // Example: a result at 1,000,000 ms is queued for 1,060,000 and picked up on the first
            // tick at or after that, so rounds are about 60–70 s apart; the code comes from the
            // first record alone.
            addToQueue(
                System.currentTimeMillis() + 60 * 1000,
                it.first().shippingNoteNumber, it
            )
        }, list.toMutableList()))
    }

    /**
     * Only responseList reaches AddToQueueTask, which runs on threadPool and not on the caller's
     * thread.
     */
    fun addToQueue(paramList: List<ShippingNoteInfo>?, responseList: List<ShippingNoteInfo>?) {
        threadPool.execute(AddToQueueTask(this, responseList))
    }

    /**
     * APP启动后继续尚未完成的发送任务
     */
    fun onContinueSendingAfterAppStart(waybillDtoList: List<WaybillDto>?) {
        // Starts the timer before anything is queued, so entries added below are picked up even if
        // they are already due.
        startTimer()

        threadPool.execute {
            // Waybill codes from the given DTOs, with null codes left out; a null list counts as
            // no waybills.
            val onTMS = waybillDtoList?.mapNotNull { dto -> dto.wayBillNo } ?: emptyList()
            val cache = getCache()
            // 按运单号分类
            val map = cache.groupByWaybillCode()
            /**
             * 待发送运单号
             */
            val wayList = ArrayList<String>(0)
            /**
             * 待取消运单号
             */
            val cancelList = ArrayList<String>(0)
            Timber.d("cancel list $cancelList")
            // 数据分类统计
            timeCalculate {
                // wayList and cancelList are filled in place by the splitter from the cached map
                // and onTMS, and timeCalculate wraps the work.
                WaybillSendCancelSplitter(map, onTMS, wayList, cancelList)()
            }

            // Both builders only return lambdas; nothing is queued, sent or stopped until the auth
            // listener runs them.
            val sendAction = onSendAction(wayList, map)
            val cancelAction = onCancelAction(cancelList, map)
            // With neither sends nor cancellations there is nothing to authorize, so auth is
            // skipped.
            if (sendAction == null && cancelAction == null) {
                return@execute
            }
            auth(listener = ContinueSendResultListener(sendAction, cancelAction))
        }
    }

    /**
     * 记录待发送任务
     */
    private fun onSendAction(
        wayList: ArrayList<String>,
        map: HashMap<String, ArrayList<ShippingNoteInfoSub>>
    ): (() -> Unit)? {

        // Returns null when there is nothing to send, so the caller can skip auth.
        if (wayList.isEmpty()) return null
        // 过滤掉已在待发送队列中的运单号
        val first = wayList.filter { !inQueue(it) }
        if (first.isEmpty()) {
            return null
        }

        // The cut-off time is read when the lambda runs, after auth, and not when it is built.
        return {
            val time = Date().time
            first.forEach { waybillCode ->
                val list = map[waybillCode]
                if (list == null || list.isEmpty()) {
                    val msg = "onSendAction, $waybillCode list is empty or null"
                    Timber.w(msg)
                    LogcatHelper.instance.log(msg)
                    return@forEach
                }
                // 按时间排序
                list.sortByTime()
                // 时间排序后，取最后一项记录的时间戳
                val time1 = list.last()
                val lastTemp = time1.timestamp
                val lastTimestamp = lastTemp ?: 0L
                // Example: if the latest record is due at 10:05 and the lambda runs at 10:00, the
                // list is queued under 10:05; otherwise it is sent at once, and a null timestamp
                // counts as 0 and is sent at once.
                if (lastTimestamp > time) {
                    // 时间未到，压入待发送队列
                    addToQueue(lastTimestamp, waybillCode, list)
                } else {
                    realSend(list)
                }
            }
        }
    }

    /**
     * For each cancelled code it dequeues the waybill, deletes its cached records and stops its
     * trajectory with a fixed reason remark.
     */
    private fun onCancelAction(
        cancelList: ArrayList<String>,
        map: HashMap<String, ArrayList<ShippingNoteInfoSub>>
    ): (() -> Unit)? {
        if (cancelList.isEmpty()) return null
        return {
            cancelList.forEach { waybillCode ->
                if (inQueue(waybillCode)) {
                    // Removing the key also makes the timer drop any records still waiting in a
                    // bucket for this code.
                    removeFromQueue(waybillCode)
                }
                val infoSubs = map[waybillCode]
                if (infoSubs == null || infoSubs.isEmpty()) {
                    return@forEach
                }
                // Cache entries are deleted before stop is called, whatever result stop later
                // reports.
                infoSubs.forEach {
                    removeCache(it)
                }
                // 按时间排序
                infoSubs.sortByTime()
                // The vehicle number and driver name for stop come from the first record after
                // sortByTime.
                val first = infoSubs.first()
                val vehicleNumber = first.vehicleNumber
                val driverName = first.driverName
                // The cancelled records go back as ShippingNoteInfo through asParent, and the
                // result goes to a NoOpResultListener.
                stop(
                    waybillCode,
                    vehicleNumber,
                    driverName,
                    "[01]司机超時未提貨",
                    shippingNoteInfo = infoSubs.asParent(), listener = NoOpResultListener()
                )
            }
        }
    }

    /**
     * A linear search of the synchronized Vector; this membership alone decides whether a waybill
     * counts as queued.
     */
    private fun inQueue(waybillCode: String) = toBeSentKey.contains(waybillCode)
    private fun removeFromQueue(waybillCode: String) {
        if (inQueue(waybillCode)) toBeSentKey.remove(waybillCode)
    }

    /**
     * Refuses codes that are already queued; otherwise it marks the code and appends the records
     * to the bucket for that exact timestamp, adding a new bucket if there is none.
     */
    internal fun addToQueue(
        timestamp: Long,
        waybillCode: String,
        waybillList: List<ShippingNoteInfoSub>
    ) {
        if (inQueue(waybillCode)) {
            Timber.w("$waybillCode 运单已在待发送队列")
            if (toBeSentKey.isNotEmpty()) {
                Timber.e("1 $toBeSentKey")
            }
            return
        }

        val msg = waybillCode + " " + timestamp.dateStr()
        Timber.d(msg)
        LogcatHelper.instance.log(msg)
        // Also shows the code and due time through the application's notify, when an application
        // instance exists.
        BaseApplication.mApplication?.notify(msg)
        // The key is added before the records, so the timer never sees records for this code
        // without its key.
        toBeSentKey.add(waybillCode)
        val exist = toBeSentQueue[timestamp]
        if (exist != null) {
            exist.addAll(waybillList)
        } else {
            val temp = ArrayList<ShippingNoteInfoSub>(0)
            temp.addAll(waybillList)
            toBeSentQueue[timestamp] = temp
        }
        if (toBeSentKey.isNotEmpty()) {
            Timber.e("2 $toBeSentKey")
        }
    }

    /**
     * Clears both structures together, so no key stays behind without records or the other way
     * round.
     */
    private fun clearQueue() {
        toBeSentQueue.clear()
        toBeSentKey.clear()
    }

    /**
     * Example: number W1 with serial S2 gives "waybill_W1_S2"; a null or empty part gives "" after
     * a warning.
     */
    private fun <T : ShippingNoteInfo> getCacheKey(info: T): String {
        val shippingNoteNumber = info.shippingNoteNumber
        val serialNumber = info.serialNumber
        if (shippingNoteNumber.isNullOrEmpty()) {
            Timber.w("无效运单号: $shippingNoteNumber")
            return ""
        }
        if (serialNumber.isNullOrEmpty()) {
            Timber.w("无效分单号: $serialNumber")
            return ""
        }
        return "waybill_${shippingNoteNumber}_${serialNumber}"
    }

    /**
     * CacheLoader produces the cached records; any exception becomes an empty list, and the read
     * time is logged under the given label.
     */
    fun getCache(): List<ShippingNoteInfoSub> = timeCalculate("读取本地缓存") {
        try {
            CacheLoader()
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * Serializes the record with Gson and stores it under getCacheKey, so a later record with the
     * same waybill and serial number replaces it.
     */
    fun <T : ShippingNoteInfo> updateCache(info: T) {
        val cacheKey = getCacheKey(info)
        val value = GsonUtil.getGson().toJson(info)
        encode(cacheKey, value)
    }

    fun <T : ShippingNoteInfo> removeCache(info: T) {
        remove(getCacheKey(info))
    }

    /**
     * Reads the whole cache and keeps records with this waybill number, typed as the subclass.
     */
    fun getWaybillFromCache2(waybillCode: String): List<ShippingNoteInfoSub> {
        return getCache().filter { it.shippingNoteNumber == waybillCode }.toMutableList()
    }

    /**
     * The same filter as getWaybillFromCache2, with each record turned into the parent type
     * through asParent.
     */
    fun getWaybillFromCache1(waybillCode: String): List<ShippingNoteInfo> {
        return getCache().filter { it.shippingNoteNumber == waybillCode }.map { it.asParent() }.toMutableList()
    }


    /**
     * instance is created once under a lock; the JVM name sharedInstance keeps its getter from
     * clashing with the getInstance() function below.
     */
    companion object {
        fun log(str: String) = Timber.tag("TmsLocation").d(str)
        @get:JvmName("sharedInstance")
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TmsLocation() }

        /** 应用各处以 getInstance() 取这个单例 */
        fun getInstance(): TmsLocation = instance
    }

    /**
     * Stored in SharedUtil, so it persists; send checks it before any throttling or sending.
     */
    fun setPause(flag: Boolean) {
        SharedUtil.writeBoolean("pause", flag)
    }

    fun isPaused(): Boolean {
        return SharedUtil.getBoolean("pause", false)
    }

    /**
     * Persisted in SharedUtil under "key_driver"; onLogout resets it to false.
     */
    var isDriver: Boolean
        get() {
            return SharedUtil.getBoolean("key_driver", false)
        }
        set(value) {
            SharedUtil.writeBoolean("key_driver", value)
        }

    /**
     * Disposing the timer and resetting the flag lets the next startTimer subscribe again; the
     * queue and its keys are emptied as well.
     */
    fun onLogout() {
        isDriver = false
        timerDisposable?.easyDispose()
        timerStartFlag = false
        clearQueue()
    }

    /**
     * Finds the cached record with the same serial number, sets received and writes it back;
     * nothing happens if there is no match.
     */
    fun setReceived(info: ShippingNoteInfo) {
        val value = getWaybillFromCache2(info.shippingNoteNumber)
        value.find { it.serialNumber == info.serialNumber }?.let {
            it.received = true
            updateCache(it)
        }
    }

    /**
     * 授权
     *
     * @param remark 备注
     * @param listener 授权结果监听
     */
    fun auth(remark: String? = null, listener: OnResultListener) {
        // Passes the shared handler along; the result can arrive straight away when the last auth
        // is still fresh.
        sdk.auth(remark, listener, handler = mMainHandler)
    }

    /**
     * 开启轨迹
     *
     * @param waybillCode 运单号
     * @param vehicleNumber 车牌
     * @param driverName 司机姓名
     * @param remark 备注
     * @param shippingNoteInfoList 待开启轨迹的分单信息
     *
     * @param listener 开启轨迹结果监听
     */
    fun start(
        waybillCode: String, vehicleNumber: String, driverName: String, remark: String? = null,
        shippingNoteInfoList: List<ShippingNoteInfo>, listener: OnResultListener
    ) {
        sdk.start(
            waybillCode,
            vehicleNumber,
            driverName,
            remark,
            shippingNoteInfoList,
            listener,
            handler = mMainHandler
        )
    }

    /**
     * 上报轨迹，自动去重
     *
     * [shippingNoteInfoList]数据结构中，运单号和分单号共同组成唯一标识。
     *
     * @param waybillCode 运单号
     * @param vehicleNumber 车牌
     * @param driverName 司机姓名
     * @param remark 备注
     * @param shippingNoteInfoList 待上报轨迹的分单信息
     *
     * @param listener 发送结果监听
     */
    fun send(
        waybillCode: String,
        vehicleNumber: String,
        driverName: String,
        remark: String? = null,
        shippingNoteInfoList: List<ShippingNoteInfo>,
        listener: OnSendResultListener
    ) {
        // While paused the request is dropped and the listener is never called.
        if (isPaused()) {
            Timber.w("location is paused")
            LogcatHelper.instance.log("location is paused")
            return
        }
        // Throttles per waybill: with a last send at 100,000 ms, a call at 104,999 (gap 4,999 ≤
        // 5,000) is dropped without calling the listener, while one at 105,001 goes through.
        val last = lastTimeMap[waybillCode]
        if (last != null && System.currentTimeMillis() - last <= 5 * 1000) {
            Timber.w("repeat sending $waybillCode")
            return
        }
        // The time is recorded before the list is deduplicated, so even a call whose records are
        // all duplicates starts a new 5 second window.
        lastTimeMap[waybillCode] = System.currentTimeMillis()
        val temp = ArrayList<String>(0)
        val list = ArrayList<ShippingNoteInfo>(0)
        // Keeps the first record for each waybill-serial pair in input order; the later duplicates
        // are only logged.
        shippingNoteInfoList.forEach {
            val key = "${it.shippingNoteNumber}_${it.serialNumber}"
            if (temp.contains(key)) {
                Timber.w("repeat data " + it.toStr())
                return@forEach
            }
            temp.add(key)
            list.add(it)
        }
        sdk.send(
            waybillCode,
            vehicleNumber,
            driverName,
            remark,
            list,
            listener,
            handler = mMainHandler
        )
    }
    /**
     * Last accepted send time per waybill code, read and written only by send.
     */
    private val lastTimeMap by lazy {
        HashMap<String, Long>()
    }
    /**
     * 结束轨迹
     *
     * @param waybillCode 运单号
     * @param vehicleNumber 车牌
     * @param driverName 司机姓名
     * @param remark 备注
     * @param shippingNoteInfo 待关闭轨迹的分单信息
     *
     * @param listener 结束轨迹结果监听
     */
    fun stop(
        waybillCode: String? = null, vehicleNumber: String, driverName: String,
        remark: String? = null, shippingNoteInfo: List<ShippingNoteInfo>, listener: OnResultListener
    ) {
        sdk.stop(
            waybillCode,
            vehicleNumber,
            driverName,
            remark,
            shippingNoteInfo,
            listener,
            handler = mMainHandler
        )
    }

    fun <T : ShippingNoteInfo> stopSending(info: T) {
    }

    /**
     * 上报运单操作情况和出现的异常
     */
    fun reportError(
        method: String? = null, waybillCode: String? = null,
        errorCode: String? = null, errorMessage: String? = null, remark: String? = null
    ) {
        sdk.reportError(method, waybillCode, errorCode, errorMessage, remark)
    }

    /**
     * Logs each request, posts the work to a Handler as a task object and reports failures through
     * LogcatHelper.
     */
    internal class SdkV2 {
        /**
         * Null until refreshAuthLastTime is called, so the first auth always posts an AuthTask.
         */
        private var authLastTime: Long? = null
        internal fun refreshAuthLastTime() {
            authLastTime = System.currentTimeMillis()
        }

        /**
         * Fresh for two hours after the last refresh: valid when now is after it and within
         * 7,200,000 ms of it; equal times or a clock that went back count as stale.
         */
        private fun inAuthEffectiveTime() =
            authLastTime?.let {
                val now = System.currentTimeMillis()
                now - 2 * 60 * 60 * 1000 <= it && now > it
            } == true

        /**
         * Throws if the application instance is not set, which makes reportError fail at upload
         * time.
         */
        internal val context: Context
            get() = BaseApplication.mApplication ?: throw IllegalStateException("Application context should not be null.")

        /**
         * Logs the failure and passes method, code, message and remark on to reportError.
         */
        internal fun printFailure(
            key: Any?,
            method: String?,
            errorCode: String?,
            errorMsg: String?,
            remark: String?,
            param: List<ShippingNoteInfo>? = null,
            response: List<ShippingNoteInfo>? = null
        ) {
            val msg = "$key $method fail " +
                    "errorCode: $errorCode, errorMsg: $errorMsg"
            Timber.w(msg)
            LogcatHelper.instance.log(msg)
            reportError(method, errorCode = errorCode, errorMessage = errorMsg, remark = remark)
        }

        internal fun printSuccess(
            key: Any?,
            method: String?,
            param: List<ShippingNoteInfo>?,
            response: List<ShippingNoteInfo>?
        ) {
            val msg = "$key $method success"
            Timber.d(msg)
            LogcatHelper.instance.log(msg)
        }

        /**
         * 按运单号和分单号去重，返回数据中同一标识的记录替换传入的记录，
         * 去掉interval <= 0的数据。
         */
        internal fun getValid(
            inList: List<ShippingNoteInfo>,
            outList: List<ShippingNoteInfo>?
        ): List<ShippingNoteInfo> {
            val map = LinkedHashMap<String, ShippingNoteInfo>(0)
            inList.forEach {
                // A duplicate key in inList keeps the later record but its first position, because
                // LinkedHashMap keeps insertion order when a value is replaced.
                map["${it.shippingNoteNumber}_${it.serialNumber}"] = it
            }
            val keys = map.keys
            outList?.forEach {
                val key = "${it.shippingNoteNumber}_${it.serialNumber}"
                if (keys.contains(key)) {
                    map[key] = it
                }
            }
            // Records with interval 0 or less are dropped; the order follows inList.
            return map.keys.mapNotNull { map[it] }.filter { it.interval > 0 }.toMutableList()
        }

        /**
         * Compares threads, so it is true only on the thread that owns the main Looper.
         */
        private fun isMainThread(): Boolean {
            val mainLooper = Looper.getMainLooper()
            val currentThread = Thread.currentThread()
            return mainLooper.thread == currentThread
        }

        /**
         * Inside the fresh window the listener gets onSuccess(null) at once on the calling thread,
         * and no handler is used.
         */
        fun auth(remark: String? = null, listener: OnResultListener, handler: Handler?) {
            if (inAuthEffectiveTime()) {
                listener.onSuccess(null)
                return
            }
            val current = System.currentTimeMillis()
            val msg = "$current auth remark: $remark"
            Timber.d(msg)
            LogcatHelper.instance.log(msg)
            val isMainThread = isMainThread()
            Timber.d("is main thread ? $isMainThread")
            // The caller's thread status and the request time go with the task, which runs on the
            // handler's thread.
            handler?.post(
                AuthTask(
                    this,
                    isMainThread,
                    current,
                    remark,
                    listener
                )
            )
        }

        fun start(
            waybillCode: String, vehicleNumber: String, driverName: String,
            remark: String? = null, shippingNoteInfoList: List<ShippingNoteInfo>,
            listener: OnResultListener, handler: Handler?
        ) {
            val current = System.currentTimeMillis()
            // Despite its name, this is the log prefix: request time plus the action, reused for
            // every line below.
            val firstOrNull = "$current start"
            val msg = firstOrNull + " {\"waybillCode\":\"" + waybillCode + "\",\"vehicleNumber\":\"" + vehicleNumber + "\",\"driverName\":\"" + driverName + "\",\"remark\":\"" + remark + "\"}"
            Timber.d(firstOrNull)
            Timber.d(msg)
            // An empty record list is logged as "[]" so the request still shows up in the tag log.
            if (shippingNoteInfoList.isEmpty()) {
                log("$firstOrNull: []")
            } else shippingNoteInfoList.forEach { it1 ->
                if (it1 is ShippingNoteInfoSub) {
                    log(firstOrNull + " " + it1.toStr())
                } else {
                    log(firstOrNull + " " + it1.toStr())
                }
            }
            LogcatHelper.instance.log(arrayListOf<String>().also {
                it.add(firstOrNull)
                it.add(msg)
                shippingNoteInfoList.forEach { e ->
                    it.add("$firstOrNull " + e.toStr())
                }
            })

            val isMainThread = isMainThread()
            Timber.d("is main thread ? $isMainThread")
            // The waybill code shows up only in the log text; StartTask gets the vehicle, driver,
            // remark and records.
            handler?.post(
                StartTask(
                    this,
                    vehicleNumber,
                    driverName,
                    remark,
                    shippingNoteInfoList,
                    isMainThread,
                    current,
                    listener
                )
            )
        }

        fun send(
            waybillCode: String, vehicleNumber: String, driverName: String,
            remark: String? = null, shippingNoteInfoList: List<ShippingNoteInfo>,
            listener: OnSendResultListener, handler: Handler?
        ) {
            val current = System.currentTimeMillis()
            // Builds the same log prefix and hand-made JSON header as start, with "send" in place
            // of "start".
            val firstOrNull = "$current send"
            val msg = firstOrNull + " {\"waybillCode\":\"" + waybillCode + "\",\"vehicleNumber\":\"" + vehicleNumber + "\",\"driverName\":\"" + driverName + "\",\"remark\":\"" + remark + "\"}"
            Timber.d(firstOrNull)
            Timber.d(msg)
            if (shippingNoteInfoList.isEmpty()) {
                log("$firstOrNull: []")
            } else shippingNoteInfoList.forEach { it1 ->
                if (it1 is ShippingNoteInfoSub) {
                    log(firstOrNull + " " + it1.toStr())
                } else {
                    log(firstOrNull + " " + it1.toStr())
                }
            }
            LogcatHelper.instance.log(arrayListOf<String>().also {
                it.add(firstOrNull)
                it.add(msg)
                shippingNoteInfoList.forEach { e ->
                    it.add("$firstOrNull " + e.toStr())
                }
            })

            val isMainThread = isMainThread()
            Timber.d("is main thread ? $isMainThread")
            // SendTask gets the same data as StartTask, with remark passed after the time and an
            // OnSendResultListener.
            handler?.post(
                SendTask(
                    this,
                    vehicleNumber,
                    driverName,
                    shippingNoteInfoList,
                    isMainThread,
                    current,
                    remark,
                    listener
                )
            )
        }

        /**
         * Here the waybill code may be null, and it is used only in the log text.
         */
        fun stop(
            waybillCode: String? = null,
            vehicleNumber: String,
            driverName: String,
            remark: String? = null,
            shippingNoteInfoList: List<ShippingNoteInfo>,
            listener: OnResultListener,
            handler: Handler?
        ) {
            val current = System.currentTimeMillis()
            val firstOrNull = "$current stop"
            val msg = firstOrNull + " {\"waybillCode\":\"" + waybillCode + "\",\"vehicleNumber\":\"" + vehicleNumber + "\",\"driverName\":\"" + driverName + "\",\"remark\":\"" + remark + "\"}"
            Timber.d(firstOrNull)
            Timber.d(msg)
            if (shippingNoteInfoList.isEmpty()) {
                log("$firstOrNull: []")
            } else shippingNoteInfoList.forEach { it1 ->
                if (it1 is ShippingNoteInfoSub) {
                    log(firstOrNull + " " + it1.toStr())
                } else {
                    log(firstOrNull + " " + it1.toStr())
                }
            }
            // Unlike start and send, this writes one string with lines split by newlines instead
            // of a list.
            LogcatHelper.instance.log(StringBuilder().also {
                it.append(firstOrNull)
                it.append("\n")
                it.append(msg)
                it.append("\n")
                shippingNoteInfoList.forEach { e ->
                    it.append("$firstOrNull " + e.toStr())
                    it.append("\n")
                }
            }.toString())

            val isMainThread = isMainThread()
            Timber.d("is main thread ? $isMainThread")
            // The stop result reaches only the listener passed in; onCancelAction passes a
            // NoOpResultListener.
            handler?.post(
                StopTask(
                    this,
                    vehicleNumber,
                    driverName,
                    remark,
                    shippingNoteInfoList,
                    isMainThread,
                    current,
                    listener
                )
            )
        }

        /**
         * 上报运单操作情况和出现的异常
         */
        fun reportError(
            method: String? = null, waybillCode: String? = null,
            errorCode: String? = null, errorMessage: String? = null, remark: String? = null
        ) {
            // errorMessage and remark go through Gson toJson, so they come out quoted and escaped,
            // or as bare null; the other fields are put raw between quotes.
            val errorMsg =
                "{\"account\":\"" + SharedUtil.getString("user_account") + "\",\"method\":\"" + method + "\",\"waybillCode\":\"" + waybillCode + "\",\"errorCode\":\"" + errorCode + "\",\"errorMessage\":" + GsonUtil.getGson().toJson(errorMessage) + ",\"remark\":" + GsonUtil.getGson().toJson(remark) + "}"
            // Fails with IllegalStateException when no application context is set.
            LogcatHelper.instance.uploadToServer(context, errorMsg)
        }
    }

    /**
     * One SdkV2 per TmsLocation, so the auth freshness window is shared by all callers of the
     * singleton.
     */
    private val sdk by lazy { SdkV2() }
}
