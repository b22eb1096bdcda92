/*
 * Declares two callbacks: one delivers the SessionData of a named session, the other an
 * ActionResponse from the cloud.
 */
package com.altemex.athena.phone.message.sessionlayer;

import com.altemex.athena.phone.message.bean.SessionData;
import com.altemex.athena.phone.message.service.ActionResponse;

public interface SessionUpdateCallBack {

	/**
	 * 回调会话中的数据
	 */
	void onSessionDataUpdate(final String sessionName, final SessionData info);

	/**
	 * 返回云端message
	 */
	void onCloudSessionResponse(final ActionResponse response);
}
