/*
 * Runs a long-lived service that repeatedly asks LocationPresenterImpl for waybill data and
 * in-transit checks, and reports AMap location fixes back through it. onCreate publishes the
 * instance, attaches the presenter and builds the AMap client; on API 26 and above it also enters
 * the foreground. Each onStartCommand fires both presenter requests at once and starts two RxJava
 * interval timers if they are not already running: three minutes for requestWaybill and one minute
 * for checkAllOrderInTransit. doLocation, the ILocationView callback, starts a single-shot fix
 * that ends in locationListener and uploadLocation. onDestroy tears down the timers, the location
 * client and the presenter.
 */
package com.vellario.common.service

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Binder
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.vellario.common.R
import com.vellario.common.beans.Logs
import com.vellario.common.service.presenter.impl.LocationPresenterImpl
import com.vellario.common.service.view.ILocationView
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber

import java.util.concurrent.TimeUnit

import timber.log.Timber

class LocationService : Service(), ILocationView {

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy, so a non-null value means a live service
         * object; the private setter keeps changes inside the class.
         */
        var instance: LocationService? = null
            private set
        private const val NOTIFICATION_ID = 4224

        /**
         * 服务当前是否启动
         */
        val isReady: Boolean
            get() {
                Timber.e("是否已启动：$instance")
                return instance != null
            }

        fun startService(context: Context) {
            val locationIntent = Intent(Intent.ACTION_MAIN).setClass(context, LocationService::class.java)
            // From API 26 (0x1a) a background start needs startForegroundService, and the service
            // must then call startForeground; onCreate does this through
            // buildNotificationAndStartService on the same API levels.
            if (0x1a <= Build.VERSION.SDK_INT) {
                context.startForegroundService(locationIntent)
            } else {
                context.startService(locationIntent)
            }
        }

        fun stopService(context: Context) {
            context.stopService(Intent(context, LocationService::class.java))
        }
    }
    /**
     * Subscriber of the three-minute waybill timer. Non-null and not disposed means the timer is
     * running, and startTimer uses that to avoid a second subscription.
     */
    private var mTimerThread: DisposableSubscriber<Long>? = null
    private var timer2: DisposableSubscriber<Long>? = null
    /**
     * Guards timer2 against repeated onStartCommand calls. Nothing in this class clears it, so
     * timer2 starts at most once per service object.
     */
    private var flagTimer2 = false

    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null
    private val mPresenter: LocationPresenterImpl by lazy { LocationPresenterImpl() }

    override fun onCreate() {
        super.onCreate()
        instance = this
        mPresenter.attach(this)
        initLocation()
        if (0x1a <= Build.VERSION.SDK_INT) {
            buildNotificationAndStartService()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startTimer()
        timer2()
        mPresenter.requestWaybill()
        mPresenter.checkAllOrderInTransit()
        // Every start request runs both presenter calls, while the timers guard themselves.
        // Returning 1 (START_STICKY) asks the system to recreate the service with a null intent
        // after it is killed.
        return 1
    }

    private fun timer2() {
        if (flagTimer2) {
            return
        }
        flagTimer2 = true
        timer2 = object : DisposableSubscriber<Long>() {
            override fun onNext(aLong: Long?) {
                mPresenter.checkAllOrderInTransit()
            }

            override fun onError(t: Throwable) {
                t.printStackTrace()
            }

            override fun onComplete() {

            }
        }
        // Flowable.interval emits only after one full period, so this timer runs the check at
        // minutes 1, 2, 3 and so on; the call at minute 0 comes from onStartCommand. Results are
        // observed on the main thread, so the presenter calls run there.
        Flowable.interval(1, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(timer2!!)
    }

    private inner class ControllerBinder : Binder()

    override fun onBind(intent: Intent): IBinder? {
        return ControllerBinder()
    }

    private fun startTimer() {
        // Unlike timer2, this guard checks disposal, so after stopTimer a later onStartCommand can
        // build a fresh subscriber.
        if (mTimerThread != null && !mTimerThread!!.isDisposed) {
            Timber.e("TimerThread has init ")
            return
        }
        mTimerThread = object : DisposableSubscriber<Long>() {
            override fun onNext(aLong: Long?) {
                try {
                    CrashReport.postCatchedException(Logs("get waybill id again"))
                    // The try/catch keeps an exception from requestWaybill inside onNext, so the
                    // interval subscription is not ended by it.
                    mPresenter.requestWaybill()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onError(t: Throwable) {
                Timber.e("计时出错：" + t.message)
            }

            override fun onComplete() {
                stopTimer()
            }
        }
        Flowable.interval(3, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mTimerThread!!)
    }

    private fun stopTimer() {
        if (mTimerThread != null && !mTimerThread!!.isDisposed) {
            mTimerThread?.dispose()
        }
    }

    /**
     * 定位监听
     */
    private var locationListener = AMapLocationListener { location ->
        val errorCode = location?.errorCode ?: -1
        Timber.tag("定位点上报").d("onLocationChanged $errorCode")
        CrashReport.postCatchedException(Logs("onLocationChanged $errorCode"))
        if (errorCode == 0) {
            //定位成功回调信息，设置相关消息
            val latitude = location?.latitude ?: 0.0
            val longitude = location?.longitude ?: 0.0
            mPresenter.uploadLocation(latitude, longitude)
        } else {
            //定位失败
            Timber.w("定位失败 $errorCode")
        }
    }

    /**
     * 初始化定位
     */
    private fun initLocation() {
        CrashReport.postCatchedException(Logs("init location"))
        // The privacy consent flags are set before the client is constructed, which the AMap SDK
        // expects.
        AMapLocationClient.updatePrivacyAgree(this, true)
        AMapLocationClient.updatePrivacyShow(this, true, true)
        //初始化定位
        locationClient = AMapLocationClient(this)
        //初始化AMapLocationClientOption对象
        locationOption = getLocationOption()
        //设置定位参数
        locationClient?.setLocationOption(locationOption)
        // 设置定位监听
        locationClient?.setLocationListener(locationListener)
    }

    /**
     * 默认的定位参数
     */
    private fun getLocationOption(): AMapLocationClientOption {
        val mOption = AMapLocationClientOption()

        // setLocationProtocol is static, so it sets the protocol for every AMap client in the
        // process, not only for mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)//设置网络请求的协议
        mOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy//设置定位模式为高精度
        mOption.isGpsFirst = false //设置是否gps优先
        mOption.httpTimeOut = 30000//设置网络请求超时时间
        mOption.interval = 60000//设置定位间隔
        mOption.isNeedAddress = true//设置是否返回逆地理地址信息
        // With single-shot mode on, each startLocation yields one callback, and the 60000 ms
        // interval does not drive repeated fixes; periodic reporting therefore depends on
        // doLocation being called again.
        mOption.isOnceLocation = true//设置是否单次定位
        mOption.isOnceLocationLatest = false//设置是否等待wifi刷新
        mOption.isSensorEnable = false//设置是否使用传感器
        mOption.setWifiScan(true) //设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true) //设置是否使用缓存定位

        return mOption
    }

    /**
     * 开启定位
     */
    override fun doLocation(isDo: Boolean) {
        CrashReport.postCatchedException(Logs("start location $isDo"))
        if (isDo) {
            // The seven permission checks are only logged and sent to CrashReport; startLocation
            // runs whether or not they are granted.
            val hasCoarseLocationPermission = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            val hasFineLocationPermission = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            val hasWifiStatePermission = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
            val hasNetworkStatePermission = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
            val hasChangeWifiStatePermission = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
            val hasWriteStoragePermission = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            val hasInternetPermission = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
            Timber.tag("定位点上报").d("$hasCoarseLocationPermission $hasFineLocationPermission $hasWifiStatePermission $hasNetworkStatePermission $hasChangeWifiStatePermission $hasWriteStoragePermission $hasInternetPermission")
            CrashReport.postCatchedException(Logs("定位点上报 权限 $hasCoarseLocationPermission $hasFineLocationPermission $hasWifiStatePermission $hasNetworkStatePermission $hasChangeWifiStatePermission $hasWriteStoragePermission $hasInternetPermission"))
            //给定位客户端对象设置定位参数
            locationClient?.setLocationOption(locationOption)
            // 启动定位
            locationClient?.startLocation()
        }
    }

    /**
     * 停止定位
     */
    private fun stopLocation() {
        locationClient?.stopLocation()
    }

    override fun onDestroy() {
        // The timers and location updates stop first, and only then is the client destroyed.
        // instance is nulled before the presenter is detached, so isReady already reports false
        // during the rest of the teardown.
        stopTimer()
        stopLocation()
        locationClient?.onDestroy()
        instance = null
        stopForeground(true)
        mPresenter.detach()
        if (timer2 != null) {
            timer2!!.dispose()
        }
        super.onDestroy()
    }

    private fun buildNotificationAndStartService() {
        // The packet_name string serves both as the channel id and as the builder's channel, so
        // the notification lands in the channel just created; creating a channel whose id already
        // exists again does not fail.
        val packetName = getString(R.string.packet_name)
        val notification: Notification
        if (0x1a <= Build.VERSION.SDK_INT) {
            val mChannel = NotificationChannel(packetName, "CONNECTION SERVICE", NotificationManager.IMPORTANCE_HIGH)
            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED
            mChannel.setShowBadge(true)
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
            notification = Notification.Builder(this, packetName)
                    .setSmallIcon(R.mipmap.icon_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.icon_logo))
                    .setContentTitle(getString(R.string.app_name))
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setShowWhen(true).build()
        } else {
            val b = NotificationCompat.Builder(this)
            b.setSmallIcon(R.mipmap.icon_notification)
            b.setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.icon_logo))
            b.setAutoCancel(false)
            b.setOngoing(true)
            b.setShowWhen(true)
            b.setContentTitle(getString(R.string.app_name))
            b.setContentText("正在定位")
            notification = b.build()
        }
        // startForeground needs a non-zero id; stopForeground(true) in onDestroy removes this
        // notification again.
        startForeground(NOTIFICATION_ID, notification)
    }
}
