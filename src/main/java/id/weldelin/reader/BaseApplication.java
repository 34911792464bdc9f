/*
 * Holds the request header map, which MainActivity replaces when header broadcasts arrive.
 */
package id.weldelin.reader;

import android.app.Application;

import java.util.HashMap;

public class BaseApplication extends Application {
    public HashMap<String, String> headers = new HashMap<>();
}
