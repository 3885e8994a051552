// Stand-in for the maker's shared library, not to be had: analytics only logs the screen name.
package com.zenvira.library.helpers;

import android.util.Log;

public class TMAnalytics {

    public static void setCurrentScreen(String name) {
        Log.i("TMAnalytics", name);
    }
}
