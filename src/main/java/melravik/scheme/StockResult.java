/*
 * StockResult has no fields, so parsed result data is not kept.
 */
package melravik.scheme;

public class StockResult implements Result {
}
