// Stands for android.arch.lifecycle.ViewModelProviders (Architecture Components, not served): keeps
// the ViewModels of each activity or fragment while it lives, through the served Lifecycle, and
// clears them (onCleared) when it is destroyed.
package android.arch.lifecycle;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ViewModelProviders {
    private static final Map<LifecycleOwner, Map<Class<?>, ViewModel>> STORES = new WeakHashMap<>();

    public static ViewModelProvider of(Fragment fragment) {
        return of((LifecycleOwner) fragment);
    }

    public static ViewModelProvider of(FragmentActivity activity) {
        return of((LifecycleOwner) activity);
    }

    private static ViewModelProvider of(LifecycleOwner owner) {
        Map<Class<?>, ViewModel> store = STORES.get(owner);
        if (store == null) {
            final Map<Class<?>, ViewModel> newStore = new HashMap<>();
            STORES.put(owner, newStore);
            owner.getLifecycle().addObserver((GenericLifecycleObserver) (source, event) -> {
                // This stub clears the ViewModels on every destroy, including one for a
                // configuration change; ViewModelProviders keeps them across such a change.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    STORES.remove(source);
                    for (ViewModel viewModel : newStore.values()) {
                        viewModel.onCleared();
                    }
                    newStore.clear();
                }
            });
            store = newStore;
        }
        return new ViewModelProvider(store);
    }
}
