/*
 * AudioResult has no fields, so parsed result data is not kept.
 */
package melravik.scheme;

public class AudioResult implements Result {
}
