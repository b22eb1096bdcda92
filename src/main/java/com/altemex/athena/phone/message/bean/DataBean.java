/*
 * Write-only body for one custom question and answer: the app key, the robot udid, the entry id,
 * and a nested FaqDataBean holding title, question and answer. Only setters exist, so the values
 * are read by code outside these classes.
 */
package com.altemex.athena.phone.message.bean;

/**
 * A custom question and answer sent to the robot.
 */
public class DataBean {
    private String appKey;
    private String udid;
    private String entryId;
    private FaqDataBean faqData;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public void setFaqData(FaqDataBean faqData) {
        this.faqData = faqData;
    }

    public static class FaqDataBean {
        private String title;
        private String question;
        private String answer;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }
}
