/*
 * Music intent that keeps only the requested artist and a keyword.
 */
package melravik.scheme;

public class MusicIntent implements Intent {

	String artist;
	String keyword;

	public String getArtist() {
		return artist;
	}

	public String getKeyword() {
		return keyword;
	}
}
