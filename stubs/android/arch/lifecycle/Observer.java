// Stands for android.arch.lifecycle.Observer (Architecture Components LiveData, not served in a
// version this project can use): a callback for a LiveData's values.
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
