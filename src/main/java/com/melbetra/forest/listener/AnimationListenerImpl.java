/*
 * Animation listener whose three callbacks do nothing but write a debug log line under the class's
 * simple name. It can serve as a base where only some callbacks need real behaviour.
 */
package com.melbetra.forest.listener;

import android.view.animation.Animation;

import com.symetia.rmmapdemo.utils.LogManager;

public class AnimationListenerImpl implements Animation.AnimationListener {

    private static final String TAG = AnimationListenerImpl.class.getSimpleName();

    @Override
    public void onAnimationStart(Animation animation) {

        LogManager.d(TAG, "onAnimationStart");

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        LogManager.d(TAG, "onAnimationEnd");

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

        LogManager.d(TAG, "onAnimationRepeat");

    }
}
