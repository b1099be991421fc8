/*
 * Records audio in segments that can be paused and resumed, plays the recording back, and returns
 * the merged file to the calling screen. Clicks on the play, record, finish, mute and back views
 * all go to onClick. It updates two state fields, playState and recordState, both using the STATE_
 * constants, and then calls one of the show…State methods so button images and clickability match.
 * One handler on the main thread carries the 100 ms recording timer, the once-a-second playback
 * progress updates and the messages that reset the UI. Finishing stops the recorder; if
 * recorder.mergedFile exists, a dialog either returns its path and length in seconds as the result
 * or deletes it.
 */
package com.drabetro.cloud.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.reporter.helper.AudioRecorder;
import com.drabetro.reporter.helper.ThemeUtil;
import com.drabetro.reporter_cjy.R;
import com.cytero.librarys.utils.DialogUtils;
import com.cytero.librarys.utils.FileUtils;
import com.cytero.librarys.utils.TimeUtils;
import com.cytero.librarys.utils.ToastUtils;
import com.cytero.librarys.utils.ViewStyleUtils;

import java.io.File;
import java.io.IOException;

public class AudioRecordActivity extends BaseActivity{
	/**
	 * Shared by playState and recordState; for playState, STATE_RECORDING means playback is
	 * running.
	 */
	public static int STATE_IDLE = 0;
	public static int STATE_RECORDING = 1;
	public static int STATE_PAUSED = 2;

	private int playState = STATE_IDLE;
	private int recordState = STATE_IDLE;

	private View centerImage;
	private TextView centerText;
	private AudioManager audioManager;
	private TextView muteIcon;
	private Button playButton;
	private Button recordButton;
	private Button finishButton;
	private TextView playTimeText;
	private AudioRecorder recorder;
	/**
	 * Read only when pausing playback: true sends the UI to showStoppedState instead of
	 * showPausedState.
	 */
	private boolean playbackFinished = false;
	
	
	private TextView backText;
	private RelativeLayout titleLayout;
	private TextView titleText;
	
    /*保存初始时刻，用来区分多个按钮点击事件处理的间隔*/
    private long lastClickTime = 0;
    
    public MediaPlayer mediaPlayer = null;
	/**
	 * hasRecording is set when a recording starts and cleared by finish, and finish stops the
	 * player, timer and recorder only while it is set. isNewRecording is true only from a fresh
	 * start until the first pause or resume; while it is true, finish calls pauseRecording before
	 * stopRecording.
	 */
	public boolean hasRecording = false;
	public boolean isNewRecording = false;
	/**
	 * Length handed back as the time extra, taken in whole seconds when finish is pressed; 12,300
	 * ms gives 12.
	 */
	private int recordedSeconds;

	/**
	 * Static, so one count is shared by every instance of this screen. It grows by 100 per timer
	 * tick and is zeroed in initViews, on each fresh start and on finish.
	 */
	private static int elapsedMillis;

	/**
	 * Tracks whether this screen muted the system music stream, so onDestroy can undo it.
	 */
	private boolean muted = false;
	/**
	 * Holds the currently posted timer task so stopTimer can remove it; each startTimer call
	 * replaces it.
	 */
	private Runnable recordTimerTask;

	/**
	 * what 0 marks playback completion or a failed start: it stops the progress updates and resets
	 * the UI; what 1 reports a missing recorded file.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				removeCallbacks(progressUpdater);
				showStoppedState();
				playTimeText.setText("00:00");
				break;
			case 1:
				ToastUtils.showToast(activity, "文件不存在");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Reposts itself every second until what 0 removes it or finishActivity or onDestroy clears
	 * every callback. It keeps running while playback is paused.
	 */
	Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			playTimeText.setText(formatTime(mediaPlayer.getCurrentPosition()));
			uiHandler.postDelayed(progressUpdater, 1000);
		}
	};
	/**
	 * Frame animation shown while recording. It must be the drawable currently set as
	 * centerImage's background, or starting and stopping it shows nothing.
	 */
	private AnimationDrawable centerAnimation;

	@Override
	protected int getLayoutId() {
		return R.layout.aty_audio_record;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void initViews() {
		centerImage = findView(R.id.audio_centerimage);
		// The animation background is set only to obtain a non-null AnimationDrawable for the
		// isRunning checks in onClick; the still image then replaces it until recording starts.
		centerImage.setBackgroundResource(R.anim.slide_anim);
		centerAnimation = (AnimationDrawable) centerImage.getBackground();
		centerImage.setBackgroundResource(R.drawable.record_tingtong);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		titleLayout = findView(R.id.title_layout);
		titleLayout.setBackgroundColor(ThemeUtil.getThemeColor(this));
		backText = findView(R.id.back_text);
		backText.setOnClickListener(this);
		ViewStyleUtils.setIconText(this, backText, R.string.txicon_top_back_48);

		titleText = findView(R.id.title_text);
        titleText.setText(R.string.audioString);
		
		muteIcon = findViewById(R.id.feedback_submit_top);
		if (muted) {
			muteIcon.setBackgroundResource(R.drawable.record_sound_no);
		} else {
			muteIcon.setBackgroundResource(R.drawable.record_sound_big);
		}
		findView(R.id.feedback_submit_top_layout).setOnClickListener(this);

		// Resets the static counter, which an earlier instance may have left non-zero.
		elapsedMillis = 0;
		centerText = findView(R.id.audio_centerText);
		centerText.setText(TimeUtils.formatMinSec(elapsedMillis));

		playTimeText = findViewById(R.id.audio_play_Text);
		playTimeText.setText(TimeUtils.formatMinSec(elapsedMillis));
		playTimeText.setVisibility(View.GONE);
		
		playButton = findView(R.id.audio_play_btn);
		recordButton = findView(R.id.audio_record_btn);
		finishButton = findView(R.id.audio_finish_btn);
		playButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);

		// At first only record works: play needs a file, and finish is disabled and shown in the
		// cantfinish color.
		playButton.setClickable(false);
		finishButton.setClickable(false);
		finishButton.setTextColor(activity.getResources()
				.getColorStateList(R.color.record_cantfinish));
		recordButton.setClickable(true);
		recorder = new AudioRecorder(AudioRecordActivity.this);
		mediaPlayer = new MediaPlayer();
		playButton.setClickable(false);
		playButton.setBackgroundResource(R.drawable.record_forb_play);
	}

	/**
	 * Used while playback runs: recording is locked out and play shows its pause image.
	 */
	public void showPlayingState() {
		playButton.setClickable(true);
		playButton.setBackgroundResource(R.drawable.record_pause_play);
		recordButton.setBackgroundResource(R.drawable.record_forb_record);
		recordButton.setClickable(false);
		finishButton.setClickable(true);
		finishButton.setTextColor(activity.getResources().getColorStateList(
				R.color.record_canfinish));
	}

	/**
	 * Re-enables recording; the record image comes from recordState, record_can_record when a
	 * recording is paused and record_pause_record otherwise.
	 */
	public void showPausedState() {
		playButton.setClickable(true);
		playButton.setBackgroundResource(R.drawable.record_can_play);
		if (recordState == STATE_PAUSED) {
			recordButton.setBackgroundResource(R.drawable.record_can_record);
		} else {
			recordButton.setBackgroundResource(R.drawable.record_pause_record);
		}
		recordButton.setClickable(true);
		finishButton.setClickable(true);
		finishButton.setTextColor(activity.getResources().getColorStateList(
				R.color.record_canfinish));
	}

	public void showStoppedState() {
		playButton.setClickable(true);
		playButton.setBackgroundResource(R.drawable.record_can_play);
		if (recordState == STATE_PAUSED) {
			recordButton.setBackgroundResource(R.drawable.record_can_record);
		} else {
			recordButton.setBackgroundResource(R.drawable.record_pause_record);
		}
		recordButton.setClickable(true);
		finishButton.setClickable(true);
		finishButton.setTextColor(activity.getResources().getColorStateList(
				R.color.record_canfinish));
	}

	public void showRecordingState() {
		playButton.setClickable(false);
		playButton.setBackgroundResource(R.drawable.record_forb_play);
		recordButton.setBackgroundResource(R.drawable.record_pause_record);
		recordButton.setClickable(true);
		finishButton.setClickable(true);
		finishButton.setTextColor(activity.getResources().getColorStateList(
				R.color.record_canfinish));
	}

	/**
	 * Must be called after recordState is updated. When it is paused, playback of what was
	 * recorded is allowed; while recording, play stays disabled.
	 */
	public void showRecordPausedState() {

		if (recordState == STATE_PAUSED) {
			playButton.setClickable(true);
			recordButton.setBackgroundResource(R.drawable.record_can_record);
			playButton.setBackgroundResource(R.drawable.record_can_play);
		} else {
			playButton.setClickable(false);
			recordButton.setBackgroundResource(R.drawable.record_pause_record);
			playButton.setBackgroundResource(R.drawable.record_forb_play);
		}

		recordButton.setClickable(true);
		finishButton.setClickable(true);
		finishButton.setTextColor(activity.getResources().getColorStateList(
				R.color.record_canfinish));
	}

	/**
	 * Leaves button images unchanged and sets only clickability, with finish left enabled.
	 */
	public void showReadyToRecordState() {
		playButton.setClickable(false);
		recordButton.setClickable(true);
		finishButton.setClickable(true);
		finishButton.setTextColor(activity.getResources()
				.getColorStateList(R.color.record_canfinish));
	}

	@Override
	protected void initListeners() {

	}

	/**
	 * Consumes back, so the base class back handling never runs; back finishes with no result.
	 * Other keys go on to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.feedback_submit_top_layout:
			if (muted) {
				muted = false;
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
				muteIcon.setBackgroundResource(R.drawable.record_sound_big);
			} else {
				muted = true;
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
				muteIcon.setBackgroundResource(R.drawable.record_sound_no);
			}
			break;
		case R.id.audio_play_btn:
			// Presses within 300 ms of the last play or record press are dropped. The time is
			// shared by both buttons and is stamped only after this check passes.
			if((System.currentTimeMillis() - lastClickTime) <300){
		    	return;
		    }
			playTimeText.setVisibility(View.VISIBLE);
			centerText.setVisibility(View.GONE);
			lastClickTime = System.currentTimeMillis();
			// Playback is refused while a recording is running.
			if ((recordState == STATE_IDLE) || (recordState == STATE_PAUSED)) {
				// Paused playback resumes from its current position, running playback pauses, and
				// idle playback reloads the file and starts from zero.
				if (playState == STATE_PAUSED) {
					playState = STATE_RECORDING;
					showPlayingState();
					mediaPlayer.start();
					uiHandler.post(progressUpdater);
				} else {
					if (playState == STATE_RECORDING) {
						if (playbackFinished) {
							playState = STATE_IDLE;
							showStoppedState();
						} else {
							playState = STATE_PAUSED;
							showPausedState();
						}
						mediaPlayer.pause();

					} else {
						playState = STATE_RECORDING;
						showPlayingState();
						playRecording();
						playTimeText.setText("00:00");
						uiHandler.post(progressUpdater);
					}
				}
			} else {
				ToastUtils.showToast(activity, "非法调用播放录音");
			}
			break;
		case R.id.audio_record_btn:
			if((System.currentTimeMillis() - lastClickTime) <300){
		    	return;
		    }
			playTimeText.setVisibility(View.GONE);
			centerText.setVisibility(View.VISIBLE);
			lastClickTime = System.currentTimeMillis();
			// Recording is refused while playback runs. A paused playback is abandoned by forcing
			// playState to idle, so the next play press reloads the file through playRecording.
			if ((playState == STATE_IDLE) || (playState == STATE_PAUSED)) {
				playState = STATE_IDLE;
				if (recordState == STATE_PAUSED) {
					recordState = STATE_RECORDING;
					// The background is set again and the drawable re-read because the still image
					// replaced it on pause, so the old AnimationDrawable is no longer on screen.
					centerImage.setBackgroundResource(R.anim.slide_anim);
					centerAnimation = (AnimationDrawable) centerImage
							.getBackground();
					/**
					 * 逐帧动画
					 */
					if (!centerAnimation.isRunning()) {
						centerAnimation.start();
					}

					recorder.pauseRecording();
					// stopTimer must run before startTimer. startTimer overwrites recordTimerTask,
					// so a still-posted old task could no longer be removed and the count would
					// advance twice per tick.
					stopTimer();
					showRecordPausedState();
					startTimer();
					isNewRecording = false;

				} else {
					if (recordState == STATE_RECORDING) {
						// Pausing stops the animation, swaps in the still image and removes the
						// timer, so elapsedMillis holds the recorded length so far.
						recordState = STATE_PAUSED;

						/**
						 * 逐帧动画
						 */
						if (centerAnimation.isRunning()) {
							centerAnimation.stop();
						}
						centerImage.setBackgroundResource(R.drawable.record_tingtong);

						showRecordPausedState();
						recorder.pauseRecording();
						stopTimer();
						isNewRecording = false;
					} else {
						// A fresh start from idle marks a recording as present and zeroes the
						// counter before the timer is posted.
						recordState = STATE_RECORDING;
						showRecordingState();
						recorder.startRecording();
						centerImage.setBackgroundResource(R.anim.slide_anim);
						centerAnimation = (AnimationDrawable) centerImage
								.getBackground();
						/**
						 * 逐帧动画
						 */
						if (!centerAnimation.isRunning()) {
							centerAnimation.start();
						}

						hasRecording = true;
						isNewRecording = true;
						AudioRecordActivity.elapsedMillis = 0;
						startTimer();
					}
				}
			} else {
				ToastUtils.showToast(activity, "非法调用录音");
			}
			break;
		case R.id.audio_finish_btn:
			/**
			 * 逐帧动画
			 */
			if (centerAnimation.isRunning()) {
				centerAnimation.stop();
			}
			centerImage.setBackgroundResource(R.drawable.record_tingtong);

			// Read before the counter is zeroed. elapsedMillis only moves in 100 ms ticks, so
			// 12,300 becomes 12 seconds.
			recordedSeconds = AudioRecordActivity.elapsedMillis / 1000;
			AudioRecordActivity.elapsedMillis = 0;
			if (hasRecording) {
				// Only a running playback is stopped: a player that never loaded the file throws on stop().
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				if (isNewRecording) {
					recorder.pauseRecording();
				}
				stopTimer();
				recorder.stopRecording();
				hasRecording = false;
			}
			// Both states return to idle whether or not anything was recorded, so the next record
			// press starts a new recording.
			recordState = STATE_IDLE;
			playState = STATE_IDLE;
			playTimeText.setVisibility(View.GONE);
			centerText.setVisibility(View.VISIBLE);
			showReadyToRecordState();
			// A missing merged file posts what 1, which shows the missing-file toast from the
			// handler.
			if(recorder.mergedFile.exists()){
				confirmUseRecording();
			}else{
				/**
				  * 发送空文件消息
				  */
				AudioRecordActivity.postMessage(uiHandler,1);
			}
			break;
		case R.id.back_text:
			finishWithResult(false);
			break;
		}
	}

	/**
	 * Loads the recorder's file into the shared player and starts it from the beginning. reset is
	 * needed because setDataSource only works on an idle player, and the player may still hold the
	 * previous playback. If the file is null, or opening it throws IOException, playState goes
	 * back to idle and what 0 resets the buttons and the time text.
	 */
	void playRecording() {
		File file = recorder.getRecordedFile();
		if (file == null) {
			ToastUtils.showToast(activity, "文件不存在");
			playState = STATE_IDLE;
			postMessage(uiHandler, 0);
			return;
		}
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(file.getAbsolutePath());

			mediaPlayer.prepare();
			mediaPlayer.start();
			playTimeText.setText("00:00");
			uiHandler.post(progressUpdater);
			
			// At the end the player is rewound and paused rather than stopped, so it stays
			// prepared. what 0 then stops the progress updates and restores the stopped buttons.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mediaPlayer.seekTo(0);
							mediaPlayer.pause();
							playState = STATE_IDLE;
							postMessage(uiHandler, 0);
						}
					});

			mediaPlayer.setLooping(false);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// The file could not be opened or prepared: back to the stopped state.
			e.printStackTrace();
			playState = STATE_IDLE;
			postMessage(uiHandler, 0);
		}
	}

	/**
	 * Use returns the file as the result. Delete removes recorder.mergedFile and disables play and
	 * finish, leaving only record available.
	 */
	private void confirmUseRecording() {
		DialogUtils
				.getInstance(activity)
				.createAlertDialog(getString(R.string.use_audio_title),
								getString(R.string.use_audio_message),
								getString(R.string.use),
								getString(R.string.delete),
								new DialogUtils.OnAlertDialogListener() {

									@Override
									public void onPositiveClick(Dialog dialog,View v) {
										dialog.dismiss();
										finishWithResult(true);
									}

									@Override
									public void onNegativeClick(Dialog dialog,View v) {
										dialog.dismiss();
										playButton.setClickable(false);
										playButton.setBackgroundResource(R.drawable.record_forb_play);
										recordButton.setBackgroundResource(R.drawable.record_can_record);
										finishButton.setClickable(false);
										finishButton.setTextColor(activity.getResources().getColorStateList(R.color.record_cantfinish));
										FileUtils.deleteFile(recorder.mergedFile.getAbsolutePath());
									}

								}).show();
	}

	private void closeActivity() {
		finishActivity(activity, 1);
	}

	/**
	 * Sends a bare message with the given what; it is static so the player callbacks and the
	 * finish branch can share it.
	 */
	public static void postMessage(Handler handler, int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

	/**
	 * Clears every pending timer task, progress task and message before the base class ends the
	 * screen, so none of them runs against a closing screen.
	 */
	@Override
	protected void finishActivity(Activity target, int animation) {
		if (uiHandler != null)
			uiHandler.removeCallbacksAndMessages(null);
		super.finishActivity(target, animation);
	}

	/**
	 * Each tick adds 100 to elapsedMillis, shows it as minutes and seconds, and reposts itself 100
	 * ms later. The first tick comes 100 ms after the call, so the shown time counts ticks rather
	 * than reading a clock.
	 */
	private void startTimer() {
		recordTimerTask = new Runnable() {
			@Override
			public void run() {
				AudioRecordActivity.elapsedMillis = AudioRecordActivity.elapsedMillis + 100;
				centerText.setText(TimeUtils
						.formatMinSec(AudioRecordActivity.elapsedMillis));
				uiHandler.postDelayed(this, 100);
			}
		};

		uiHandler.postDelayed(recordTimerTask, 100);
	}

	/**
	 * Nulls the task after removing it, so a second call does nothing.
	 */
	public void stopTimer() {
		if (uiHandler != null && recordTimerTask != null) {
			uiHandler.removeCallbacks(recordTimerTask);
			recordTimerTask = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		recorder.releaseRecorderQuietly();
	}

	/**
	 * When the screen goes, pending callbacks are cleared and the player released, and a mute set
	 * on this screen is lifted, so the music stream does not stay muted device-wide.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHandler.removeCallbacksAndMessages(null);
		mediaPlayer.release();
		if (muted) {
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		}
	}

	/**
	 * Only success sets a result: path is the merged file's absolute path and time is
	 * recordedSeconds. Otherwise no result is set, so the caller receives RESULT_CANCELED. Either
	 * way the screen closes with transition 1.
	 */
	private void finishWithResult(boolean isSuccess) {
		if (isSuccess) {
			Intent intent = new Intent();
			intent.putExtra("path", recorder.mergedFile.getAbsolutePath());
			intent.putExtra("time", recordedSeconds);
			setResult(RESULT_OK, intent);
		}
		closeActivity();
	}
	
	/**
	 * Converts milliseconds to mm:ss, and minutes wrap at 60: 3,725,000 ms is 3725 s, or 62 min 5
	 * s, shown as 02:05.
	 */
	public static String formatTime(int time) {
		int durationInSec = time / 1000;
		int min = durationInSec / 60;
		int sec = durationInSec % 60;
		min = min % 60;
		return String.format("%02d:%02d", min, sec);
	}
}
