package com.vellario.chat.ui.activity.viewmodel

/**
 * Description:选择视频的界面视图模型定义
 */
interface ISelectVideoVM
