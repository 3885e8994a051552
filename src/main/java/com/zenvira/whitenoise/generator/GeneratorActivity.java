/*
 * Shows a NoiseGeneratorFragment full-screen and drives it from two action-bar items. Play/pause
 * flips a local paused flag, and reset asks the fragment to restore its defaults. Either way, the
 * fragment then gets onPlayerUpdated with the shared SoundPlayer and the current flag.
 */
package com.zenvira.whitenoise.generator;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zenvira.whitenoise.library.R;

public class GeneratorActivity extends Activity {

    static final int PLAY_PAUSE = 1;
    static final int RESET = 2;

    private NoiseGeneratorFragment fragment;
    /**
     * Starts true, as the fragment's own flag does; the menu label offers the opposite action.
     */
    private boolean paused = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = NoiseGeneratorFragment.newInstance(true, true);
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, PLAY_PAUSE, 0, paused ? R.string.play : R.string.pause).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, RESET, 0, R.string.reset).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SoundPlayer player = SoundPlayer.getInstance(this);
        if (item.getItemId() == PLAY_PAUSE) {
            paused = !paused;
            // Rebuilds the menu so the item label switches between play and pause.
            invalidateOptionsMenu();
        } else {
            fragment.onPlayerReset(player);
        }
        // Runs after a reset too, so the restored defaults reach the player in the current paused
        // state; background play is passed as false here.
        fragment.onPlayerUpdated(player, paused, false);
        return true;
    }
}
