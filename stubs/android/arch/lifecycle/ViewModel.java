// Stands for android.arch.lifecycle.ViewModel (Architecture Components, not served): holds a
// screen's data while its owner lives; ViewModelProviders calls onCleared when the owner is destroyed.
package android.arch.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}
