/*
 * ContactIntent has no fields, so parsing into it keeps no data.
 */
package melravik.scheme;

public class ContactIntent implements Intent {
}
