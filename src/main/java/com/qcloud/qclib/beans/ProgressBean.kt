package com.qcloud.qclib.beans

/**
 * 上传/下载进度
 */
class ProgressBean(val progress: Long, val total: Long)
