// Stand-in for the maker's shared library, not to be had.
package com.zenvira.library.utils;

import android.content.Context;

public class Utils {

    public static boolean isScreenWidthAtLeast(Context context, int dp) {
        return context.getResources().getConfiguration().screenWidthDp >= dp;
    }
}
