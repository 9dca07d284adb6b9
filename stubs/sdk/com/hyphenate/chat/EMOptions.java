/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): the settings the app hands to the SDK at
 * start. They are kept; with no real server behind them none changes what the stand-in does.
 */
package com.hyphenate.chat;

public class EMOptions {
    private boolean acceptInvitationAlways = true;
    private boolean requireAck;
    private boolean requireDeliveryAck;
    private boolean autoAcceptGroupInvitation = true;
    private String restServer;
    private String imServer;
    private int imPort;
    private String appKey;
    boolean chatroomOwnerLeave;
    boolean deleteMessagesAsExitGroup;
    /**
     * These two flags start false here. In the SDK, attachments are uploaded and thumbnails
     * downloaded automatically unless they are turned off.
     */
    boolean autoTransferAttachments;
    boolean autoDownloadThumbnail;

    public boolean getAcceptInvitationAlways() {
        return acceptInvitationAlways;
    }

    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }

    public boolean getRequireAck() {
        return requireAck;
    }

    public void setRequireAck(boolean value) {
        requireAck = value;
    }

    public boolean getRequireDeliveryAck() {
        return requireDeliveryAck;
    }

    public void setRequireDeliveryAck(boolean value) {
        requireDeliveryAck = value;
    }

    public boolean getAutoAcceptGroupInvitation() {
        return autoAcceptGroupInvitation;
    }

    public void setAutoAcceptGroupInvitation(boolean value) {
        autoAcceptGroupInvitation = value;
    }

    public String getRestServer() {
        return restServer;
    }

    public void setRestServer(String value) {
        restServer = value;
    }

    public String getImServer() {
        return imServer;
    }

    public void setImServer(String value) {
        imServer = value;
    }

    public int getImPort() {
        return imPort;
    }

    public void setImPort(int value) {
        imPort = value;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String value) {
        appKey = value;
    }

    public void allowChatroomOwnerLeave(boolean value) {
        chatroomOwnerLeave = value;
    }

    public void setDeleteMessagesAsExitGroup(boolean value) {
        deleteMessagesAsExitGroup = value;
    }

    public void setAutoTransferMessageAttachments(boolean value) {
        autoTransferAttachments = value;
    }

    public void setAutoDownloadThumbnail(boolean value) {
        autoDownloadThumbnail = value;
    }
}
