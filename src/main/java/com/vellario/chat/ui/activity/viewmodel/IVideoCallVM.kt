package com.vellario.chat.ui.activity.viewmodel

/**
 * Description: 视频通话界面视图模型定义
 */
interface IVideoCallVM
