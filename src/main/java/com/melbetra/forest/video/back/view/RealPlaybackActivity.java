/*
 * Hosts two playback pages in one container and switches between them. doBusiness reads the car
 * entity from the intent, reattaches pages the fragment manager restored, and otherwise shows the
 * page that matches the entity's playback type. showFragment hides the current page and then
 * either adds the new page lazily or shows the existing one; when another page was already shown,
 * it first converts the entity's day to the new page's time format. The pages call back through
 * the header and load listeners to go back, to switch pages and to show the progress overlay.
 */
package com.melbetra.forest.video.back.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.melbetra.forest.base.activity.BaseActivity;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.listener.OnHeaderListener;
import com.melbetra.forest.listener.OnLoadListener;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.SerializableUtil;
import com.melbetra.forest.video.base.utils.VideoUtils;

import java.io.IOException;

/**
 * 回放界面：录像回放（RealbackVideoFragment）与轨迹回放（RealbackTrackFragment）两页，
 * 先显示实体回放类型对应的一页，标题栏右键互相切换，返回时回收并退出。
 */
public class RealPlaybackActivity extends BaseActivity implements OnHeaderListener, OnLoadListener {

    private static final String CONNECTED_INFO = "ConnectedCarInfoEntity";
    private static final int VIDEO = 0;
    private static final int TRACK = 1;
    /**
     * Indexed by VIDEO and TRACK, these tags let doBusiness find the pages the fragment manager
     * restored.
     */
    private static final String[] TAGS = {"realback_video", "realback_track"};

    private final BaseBackFragment[] mFragments = new BaseBackFragment[2];
    /**
     * -1 means no page is shown yet; otherwise it indexes mFragments and TAGS.
     */
    private int mCurrentIndex = -1;
    private ConnectedCarInfoEntity mCarInfoEntity;
    private View mProgressView;

    @Override
    public int bindLayout() {
        return R.layout.activity_real_playback;
    }

    @Override
    public void findViews() {
        mProgressView = findViewById(R.id.realplayback_progress);
    }

    @Override
    public void doBusiness(Context mContext) {
        mCarInfoEntity = (ConnectedCarInfoEntity) getIntent().getSerializableExtra(CONNECTED_INFO);
        // Without the entity neither page can be built, so the activity closes at once.
        if (mCarInfoEntity == null) {
            finish();
            return;
        }
        // After a rotation the fragment manager has brought the pages back already
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < TAGS.length; i++) {
            mFragments[i] = (BaseBackFragment) fragmentManager.findFragmentByTag(TAGS[i]);
            if (mFragments[i] != null) {
                // Restored fragments come back without their listeners, so the listeners are set
                // again here.
                setListeners(mFragments[i]);
                if (!mFragments[i].isHidden()) {
                    mCurrentIndex = i;
                }
            }
        }
        if (mCurrentIndex < 0) {
            // Any playback type other than TRACK opens the video page.
            showFragment(mCarInfoEntity.getPlaybackType() == TRACK ? TRACK : VIDEO);
        }
    }

    private void setListeners(BaseBackFragment fragment) {
        fragment.setOnHeaderListener(this);
        fragment.setOnLoadListener(this);
    }

    private void showFragment(int index) {
        // Reselecting the page already shown does nothing, so no empty transaction is committed.
        if (index == mCurrentIndex) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrentIndex >= 0) {
            transaction.hide(mFragments[mCurrentIndex]);
        }
        if (mFragments[index] == null) {
            // Must run before the page is created, because the new fragment receives the entity as
            // it stands at that point.
            setPlayTimes(index);
            mFragments[index] = index == VIDEO ? RealbackVideoFragment.newInstance(mCarInfoEntity)
                    : RealbackTrackFragment.getInstance(mCarInfoEntity);
            setListeners(mFragments[index]);
            transaction.add(R.id.realplayback_container, mFragments[index], TAGS[index]);
        } else {
            transaction.show(mFragments[index]);
        }
        transaction.commitAllowingStateLoss();
        mCurrentIndex = index;
    }

    /**
     * Video playback reads the day as "yyyyMMddHHmmss", track playback as "yyyy-MM-dd HH:mm:ss"
     * (as PlaybackFragment sets them for each type); the other page gets the same day in its own
     * form on a copy of the entity.
     */
    private void setPlayTimes(int index) {
        // Skipped for the first page, which uses the intent's times as they are.
        if (mCurrentIndex < 0 || mCarInfoEntity.getStartTime() == null) {
            return;
        }
        // Stripping non-digits makes both formats read the same way: the first eight digits are
        // year, month and day.
        String day = mCarInfoEntity.getStartTime().replaceAll("\\D", "");
        int year = Integer.parseInt(day.substring(0, 4));
        int month = Integer.parseInt(day.substring(4, 6));
        int date = Integer.parseInt(day.substring(6, 8));
        boolean isVideo = index == VIDEO;
        VideoUtils videoUtils = VideoUtils.getInstance();
        try {
            // The round trip through a string yields a separate object, so the entity the shown
            // page received is not changed; if the copy fails, the entity and its times stay as
            // they were.
            mCarInfoEntity = (ConnectedCarInfoEntity) SerializableUtil.str2Obj(SerializableUtil.obj2Str(mCarInfoEntity));
        } catch (IOException e) {
            return;
        }
        mCarInfoEntity.setStartTime(videoUtils.getPlayTime(year, month, date, isVideo ? "000000" : "00:00:00", isVideo ? "" : "-"));
        mCarInfoEntity.setEndTime(videoUtils.getPlayTime(year, month, date, isVideo ? "235959" : "23:59:59", isVideo ? "" : "-"));
    }

    @Override
    public void onLeftListener() {
        recycle();
        finish();
    }

    @Override
    public void onRightListener(int index) {
        showFragment(index);
    }

    /**
     * Pages that were never created are null and are skipped.
     */
    private void recycle() {
        for (BaseBackFragment fragment : mFragments) {
            if (fragment != null) {
                fragment.recycle();
            }
        }
    }

    /**
     * The video page asks for storage with request code 2 before a snapshot; the answer goes back
     * to the permission checker, which then takes the snapshot.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            getPermissionsChecker().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // Other request codes reach only the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back in landscape returns to portrait first
        if (VideoUtils.isPortrait(this)) {
            onLeftListener();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The back key is always consumed, so the system never finishes the activity itself.
        return true;
    }

    @Override
    public void showLoadDialog() {
        // Posting to the view moves the change onto the UI thread, so load callbacks may come from
        // any thread.
        mProgressView.post(() -> mProgressView.setVisibility(View.VISIBLE));
    }

    @Override
    public void dismissLoadDialog() {
        mProgressView.post(() -> mProgressView.setVisibility(View.GONE));
    }
}
