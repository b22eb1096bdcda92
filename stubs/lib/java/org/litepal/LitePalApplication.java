/*
 * Stand-in for LitePal (org.litepal), which no reachable registry serves: the members this app
 * calls, storing models in the app's real SQLite database.
 */
package org.litepal;

import android.app.Application;

/**
 * This class is empty in the stub, so LitePal.initialize must still be called, while LitePal's own
 * class supplies the context by itself.
 */
public class LitePalApplication extends Application {
}
