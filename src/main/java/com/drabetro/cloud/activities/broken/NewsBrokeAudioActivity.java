/*
 * Plays one recorded audio clip and lets the user delete it from the caller's list; the clip's
 * path, length and list position come from the starting intent. The play button toggles between
 * stopping the shared MediaPlayer and startPlayback. startPlayback restarts the player from
 * scratch and starts a once-per-second tick chain on tickHandler. The ticks count remaining down
 * and end themselves once the player is no longer playing. The back key, the back text and delete
 * all leave through exitPage, which stops the player, drops pending ticks and releases the player.
 */
package com.drabetro.cloud.activities.broken;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.cloud.activities.BaseActivity;
import com.drabetro.reporter.helper.ThemeUtil;
import com.drabetro.reporter_cjy.R;
import com.cytero.librarys.utils.ViewStyleUtils;

import java.io.IOException;

public class NewsBrokeAudioActivity extends BaseActivity {

    private RelativeLayout titleLayout;
    private TextView backText;
    private TextView titleText;

    private MediaPlayer player;
    /**
     * Clip length from the "time" extra, 0 if absent. It is shown with a trailing quote mark
     * whenever playback is idle, and it is the value the countdown starts from.
     */
    private int duration;
    /**
     * Countdown value shown while playing; it is set back to duration on each start and lowered by
     * one per tick.
     */
    private int remaining;
    private String audioPath;

    private ImageView audioIcon;
    /**
     * Row index from the caller, sent back unchanged in the delete result so the caller can tell
     * which entry to drop.
     */
    private int position;
    private AnimationDrawable animation;

    private Handler tickHandler;

    private TextView timeText;

    private void exitPage() {
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
        if (tickHandler != null) {

            tickHandler.removeCallbacksAndMessages(null);
        }

        finishActivity(this, 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the player is torn down through exitPage instead of by the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.newsbrokeaudio_delete:
                // Only delete sets a result, and it carries just the position; the back paths
                // finish without one.
                Intent intent = new Intent();
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                exitPage();
                break;
            case R.id.newsbrokeaudio_play:
                if (player.isPlaying()) {
                    // Stopping leaves any pending tick in place. That tick sees the player idle,
                    // shows the idle icon and full duration again, and does not re-post, which
                    // ends the chain.
                    player.stop();
                    audioIcon.setImageResource(R.drawable.icon_sound_0);
                    timeText.setText(duration + "\"");
                } else {
                    startPlayback();

                }
                break;

            case R.id.back_text:
                exitPage();
                break;
        }

    }


    private void startPlayback() {
        try {
            // reset returns the player to its idle state, which lets setDataSource run again after
            // an earlier stop or a finished play. prepare is synchronous, so the file is ready
            // before start.
            player.reset();
            player.setDataSource(audioPath);
            player.prepare();

            player.start();
            // The listener is set on every start. When the clip ends, the player is stopped and
            // the idle icon and full duration are restored on the UI thread.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    player.stop();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            audioIcon.setImageResource(R.drawable.icon_sound_0);
                            timeText.setText(duration + "\"");
                        }
                    });

                }
            });
            // The icon and countdown change only after start succeeds, so a source that fails to
            // load leaves the idle view as it was. The cast needs this resource to be an animation
            // list.
            audioIcon.setImageResource(R.anim.newsbroke_audio_anim);
            animation = (AnimationDrawable) audioIcon.getDrawable();
            animation.start();
            remaining = duration;
            // A tick left from the last play would see this one playing and run a second chain.
            tickHandler.removeCallbacksAndMessages(null);
            scheduleTick();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tick re-posts itself only while the player plays. With duration 3, the text reads 2"
     * after 1 s and 1" after 2 s. Once completion stops the player, the next tick shows 3" again.
     */
    private void scheduleTick() {
        tickHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                remaining--;
                if (player.isPlaying()) {
                    timeText.setText(remaining + "\"");
                    scheduleTick();
                } else {
                    audioIcon.setImageResource(R.drawable.icon_sound_0);
                    timeText.setText(duration + "\"");
                }
            }
        }, 1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_newsbrokeaudio;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        audioPath = getIntent().getStringExtra("path");
        duration = getIntent().getIntExtra("time", 0);
        position = getIntent().getIntExtra("position", 0);
        player = new MediaPlayer();
        tickHandler = new Handler();
    }

    @Override
    protected void initViews() {
        titleLayout = findView(R.id.title_layout);
        titleLayout.setBackgroundColor(ThemeUtil.getThemeColor(this));

        backText = findView(R.id.back_text);
        backText.setOnClickListener(this);
        ViewStyleUtils.setIconText(this, backText, R.string.txicon_top_back_48);
        titleText = findView(R.id.title_text);
        titleText.setVisibility(View.INVISIBLE);
        findView(R.id.newsbrokeaudio_delete).setOnClickListener(this);
        audioIcon = findView(R.id.newsbrokeaudio_icon);
        timeText = findView(R.id.newsbrokeaudio_time);
        findView(R.id.newsbrokeaudio_play).setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // Reads duration set in initData and timeText found in initViews, so both must have run
        // first.
        timeText.setText(duration + "\"");
    }

    /**
     * However the screen goes (recreated or finished by the system too), the countdown ticks are
     * cleared and the player released; a second release after exitPage does nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        tickHandler.removeCallbacksAndMessages(null);
        player.release();
    }
}
