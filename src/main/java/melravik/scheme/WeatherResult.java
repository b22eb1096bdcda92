/*
 * WeatherResult is an empty marker; parsed result fields are not kept.
 */
package melravik.scheme;

public class WeatherResult implements Result {
}
