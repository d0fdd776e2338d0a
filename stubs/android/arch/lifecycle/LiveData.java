// Stands for android.arch.lifecycle.LiveData (Architecture Components, not served): a value held
// for observers bound to a LifecycleOwner (served Lifecycle). An observer gets values only while
// its owner is at least STARTED, gets the latest value it has not seen when it becomes active,
// and is dropped when its owner is destroyed. setValue on the main thread, postValue from any.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {
    private static final Object NOT_SET = new Object();

    private final Map<Observer<? super T>, ObserverWrapper> mObservers = new LinkedHashMap<>();
    private final Object mPostLock = new Object();
    private Object mData = NOT_SET;
    private Object mPendingData = NOT_SET;
    private int mVersion;

    private final Runnable mPostValueRunnable = () -> {
        Object value;
        synchronized (mPostLock) {
            value = mPendingData;
            mPendingData = NOT_SET;
        }
        @SuppressWarnings("unchecked") T t = (T) value;
        setValue(t);
    };

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        // The same observer with another owner is silently ignored in this stub; LiveData throws
        // IllegalArgumentException in that case.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED
                || mObservers.containsKey(observer)) {
            return;
        }
        ObserverWrapper wrapper = new ObserverWrapper(owner, observer);
        mObservers.put(observer, wrapper);
        owner.getLifecycle().addObserver(wrapper);
    }

    public void removeObserver(Observer<? super T> observer) {
        ObserverWrapper wrapper = mObservers.remove(observer);
        if (wrapper != null) {
            wrapper.mActive = false;
            wrapper.mOwner.getLifecycle().removeObserver(wrapper);
        }
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        return mData == NOT_SET ? null : (T) mData;
    }

    /** Sets the value from any thread; the main thread sets the last one posted. */
    protected void postValue(T value) {
        boolean post;
        synchronized (mPostLock) {
            post = mPendingData == NOT_SET;
            mPendingData = value;
        }
        if (post) {
            new Handler(Looper.getMainLooper()).post(mPostValueRunnable);
        }
    }

    protected void setValue(T value) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot invoke setValue on a background thread");
        }
        mVersion++;
        mData = value;
        for (ObserverWrapper wrapper : new ArrayList<>(mObservers.values())) {
            wrapper.considerNotify();
        }
    }

    private class ObserverWrapper implements GenericLifecycleObserver {
        final LifecycleOwner mOwner;
        final Observer<? super T> mObserver;
        boolean mActive;
        int mLastVersion = -1;

        ObserverWrapper(LifecycleOwner owner, Observer<? super T> observer) {
            mOwner = owner;
            mObserver = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            Lifecycle.State state = mOwner.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                removeObserver(mObserver);
                return;
            }
            boolean active = state.isAtLeast(Lifecycle.State.STARTED);
            if (active != mActive) {
                mActive = active;
                considerNotify();
            }
        }

        @SuppressWarnings("unchecked")
        void considerNotify() {
            if (!mActive || mLastVersion >= mVersion || mData == NOT_SET) {
                return;
            }
            mLastVersion = mVersion;
            mObserver.onChanged((T) mData);
        }
    }
}
