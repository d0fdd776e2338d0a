/*
 * imgCheck takes every second point of the region, in the caller's width and height, on the
 * decoded JPEG and finds the box around its skin pixels. The box's longer side over the region's
 * shorter side picks the size bit, and the box centre's offset from the region centre picks the
 * centred bit. It answers -1 until init loads the file and setRoi sets a region; release undoes
 * both.
 */
package com.symetia.testface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the face detector (no model): a face is the skin-coloured area of the frame (a JPEG)
 * inside the region of interest. The answer's bits: 0 face found, 2 face size right, 3 face too
 * small (too far), 5 face centred; 37 = found, right size and centred. -1 = not initialised or the
 * frame cannot be read. Limits come from {@code config/facedetect.cfg} under the folder given to
 * init (keys min_skin, min_face, max_face, centre_offset; fractions of the region).
 */
public class FaceDetectAPI {

    private static final int FACE = 1;
    private static final int SIZE_OK = 1 << 2;
    private static final int TOO_SMALL = 1 << 3;
    private static final int CENTRED = 1 << 5;

    private Properties config;
    private int roiX;
    private int roiY;
    private int roiWidth;
    private int roiHeight;

    public int init(String configFilePath) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(new File(configFilePath, "config/facedetect.cfg"))) {
            properties.load(in);
            config = properties;
            return 0;
        } catch (Exception e) {
            config = null;
            return -1;
        }
    }

    public int setRoi(int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            return -1;
        }
        roiX = x;
        roiY = y;
        roiWidth = width;
        roiHeight = height;
        return 0;
    }

    public int imgCheck(byte[] data, int width, int height, int length) {
        Bitmap frame = config == null ? null : BitmapFactory.decodeByteArray(data, 0, length);
        if (frame == null || roiWidth == 0 || width <= 0 || height <= 0) {
            return -1;
        }
        float sx = frame.getWidth() / (float) width;
        float sy = frame.getHeight() / (float) height;
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1, skin = 0, all = 0;
        for (int y = roiY; y < roiY + roiHeight; y += 2) {
            for (int x = roiX; x < roiX + roiWidth; x += 2) {
                int px = (int) (x * sx), py = (int) (y * sy);
                if (px < 0 || py < 0 || px >= frame.getWidth() || py >= frame.getHeight()) {
                    continue;
                }
                all++;
                if (isSkin(frame.getPixel(px, py))) {
                    skin++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (all == 0 || skin < all * value("min_skin", 0.05f)) {
            return 0;
        }
        int result = FACE;
        float side = Math.max(right - left, bottom - top) / (float) Math.min(roiWidth, roiHeight);
        if (side < value("min_face", 0.4f)) {
            result |= TOO_SMALL;
        } else if (side <= value("max_face", 0.9f)) {
            result |= SIZE_OK;
        }
        float offset = value("centre_offset", 0.15f) * Math.min(roiWidth, roiHeight);
        if (Math.abs((left + right) / 2f - (roiX + roiWidth / 2f)) <= offset
                && Math.abs((top + bottom) / 2f - (roiY + roiHeight / 2f)) <= offset) {
            result |= CENTRED;
        }
        return result;
    }

    public int release() {
        config = null;
        roiWidth = 0;
        return 0;
    }

    private float value(String key, float otherwise) {
        try {
            return Float.parseFloat(config.getProperty(key, String.valueOf(otherwise)));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static boolean isSkin(int argb) {
        int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        return r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15 && Math.abs(r - g) > 15;
    }
}
