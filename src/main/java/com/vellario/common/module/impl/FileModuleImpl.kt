/*
 * Turns local image paths into multipart uploads and fetches APK files through a file API. Each
 * upload method compresses the image on an IO thread with ImageUtil.compressBitmap, switches to
 * the main thread, wraps the bytes as an image/png part in a part map from FrameRequest, and
 * passes the matching IFileApi call and the caller's callback to BaseApi.disposeUpload.
 * Single-image methods send one request per path as soon as the compressed bytes arrive. The
 * multi-image method collects every part first and sends one request when the stream completes. A
 * failure while reading or compressing reaches the callback as a fixed error message, and no
 * request is sent.
 */
package com.vellario.common.module.impl

import com.vellario.common.beans.DriverLicenseBean
import com.vellario.common.beans.DrivingLicenseMainBean
import com.vellario.common.beans.IDCardBackBean
import com.vellario.common.beans.IDCardMainBean
import com.vellario.common.beans.OCRBean
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.module.IFileModule
import com.vellario.common.net.IFileApi
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.callback.DownloadCallback
import com.qcloud.qclib.callback.UploadCallback
import com.qcloud.qclib.network.BaseApi
import com.qcloud.qclib.network.FrameRequest
import com.qcloud.qclib.utils.ImageUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import timber.log.Timber
import java.io.File

/**
 * Implements IFileModule and keeps no state between calls apart from mApi; every part map and
 * counter is local to one call.
 */
class FileModuleImpl : IFileModule {

    /**
     * Upload-configured API proxy, built once per instance and shared by every upload method;
     * downloadApk builds its own download proxy instead.
     */
    private val mApi = FrameRequest
            .getInstance()
            .createUploadRequest(IFileApi::class.java)

    /**
     * Sends one image and passes the server's UploadFileBean reply to callback; compressBitmap
     * gets 1024 here, a smaller value than the 5 * 1024 used by the license and ID card methods.
     */
    override fun uploadPicture(path: String, callback: UploadCallback<ReturnDataBean<UploadFileBean>>) {
        // The map runs on Schedulers.io() because of subscribeOn below; without it, compression
        // would run on the calling thread.
        Observable.just(path).map { _ ->
            Timber.e("filePath = $path")
            ImageUtil.compressBitmap(path, 1024)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ByteArray> {
            override fun onComplete() {}

            override fun onSubscribe(d: Disposable) {}

            // Runs on the main thread because of observeOn, so the request is built and handed to
            // BaseApi.disposeUpload there; the part is labelled image/png whatever the source
            // format is.
            override fun onNext(t: ByteArray) {
                // File is used only to take the last path segment as the uploaded filename, e.g.
                // /sdcard/DCIM/a.jpg gives a.jpg.
                val file = File(path)
                Timber.e("size = " + t.size)
                val requestBody = FrameRequest.getPartMap()
                val body = RequestBody.create(MediaType.parse("image/png"), t)
                // the part key also carries the filename into the Content-Disposition header
                requestBody["file\"; filename=\"" + file.name] = body
                BaseApi.disposeUpload(mApi.uploadPicture(requestBody), callback)
            }

            // Reached when compression throws; no request is sent, and the exception detail is
            // replaced by a fixed message.
            override fun onError(e: Throwable) {
                callback.onError("图片打开失败")
            }
        })
    }

    /**
     * Uploads several images in one request: each path is compressed in list order, each result
     * becomes its own part, and the request goes out only once the stream completes.
     */
    override fun uploadPictures(list: List<String>, callback: UploadCallback<ReturnDataBean<UploadFileBean>>) {
        val requestBody = FrameRequest.getPartMap()
        // Captured by the lambda and the observer below: i is the index of the next part, and
        // fileName holds the name taken from the path most recently passed to flatMap.
        var i = 0
        var fileName = "picture.png"
        Observable.fromIterable(list).flatMap { path ->
            Timber.e("filePath " + i + " = " + path)
            val file = File(path)
            fileName = file.name
            Observable.just(ImageUtil.compressBitmap(path, 1024))
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ByteArray> {
            // With an empty list this still fires at once, sending a request whose part map holds
            // no files.
            override fun onComplete() {
                BaseApi.disposeUpload(mApi.uploadPicture(requestBody), callback)
            }

            override fun onSubscribe(d: Disposable) {}

            // Each key gets the running index so that parts do not overwrite each other in the
            // map; for three paths the keys begin with file0, file1 and file2.
            override fun onNext(t: ByteArray) {
                val body = RequestBody.create(MediaType.parse("image/png"), t)
                requestBody["file$i\"; filename=\"$fileName"] = body
                i++
            }

            // A failure on any path ends the stream, so onComplete never runs and nothing is
            // uploaded, not even the images already compressed.
            override fun onError(e: Throwable) {
                callback.onError("图片打开失败")
            }
        })
    }

    /**
     * Same flow as uploadPicture, but with 5 * 1024 (5120) as the compression argument, the fixed
     * filename drivingLicenseMain.png instead of the source name, and a reply typed as
     * DrivingLicenseMainBean.
     */
    override fun uploadDrivingLicenseMain(path: String, callback: UploadCallback<DrivingLicenseMainBean>) {
        Observable.just(path).map {
            Timber.e("filePath = $path")
            ImageUtil.compressBitmap(path, 5 * 1024)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ByteArray> {
            override fun onComplete() {}

            override fun onSubscribe(d: Disposable) {}

            override fun onNext(t: ByteArray) {
                Timber.e("size = " + t.size)
                val requestBody = FrameRequest.getPartMap()
                val body = RequestBody.create(MediaType.parse("image/png"), t)
                requestBody["file\"; filename=\"drivingLicenseMain.png"] = body
                BaseApi.disposeUpload(mApi.uploadDrivingLicenseMain(requestBody), callback)
            }

            override fun onError(e: Throwable) {
                callback.onError("图片打开失败")
            }
        })
    }

    /**
     * This method and the ones after it, up to uploadIDCardBack, repeat the
     * uploadDrivingLicenseMain flow; they differ only in the fixed filename, the IFileApi method
     * called and the bean type the callback receives, here OCRBean.
     */
    override fun uploadDrivingLicenseSecond(path: String, callback: UploadCallback<OCRBean>) {
        Observable.just(path).map {
            Timber.e("filePath = $path")
            ImageUtil.compressBitmap(path, 5 * 1024)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ByteArray> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: ByteArray) {
                Timber.e("size = " + t.size)
                val requestBody = FrameRequest.getPartMap()
                val body = RequestBody.create(MediaType.parse("image/png"), t)
                requestBody["file\"; filename=\"drivingLicenseSecond.png"] = body
                BaseApi.disposeUpload(mApi.uploadDrivingLicenseSecond(requestBody), callback)
            }

            override fun onError(e: Throwable) {
                callback.onError("图片打开失败")
            }

        })
    }

    /**
     * Posts to uploadTransportPermit under the fixed name transportPermit.png, with the reply
     * typed as OCRBean.
     */
    override fun uploadTransportPermit(path: String, callback: UploadCallback<OCRBean>) {
        Observable.just(path).map {
            Timber.e("filePath = $path")
            ImageUtil.compressBitmap(path, 5 * 1024)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ByteArray> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: ByteArray) {
                Timber.e("size = " + t.size)
                val requestBody = FrameRequest.getPartMap()
                val body = RequestBody.create(MediaType.parse("image/png"), t)
                requestBody["file\"; filename=\"transportPermit.png"] = body
                BaseApi.disposeUpload(mApi.uploadTransportPermit(requestBody), callback)
            }

            override fun onError(e: Throwable) {
                callback.onError("图片打开失败")
            }

        })
    }

    /**
     * Posts to uploadICCard under the fixed name icCard.png, with the reply typed as OCRBean.
     */
    override fun uploadICCard(path: String, callback: UploadCallback<OCRBean>) {
        Observable.just(path).map {
            Timber.e("filePath = $path")
            ImageUtil.compressBitmap(path, 5 * 1024)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ByteArray> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: ByteArray) {
                Timber.e("size = " + t.size)
                val requestBody = FrameRequest.getPartMap()
                val body = RequestBody.create(MediaType.parse("image/png"), t)
                requestBody["file\"; filename=\"icCard.png"] = body
                BaseApi.disposeUpload(mApi.uploadICCard(requestBody), callback)
            }

            override fun onError(e: Throwable) {
                callback.onError("图片打开失败")
            }

        })
    }

    /**
     * Posts to uploadDriverLicense under the fixed name driverLicense.png, with the reply typed as
     * DriverLicenseBean.
     */
    override fun uploadDriverLicense(path: String, callback: UploadCallback<DriverLicenseBean>) {
        Observable.just(path).map {
            Timber.e("filePath = $path")
            ImageUtil.compressBitmap(path, 5 * 1024)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ByteArray> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: ByteArray) {
                Timber.e("size = " + t.size)
                val requestBody = FrameRequest.getPartMap()
                val body = RequestBody.create(MediaType.parse("image/png"), t)
                requestBody["file\"; filename=\"driverLicense.png"] = body
                BaseApi.disposeUpload(mApi.uploadDriverLicense(requestBody), callback)
            }

            override fun onError(e: Throwable) {
                callback.onError("图片打开失败")
            }

        })
    }

    /**
     * Posts to uploadIDCardMain under the fixed name idCardMain.png, with the reply typed as
     * IDCardMainBean.
     */
    override fun uploadIDCardMain(path: String, callback: UploadCallback<IDCardMainBean>) {
        Observable.just(path).map {
            Timber.e("filePath = $path")
            ImageUtil.compressBitmap(path, 5 * 1024)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ByteArray> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: ByteArray) {
                Timber.e("size = " + t.size)
                val requestBody = FrameRequest.getPartMap()
                val body = RequestBody.create(MediaType.parse("image/png"), t)
                requestBody["file\"; filename=\"idCardMain.png"] = body
                BaseApi.disposeUpload(mApi.uploadIDCardMain(requestBody), callback)
            }

            override fun onError(e: Throwable) {
                callback.onError("图片打开失败")
            }

        })
    }

    /**
     * Posts to uploadIDCardBack under the fixed name idCardBack.png, with the reply typed as
     * IDCardBackBean.
     */
    override fun uploadIDCardBack(path: String, callback: UploadCallback<IDCardBackBean>) {
        Observable.just(path).map {
            Timber.e("filePath = $path")
            ImageUtil.compressBitmap(path, 5 * 1024)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ByteArray> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: ByteArray) {
                Timber.e("size = " + t.size)
                val requestBody = FrameRequest.getPartMap()
                val body = RequestBody.create(MediaType.parse("image/png"), t)
                requestBody["file\"; filename=\"idCardBack.png"] = body
                BaseApi.disposeUpload(mApi.uploadIDCardBack(requestBody), callback)
            }

            override fun onError(e: Throwable) {
                callback.onError("图片打开失败")
            }

        })
    }

    /**
     * Builds a new download-configured proxy on every call instead of using mApi, then hands the
     * apkUrl request, fileName and callback to BaseApi.disposeDownload; no compression or thread
     * switching happens here.
     */
    override fun downloadApk(fileName: String, apkUrl: String, callback: DownloadCallback) {
        val api = FrameRequest.getInstance().createDownloadRequest(IFileApi::class.java)
        BaseApi.disposeDownload(api.downloadApk(apkUrl), fileName, callback)
    }
}
