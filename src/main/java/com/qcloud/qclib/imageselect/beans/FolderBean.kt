/*
 * Holds one album folder: its display name and a mutable list of image paths, which addImage
 * extends in call order.
 */
package com.qcloud.qclib.imageselect.beans

/**
 * 相册文件夹：名称和其中图片的路径
 */
class FolderBean @JvmOverloads constructor(
    var name: String,
    var images: ArrayList<String> = ArrayList()
) {
    fun addImage(image: String) {
        images.add(image)
    }
}
