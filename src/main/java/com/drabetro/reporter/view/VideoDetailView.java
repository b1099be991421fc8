/*
 * A RelativeLayout that plays one network video in a VideoView and draws its own overlay: play
 * buttons, seek bar, times, loading spinner, failure and resume panels, a quality popup and an ad
 * view. setVideo stores the URL and calls loadVideo. The MediaPlayer callbacks only send messages
 * to the handler, and handleMessage then runs onVideoPrepared, showLoadFailed or
 * onPlaybackComplete on the handler's thread. A self-reposting progressTask refreshes the bar once
 * a second, and a delayed hideControlsTask hides the controls three seconds after they appear. On
 * the video surface a horizontal swipe seeks and a tap toggles the controls. The host calls
 * savePlaybackAndPause and resumePlayback around its own pause and resume, and release at the end;
 * the position travels through the "data" preferences under the key "item".
 */
package com.drabetro.reporter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.drabetro.reporter_cjy.R;
import com.cytero.librarys.utils.DimenUtils;
import com.cytero.librarys.utils.MessageUtils;
import com.cytero.librarys.utils.NetworkUtils;
import com.cytero.librarys.utils.StringUtils;
import com.cytero.librarys.utils.ToastUtils;
import com.cytero.librarys.utils.ViewAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * video控件view
 */
public class VideoDetailView extends RelativeLayout implements
        View.OnClickListener, AdStateListener {

    /**
     * Ad player that shares this layout; setVideo hides it, and fullscreen, pause, resume, release
     * and the host click listener are all forwarded to it.
     */
    private VideoADDetailView adView;
    private View rootView;
    /**
     * Replay panel; onPlaybackComplete shows it, and a tap on the video toggles the controls only
     * while this panel is INVISIBLE.
     */
    private RelativeLayout resumeLayout;
    private ImageButton lockButton;
    private TextView playTimeText;
    private TextView totalTimeText;
    private TextView qualityText;
    private ImageView playButton;
    private Animation loadingAnim;
    private ImageView loadingImage;
    private SeekBar seekBar;
    /**
     * Large play overlay (R.id.playvideo); clicking it starts or reloads through onClick, and it
     * is hidden once the ad reports "end".
     */
    private ImageView bigPlayButton;
    private ImageView pauseAdImage;
    private ImageView failBackImage;
    private ImageView videoBackImage;
    private View topLayout;
    private View bottomLayout;
    private ImageView zoomButton;
    private LinearLayout loadingLayout;
    private ImageView videoBackButton;
    /**
     * Backdrop shared by the failure state and the resume panel; the fullscreen methods read its
     * visibility to decide whether to show the failure back image.
     */
    private RelativeLayout failLayout;
    private RelativeLayout videoContainer;
    private TextView titleText;
    private VideoView videoView;
    /**
     * Single editor kept for the view's lifetime; savePlaybackAndPause, resumePlayback and release
     * all write through it, and release sets it to null.
     */
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;

    private Context context;

    /**
     * Set by onPlaybackComplete; once true, resumePlayback no longer seeks back to a saved
     * position.
     */
    private boolean finished;
    /**
     * When true, showControls and hideControls also animate the top bar.
     */
    private boolean fullScreen;
    /**
     * Set when the ad reports "end"; the next startPlayback then clicks the play button once and
     * clears it.
     */
    private boolean adEnded;
    /**
     * Set by showLoadFailed and cleared whenever loading or playback restarts.
     */
    private boolean loadFailed;
    /**
     * Anchor of the current swipe step; the touch listener moves it after each handled MOVE, so
     * every seek uses only the newest displacement.
     */
    private float touchDownX;
    private float touchDownY;
    /** 记录touch点x坐标的临时变量 */
    private int touchDownIntX;
    /** 记录touch点y坐标的临时变量 */
    private int touchDownIntY;
    /** 滑动判定的阈值（18dp对应的像素） */
    private int touchSlop;

    private ImageLoader imageLoader;

    private String videoUrl = null;

    /**
     * Seek target held back until buffering catches up: progress in percent (0-100) and position
     * in ms, meaningful only while seekPending is true.
     */
    private int pendingProgress;
    private int pendingPosition;

    /**
     * When nonzero, startPlayback seeks here right after starting.
     */
    private int startPosition;
    /**
     * Built on the first quality click and reused afterwards.
     */
    private QualityPopup qualityPopup;

    /**
     * Length of a full swipe: a swipe this many pixels long seeks by the whole duration.
     */
    private float screenWidth;

    /**
     * All three constructors end in initView, so the view is built the same way from code or from
     * XML.
     */
    public VideoDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public VideoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoDetailView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches view_video as a child of this layout.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_video,
                this);
        // initState must come before bindViews, because bindLoadingViews loads the spinner
        // animation with the context field that initState sets.
        initState(context);
        bindViews(rootView);
    }

    private void initState(Context context) {
        this.context = context;
        screenWidth = DimenUtils.getScreenWidth(context);
        // Touch threshold of 18dp; on a density-3 screen that is 54 px.
        touchSlop = DimenUtils.dpToPx(context, 18.0F);
        prefs = this.context.getSharedPreferences("data", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        imageLoader = ImageLoader.getInstance();
    }

    /** 绑定相关控件 */
    private void bindViews(View view) {
        videoContainer = view.findViewById(R.id.rl_videoview);
        videoContainer.setDrawingCacheEnabled(false);
        videoView = view.findViewById(R.id.videoview);
        // Gestures are read only on the video surface, not on the overlay controls.
        videoView.setOnTouchListener(touchListener);
        playTimeText = view.findViewById(R.id.play_time);
        totalTimeText = view.findViewById(R.id.total_time);
        playButton = view.findViewById(R.id.play_btn);
        seekBar = view.findViewById(R.id.seekbar);

        topLayout = view.findViewById(R.id.top_layout);
        bottomLayout = view.findViewById(R.id.bottom_layout);
        zoomButton = view.findViewById(R.id.viewzoom);
        failLayout = view.findViewById(R.id.failelinear);
        videoBackImage = view.findViewById(R.id.videoback);
        resumeLayout = view
                .findViewById(R.id.video_resume);
        bigPlayButton = view.findViewById(R.id.playvideo);
        titleText = view.findViewById(R.id.videotitle);
        failBackImage = view.findViewById(R.id.iv_fail_videoback);

        bindLoadingViews(view);

        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(seekListener);
        lockButton = view.findViewById(R.id.ib_lock_button);
        bigPlayButton.setOnClickListener(this);
        // This listener on lockButton lasts only until setOnViewListenter replaces it with the
        // host's listener.
        lockButton.setOnClickListener(this);
        qualityText = view.findViewById(R.id.videoquality);
        qualityText.setVisibility(View.GONE);
        qualityText.setOnClickListener(this);

        adView = view.findViewById(R.id.videoview_ad);

        pauseAdImage = view.findViewById(R.id.video_pause_adiv);
        pauseAdImage.setOnClickListener(this);

        videoBackButton = view.findViewById(R.id.iv_videoback);
    }

    private void bindLoadingViews(View view) {
        loadingLayout = view
                .findViewById(R.id.linelayout);
        loadingImage = view.findViewById(R.id.imgdialog);
        loadingAnim = AnimationUtils.loadAnimation(context,
                R.anim.rotate_video_loading);
        // Starts with the spinner and the resume/fail panels hidden.
        resetLoadingState();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_btn:
                if (videoView != null) {
                    // The icon follows the new state: pausing sets video_pause, starting sets
                    // video_paly.
                    if (videoView.isPlaying()) {
                        // 播放中
                        videoView.pause();
                        playButton
                                .setImageResource(R.drawable.video_pause);
                    } else {
                        videoView.start();
                        playButton
                                .setImageResource(R.drawable.video_paly);
                    }
                }
                break;
            case R.id.playvideo:
                // setVideo has not run yet, so there is nothing to play.
                if (videoUrl == null) {
                    ToastUtils.showToast(context, "没有获取资源!");
                    return;
                }

                // Without a network the click does nothing; with one it toggles play through the
                // small button, warns when not on Wi-Fi, toggles the controls, then resumes or
                // reloads depending on the buffer.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    playButton.performClick();
                    checkWifiAndWarn();
                    toggleControls();
                    resumeOrReload();
                }
                break;

            case R.id.videoquality:// video 质量的点击事件
                // The popup is built once with the option codes 0, 1, 2, 3 and 7; a selection only
                // relabels qualityText, and 7 falls to default and leaves the label unchanged.
                if (qualityPopup == null) {
                    List<Integer> quality = new ArrayList<Integer>();
                    // 流畅
                    quality.add(0);
                    // 普清
                    quality.add(1);
                    // 高清
                    quality.add(2);
                    // 超清
                    quality.add(3);
                    quality.add(7);
                    qualityPopup = new QualityPopup(context, qualityText,
                            quality);
                    qualityPopup.setOnQualitySelectedListener(new QualityPopup.OnQualitySelectedListener() {
                        @Override
                        public void onQualitySelected(int quality) {
                            switch (quality) {
                                case 0:
                                    qualityText.setText(R.string.video_fluency);
                                    break;
                                case 1:
                                    qualityText
                                            .setText(R.string.video_standard);
                                    break;
                                case 2:
                                    qualityText.setText(R.string.video_high);
                                    break;
                                case 3:
                                    qualityText.setText(R.string.video_higher);
                                    break;

                                default:
                                    break;
                            }
                        }
                    });

                }

                qualityPopup.show();
                break;

            default:
                break;

        }
    }

    /** 切换到全屏 */
    public void enterFullScreen() {
        fullScreen = true;
        // The container is sized to the screen width by the screen height that DimenUtils reports
        // at the moment of the call.
        int height = (int) DimenUtils.getScreenWidth(context);
        int width = (int) DimenUtils.getScreenHeight(context);
        zoomButton.setVisibility(View.GONE);
        videoContainer.setLayoutParams(new RelativeLayout.LayoutParams(height, width));

        lockButton.setVisibility(View.VISIBLE);
        qualityText.setVisibility(View.GONE);

        topLayout.setVisibility(View.VISIBLE);

        // 如果全屏的时候,popup界面没有隐藏 隐藏提示框
        if (qualityPopup != null) {
            qualityPopup.dismiss();
        }
        // With the failure panel up, its back image is shown and the lock hidden, so the user can
        // still leave fullscreen.
        if (failLayout.getVisibility() == View.VISIBLE) {
            failBackImage.setVisibility(View.VISIBLE);
            lockButton.setVisibility(View.INVISIBLE);
        }

        adView.enterFullScreen();
    }

    /** 退出全屏 */
    public void exitFullScreen() {
        fullScreen = false;

        int width = (int) DimenUtils.getScreenWidth(context);

        zoomButton.setVisibility(View.VISIBLE);
        zoomButton.setImageResource(R.drawable.video_zoomout);

        // Back to full width, with the height fixed by the DIMEN_400PX resource.
        videoContainer.setLayoutParams(new RelativeLayout.LayoutParams(width,
                getResources().getDimensionPixelSize(R.dimen.DIMEN_400PX)));

        lockButton.setVisibility(View.INVISIBLE);

        qualityText.setVisibility(View.GONE);

        topLayout.setVisibility(View.INVISIBLE);
        if (qualityPopup != null) {
            qualityPopup.dismiss();
        }

        if (failLayout.getVisibility() == View.VISIBLE) {
            failBackImage.setVisibility(View.INVISIBLE);
        }

        adView.exitFullScreen();

    }

    /** 设置待播的视频,立即播放 */
    private void loadVideo(String videoUrl, final boolean isplay) {
        // Shows the spinner, clears the flags and sets the path; each callback only posts a
        // message, so all UI work happens in handleMessage.
        if (videoView != null) {
            showLoading();

            adEnded = false;
            loadFailed = false;
            videoView.setVideoPath(videoUrl);
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    MessageUtils.sendMessage(handler, MSG_LOAD_FAIL, 0);
                    return true;
                }
            });

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The isplay flag travels in msg.obj as a Boolean. onVideoPrepared unboxes it and
                    // uses it to choose between playing now and showing the resume panel.
                    MessageUtils.sendMessage(handler, MSG_PREPARED, 0, isplay);
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    MessageUtils.sendMessage(handler, MSG_COMPLETE, 0);
                }
            });
        }
    }

    /** 显示加载动画 */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImage.startAnimation(loadingAnim);
    }

    /** 隐藏加载动画 */
    private void hideLoading() {
        loadingLayout.setVisibility(View.INVISIBLE);
        loadingImage.clearAnimation();
    }

    /** 显示恢复浮窗 */
    private void showResumePanel() {
        failLayout.setVisibility(View.VISIBLE);
        resumeLayout.setVisibility(View.VISIBLE);
    }

    /** 隐藏恢复浮窗 */
    private void hideResumePanel() {
        failLayout.setVisibility(View.INVISIBLE);
        resumeLayout.setVisibility(View.INVISIBLE);
    }

    /** 显示或隐藏控制栏 */
    private void toggleControls() {
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            // 底部控制栏处于显示状态
            hideControls();

        } else {
            // 隐藏状态
            showControls();
        }
    }

    /** 显示播放控制组件 */
    private void showControls() {
        // The top bar is animated only in fullscreen, which matches enterFullScreen making it
        // visible.
        if (fullScreen)
            ViewAnimator.showFromTop(context, topLayout);
        ViewAnimator.showFromBottom(context, bottomLayout);
        // 使用Handler发送一个延时消息，若3秒后控制栏仍未消失，则自动隐藏
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 3000L);
    }

    /** 隐藏播放控制组件 */
    private void hideControls() {
        if (fullScreen)
            ViewAnimator.hideToTop(context, topLayout);
        if (qualityPopup != null) {
            qualityPopup.dismiss();
        }
        ViewAnimator.hideToBottom(context, bottomLayout);
        handler.removeCallbacks(hideControlsTask);

    }

    // 加载失败
    private void showLoadFailed() {
        hideLoading();
        // hideResumePanel also hides failLayout, so the next line shows it again with the failure
        // image and a black background.
        hideResumePanel();
        failLayout.setVisibility(View.VISIBLE);
        videoBackImage.setBackgroundResource(R.drawable.videoloadfail);

        failLayout.setBackgroundColor(context.getResources().getColor(
                android.R.color.black));
        loadFailed = true;
        // Blocks tap-to-toggle while the failure screen is up.
        controlsAllowed = false;

    }

    /** 开始播放 */
    private void startPlayback() {
        if (videoView != null) {
            videoView.requestFocus();
            videoView.start();
            if (startPosition != 0)
                videoView.seekTo(startPosition);
            handler.removeCallbacks(hideControlsTask);
            handler.postDelayed(hideControlsTask, 3000L);
            // Duration is shown as " / mm:ss" next to the current time.
            totalTimeText.setText(" / "
                    + formatTime(videoView.getDuration()));
            // Starts the once-a-second progress chain.
            handler.post(progressTask);
            if (adEnded) {
                adEnded = false;
                // The click goes through onClick's play_btn case, which pauses when the video is
                // playing and starts it otherwise.
                playButton.performClick();
            }
        }
    }

    /** 当媒体可以播放时把video开始播放 */
    private void onVideoPrepared(Message msg) {

        final boolean isplay = (Boolean) msg.obj;
        if (videoView != null) {
            // A prepared source that reports a duration of 0 is treated as a load failure.
            if (videoView.getDuration() == 0)
                showLoadFailed();
            else {
                if (isplay) {
                    hideResumePanel();
                    startPlayback();
                } else {
                    showResumePanel();
                }
                // Tap-to-toggle is enabled again only after a successful prepare.
                controlsAllowed = true;
            }
        }

    }

    /** 恢复播放，或重新加载 */
    private void resumeOrReload() {
        if (videoView != null) {
            // Anything short of a full buffer (for example 60) reloads the path with autoplay; at
            // 100 the video just starts again from where it is.
            if (videoView.getBufferPercentage() != 100)
            // 缓冲未完成，重新加载
            {
                showLoading();
                loadVideo(videoUrl, true);
            } else
            // 缓冲已完成，重新播放
            {
                adEnded = false;
                loadFailed = false;
                handler.post(progressTask);
                videoView.start();
            }
            // The resume panel is hidden on both paths.
            hideResumePanel();
        }

    }

    /** 更新播放进度 */
    private void updateProgress() {
        if (videoView != null) {
            if (videoView.getCurrentPosition() > 0) {
                playTimeText.setText(formatTime(videoView
                        .getCurrentPosition()));
                // Percent of the duration played: 50000 ms of 200000 ms gives 25.
                int progress = videoView.getCurrentPosition()
                        * 100 / videoView.getDuration();
                seekBar.setPressed(true);
                seekBar.setProgress(progress);
                seekBar.setSecondaryProgress(videoView
                        .getBufferPercentage());
                // The spinner goes away once the position is inside the buffered part or the video
                // is playing.
                if (progress <= videoView.getBufferPercentage()
                        || videoView.isPlaying()) {
                    hideLoading();
                }
                // In the last 100 ms the display already shows 00:00 and 0, ahead of the
                // completion message.
                if (videoView.getCurrentPosition() > (videoView
                        .getDuration() - 100)) {
                    playTimeText.setText("00:00");
                    seekBar.setProgress(0);
                }
            } else {
                playTimeText.setText("00:00");
                seekBar.setProgress(0);
            }
        }
    }

    /** 进度条变化时调整播放位置 */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (videoView != null) {
                if (fromUser) {
                    // Bar percent converted to ms: progress 30 of a 200000 ms video gives 60000.
                    int time = (videoView.getDuration() * progress) / 100;
                    int bufferSize = videoView.getBufferPercentage();
                    // Example: with progress 30 and buffer 20, playback pauses and the seek waits;
                    // with buffer 40 it seeks at once.
                    if (progress > bufferSize) {
                        // 缓冲进度比播放进度还小时不进行播放，而是显示加载提示，直至缓冲进度追上播放进度
                        showLoading();
                        videoView.pause();
                        seekBar.setProgress(progress);
                        playTimeText.setText(formatTime(time));
                        pendingProgress = progress;
                        pendingPosition = (videoView.getDuration() * progress) / 100;
                        seekPending = true;
                    } else {
                        videoView.seekTo(time);
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // No auto-hide while the user drags the bar.
            handler.removeCallbacks(hideControlsTask);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Auto-hide is armed again three seconds after the drag ends.
            handler.postDelayed(hideControlsTask, 3000L);

        }
    };

    /**
     * Message codes for handleMessage; MediaPlayer callbacks and progressTask send them instead of
     * touching views directly.
     */
    private final int MSG_LOAD_FAIL = 0;

    private final int MSG_HIDE_LOADING = 1;
    private final int MSG_PREPARED = 2;
    private final int MSG_PROGRESS = 3;

    private final int MSG_TOGGLE_CONTROLS = 4;

    private final int MSG_COMPLETE = 5;


    /**
     * A Handler built with no arguments binds to the looper of the thread that creates this view,
     * so every case below runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_FAIL:
                    showLoadFailed();
                    break;

                case MSG_HIDE_LOADING:
                    hideLoading();
                    break;
                case MSG_PREPARED:
                    // The spinner is hidden before onVideoPrepared chooses between playing, the
                    // resume panel and the failure screen.
                    hideLoading();
                    onVideoPrepared(msg);
                    break;

                case MSG_PROGRESS:
                    onProgressTick();
                    break;

                case MSG_TOGGLE_CONTROLS:
                    toggleControls();
                    break;

                case MSG_COMPLETE:
                    onPlaybackComplete();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * This toggles rather than hides outright. Hiding the controls cancels it, so it fires only
     * while they show.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            toggleControls();
        }
    };

    /** 拖动到尚未缓冲的位置后，等待缓冲追上时为true */

    private boolean seekPending = false;

    /** 等待缓冲时检查能否继续播放，否则更新播放进度 */
    private void onProgressTick() {
        // While a seek waits, the progress display stays frozen; play resumes only when the buffer
        // is strictly above the target, so a target of 30 needs 31.
        if (seekPending) {
            if (videoView != null
                    && pendingProgress < videoView.getBufferPercentage()) {
                // 缓冲进度已超过拖动位置，可继续播放
                hideLoading();
                videoView.seekTo(pendingPosition);
                videoView.start();
                seekPending = false;
                pendingProgress = 0;
                pendingPosition = 0;
            }
        } else {
            updateProgress();
        }
    }

    /**
     * 播放过程中每秒通过handler检测并更新一次播放进度
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Each run sends one tick and then posts itself again; the chain stops only when its
            // callbacks are removed, as in onPlaybackComplete and release.
            handler.sendEmptyMessage(MSG_PROGRESS);
            handler.postDelayed(this, 1000L);
        }
    };

    /** 播放完成后显示重新播放按钮，重置进度条和播放时间 */
    private void onPlaybackComplete() {
        playButton
                .setImageResource(R.drawable.video_pause);
        playTimeText.setText("00:00");
        seekBar.setProgress(0);
        // A visible resume panel also stops taps from toggling the controls.
        resumeLayout.setVisibility(View.VISIBLE);
        failLayout.setVisibility(View.INVISIBLE);
        handler.removeCallbacks(progressTask);
        // From now on resumePlayback will not restore a saved position.
        finished = true;

    }

    /** 在屏幕上滑动时的tap操作判定 */
    private boolean isTap = true;

    /** 控制栏是否允许显示 */
    private boolean controlsAllowed = true;

    /** 触屏事件监听类，用来实现左右滑动调进度及点击切换控制栏 */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float newPositionX;
            float newPositionY;
            newPositionX = event.getX();
            newPositionY = event.getY();
            switch (event.getAction()) {
                // 手指接触屏幕
                case MotionEvent.ACTION_DOWN:
                    // Two anchors: the float one moves with each seek step, while the int one
                    // stays at the down point for the tap test on UP.
                    touchDownX = newPositionX;
                    touchDownY = newPositionY;
                    touchDownIntX = (int) newPositionX;
                    touchDownIntY = (int) newPositionY;
                    break;
                // 滑动
                case MotionEvent.ACTION_MOVE:
                    float moveX = newPositionX - touchDownX;
                    float moveY = newPositionY - touchDownY;
                    // 判断左右或上下滑动
                    float absMoveX = Math.abs(moveX);
                    float absMoveY = Math.abs(moveY);
                    boolean verticalSwipe = true;
                    // The axis is chosen only once a move passes touchSlop; when both axes pass
                    // it, the larger one wins, and a tie counts as horizontal.
                    if (absMoveX > touchSlop && absMoveY > touchSlop) {
                        if (absMoveX < absMoveY) {
                            verticalSwipe = true;
                        } else {
                            verticalSwipe = false;
                        }
                    } else if (absMoveX < touchSlop && absMoveY > touchSlop) {
                        // Y轴滑动距离超过touchSlop，X轴滑动距离不超过touchSlop
                        verticalSwipe = true;

                    } else if (absMoveX > touchSlop && absMoveY < touchSlop) {
                        // X轴滑动距离超过touchSlop，Y轴滑动距离不超过touchSlop
                        verticalSwipe = false;
                    } else {
                        // Below the threshold, or exactly at it, the event is ignored and the
                        // anchor kept, so small moves add up until one passes touchSlop.
                        break;
                    }
                    // 左右滑动调进度，上下滑动不做处理
                    if (!verticalSwipe) {
                        if (moveX > 0) {
                            fastForward(absMoveX);
                        } else if (moveX < 0) {
                            rewind(absMoveX);
                        }

                    }
                    // Re-anchoring makes each seek step cover only the movement since the last
                    // handled MOVE.
                    touchDownX = newPositionX;
                    touchDownY = newPositionY;
                    break;
                // 离开屏幕
                case MotionEvent.ACTION_UP:
                    // Measured against the original down point, so a slow drag of many small steps
                    // still counts as a swipe.
                    if (Math.abs(newPositionX - touchDownIntX) > touchSlop
                            || Math.abs(newPositionY - touchDownIntY) > touchSlop) {
                        isTap = false;
                    }
                    // 处理一次触碰后相关参数的重置,
                    touchDownX = 0;
                    touchDownY = 0;
                    touchDownIntX = 0;
                    // A plain tap toggles the controls only when they are allowed and the resume
                    // panel is hidden.
                    if (isTap && controlsAllowed
                            && resumeLayout.getVisibility() == View.INVISIBLE) {
                        toggleControls();
                    }
                    isTap = true;
                    break;
            }
            // Consuming every event keeps the gesture receiving the later MOVE and UP events.
            return true;
        }
    };

    /** 快退 */
    private void rewind(float deltaX) {
        int current = videoView.getCurrentPosition();
        // Swipe length is a share of the screen width applied to the duration: 108 px on a 1080 px
        // screen over 200000 ms goes back 20000 ms.
        int backwardTime = (int) (deltaX / screenWidth * videoView
                .getDuration());
        // The result is clamped at 0 before the seek and the bar update.
        int currentTime = Math.max(0, current - backwardTime);
        videoView.seekTo(currentTime);
        seekBar.setProgress(currentTime * 100 / videoView.getDuration());
        playTimeText.setText(formatTime(currentTime));
    }

    /** 快进 */
    private void fastForward(float deltaX) {
        int current = videoView.getCurrentPosition();
        int forwardTime = (int) (deltaX / screenWidth * videoView
                .getDuration());
        // Same scaling as rewind, added to the current position.
        int currentTime = current + forwardTime;
        videoView.seekTo(currentTime);
        // The bar percent is computed from the target: 120000 of 200000 ms gives 60.
        seekBar.setProgress(currentTime * 100 / videoView.getDuration());
        playTimeText.setText(formatTime(currentTime));

    }

    /** 将毫秒转换为“mm:ss”的字符串形式并返回 */
    @SuppressLint("SimpleDateFormat")
    private String formatTime(long time) {
        // Only minutes and seconds are shown, so 75000 ms gives "01:15" and anything an hour or
        // longer drops its hours.
        DateFormat formatter = new SimpleDateFormat("mm:ss");
        // UTC keeps the device time zone offset out of the formatted duration.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date(time));
    }

    /** 显示video */
    private void showVideoHideAd() {
        videoContainer.setVisibility(View.VISIBLE);
        adView.setVisibility(View.INVISIBLE);

    }

    /**
     * 设置video
     *
     * @param videoUrl 视频地址
     * @param title    视频的标题
     */

    public void setVideo(String videoUrl, String title, OnClickListener onclick) {
        // The host listener is wired first, so the back and zoom buttons also work on the failure
        // screen.
        setOnViewListenter(onclick);
        showVideoHideAd();
        this.videoUrl = videoUrl;

        // An empty URL and a missing network both go straight to the failure screen.
        if (!StringUtils.isEmpty(videoUrl)) {
            titleText.setText(StringUtils.isEmpty(title) ? "" : title);
            if (NetworkUtils.isNetworkAvailable(context)) {
                checkWifiAndWarn();
                // Starts with autoplay, so onVideoPrepared plays at once instead of showing the
                // resume panel.
                loadVideo(this.videoUrl, true);
            } else
                showLoadFailed();
        } else {
            showLoadFailed();
        }

    }

    /**
     * The host tells the buttons apart by view id; this replaces the listener that bindViews set
     * on lockButton.
     */
    public void setOnViewListenter(OnClickListener onclick) {
        zoomButton.setOnClickListener(onclick);
        lockButton.setOnClickListener(onclick);
        adView.setOnViewListenter(onclick);
        videoBackButton.setOnClickListener(onclick);
        failBackImage.setOnClickListener(onclick);

    }

    /** 暂停播放并保存播放位置和播放时间,播放暂停时调用 */
    public void savePlaybackAndPause() {
        if (videoView != null && videoView.isPlaying()) {
            if (videoView.isPlaying()) {

                if (prefsEditor != null) {
                    // commit writes synchronously, so the position is stored before pause returns.
                    prefsEditor.putInt("item",
                            videoView.getCurrentPosition());
                    prefsEditor.commit();// 数据初始化编辑 只到编辑提交时 才提交到文件
                }
                videoView.pause();
                playButton
                        .setImageResource(R.drawable.video_pause);
            }
        }
        // The ad view is paused whether or not the video was playing.
        adView.onPause();
    }

    /** 恢复暂停前的播放状态 */
    public void resumePlayback() {
        if (videoView != null && prefs != null) {
            // The saved position persists in "data" across views and is read back here once: it
            // is removed after use. -1 means nothing was saved.
            int savedPosition = prefs.getInt("item", -1);
            if (savedPosition != -1) {
                prefsEditor.remove("item").commit();
                // A finished video is not rewound to the saved position; the key is still
                // consumed.
                if (videoView != null && !finished) {
                    showLoading();
                    videoView.seekTo(savedPosition);
                    // Starts playback only if it is not already running, and then hides the resume
                    // panel if it shows.
                    if (!videoView.isPlaying()) {
                        videoView.start();
                        playButton
                                .setImageResource(R.drawable.video_paly);
                        if (resumeLayout.getVisibility() == View.VISIBLE)
                            resumeLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        adView.onResume();
    }

    /** 在播放结束或整个应用要被清理时调用，以释放系统资源 */
    @SuppressLint("CommitPrefEdits")
    public void release() {
        if (videoView != null) {
            if (videoView.isPlaying())
                videoView.stopPlayback();
            // After this videoView is null, and the null checks in the other methods turn them
            // into no-ops.
            removeView(videoView);
            videoView = null;
        }
        // Drops any pending ticks, auto-hide runs and media messages.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        if (prefsEditor != null) {
            // The saved position is cleared and committed, and then the references are dropped.
            // The save and resume methods skip prefs from then on.
            prefsEditor.clear().commit();
            prefsEditor = null;
            prefs = null;
        }

        if (adView != null) {
            adView.release();
        }
    }

    public void resetLoadingState() {
        loadingLayout.setVisibility(View.INVISIBLE);
        hideResumePanel();
    }

    @Override
    public void onAdStateChanged(String whatTime) {
        // 广告播放结束,显示视频
        if ("end".equals(whatTime)) {
            adEnded = true;
            videoContainer.setVisibility(View.VISIBLE);
            adView.setVisibility(View.INVISIBLE);
            bigPlayButton.setVisibility(View.INVISIBLE);
        } else {
            adEnded = false;
            showVideoHideAd();
            enableAd();
        }
    }

    private int adEnabled = 0;

    /**
     * Stores 0 through setADIsEnable.
     */
    private void enableAd() {
        setADIsEnable(0);
    }

    /**
     * 设置Ad是否可用
     */
    private void setADIsEnable(int isEnable) {
        adEnabled = isEnable;
    }

    /**
     * Only a toast; loading goes on over a mobile connection.
     */
    private void checkWifiAndWarn() {
        if (!NetworkUtils.isWifiConnected(context)) {
            ToastUtils.showToast(context, getResources().getString(R.string.notwifi));
        }
    }

}
