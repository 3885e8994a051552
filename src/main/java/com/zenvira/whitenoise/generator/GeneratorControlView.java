/*
 * A slider widget that pairs a 1000-position SeekBar with an editable value text and maps
 * positions to integers between min and max on a linear or exponential scale. Drags and typed
 * numbers both go through changeValue. It snaps to the step, clamps to the allowed range, moves
 * the slider to the matching position, refreshes the text and notifies the listener. The range,
 * step and scale setters only store values, so they must come before setCurrentValue to affect it.
 * A listener must be set before the first value change.
 */
package com.zenvira.whitenoise.generator;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvira.whitenoise.library.R;

public class GeneratorControlView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    public interface OnValueChangeListener {
        void onSliderDragStart(GeneratorControlView widget);
        void onValueChanged(GeneratorControlView widget, int value, boolean fromUser);
        void onSliderDragEnd(GeneratorControlView widget);
    }

    /**
     * Progress runs from 0 to POSITIONS, so a position maps to p = position / 1000.
     */
    private static final int POSITIONS = 1000;

    private final TextView valueText;
    private final SeekBar seekBar;
    private OnValueChangeListener listener;

    private int min;
    private int max;
    /**
     * Values are clamped to allowedMin..allowedMax, which may be narrower than min..max, the span
     * the slider covers.
     */
    private int allowedMin;
    private int allowedMax;
    private int step = 1;
    private int value;
    private boolean exponential;
    private float curve;
    private String valueFormat = "%d";

    public GeneratorControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.generator_control, this);
        valueText = findViewById(R.id.value);
        // An empty or non-numeric entry changes nothing.
        valueText.setOnEditorActionListener((view, actionId, event) -> {
            try {
                // Every non-digit is stripped first, so "3000 Hz" parses as 3000 and a minus sign
                // is dropped.
                changeValue(Integer.parseInt(view.getText().toString().replaceAll("\\D", "")), true);
            } catch (NumberFormatException e) {
                // Restores the text of the current value, for example after an empty entry.
                showValue();
            }
            // Returning false lets the TextView's default handling of the action still run.
            return false;
        });
        seekBar = findViewById(R.id.seekBar);
        seekBar.setMax(POSITIONS);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public void setAllowedRange(int min, int max) {
        allowedMin = min;
        allowedMax = max;
    }

    public void setStepInterval(int step) {
        this.step = step;
    }

    public void setUseExponentialScale(boolean exponential) {
        this.exponential = exponential;
    }

    public void setExponentialCurve(float curve) {
        this.curve = curve;
    }

    public int getCurrentValue() {
        return value;
    }

    public void setCurrentValue(int value) {
        changeValue(value, false);
    }

    public void setValueTextFormat(String format) {
        valueFormat = format;
        showValue();
    }

    public void setLabelText(String text) {
        ((TextView) findViewById(R.id.label)).setText(text);
    }

    public void setShowColorLabels(boolean show) {
        findViewById(R.id.colorLabels).setVisibility(show ? VISIBLE : GONE);
    }

    public void setAcceptsKeyboardInput(boolean accepts) {
        valueText.setFocusable(accepts);
    }

    public void setSeekBarColorFilter(ColorFilter filter) {
        seekBar.getProgressDrawable().setColorFilter(filter);
        seekBar.getThumb().setColorFilter(filter);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        valueText.setEnabled(enabled);
    }

    private void changeValue(int newValue, boolean fromUser) {
        // Rounds to the nearest multiple of step counted from min: with min 20 and step 10, an
        // input of 1114 gives 20 + round(109.4) * 10 = 1110.
        newValue = min + Math.round((float) (newValue - min) / step) * step;
        // Clamping comes after snapping, so a bound off the step grid is stored as is.
        value = Math.max(allowedMin, Math.min(allowedMax, newValue));
        double p = (double) (value - min) / (max - min);
        if (exponential) {
            // Inverts the mapping in onProgressChanged, p = ln(1 + p(e^c - 1)) / c, so the slider
            // lands where a drag would give this value; curve must be non-zero while exponential
            // is on.
            p = Math.log1p(p * Math.expm1(curve)) / curve;
        }
        // Progress set from code reaches onProgressChanged with fromUser false, which it ignores,
        // so this does not recurse.
        seekBar.setProgress((int) Math.round(p * POSITIONS));
        showValue();
        // Fires even when the value is unchanged, and for values set from code.
        listener.onValueChanged(this, value, fromUser);
    }

    private void showValue() {
        valueText.setText(String.format(valueFormat, value));
    }

    // Slider position p in 0..1 is min + (max - min) * p, or with (e^(c*p) - 1) / (e^c - 1) for p.
    @Override
    public void onProgressChanged(SeekBar bar, int position, boolean fromUser) {
        if (fromUser) {
            // With exponential on and curve 2, position 500 gives p = (e - 1) / (e^2 - 1) ≈ 0.269
            // instead of 0.5.
            double p = (double) position / POSITIONS;
            if (exponential) {
                p = Math.expm1(curve * p) / Math.expm1(curve);
            }
            // Passes the raw rounded value; snapping and clamping happen in changeValue.
            changeValue((int) Math.round(min + (max - min) * p), true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        listener.onSliderDragStart(this);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        listener.onSliderDragEnd(this);
    }
}
