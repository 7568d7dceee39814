package com.galmetra.qmsd.common.utils;

import android.os.Environment;

import com.galmetra.qmsd.function.base.ClientApplication;

import java.io.File;

public class FileUtil {

    public static boolean isExternalStorageExit() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The app's folder on external storage for pictures taken before upload.
     */
    public static File getTempPicsDir() {
        File dir = new File(ClientApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp");
        dir.mkdirs();
        return dir;
    }

    /**
     * The file name's extension without the dot, or "" when it has none.
     */
    public static String getSuffix(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf(File.separatorChar) ? "" : path.substring(dot + 1);
    }
}
