/*
 * Stand-in for the freight-platform location SDK (com.hdgq.locationlib), which is not served here:
 * the platform's encrypted answer, named by the app's retrofit interface (ILocationApi).
 */
package com.hdgq.locationlib.entity;

public class EncryptionResponse {
    private String encryptedCode;
    private String encryptedContent;

    public String getEncryptedCode() { return encryptedCode; }
    public void setEncryptedCode(String value) { encryptedCode = value; }
    public String getEncryptedContent() { return encryptedContent; }
    public void setEncryptedContent(String value) { encryptedContent = value; }
}
