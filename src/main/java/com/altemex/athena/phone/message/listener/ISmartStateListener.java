/*
 * Declares one callback that receives a SmartDevice when its state updates.
 */
package com.altemex.athena.phone.message.listener;

import com.altemex.athena.phone.message.bean.SmartDevice;

public interface ISmartStateListener
{
	void onSmartStateUpdate(SmartDevice smartDevice);
}
