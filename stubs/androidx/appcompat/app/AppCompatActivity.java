// Stands for AndroidX's androidx.appcompat.app.AppCompatActivity: this project runs on the
// support library 26.1.0, so it hands everything on to android.support.v7.app.AppCompatActivity.
package androidx.appcompat.app;

public class AppCompatActivity extends android.support.v7.app.AppCompatActivity {
}
