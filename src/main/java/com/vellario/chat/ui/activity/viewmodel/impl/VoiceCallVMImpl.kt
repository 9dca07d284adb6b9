package com.vellario.chat.ui.activity.viewmodel.impl

import com.vellario.chat.ui.activity.viewmodel.IVoiceCallVM
import com.vellario.common.compatible.BaseViewModel

/**
 * Description: 语音通话界面视图模型实现
 */
class VoiceCallVMImpl : BaseViewModel(),IVoiceCallVM
