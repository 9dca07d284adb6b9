package com.vellario.chat.ui.activity.viewmodel

/**
 * Description: 地图定位 界面视图模型定义
 */
interface ILocationVM
