/*
 * CookBookIntent declares no fields; a parsed intent keeps no data.
 */
package melravik.scheme;

public class CookBookIntent implements Intent {
}
