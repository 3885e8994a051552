/*
 * Base for generator screen fragments that listen to GeneratorControlView sliders and receive
 * player updates from their activity. onPlayerUpdated stores the paused and background flags.
 * While playback is running, each change a user makes re-runs onPlayerUpdated with the stored
 * flags, so subclasses can push fresh parameters to the shared SoundPlayer.
 */
package com.zenvira.whitenoise.generator;

import core.SoundParams;

import android.app.Fragment;

public abstract class BaseGeneratorFragment extends Fragment implements GeneratorControlView.OnValueChangeListener {

    /**
     * Starts true, so slider changes made before the first player update trigger nothing.
     */
    private boolean paused = true;
    private boolean playInBackground;

    protected SoundParams createParams(int type, boolean paused) {
        return new SoundParams(paused);
    }

    protected abstract void setControlsEnabled(boolean enabled);

    public abstract SoundParams buildParams(boolean paused, boolean showIcon, boolean playInBackground);

    public abstract void applyParams(SoundParams params);

    public void onPlayerUpdated(SoundPlayer player, boolean paused, boolean playInBackground) {
        this.paused = paused;
        this.playInBackground = playInBackground;
    }

    public void onPlayerReset(SoundPlayer player) {
    }

    @Override
    public void onSliderDragStart(GeneratorControlView widget) {
    }

    @Override
    public void onValueChanged(GeneratorControlView widget, int value, boolean fromUser) {
        // Changes made from code, such as restoring saved values, never replay.
        if (fromUser && !paused) {
            onPlayerUpdated(SoundPlayer.getInstance(getActivity()), false, playInBackground);
        }
    }

    @Override
    public void onSliderDragEnd(GeneratorControlView widget) {
    }
}
