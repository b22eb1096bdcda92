/*
 * Holds a custom question and answer as read back: entry id, title, question and answer. Question
 * and answer have only getters, while entryId and title can also be set.
 */
package com.altemex.athena.phone.message.bean;

/**
 * A custom question and answer as the robot keeps it; edit is screen state.
 */
public class ResponseData {
    private String entryId;
    private String title;
    private String question;
    private String answer;
    /**
     * Gson and Java serialization skip this transient field, so a parsed object starts with edit
     * false.
     */
    private transient boolean edit;

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }
}
