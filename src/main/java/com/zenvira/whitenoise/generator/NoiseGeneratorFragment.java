/*
 * Drives a noise-generator screen with three sliders: a noise color slider whose progress from 0
 * to 100 maps to a level from -6 to 6, and low and high cut sliders over 20 to 22000. onCreateView
 * loads saved values into the widgets, user changes are written back under the genNoiseColor,
 * genLowCut and genHighCut keys, and refreshView keeps the color tint and the mutual low/high
 * limits current. buildParams turns widget values, or saved values when a widget is missing, into
 * SoundParams for the player, and applyParams pushes SoundParams back onto the widgets. A player
 * reset restores and saves the defaults 50, 20 and 22000.
 */
package com.zenvira.whitenoise.generator;

import core.SettingsProvider;
import core.SoundParams;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvira.library.helpers.TMAnalytics;
import com.zenvira.library.utils.ColorUtils;
import com.zenvira.library.utils.Utils;
import com.zenvira.whitenoise.library.AppSettings;
import com.zenvira.whitenoise.library.R;

public class NoiseGeneratorFragment extends BaseGeneratorFragment {

    /**
     * Inverse of toLevel: maps a level in -6..6 to progress as level / 6 * 50 + 50, so -6 gives 0,
     * 0 gives 50 and 6 gives 100; 1.5 gives 62.5, which Math.round turns into 63.
     */
    private int toProgress(float level) {
        float sliderMax = 6;

        int offset =  50;
        float intervals = 100;
        float normal = level / sliderMax;

        return Math.round(normal * intervals / 2 + offset);
    }

    /**
     * Maps progress to a level as (progress - 50) / 100 * 12, so 0 gives -6, 50 gives 0 and 100
     * gives 6. The round trip with toProgress is not exact: progress 63 gives 1.56, not 1.5.
     */
    private float toLevel(int progress) {

        float sliderMin = -6;
        float sliderMax = 6;

        int offset =  50;
        float intervals = 100;


        float normal = (progress - offset) / intervals;
        float val = normal * 2 * sliderMax;

        // clamp to the slider range
        if (val > sliderMax) {
            val = sliderMax;
        }

        if (val < sliderMin) {
            val = sliderMin;
        }

        return val;
    }


    /**
     * Returns 0 when the color widget is missing, which buildParams then uses as the tint.
     */
    private int getNoiseColor() {
        if (noiseColorWidget != null) {
            // Truncates the level toward zero to one decimal before the lookup: progress 63 gives
            // 1.56, then 15, then 1.5; progress 37 gives -1.5, not -1.6.
            float level = (int) (toLevel(noiseColorWidget.getCurrentValue()) * 10);
            level /= 10;

            return SoundPlayer.getInstance(getActivity()).getColor(0, level);

        }

        return 0;
    }

    /**
     * The two flags are stored in the fragment's argument bundle rather than in fields, so they
     * are kept when the system recreates the fragment.
     */
    public static NoiseGeneratorFragment newInstance(boolean showAudioView, boolean showTipsView) {

        Bundle args = new Bundle();
        args.putBoolean("show_audio_view", showAudioView);
        args.putBoolean("show_tips_view", showTipsView);

        NoiseGeneratorFragment fragment = new NoiseGeneratorFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Each widget stays null if the layout lacks its id, which is why every use is null-checked.
     */
    private GeneratorControlView noiseColorWidget;
    private GeneratorControlView lowCutWidget;
    private GeneratorControlView highCutWidget;

    /**
     * Needs the created view, so it is called from onViewCreated; each label is optional and
     * skipped when absent.
     */
    private void applyLabelColors() {
        View root = getView();
        if (root == null) {
            return;
        }

        TextView v = root.findViewById(R.id.brownLabel);
        if (v != null) {
            v.setTextColor(ColorUtils.getRedSoundColor());
        }

        v = root.findViewById(R.id.pinkLabel);
        if (v != null) {
            v.setTextColor(ColorUtils.getPinkSoundColor());
        }

        v = root.findViewById(R.id.whiteLabel);
        if (v != null) {
            v.setTextColor(ColorUtils.getWhiteSoundColor());
        }

        v = root.findViewById(R.id.blueLabel);
        if (v != null) {
            v.setTextColor(ColorUtils.getBlueSoundColor());
        }

        v = root.findViewById(R.id.violetLabel);
        if (v != null) {
            v.setTextColor(ColorUtils.getVioletSoundColor());
        }
    }

    /**
     * The value text uses the unrounded level, while the seek bar tint comes from getNoiseColor,
     * which uses the level truncated to one decimal.
     */
    private void refreshView() {
        if (noiseColorWidget != null) {
            float level = toLevel(noiseColorWidget.getCurrentValue());
            String textFormat = ColorUtils.getNoiseColorString(getResources(), level);
            noiseColorWidget.setValueTextFormat(textFormat);

            int color = getNoiseColor();
            PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
            noiseColorWidget.setSeekBarColorFilter(filter);
        }

        // Each cut limits the other, low to 20..high and high to low..22000, so the low cut can
        // never be dragged above the high cut.
        if (lowCutWidget != null && highCutWidget != null) {
            lowCutWidget.setAllowedRange(20, highCutWidget.getCurrentValue());
            highCutWidget.setAllowedRange(lowCutWidget.getCurrentValue(), 22000);
        }
    }

    @Override
    protected void setControlsEnabled(boolean enabled) {

        // Returns without touching any widget if the view has not been created yet or is already
        // gone.
        View v = this.getView();
        if (v == null) {
            return;
        }

        if (noiseColorWidget != null) {
            noiseColorWidget.setEnabled(enabled);
        }

        if (lowCutWidget != null) {
            lowCutWidget.setEnabled(enabled);
        }

        if (highCutWidget != null) {
            highCutWidget.setEnabled(enabled);
        }
    }

    @Override
    public void onSliderDragStart(GeneratorControlView widget) {
        super.onSliderDragStart(widget);
    }

    @Override
    public void onValueChanged(GeneratorControlView widget, int value, boolean fromUser) {
        super.onValueChanged(widget, value, fromUser);

        // Values set by code, such as by applyParams or a reset, are not saved here; only user
        // changes are persisted.
        if (!fromUser) {
            return;
        }

        AppSettings settings = SettingsProvider.getSettings(getActivity());
        String key = null;
        if (widget == noiseColorWidget) {
            key = "genNoiseColor";
        } else if (widget == lowCutWidget) {
            // The moved cut takes the new value at once, and the other cut's limit follows it
            // before refreshView recomputes both ranges.
            widget.setCurrentValue(value);
            highCutWidget.setAllowedRange(value, 22000);
            key = "genLowCut";
        } else if (widget == highCutWidget) {
            widget.setCurrentValue(value);
            lowCutWidget.setAllowedRange(20, value);
            key = "genHighCut";
        }

        if (key != null && key.length() > 0) {
            settings.setIntForKey(key, value);
        }

        refreshView();


    }

    @Override
    public void onSliderDragEnd(GeneratorControlView widget) {
        super.onSliderDragEnd(widget);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Widgets are created with full allowed ranges here; the low/high cross-limits are applied
        // later by refreshView in onViewCreated.
        View root = inflater.inflate(R.layout.generator_noise, container, false);
        AppSettings settings = SettingsProvider.getSettings(getActivity());

        // Color Controls
        noiseColorWidget = root.findViewById(R.id.colorWidget);
        if (noiseColorWidget != null) {
            noiseColorWidget.setOnValueChangeListener(this);
            // Progress 50 is the default and the centre, which toLevel turns into level 0.
            noiseColorWidget.setRange(0, 100);
            noiseColorWidget.setAllowedRange(0, 100);
            noiseColorWidget.setStepInterval(1);
            noiseColorWidget.setLabelText(getString(R.string.generator_sound_color));
            // The color labels under the slider are shown only when Utils reports a screen width
            // of at least 320.
            noiseColorWidget.setShowColorLabels(Utils.isScreenWidthAtLeast(getActivity(), 320));

            int value = settings.getIntForKey("genNoiseColor", 50);
            noiseColorWidget.setCurrentValue(value);
            noiseColorWidget.setAcceptsKeyboardInput(false);

        }

        // Low Cut
        lowCutWidget = root.findViewById(R.id.lowCutWidget);
        if (lowCutWidget != null) {
            lowCutWidget.setOnValueChangeListener(this);
            lowCutWidget.setRange(20, 22000);
            lowCutWidget.setAllowedRange(20, 22000);
            lowCutWidget.setStepInterval(10);
            lowCutWidget.setLabelText(getString(R.string.generator_low_cut));
            lowCutWidget.setValueTextFormat(getString(R.string.generator_frequency_value_format));
            lowCutWidget.setUseExponentialScale(true);
            lowCutWidget.setExponentialCurve(5.9f);
            lowCutWidget.setShowColorLabels(false);

            int value = settings.getIntForKey("genLowCut", 20);
            lowCutWidget.setCurrentValue(value);

            lowCutWidget.setAcceptsKeyboardInput(true);
        }

        // High Cut
        highCutWidget = root.findViewById(R.id.highCutWidget);
        if (highCutWidget != null) {
            highCutWidget.setOnValueChangeListener(this);
            highCutWidget.setRange(20, 22000);
            highCutWidget.setAllowedRange(20, 22000);
            // This value is replaced a few lines later by the saved high cut, which also defaults
            // to 22000.
            highCutWidget.setCurrentValue(22000);
            highCutWidget.setStepInterval(10);
            highCutWidget.setUseExponentialScale(true);
            highCutWidget.setExponentialCurve(5.9f);
            highCutWidget.setLabelText(getString(R.string.generator_high_cut));
            highCutWidget.setValueTextFormat(getString(R.string.generator_frequency_value_format));
            highCutWidget.setShowColorLabels(false);

            int value = settings.getIntForKey("genHighCut", 22000);
            highCutWidget.setCurrentValue(value);

            highCutWidget.setAcceptsKeyboardInput(true);
        }

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning to this screen reports it again.
        TMAnalytics.setCurrentScreen("Generator: Noise");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Done here rather than in onCreateView because both use getView, which returns null until
        // onCreateView has returned.
        applyLabelColors();
        refreshView();
    }

    @Override
    public SoundParams buildParams(boolean paused, boolean showIcon, boolean playInBackground) {

        // The settings fallbacks below let params be built even when the view or a widget does not
        // exist.
        AppSettings settings = SettingsProvider.getSettings(this.getContext());

        int progress;
        if (noiseColorWidget != null) {
            progress = noiseColorWidget.getCurrentValue();
        } else {
            progress = settings.getIntForKey("genNoiseColor", 50);
        }

        float level = toLevel(progress);

        int lowVal;
        if (lowCutWidget != null) {
            lowVal = lowCutWidget.getCurrentValue();
        } else {
            lowVal = settings.getIntForKey("genLowCut", 20);
        }

        int highVal;
        if (highCutWidget != null) {
            highVal = highCutWidget.getCurrentValue();
        } else {
            highVal = settings.getIntForKey("genHighCut", 22000);
        }

        SoundParams params = createParams(0, paused);
        // The player gets the exact level, while the tint below is looked up from the level
        // truncated to one decimal.
        params.setColor(level);
        params.setLowCut(lowVal);
        params.setHighCut(highVal);
        params.setPlayInBackground(playInBackground);

        int tint = getNoiseColor();
        params.setTint(tint);
        // The sound key and the MULTIPLY filter are set only when an icon is wanted; the tint is
        // set either way.
        if (showIcon) {
            params.setSoundKey("noise_white");

            PorterDuffColorFilter filter = new PorterDuffColorFilter(tint, PorterDuff.Mode.MULTIPLY);
            params.setColorFilter(filter);
        }

        return params;
    }


    @Override
    public void applyParams(SoundParams params) {

        if (noiseColorWidget != null) {
            // Converts the level back to progress, so a level of 1.5 moves the slider to 63.
            noiseColorWidget.setCurrentValue(toProgress(params.getColor()));
        }

        if (lowCutWidget != null) {
            lowCutWidget.setCurrentValue(params.getLowCut());
        }

        if (highCutWidget != null) {
            highCutWidget.setCurrentValue(params.getHighCut());
        }

        // Reapplies the low/high cross-limits to match the new cut values; nothing is written to
        // settings here.
        refreshView();
    }

    @Override
    public void onPlayerUpdated(SoundPlayer player, boolean paused, boolean playInBackground) {
        super.onPlayerUpdated(player, paused, playInBackground);

        // The icon is requested only while playback is not paused.
        SoundParams params = buildParams(paused, !paused, playInBackground);
        player.play(params);
    }

    @Override
    public void onPlayerReset(SoundPlayer player) {
        super.onPlayerReset(player);

        // Re-enable controls
        setControlsEnabled(true);

        AppSettings settings = SettingsProvider.getSettings(getActivity());

        if (noiseColorWidget != null) {
            noiseColorWidget.setCurrentValue(50);
            settings.setIntForKey("genNoiseColor", 50);
        }

        if (lowCutWidget != null) {

            // Both ranges are widened before the defaults are set, so 20 and 22000 fall within the
            // allowed range even if the other cut had narrowed it.
            lowCutWidget.setAllowedRange(20, 22000);
            lowCutWidget.setCurrentValue(20);
            settings.setIntForKey("genLowCut", 20);
        }

        if (highCutWidget != null) {
            highCutWidget.setAllowedRange(20, 22000);
            highCutWidget.setCurrentValue(22000);
            settings.setIntForKey("genHighCut", 22000);
        }



        refreshView();
    }
}
