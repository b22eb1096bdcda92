/*
 * Declares two implicitly public string constants and NullResult, an empty implementation.
 */
package melravik.scheme;

public interface Result {
	static final String XIA_MI = "XIA_MI";
	static final String XI_MA_LA_YA = "XIMALAYA";

	public class NullResult implements Result {

	}
}
