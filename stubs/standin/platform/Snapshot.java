package standin.platform;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in plumbing (no product counterpart): the recorder SDK stand-in's snapshot, a plain JPEG of
 * one colour per channel at a quarter of the video size, written into the given directory.
 */
public final class Snapshot {

    private static final int[] COLOURS = {Color.DKGRAY, Color.BLUE, Color.GREEN, Color.RED, Color.MAGENTA, Color.CYAN};

    private Snapshot() {
    }

    /** Returns the file's path, or null when it could not be written. */
    public static String write(String dir, int channel, int width, int height) {
        File folder = new File(dir);
        folder.mkdirs();
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        File file = new File(folder, "CH" + (channel + 1) + "_" + time + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width / 4), Math.max(1, height / 4), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(COLOURS[Math.abs(channel) % COLOURS.length]);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
