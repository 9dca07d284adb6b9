/*
 * Deletes a file, or a whole directory tree, by path.
 */
package com.qcloud.qclib.utils

import java.io.File

/**
 * 文件工具
 */
object FileUtil {

    /**
     * 删除文件（或整个目录），路径为空或文件不存在时返回 false
     */
    @JvmStatic
    fun deleteFile(path: String?): Boolean {
        if (path.isNullOrBlank()) return false
        val file = File(path)
        // deleteRecursively returns false if any entry could not be deleted.
        return file.exists() && file.deleteRecursively()
    }
}
