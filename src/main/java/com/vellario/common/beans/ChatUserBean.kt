/*
 * Holds the chat contact list alongside the current user's own chat entry.
 */
package com.vellario.common.beans

class ChatUserBean {
    var list: List<ChatUserVO>? = null
    var oneself: ChatUserVO? = null
}
