// Stands for the GIF library's GifImageView (its served build needs native code): a plain
// ImageView showing its drawable.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFreezesAnimation(boolean freezesAnimation) {
        // a still picture has no animation state to keep across restarts
    }
}
