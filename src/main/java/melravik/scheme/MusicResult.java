/*
 * Music answer data: a list of tracks, each holding only a title and an artist.
 */
package melravik.scheme;

import java.util.List;

public class MusicResult implements Result {

	List<Music> musicinfo;

	public List<Music> getMusicinfo() {
		return musicinfo;
	}

	public static class Music {
		String title;
		String artist;

		public String getTitle() {
			return title;
		}

		public String getArtist() {
			return artist;
		}
	}
}
