/*
 * Checks under Robolectric that LiveData delivers only while its owner is started, holds the
 * newest value for the next start, and drops its observer when the owner is destroyed, and that
 * destroying the owner clears its ViewModel. One observer appends every delivered value to a list,
 * and each step asserts the whole list.
 */
package android.arch.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LiveDataTest {

    public static class CountingViewModel extends ViewModel {
        boolean cleared;

        @Override
        protected void onCleared() {
            cleared = true;
        }
    }

    @Test
    public void deliversWhileStartedOnlyAndDropsObserverAndViewModelsOnDestroy() throws Exception {
        ActivityController<AppCompatActivity> first = Robolectric.buildActivity(AppCompatActivity.class).create();
        CountingViewModel model = ViewModelProviders.of(first.get()).get(CountingViewModel.class);
        // The same activity gives back the same ViewModel instance.
        assertSame(model, ViewModelProviders.of(first.get()).get(CountingViewModel.class));
        MutableLiveData<String> data = new MutableLiveData<>();
        List<String> seen = new ArrayList<>();
        Observer<String> observer = seen::add;
        data.observe(first.get(), observer);
        data.setValue("created");
        // The owner is created but not started, so the observer is inactive and nothing is
        // delivered.
        assertEquals(Arrays.asList(), seen);
        first.start().resume();
        // Starting delivers the value set while inactive.
        assertEquals(Arrays.asList("created"), seen);
        first.pause().stop();
        // postValue from another thread queues the value on the main looper; idling runs it, but
        // the stopped owner's observer still gets nothing.
        Thread poster = new Thread(() -> data.postValue("stopped"));
        poster.start();
        poster.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("created"), seen);
        first.start();
        // Restarting delivers the value posted while stopped.
        assertEquals(Arrays.asList("created", "stopped"), seen);
        first.stop().destroy();
        // Destroying the activity clears its ViewModels, calling onCleared.
        assertTrue(model.cleared);
        // the observer was dropped with its owner, so a new owner can take it
        ActivityController<AppCompatActivity> second = Robolectric.buildActivity(AppCompatActivity.class).create();
        data.observe(second.get(), observer);
        data.setValue("again");
        // The value set before the second owner starts arrives at its start.
        second.start();
        assertEquals(Arrays.asList("created", "stopped", "again"), seen);
    }
}
