/*
 * MapIntent declares no fields; a parsed intent keeps no data.
 */
package melravik.scheme;

public class MapIntent implements Intent {
}
