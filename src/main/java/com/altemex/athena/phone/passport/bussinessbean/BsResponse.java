package com.altemex.athena.phone.passport.bussinessbean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * A business server reply: the entity under "data", the alarm-style "controlInfo" object and the
 * FAQ-style "result" list.
 */
public class BsResponse {
    /**
     * Kept as raw JSON so one reply class serves any entity type.
     */
    private JsonElement data;
    private JsonObject controlInfo;
    private List<ResultBean> result;

    public <T> T getEntity(Class<T> type) {
        // Parsed afresh on every call; null when the reply had no data.
        return data == null ? null : new Gson().fromJson(data, type);
    }

    /**
     * Same as getEntity, with the result type unchecked.
     */
    public Object getEntityInfo(Class<?> type) {
        return getEntity(type);
    }

    public JsonObject getControlInfo() {
        return controlInfo;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Gson writes the whole reply, so the raw data tree appears in full.
        return new Gson().toJson(this);
    }

    /** One FAQ entry: its id and its content as a JSON string. */
    public static class ResultBean {
        private String data;
        private String entryId;

        public String getData() {
            return data;
        }

        public String getEntryId() {
            return entryId;
        }
    }
}
