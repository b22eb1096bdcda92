/*
 * Declares one callback that delivers updated MusicInfo for a given session id.
 */
package com.altemex.athena.phone.message.listener;

import com.altemex.athena.phone.message.bean.MusicInfo;

public interface IMusicUpdate
{
	void onMusicUpdate(String sessionId, MusicInfo musicInfo);
}
