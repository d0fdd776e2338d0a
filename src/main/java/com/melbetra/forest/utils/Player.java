/*
 * Plays a recorded clip that may come as two segments, using one MediaPlayer for the first segment
 * and a second MediaPlayer that takes over when the first completes, both drawn on the surface of
 * an EvidenceSurfaceView. playUrl stores the URLs, prepares both players asynchronously, creates a
 * ProgressHandler and restarts a 200 ms timer. While either player plays, each tick makes the
 * handler turn the position into a percentage of the duration given through setDuration and post
 * it on EventBus. The first player's listeners are attached when the surface is created, and the
 * second player's listeners are attached 200 ms later through the handler that playUrl creates.
 * release stops the timer and frees both players, and after it the timer task and completion
 * callback do nothing.
 */
package com.melbetra.forest.utils;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.widget.SeekBar;

import com.melbetra.forest.activesafe.view.EvidenceSurfaceView;
import com.melbetra.forest.base.entity.MessageEvent;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Description: 播放视频
 */

public class Player implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener
        , SurfaceHolder.Callback, MediaPlayer.OnErrorListener {
    // 对应频道
    private int mChannel;

    /**
     * Percent of the combined clip played, 0 to 100; once it reaches 100 the handler stops
     * updating until play(true) sets it back to 0.
     */
    private int mCurPlayPosition;

    /**
     * Written into mNextVideoUrl once the switch to the second segment is scheduled, so the next
     * completion is treated as the end of the clip.
     */
    private static final String PLAY_MARKER = "LAST";

    private static final String TAG = Player.class.getSimpleName();

    private MediaPlayer mMediaPlayer;

    /**
     * Plays the second segment; it is prepared together with the first in playStartPlayer and
     * started by onVideoPlayCompleted.
     */
    private MediaPlayer mNextMediaPlayer;

    private SurfaceHolder mSurfaceHolder;

    private EvidenceSurfaceView mEvidenceSurfaceView;

    // 最大时长
    private int mMaxVideoDuration;

    // 监听加载进度
    private SeekBar skbProgress;
    private PreparedListener preparedListener;

    /**
     * freeTimer cancels and nulls this, and startTimerTask then builds a fresh Timer, because a
     * cancelled Timer cannot schedule again.
     */
    private Timer mTimer = new Timer();

    private TimerTask mTimerTask;

    private ProgressHandler mProgressHandler;

    /**
     * First segment URL, kept so onError can restart from it.
     */
    private String mVideoUrl;

    /**
     * Empty means a single-segment clip; otherwise the second segment's URL until onCompletion
     * replaces it with PLAY_MARKER.
     */
    private String mNextVideoUrl;

    // The second segment's URL, kept while mNextVideoUrl holds the marker, so an error reloads it.
    private String mEndVideoUrl;

    /**
     * Set by release and never cleared in this class; once true the timer task and onCompletion
     * return at once.
     */
    private boolean isRelease = false;

    /**
     * onPreParedFinish follows a prepare with a nonzero video size, onLoadFinish and
     * onLoadingUpdate come from buffering updates while playing, and onCompletion comes when the
     * last segment ends.
     */
    public interface PreparedListener {
        void onPreParedFinish(EvidenceSurfaceView evidenceSurfaceView, int width, int height, int duration, int channel);
        void onLoadFinish(int channel);
        void onLoadingUpdate(int channel);
        void onCompletion(int channel);
    }

    public int getChannel() {
        return mChannel;
    }

    /**
     * Turns each timer tick (message 0) into a progress percentage on the thread whose Looper it
     * was built on; mPlayer is taken from the weak reference once, in the constructor, and
     * handleMessage uses that direct reference.
     */
    @SuppressLint("HandlerLeak")
    private static class ProgressHandler extends Handler {
        private WeakReference<SeekBar> mSeekBarReference;
        private WeakReference<Player> mPlayerWeakReference;
        private Player mPlayer;
        /**
         * Cached total length, read from getDuration only while it is still 0; playUrl builds a
         * new handler each time, so each new clip reads it afresh.
         */
        private int duration;

        ProgressHandler(Player player, SeekBar seekBar) {
            if (mPlayerWeakReference == null || mSeekBarReference == null) {
                mPlayerWeakReference = new WeakReference<>(player);
                mSeekBarReference = new WeakReference<>(seekBar);
                mPlayer = mPlayerWeakReference.get();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A finished clip stops further updates until play(true) clears the flag.
            if (mPlayer.mCurPlayPosition == 100) {
                return;
            }
            int position = mPlayer.getCurrentPosition();
            if (duration == 0) {
                duration = mPlayer.getDuration();
            }
            if (duration > 0) {
                LogUtils.INSTANCE.d(TAG, "position is " + position);
                // For example, position 45,000 ms of a 90,000 ms duration gives 50.
                mPlayer.mCurPlayPosition = (int) (position * 100f / duration);
                int absDuration = Math.abs(position - duration);
                LogUtils.INSTANCE.d(TAG, "absDuration is " + absDuration);
                // Within one second of the end counts as finished: 89,200 of 90,000 gives 100,
                // which also stops later ticks through the check above.
                if (Math.abs(position - duration) <= 1000) {
                    mPlayer.mCurPlayPosition = 100;
                }
                // The percentage goes out as an event tagged with the channel rather than being
                // written to the seek bar here.
                EventBus.getDefault().post(new MessageEvent.SeekerProMsg(mPlayer.getChannel(), mPlayer.mCurPlayPosition));
            }
        }
    }

    private void freeTimerTask() {
        if (mTimerTask == null) {
            return;
        }
        mTimerTask.cancel();
        mTimerTask = null;
    }

    private void freeTimer() {
        if (mTimer == null) {
            return;
        }
        mTimer.cancel();
        mTimer = null;
    }

    /**
     * Ticks every 200 ms starting now, on the Timer's own thread, and only sends a message while a
     * player is playing and the user is not pressing the seek bar, so a drag is not overwritten.
     */
    private void startTimerTask() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (mProgressHandler == null || isRelease) {
                    return;
                }
                if (isPlaying(mMediaPlayer) || isPlaying(mNextMediaPlayer)) {
                    if (!skbProgress.isPressed()) {
                        mProgressHandler.sendEmptyMessage(0);
                    }
                }
            }
        };
        mTimer.schedule(mTimerTask, 0, 200);
    }

    /**
     * Returns false for a null player and for any exception isPlaying throws (such as
     * IllegalStateException in a wrong state), reporting it to Bugly, so the timer thread keeps
     * running.
     */
    private boolean isPlaying(final MediaPlayer mediaPlayer) {
        if (mediaPlayer == null) {
            return false;
        }
        try {
            return mediaPlayer.isPlaying();
        } catch (Exception e) {
            LogUtils.INSTANCE.e(TAG, "isPlaying is " + e.getMessage());
            CrashReport.postCatchedException(e);
        }
        return false;
    }

    /**
     * Only the first player is started or paused; starting resets mCurPlayPosition so progress
     * updates resume after a run that reached 100.
     */
    public void play(final boolean isPlay) {
        try {
            if (isPlay) {
                mCurPlayPosition = 0;
                mMediaPlayer.start();
            } else {
                mMediaPlayer.pause();
            }
        } catch (Exception e) {
            LogUtils.INSTANCE.e("play exception isPlay is " + isPlay + e.getMessage());
            CrashReport.postCatchedException(e);
        }
    }

    public void playUrl(final String startUrl, final String endUrl) {
        mEvidenceSurfaceView.setTextLoading();
        // The URLs must be stored before playStartPlayer, which checks mNextVideoUrl to decide
        // whether to prepare the second player; mEndVideoUrl keeps a copy that survives the
        // marker.
        this.mVideoUrl = startUrl;
        this.mNextVideoUrl = this.mEndVideoUrl = endUrl;
        playStartPlayer(startUrl, endUrl);
        // A new handler per call resets the cached duration; initMediaPlayer and onCompletion post
        // their delayed steps through this handler.
        mProgressHandler = new ProgressHandler(this, skbProgress);
        // Cancels any earlier task so only one 200 ms task is scheduled.
        freeTimerTask();
        startTimerTask();
    }

    /**
     * Failures are caught and reported so that release still goes on to free the other player.
     */
    private void releasePlayer(MediaPlayer mediaPlayer) {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.reset();
            stop(mediaPlayer);
            mediaPlayer.release();
        } catch (Exception e) {
            LogUtils.INSTANCE.e(TAG, "releasePlayer Exception");
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Does nothing unless the player is playing; the seekTo(0) call acts on mMediaPlayer whatever
     * player was passed, and returns once that field is null.
     */
    private void stop(MediaPlayer mediaPlayer) {
        if (!mediaPlayer.isPlaying()) {
            return;
        }
        mediaPlayer.stop();
        mediaPlayer.reset();
        seekTo(0);
    }

    /**
     * Gives the display back to the first player and detaches the second, then calls release,
     * after which both player fields are null.
     */
    public void resetMediaPlayer() {
        try {
            mMediaPlayer.setDisplay(mSurfaceHolder);
            if (mNextMediaPlayer != null) {
                mNextMediaPlayer.setDisplay(null);
            }
            release();
        } catch (Exception e) {
            LogUtils.INSTANCE.e(TAG, "onCompletion Exception " + e.getMessage());
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * The flag is set first so a timer tick or completion running during teardown returns early;
     * the timer and pending messages go before the players, and the nulled fields make seekTo and
     * playStartPlayer return early afterwards.
     */
    public void release() {
        isRelease = true;
        freeTimer();
        freeTimerTask();
        if (mProgressHandler != null) {
            mProgressHandler.removeMessages(0);
        }
        stop(mMediaPlayer);
        releasePlayer(mMediaPlayer);
        mMediaPlayer = null;
        releasePlayer(mNextMediaPlayer);
        mNextMediaPlayer = null;
    }

    public void seekTo(int position) {
        LogUtils.INSTANCE.d("recycle", "seekTo release start");
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.seekTo(position);
    }

    /**
     * When a second URL (or the marker) is set, adds both players' positions to give a position
     * across the whole clip, for example 60,000 plus 0 gives 60,000; any exception gives 0.
     */
    public int getCurrentPosition() {
        LogUtils.INSTANCE.d(TAG, "getCurrentPosition");
        try {
            int currentPosition = mMediaPlayer.getCurrentPosition();
            if (!isNextEmpty()) {
                currentPosition = currentPosition + mNextMediaPlayer.getCurrentPosition();
            }
            return currentPosition;
        } catch (Exception e) {
            LogUtils.INSTANCE.e(TAG, "getCurrentPosition ========" + e.getMessage());
            CrashReport.postCatchedException(e);
            return 0;
        }
    }

    private boolean isNextEmpty() {
        return StringUtil.isEmpty(mNextVideoUrl);
    }

    /**
     * Total length used for the percentage; it comes from the caller, not from the MediaPlayer.
     */
    public void setDuration(int duration) {
        mMaxVideoDuration = duration;
    }

    public int getDuration() {
        return mMaxVideoDuration;
    }

    public void setChannel(int channel) {
        mChannel = channel;
    }

    /**
     * Both players are created here, but the first player's listeners are attached only when the
     * surface is created.
     */
    public Player(EvidenceSurfaceView evidenceSurfaceView, SeekBar skbProgress) {
        this.skbProgress = skbProgress;
        mEvidenceSurfaceView = evidenceSurfaceView;
        mSurfaceHolder = evidenceSurfaceView.getSurfaceView().getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mMediaPlayer = new MediaPlayer();
        mNextMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> LogUtils.INSTANCE.d("setOnVideoSizeChangedListener", "width = " + width + ", height = " + height));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        LogUtils.INSTANCE.d(TAG, "surface changed");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface must exist before setDisplay can bind the first player to it.
        initMediaPlayer();
        LogUtils.INSTANCE.d(TAG, "surface created");
    }

    /**
     * When a second segment is set, its listeners are attached 200 ms later through
     * mProgressHandler, so playUrl must have run first in that case.
     */
    public void initMediaPlayer() {
        initStartPlayer();
        if (isNextEmpty()) {
            return;
        }
        mProgressHandler.postDelayed(() -> playNextPlayer(), 200);
    }

    private void initStartPlayer() {
        LogUtils.INSTANCE.d(TAG, "initStartPlayer");
        mMediaPlayer.setDisplay(mSurfaceHolder);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnBufferingUpdateListener(this);// 网络流媒体的缓冲监听
        mMediaPlayer.setOnPreparedListener(this);

        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setScreenOnWhilePlaying(true);
        mMediaPlayer.setOnErrorListener(this);
    }

    /**
     * Each player is reset before setDataSource to return it to the idle state; the second player
     * has no prepared listener, so onPrepared fires only for the first.
     */
    private void playStartPlayer(String startUrl, String endUrl) {
        if (mMediaPlayer == null) {
            return;
        }
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(startUrl);
            mMediaPlayer.prepareAsync();
            if (isNextEmpty()) {
                return;
            }
            mNextMediaPlayer.reset();
            mNextMediaPlayer.setDataSource(endUrl);
            mNextMediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtils.INSTANCE.e(TAG, "playStartPlayer e is " + e.getMessage());
            CrashReport.postCatchedException(e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.INSTANCE.d(TAG, "surface destroyed");
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        LogUtils.INSTANCE.d(TAG, "onCompletion is " + System.currentTimeMillis());
        if (isRelease) {
            return;
        }
        // The clip is over when there was no second segment or the switch already happened: with
        // two segments the first completion schedules the switch and sets the marker, and the
        // second player's completion then reaches the listener.
        if (StringUtil.isEmpty(mNextVideoUrl) || (!StringUtil.isEmpty(mNextVideoUrl) && PLAY_MARKER.equals(mNextVideoUrl))) {
            LogUtils.INSTANCE.d(TAG, "onCompletion finish " + mChannel);
            if (preparedListener != null) {
                preparedListener.onCompletion(mChannel);
            }
            return;
        }
        LogUtils.INSTANCE.d(TAG, "next onCompletion start " + mChannel);
        // 稍后切换到下一段视频，并标记已是最后一段
        mProgressHandler.postDelayed(() -> onVideoPlayCompleted(mp), 200);
        // Set at once, before the delayed switch runs, so any completion in between is treated as
        // the end.
        mNextVideoUrl = PLAY_MARKER;
    }

    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        // Starting then pausing leaves the first player paused near its start; playback waits for
        // a later play(true).
        play(true);
        play(false);
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        // A zero size means no video track or no size yet, so the listener is not told and the
        // image stays shown.
        if ((0 == videoHeight) || (0 == videoWidth)) {
            return;
        }
        mEvidenceSurfaceView.hideImage();

        if (preparedListener != null) {
            preparedListener.onPreParedFinish(mEvidenceSurfaceView, videoWidth, videoHeight, mediaPlayer.getDuration(), mChannel);
        }
        LogUtils.INSTANCE.d("mediaPlayer", "onPrepared");
    }

    @Override
    public void onBufferingUpdate(final MediaPlayer mp, final int bufferingProgress) {
        if (!mp.isPlaying()) {
            return;
        }
        skbProgress.setSecondaryProgress(bufferingProgress);
        LogUtils.INSTANCE.d(TAG, "onBufferingUpdate bufferingProgress = " + bufferingProgress);
        int totalDuration = mp.getDuration();
        if (totalDuration == 0) {
            return;
        }
        // The play percentage is only logged; for example, max 100, position 30,000 and duration
        // 120,000 give 25.
        int percentage = (skbProgress.getMax() * mp.getCurrentPosition()) / totalDuration;
        // 100 means the stream is fully buffered, so the loading text is hidden; any lower value
        // shows it.
        if (bufferingProgress == 100) {
            mEvidenceSurfaceView.hideText();
            if (preparedListener != null) {
                if (mp.isPlaying()) {
                    preparedListener.onLoadFinish(mChannel);
                }
            }
        } else {
            mEvidenceSurfaceView.showText();
            if (preparedListener != null) {
                if (mp.isPlaying()) {
                    preparedListener.onLoadingUpdate(mChannel);
                }
            }
        }
        mEvidenceSurfaceView.setText(bufferingProgress + "%");
        LogUtils.INSTANCE.d(percentage + "% play", bufferingProgress + "% buffer");
    }

    /**
     * Restarts both segments from the start using mEndVideoUrl, since mNextVideoUrl may hold the
     * marker; returning true marks the error handled, so MediaPlayer does not then call
     * onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils.INSTANCE.d(TAG, "onError is " + what);
        playUrl(mVideoUrl, mEndVideoUrl);
        return true;
    }

    /**
     * Only attaches audio type and listeners to the second player; it gets no display and is not
     * started here.
     */
    private void playNextPlayer() {
        try {
            mNextMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mNextMediaPlayer.setOnCompletionListener(this);
            mNextMediaPlayer.setOnBufferingUpdateListener(this);
            mNextMediaPlayer.setOnErrorListener(this);
        } catch (Exception e) {
            LogUtils.INSTANCE.e(TAG, "playNextPlayer is " + e.getMessage());
            CrashReport.postCatchedException(e);
        }
        LogUtils.INSTANCE.d(TAG, "setNextMediaPlayer channel is " + mChannel + " mNextMediaPlayer hashcode " + mNextMediaPlayer.hashCode());
    }

    /**
     * mp is the player that just finished; its display is detached before the second player takes
     * the surface and is started directly.
     */
    private void onVideoPlayCompleted(MediaPlayer mp) {
        mp.setDisplay(null);
        if (mNextMediaPlayer == null) {
            return;
        }
        mMediaPlayer.setNextMediaPlayer(mNextMediaPlayer);
        mNextMediaPlayer.setDisplay(mSurfaceHolder);
        mNextMediaPlayer.start();
    }

    public void setPreparedListener(PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

}
