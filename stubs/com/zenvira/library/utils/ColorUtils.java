// Stand-in for the maker's shared library, not to be had: the sound colours and their names.
package com.zenvira.library.utils;

import android.content.res.Resources;

import com.zenvira.whitenoise.library.R;

public class ColorUtils {

    private static final int[] NAMES = {
            R.string.noise_brown, R.string.noise_pink, R.string.noise_white, R.string.noise_blue, R.string.noise_violet
    };

    public static int getRedSoundColor() {
        return 0xFFC0703C;
    }

    public static int getPinkSoundColor() {
        return 0xFFFF80AB;
    }

    public static int getWhiteSoundColor() {
        return 0xFFFFFFFF;
    }

    public static int getBlueSoundColor() {
        return 0xFF4FC3F7;
    }

    public static int getVioletSoundColor() {
        return 0xFFB388FF;
    }

    // The name of the nearest of levels -6, -3, 0, 3, 6.
    public static String getNoiseColorString(Resources res, float level) {
        return res.getString(NAMES[Math.round((level + 6) / 3)]);
    }
}
