// Stands for the GIF library's GifDrawable (its served build needs native code that cannot load
// here): a plain stand-in that shows the resource as a still picture and keeps whether it plays.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.io.IOException;

public class GifDrawable extends Drawable implements Animatable {
    private final Drawable mFrame;
    private boolean mPlaying = true;

    public GifDrawable(Resources res, int id) throws IOException {
        try {
            mFrame = res.getDrawable(id, null);
        } catch (Resources.NotFoundException e) {
            throw new IOException(e);
        }
    }

    /**
     * Unlike the library's GifDrawable, which resumes or pauses frame animation, start and stop
     * here only set the flag and redraw the one still picture.
     */
    @Override
    public void start() {
        mPlaying = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        mPlaying = false;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return mPlaying;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void draw(Canvas canvas) {
        mFrame.setBounds(getBounds());
        mFrame.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        return mFrame.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mFrame.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mFrame.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mFrame.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
