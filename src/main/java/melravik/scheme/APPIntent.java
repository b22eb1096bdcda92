/*
 * APPIntent declares no fields, so a parsed intent keeps no data.
 */
package melravik.scheme;

public class APPIntent implements Intent {
}
