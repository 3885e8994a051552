/*
 * Robolectric tests that start GeneratorActivity and drive its control widgets as a user would.
 * They then check the shown text, stored settings, analytics logging, the audio handed to
 * AudioTrack, and reset. Helpers find a widget's value text or seek bar by widget id, type a
 * number and send the done action, or fire a user progress change through the seek bar's listener.
 * Settings come from SettingsProvider for the test application, so a test can seed keys before
 * start.
 */
package com.zenvira.whitenoise.generator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioTrack;
import android.view.inputmethod.EditorInfo;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvira.library.utils.ColorUtils;
import com.zenvira.whitenoise.library.AppSettings;
import com.zenvira.whitenoise.library.R;

import core.SettingsProvider;
import core.SoundParams;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GeneratorActivityTest {

    private final AppSettings settings = SettingsProvider.getSettings(RuntimeEnvironment.getApplication());
    private GeneratorActivity activity;

    private NoiseGeneratorFragment start() {
        activity = Robolectric.setupActivity(GeneratorActivity.class);
        return (NoiseGeneratorFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private TextView valueText(int widget) {
        return activity.findViewById(widget).findViewById(R.id.value);
    }

    private String text(int widget) {
        return valueText(widget).getText().toString();
    }

    private void type(int widget, String text) {
        valueText(widget).setText(text);
        valueText(widget).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private SeekBar drag(int widget, int position) {
        SeekBar bar = activity.findViewById(widget).findViewById(R.id.seekBar);
        // Calls the listener with fromUser true as a real drag would; setProgress would report
        // false and be ignored.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, position, true);
        return bar;
    }

    /**
     * Single-bin DFT of the loop: the angle 2π·bin·i/N is written as 4π·bin·i/length, since the
     * byte length is twice the sample count.
     */
    private static double amplitude(byte[] loop, int bin) {
        double re = 0;
        double im = 0;
        for (int i = 0; i < loop.length / 2; i++) {
            // Masks the low byte and sign-extends the shifted high byte to rebuild each signed
            // sample.
            int sample = (loop[2 * i] & 0xFF) | (loop[2 * i + 1] << 8);
            re += sample * Math.cos(4 * Math.PI * bin * i / loop.length);
            im += sample * Math.sin(4 * Math.PI * bin * i / loop.length);
        }
        return Math.hypot(re, im);
    }

    @Test
    public void startRestoresTheScreen() {
        settings.setIntForKey("genLowCut", 500);
        start();
        // The expected 500 Hz shows the high cut held at the restored low cut when dragged to the
        // bottom.
        drag(R.id.highCutWidget, 0);

        assertEquals("White", text(R.id.colorWidget));
        assertEquals("500 Hz", text(R.id.highCutWidget));
        assertEquals("Generator: Noise", ShadowLog.getLogsForTag("TMAnalytics").get(0).msg);
    }

    @Test
    public void colourChangeIsSavedAndTints() {
        start();
        // Position 1000 is the top of the colour slider and is expected to store 100 and show
        // Violet.
        SeekBar bar = drag(R.id.colorWidget, 1000);

        assertEquals(100, settings.getIntForKey("genNoiseColor", 0));
        assertEquals("Violet", text(R.id.colorWidget));
        assertEquals(new PorterDuffColorFilter(ColorUtils.getVioletSoundColor(), PorterDuff.Mode.SRC_IN),
                bar.getThumb().getCurrent().getColorFilter());
    }

    @Test
    public void cutsFollowTheScaleAndTypedNumbers() {
        start();
        drag(R.id.lowCutWidget, 500);
        drag(R.id.highCutWidget, 0);
        // Expects 1110 once the high cut is dragged to the bottom with the low cut at mid-slider.
        assertEquals(1110, settings.getIntForKey("genHighCut", 0));
        drag(R.id.highCutWidget, 1000);
        type(R.id.lowCutWidget, "3000");
        // An empty entry must leave the earlier 3000 in place.
        type(R.id.lowCutWidget, "");
        assertEquals("3000 Hz", text(R.id.lowCutWidget));
        assertEquals(3000, settings.getIntForKey("genLowCut", 0));
        assertEquals(22000, settings.getIntForKey("genHighCut", 0));
    }

    @Test
    public void playLoopsTheColourBetweenTheCuts() {
        settings.setIntForKey("genNoiseColor", 0);
        settings.setIntForKey("genLowCut", 100);
        settings.setIntForKey("genHighCut", 10000);
        List<byte[]> loops = new ArrayList<>();
        List<AudioTrack> tracks = new ArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, loop, format) -> {
            tracks.add(track);
            loops.add(loop);
        });
        start();

        // Bins of about 50, 200, 2000 and 14800 Hz.
        shadowOf(activity).clickMenuItem(GeneratorActivity.PLAY_PAUSE);
        byte[] brown = loops.get(0);
        assertEquals(10, amplitude(brown, 297) / amplitude(brown, 2972), 0.5);
        // Bins outside the 100 to 10000 Hz band must carry under a hundredth of an in-band bin.
        assertTrue(amplitude(brown, 74) + amplitude(brown, 22000) < amplitude(brown, 2972) / 100);
        drag(R.id.colorWidget, 1000);
        // Violet reverses the slope, so the higher bin is ten times stronger.
        assertEquals(10, amplitude(loops.get(1), 2972) / amplitude(loops.get(1), 297), 0.5);

        shadowOf(activity).clickMenuItem(GeneratorActivity.PLAY_PAUSE);
        // The second click pauses, and the track made after the colour change is expected to be
        // stopped.
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, tracks.get(1).getPlayState());
    }

    @Test
    public void resetRestoresDefaults() {
        start();
        type(R.id.lowCutWidget, "400");
        // Disables the text by hand so the test can check that reset enables it again.
        valueText(R.id.lowCutWidget).setEnabled(false);
        shadowOf(activity).clickMenuItem(GeneratorActivity.RESET);

        // 20 Hz is expected as the default low cut.
        assertEquals(20, settings.getIntForKey("genLowCut", 0));
        assertEquals("20 Hz", text(R.id.lowCutWidget));
        assertTrue(valueText(R.id.lowCutWidget).isEnabled());
    }

    @Test
    public void paramsGoBothWays() {
        SoundParams params = new SoundParams(true);
        params.setColor(3);
        params.setLowCut(100);
        params.setHighCut(5000);
        NoiseGeneratorFragment fragment = start();
        fragment.applyParams(params);
        // Level 3 names as round((3 + 6) / 3) = 3, the fourth name, Blue.
        assertEquals("Blue", text(R.id.colorWidget));

        // Reads the widget values back; the paused flag passed here is false.
        params = fragment.buildParams(false, true, false);
        assertEquals(3, params.getColor(), 0.001);
        assertEquals(5000, params.getHighCut());
    }
}
