/*
 * AudioIntent is an empty marker; any parsed intent fields are not kept.
 */
package melravik.scheme;

public class AudioIntent implements Intent {
}
