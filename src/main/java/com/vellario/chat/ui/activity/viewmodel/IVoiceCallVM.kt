package com.vellario.chat.ui.activity.viewmodel

/**
 * Description: 语音通话界面视图模型定义
 */
interface IVoiceCallVM
