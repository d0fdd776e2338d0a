/*
 * Provides the common base for playback fragments: registration with EventBus from onCreate until
 * onDestroy, view injection in initViews, and access to the hosting RealPlaybackActivity and the
 * PlayBackUtils instance after attach. Progress travels through the bus: setTimestampAndProgress
 * posts a ProgressEvent, and updateProgress applies it to the seek bar and the moving time label
 * on the main thread. EventBus delivers each posted event to every registered subscriber of that
 * type, so every registered subclass instance receives every progress update.
 */
package com.melbetra.forest.video.back.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.fragment.BaseFragment;
import com.melbetra.forest.listener.OnHeaderListener;
import com.melbetra.forest.video.base.utils.PlayBackUtils;
import com.melbetra.forest.video.base.utils.VideoUtils;
import com.melbetra.forest.video.base.view.TextMoveLayout;
import com.melbetra.forest.video.base.view.XSeekBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseBackFragment extends BaseFragment {
    private static final String TAG = BaseBackFragment.class.getSimpleName();

    /**
     * Subclasses supply the speed text, the release of their resources, and the handling of a
     * finished seek.
     */
    protected abstract String getCurrentSpeed();
    public abstract void recycle();

    public abstract void seekDone(int seekSeconds, int currentSeconds);

    public TextMoveLayout mTextMoveLayout;
    public XSeekBar mXSeekBar;

    protected RealPlaybackActivity mRealPlaybackActivity;
    protected PlayBackUtils mPlayBackUtils;

    protected OnHeaderListener mOnHeaderListener;

    public void setOnHeaderListener(OnHeaderListener listener) {
        this.mOnHeaderListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initViews(View view) {
        ViewUtils.inject(this, view);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mPlayBackUtils = PlayBackUtils.getInstance();
        if (context instanceof RealPlaybackActivity) {
            // mRealPlaybackActivity stays null when the host is another activity.
            mRealPlaybackActivity = (RealPlaybackActivity) context;
        }
    }



    protected void setTimestampAndProgress(int currentSeconds, int progress, String preTimeStr) {
            // Nothing is posted until both views are set; the label text is the formatted time
            // followed by preTimeStr.
            if (mXSeekBar != null && mTextMoveLayout != null) {
                String timestamp = String.format("%s%s", VideoUtils.getSecond2Timestamp(currentSeconds, ":"), preTimeStr);

                EventBus.getDefault().post(new MessageEvent.ProgressEvent(timestamp, progress));
            }
    }

    /**
     * ThreadMode.MAIN lets the post come from any thread while the views are updated on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateProgress(MessageEvent.ProgressEvent mProgressEvent) {
        mXSeekBar.setProgress(mProgressEvent.getProgress());
        mTextMoveLayout.setProgress(mProgressEvent.getProgress(), mProgressEvent.getMoveTextStr());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterEventBus();
    }

}
