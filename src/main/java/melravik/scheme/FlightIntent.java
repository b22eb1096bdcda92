/*
 * FlightIntent is an empty marker; parsed intent fields are not kept.
 */
package melravik.scheme;

public class FlightIntent implements Intent {
}
