/*
 * Extends ASR with a last-result flag and session ID, mapped to the same JSON keys under fastjson
 * and Gson.
 */
package melravik.scheme;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

public class NetASR extends ASR {

	/**
	 * Keep both annotations naming the same key, or the two libraries disagree.
	 */
	@JSONField(name = "last_result")
	@SerializedName(value = "last_result")
	boolean lastResult;
	@JSONField(name = "sessionID")
	@SerializedName(value = "sessionID")
	String sessionID;

	public boolean isLastResult() {
		return lastResult;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setLastResult(boolean lastResult) {
		this.lastResult = lastResult;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
}
