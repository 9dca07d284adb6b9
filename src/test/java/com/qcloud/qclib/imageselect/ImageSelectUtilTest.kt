/*
 * Runs the avatar flow end to end in Robolectric. A plain activity calls openPhoto, and the Intent
 * it starts is used to build ImageSelectActivity. That page's own album request is then answered
 * by hand through receiveResult. Native graphics mode lets real bitmaps be encoded, decoded and
 * measured.
 */
package com.qcloud.qclib.imageselect

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.qcloud.qclib.imageselect.ui.ImageSelectActivity
import com.qcloud.qclib.imageselect.utils.ImageSelectUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * 头像：从相册选的图按圆形头像裁成 cropWidth 见方，路径在 "select_result" 里；取消时不带数据
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageSelectUtilTest {

    private fun openAlbum(): Pair<Activity, ImageSelectActivity> {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // 50 is the crop width that the first test expects as both sides of the output.
        ImageSelectUtil.openPhoto(caller, 7, true, ImageSelectUtil.CIRCLE_TYPE, 50)
        val intent = shadowOf(caller).nextStartedActivity
        val page = Robolectric.buildActivity(ImageSelectActivity::class.java, intent).setup().get()
        return caller to page
    }

    @Test
    fun albumPictureIsCroppedToASquareOfTheCropWidth() {
        val (_, page) = openAlbum()
        val source = File(page.cacheDir, "source.png")
        val png = ByteArrayOutputStream()
        // A 200 by 120 source is not square, so a 50 by 50 result shows the picture was really
        // cropped and scaled.
        Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        source.writeBytes(png.toByteArray())
        // The album pick is the first activity the page started for a result; replaying its intent
        // ties the answer to that request.
        val albumPick = shadowOf(page).nextStartedActivityForResult
        shadowOf(page).receiveResult(albumPick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(source)))

        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        val path = shadowOf(page).resultIntent.getStringArrayListExtra(ImageSelectUtil.SELECT_RESULT)!![0]
        val cropped = BitmapFactory.decodeFile(path)
        assertEquals(50, cropped.width)
        assertEquals(50, cropped.height)
    }

    @Test
    fun cancelledAlbumReturnsNoData() {
        val (_, page) = openAlbum()
        val albumPick = shadowOf(page).nextStartedActivityForResult
        shadowOf(page).receiveResult(albumPick.intent, Activity.RESULT_CANCELED, null)
        // A cancel leaves no result intent at all, not an empty one.
        assertNull(shadowOf(page).resultIntent)
    }
}
