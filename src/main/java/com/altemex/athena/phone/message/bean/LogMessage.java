/*
 * Stores one logged message as a LitePal model, and LitePal maps its private fields to table
 * columns. Saving and querying come from the inherited DataSupport methods, so each instance can
 * be persisted directly.
 */
package com.altemex.athena.phone.message.bean;

import org.litepal.crud.DataSupport;

public class LogMessage extends DataSupport {
    private String messageType;
    private String ttsAnswer;
    private String ttsAnswerExtra;
    private String detailContent;
    /**
     * Spelled recongniseResult; the field name also becomes the column name, so renaming it
     * changes the stored schema.
     */
    private String recongniseResult;
    private String recordUrl;
    /**
     * The received time is kept as a string, so ordering rows by this column compares text rather
     * than time values.
     */
    private String receivedTime;
    /**
     * New entries start as not local unless setLocalRec is called before saving.
     */
    private boolean isLocalRec=false;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getTtsAnswer() {
        return ttsAnswer;
    }

    public void setTtsAnswer(String ttsAnswer) {
        this.ttsAnswer = ttsAnswer;
    }

    public String getTtsAnswerExtra() {
        return ttsAnswerExtra;
    }

    public void setTtsAnswerExtra(String ttsAnswerExtra) {
        this.ttsAnswerExtra = ttsAnswerExtra;
    }

    public String getDetailContent() {
        return detailContent;
    }

    public void setDetailContent(String detailContent) {
        this.detailContent = detailContent;
    }

    public String getRecongniseResult() {
        return recongniseResult;
    }

    public void setRecongniseResult(String recongniseResult) {
        this.recongniseResult = recongniseResult;
    }

    public String getRecordUrl() {
        return recordUrl;
    }

    public void setRecordUrl(String recordUrl) {
        this.recordUrl = recordUrl;
    }

    public String getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(String receivedTime) {
        this.receivedTime = receivedTime;
    }

    public boolean isLocalRec() {
        return isLocalRec;
    }

    public void setLocalRec(boolean localRec) {
        isLocalRec = localRec;
    }
}
