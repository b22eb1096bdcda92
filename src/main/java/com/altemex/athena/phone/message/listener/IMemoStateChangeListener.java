/*
 * Declares one callback that receives a session id and its AlarmReminder when memo state changes.
 */
package com.altemex.athena.phone.message.listener;

import com.altemex.athena.phone.message.bean.AlarmReminder;

public interface IMemoStateChangeListener
{
	void onMemoStateChange(String sessionId, AlarmReminder alarmReminder);
}
