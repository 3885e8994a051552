/*
 * Renders and plays a looping mono noise clip. play drops any current AudioTrack and returns if
 * the params are paused. Otherwise it builds a 65536-sample 16-bit buffer at 44.1 kHz from the
 * colour level and cut frequencies, then loops it endlessly through a static AudioTrack. One
 * shared instance holds the track, so each new params object replaces what plays. getColor blends
 * the five sound colours for a level.
 */
package com.zenvira.whitenoise.generator;

import core.SoundParams;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zenvira.library.utils.ColorUtils;

public class SoundPlayer {

    private static final int SAMPLE_RATE = 44100;
    /**
     * About 1.49 s at 44100 Hz; a power of two, as the radix-2 transform in render needs.
     */
    private static final int LOOP_SIZE = 1 << 16;

    private static SoundPlayer instance;

    private AudioTrack track;

    public static SoundPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    public int getColor(int type, float level) {
        int[] colors = {
                ColorUtils.getRedSoundColor(), ColorUtils.getPinkSoundColor(), ColorUtils.getWhiteSoundColor(),
                ColorUtils.getBlueSoundColor(), ColorUtils.getVioletSoundColor()
        };
        // Maps level -6..6 onto 0..4 across the five colours: level 1.5 gives position 2.5, i = 2,
        // half way from white to blue.
        float position = (level + 6) / 3;
        // Capping at 3 keeps colors[i + 1] in bounds at level 6, where position is 4 and the blend
        // fraction is 1.
        int i = Math.min((int) position, 3);
        return (Integer) new ArgbEvaluator().evaluate(position - i, colors[i], colors[i + 1]);
    }

    public void play(SoundParams params) {
        if (track != null) {
            // Released before the paused check, so paused params stop playback.
            track.release();
            track = null;
        }
        if (params.isPaused()) {
            return;
        }

        byte[] data = render(params.getColor(), params.getLowCut(), params.getHighCut());
        track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, data.length, AudioTrack.MODE_STATIC);
        track.write(data, 0, data.length);
        // The loop end is in frames; -1 loops without end.
        track.setLoopPoints(0, LOOP_SIZE, -1);
        track.play();
    }

    // Bins between the cuts get a random phase and an amplitude of f^(level / 6.02): level dB per octave.
    // They sit at their bit-reversed index for the in-place inverse FFT, whose real part is the loop.
    private byte[] render(float level, int lowCut, int highCut) {
        double[] re = new double[LOOP_SIZE];
        double[] im = new double[LOOP_SIZE];
        for (int k = 1; k < LOOP_SIZE / 2; k++) {
            // Bins are about 0.673 Hz apart; k stops short of LOOP_SIZE / 2, so DC and Nyquist
            // stay empty.
            double f = (double) k * SAMPLE_RATE / LOOP_SIZE;
            if (f >= lowCut && f <= highCut) {
                // Level -6 gives amplitude near 1/f, so a bin ten times higher is about ten times
                // weaker.
                double amplitude = Math.pow(f, level / 6.02);
                double phase = Math.random() * 2 * Math.PI;
                // Reversing the 32-bit k and shifting by 16 gives its 16-bit reversed index, as
                // LOOP_SIZE is 2^16.
                int i = Integer.reverse(k) >>> 16;
                re[i] = amplitude * Math.cos(phase);
                im[i] = amplitude * Math.sin(phase);
            }
        }
        // Butterflies over blocks of doubling size; the positive twiddle angle makes this the
        // unscaled inverse transform.
        for (int len = 2; len <= LOOP_SIZE; len *= 2) {
            double angle = 2 * Math.PI / len;
            for (int start = 0; start < LOOP_SIZE; start += len) {
                for (int k = 0; k < len / 2; k++) {
                    int a = start + k;
                    int b = a + len / 2;
                    double cos = Math.cos(angle * k);
                    double sin = Math.sin(angle * k);
                    double tr = re[b] * cos - im[b] * sin;
                    double ti = re[b] * sin + im[b] * cos;
                    re[b] = re[a] - tr;
                    im[b] = im[a] - ti;
                    re[a] += tr;
                    im[a] += ti;
                }
            }
        }

        // Normalising to the peak makes loudness independent of the amplitude scale; with no bin
        // between the cuts every sample is 0/0, which Math.round turns into 0.
        double peak = 0;
        for (double sample : re) {
            peak = Math.max(peak, Math.abs(sample));
        }
        byte[] data = new byte[LOOP_SIZE * 2];
        for (int i = 0; i < LOOP_SIZE; i++) {
            // Scales the peak to 80% of full 16-bit range, ±26214.
            int sample = (int) Math.round(re[i] * 0.8 * Short.MAX_VALUE / peak);
            // Low byte first, the little-endian order of PCM 16-bit data.
            data[2 * i] = (byte) sample;
            data[2 * i + 1] = (byte) (sample >> 8);
        }
        return data;
    }
}
