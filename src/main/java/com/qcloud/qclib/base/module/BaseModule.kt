package com.qcloud.qclib.base.module

/**
 * 模块接口的标记，接口的每个方法返回 ModuleCall
 */
interface BaseModule
