/*
 * Version check result, where a non-empty url means a newer version exists.
 */
package com.vellario.common.beans

/**
 * 版本信息，url不为空表示有新版本
 */
class VersionBean {
    var url: String? = null            //新版本下载地址
}
