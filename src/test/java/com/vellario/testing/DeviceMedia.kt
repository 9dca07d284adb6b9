package com.vellario.testing

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.FileDescriptor
import java.util.WeakHashMap

/**
 * Stands in for the phone's media (the start command and the tests set it up; nothing of it is in the app):
 * - [DeviceMediaStore], the media store's provider (authority "media"): MediaStore's images and videos as
 *   rows of a database in memory. An insert takes a new row and a file for it in the shared storage
 *   (Pictures/, Movies/), which openFile hands out; a later query reads the row with the file's size.
 * - [DeviceMediaRecorder], Robolectric's ShadowMediaRecorder, which records nothing: on stop it leaves the
 *   clip where the app asked (a path, or a file the media store handed out), as long as it recorded, and
 *   the device's decoder and player (ShadowMediaMetadataRetriever, ShadowMediaPlayer) know it.
 * [setUpDeviceMedia] mounts the shared storage, registers the store and puts three photos and a
 * three-second clip in it, made now.
 */
fun setUpDeviceMedia() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    Robolectric.setupContentProvider(DeviceMediaStore::class.java, MediaStore.AUTHORITY)
    val camera = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").apply { mkdirs() }
    val resolver = app.contentResolver
    for ((i, color) in listOf(Color.rgb(70, 130, 180), Color.rgb(60, 160, 90), Color.rgb(200, 120, 50)).withIndex()) {
        val photo = File(camera, "IMG_2024050${i + 1}_0900.jpg")
        photo.outputStream().use { Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, photo.path)
            put(MediaStore.MediaColumns.DATE_ADDED, 1714525200L + i * 86400)
        })
    }
    val clip = File(camera, "VID_20240504_0930.mp4")
    leaveClip(clip, 3000, video = true)
    resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
        put(MediaStore.MediaColumns.DATA, clip.path)
        put(MediaStore.MediaColumns.DURATION, 3000)
    })
}

/** A clip of that many milliseconds at the path: its container's header and silence; a video has a small frame. */
private fun leaveClip(file: File, ms: Long, video: Boolean) {
    file.parentFile?.mkdirs()
    file.writeBytes((if (video) "\u0000\u0000\u0000\u0018ftypmp42" else "#!AMR\n").toByteArray() + ByteArray(ms.toInt()))
    ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_DURATION, ms.toString())
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(ms.toInt(), 0))
    if (video) {
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "80")
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "60")
        // 解码器给出片段中间的一帧（系统取缩略图时要的那一帧）
        ShadowMediaMetadataRetriever.addFrame(file.path, ms * 1000 / 2, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) })
    }
}

class DeviceMediaStore : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        for (table in listOf("images", "video")) {
            db.execSQL("CREATE TABLE $table (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT," +
                " date_added INTEGER, _size INTEGER, duration INTEGER)")
        }
        return true
    }

    /** content://media/external/images/media[/id], .../video/media[/id] */
    private fun table(uri: Uri) = uri.pathSegments.getOrNull(1)?.takeIf { it == "images" || it == "video" } ?: throw IllegalArgumentException("no such media: $uri")

    /** The selection, and for an item's uri its id too. */
    private fun where(uri: Uri, selection: String?, args: Array<String>?): Pair<String?, Array<String>?> {
        val id = uri.pathSegments.getOrNull(3) ?: return selection to args
        return "_id = ?" + (selection?.let { " AND ($it)" } ?: "") to arrayOf(id) + (args ?: emptyArray())
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        val (where, whereArgs) = where(uri, selection, args)
        // 文件写完后，大小按文件现在的
        db.query(table(uri), arrayOf("_id", "_data"), where, whereArgs, null, null, null).use {
            while (it.moveToNext()) db.execSQL("UPDATE ${table(uri)} SET _size = ? WHERE _id = ?", arrayOf<Any>(File(it.getString(1)).length(), it.getLong(0)))
        }
        return db.query(table(uri), projection, where, whereArgs, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values ?: ContentValues())
        val video = table(uri) == "video"
        val name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: row.getAsString(MediaStore.MediaColumns.DATA)?.let { File(it).name }
            ?: "${System.currentTimeMillis()}.${if (video) "mp4" else "jpg"}"
        if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
            val dir = Environment.getExternalStoragePublicDirectory(if (video) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES)
            row.put(MediaStore.MediaColumns.DATA, File(dir.apply { mkdirs() }, name).path)
        }
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        if (!row.containsKey(MediaStore.MediaColumns.TITLE)) row.put(MediaStore.MediaColumns.TITLE, name.substringBeforeLast('.'))
        if (!row.containsKey(MediaStore.MediaColumns.MIME_TYPE)) row.put(MediaStore.MediaColumns.MIME_TYPE, if (video) "video/mp4" else "image/jpeg")
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, row))
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) =
        where(uri, selection, args).let { (where, whereArgs) -> db.update(table(uri), values, where, whereArgs) }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) =
        where(uri, selection, args).let { (where, whereArgs) -> db.delete(table(uri), where, whereArgs) }

    override fun getType(uri: Uri): String? = query(uri, arrayOf(MediaStore.MediaColumns.MIME_TYPE), null, null, null).use { if (it.moveToFirst()) it.getString(0) else null }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val path = query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null).use { if (it.moveToFirst()) it.getString(0) else null }
            ?: throw java.io.FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.parseMode(mode)).also { handedOut[it.fileDescriptor] = File(path) }
    }

    companion object {
        /** The files the store handed out, by their descriptor (the recorder writes its clip to one). */
        val handedOut: MutableMap<FileDescriptor, File> = WeakHashMap()
    }
}

@Implements(MediaRecorder::class)
class DeviceMediaRecorder : ShadowMediaRecorder() {
    private var startedAt = 0L

    @Implementation
    override fun start() {
        super.start()
        startedAt = SystemClock.elapsedRealtime()
    }

    @Implementation
    override fun stop() {
        super.stop()
        val file = outputPath?.let { File(it) } ?: DeviceMediaStore.handedOut[outputFileDescriptor] ?: return
        leaveClip(file, SystemClock.elapsedRealtime() - startedAt, video = videoEncoder > 0)
    }
}
