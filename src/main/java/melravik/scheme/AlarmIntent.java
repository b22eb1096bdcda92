/*
 * AlarmIntent has no fields; parsing into it keeps no intent data.
 */
package melravik.scheme;

public class AlarmIntent implements Intent {
}
