package com.vellario.common.beans

/**
 * 新增/编辑任务返回结果，调用方不读取其内容
 */
class AddTaskResBean
