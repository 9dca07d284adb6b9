/*
 * Declares the chat screen's view model contract. It covers opening and paging a conversation,
 * fetching the peer's profile, and sending text, voice, image, location, video, file and
 * big-expression messages, which implementations pass on to sendMessage.
 */
package com.vellario.chat.ui.activity.viewmodel

import com.hyphenate.chat.EMMessage

interface IChatVM {

    fun getConversation()

    fun loadLocalMessage()

    fun getChatUserInfo()

    fun sendTextMessage(content: String?)

    fun sendVoiceMessage(filePath: String, length: Int)

    fun sendImageMessage(imagePath: String?)

    fun sendLocationMessage(latitude: Double, longitude: Double, locationAddress: String)

    fun sendVideoMessage(videoPath: String, thumbPath: String, videoLength: Int)

    fun sendFileMessage(filePath: String)

    fun sendBigExpressionMessage(name: String?, identityCode: String?)

    fun sendMessage(message: EMMessage?)

    fun loadRoamingMessage()
}
