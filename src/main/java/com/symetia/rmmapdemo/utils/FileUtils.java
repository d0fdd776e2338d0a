package com.symetia.rmmapdemo.utils;

import java.io.File;

/**
 * File helpers
 */
public class FileUtils {

    /**
     * Creates the directory and its missing parents; true when it exists afterwards
     */
    public static boolean createDirs(String path) {
        File dir = new File(path);
        // isDirectory comes first because mkdirs returns false for a directory that already
        // exists.
        return dir.isDirectory() || dir.mkdirs();
    }
}
