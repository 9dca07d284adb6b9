/*
 * Test screen with four tappable views. The first two hand off to Test2Aty. The third shares
 * logs.txt from the app-specific external files directory through the system chooser. The fourth
 * deletes that same file. Each file action builds its path on its own and shows a short toast when
 * it fails.
 */
package com.vellario.tms

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import java.io.File

class Test1Aty : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aty_test1)

        findViewById<View>(R.id.tv1)?.setOnClickListener {
            Test2Aty.t1(this)
        }

        findViewById<View>(R.id.tv2)?.setOnClickListener {
            Test2Aty.t2(this)
        }

        findViewById<View>(R.id.tv3)?.setOnClickListener {
            try {
                // getExternalFilesDir returns null when external storage is unavailable, and the
                // null-safe chain then gives a null path; the !! below throws on it, and the catch
                // turns that into the failure toast.
                val filePath: String? = this@Test1Aty.getExternalFilesDir(null)?.absolutePath?.let { it + File.separator + "logs.txt" }
                val intent = Intent(Intent.ACTION_SEND)
                // From API 23 the file is sent as a content URI from FileProvider, whose authority
                // string must match the provider declared for the app; below that a plain file URI
                // is attached.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val fileUri: Uri = FileProvider.getUriForFile(
                        this@Test1Aty,
                        "com.vellario.tms.fileprovider",
                        File(filePath!!)
                    )
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri)
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(filePath!!)))
                }
                // The read grant lets the receiving app open the content URI, and the wildcard
                // type lets any share target appear in the chooser.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setType("*/*")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(Intent.createChooser(intent, "share"))
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<View>(R.id.tv4)?.setOnClickListener {
            try {
                val filePath: String? = this@Test1Aty.getExternalFilesDir(null)?.absolutePath?.let { it + File.separator + "logs.txt" }
                // A null path does nothing and shows no toast; delete returns false when the file
                // is absent, which shows the failure toast.
                filePath?.let {
                    if (File(it).delete()) {
                        Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

}
