/*
 * Mutable holder of noise settings passed between generator fragments and SoundPlayer. The paused
 * flag is fixed at construction. SoundPlayer reads the colour level and cut frequencies.
 * Background play, tint, sound key and colour filter have setters only.
 */
package core;

import android.graphics.ColorFilter;

public class SoundParams {

    private final boolean paused;
    /**
     * Level in dB per octave; SoundPlayer.getColor spans -6 to 6.
     */
    private float color;
    /**
     * Frequencies in Hz; render keeps bins with lowCut <= f <= highCut.
     */
    private int lowCut;
    private int highCut;
    private boolean playInBackground;
    private int tint;
    private String soundKey;
    private ColorFilter colorFilter;

    public SoundParams(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public float getColor() {
        return color;
    }

    public void setColor(float color) {
        this.color = color;
    }

    public int getLowCut() {
        return lowCut;
    }

    public void setLowCut(int lowCut) {
        this.lowCut = lowCut;
    }

    public int getHighCut() {
        return highCut;
    }

    public void setHighCut(int highCut) {
        this.highCut = highCut;
    }

    public void setPlayInBackground(boolean playInBackground) {
        this.playInBackground = playInBackground;
    }

    public void setTint(int tint) {
        this.tint = tint;
    }

    public void setSoundKey(String soundKey) {
        this.soundKey = soundKey;
    }

    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
    }
}
