// Stands for android.arch.lifecycle.ViewModelProvider (Architecture Components, not served): hands
// out one ViewModel per owner and class, made with the class's no-argument constructor.
package android.arch.lifecycle;

import java.util.Map;

public class ViewModelProvider {
    private final Map<Class<?>, ViewModel> mStore;

    ViewModelProvider(Map<Class<?>, ViewModel> store) {
        mStore = store;
    }

    public <T extends ViewModel> T get(Class<T> modelClass) {
        ViewModel viewModel = mStore.get(modelClass);
        if (viewModel == null) {
            try {
                viewModel = modelClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
            mStore.put(modelClass, viewModel);
        }
        return modelClass.cast(viewModel);
    }
}
