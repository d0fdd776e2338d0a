/*
 * Creates directory trees, deletes files or whole directory trees, and copies a directory tree out
 * of the app's assets. Deletion and copying recurse through subdirectories.
 */
package com.melbetra.forest.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * 创建目录（含上级目录）
     */
    public static void createFile(String dirPath) {
        createDirs(dirPath);
    }

    public static boolean createDirs(String dirPath) {
        File dir = new File(dirPath);
        // Returns true when the directory already exists or was created, and false when creation
        // fails, for example when a plain file occupies the path.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        // listFiles returns null for plain files and missing paths, which ends the recursion
        // there. Children are deleted first because a non-empty directory cannot be deleted, and
        // any failed delete is ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
            }
        }
        file.delete();
    }

    /**
     * 把 assets 下的目录 assetDir 复制到 destDir
     */
    public static void copyFolderFromAssets(Context context, String assetDir, String destDir) throws IOException {
        String[] names = context.getAssets().list(assetDir);
        createDirs(destDir);
        for (String name : names) {
            String assetPath = assetDir + "/" + name;
            String[] children = context.getAssets().list(assetPath);
            // An asset path that lists entries is copied recursively as a folder. Any other path
            // is opened as a file and written over an existing file of the same name. An
            // IOException stops the copy partway and leaves the files already written.
            if (children != null && children.length > 0) {
                copyFolderFromAssets(context, assetPath, destDir + File.separator + name);
                continue;
            }
            try (InputStream in = context.getAssets().open(assetPath);
                 OutputStream out = new FileOutputStream(new File(destDir, name))) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        }
    }
}
