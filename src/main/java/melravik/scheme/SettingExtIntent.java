/*
 * SettingExtIntent has no fields, so parsing keeps no intent data.
 */
package melravik.scheme;

public class SettingExtIntent implements Intent {
}
