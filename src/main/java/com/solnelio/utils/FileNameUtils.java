/*
 * Returns the part of a path after its last separator, or the input unchanged when it is empty,
 * null or has no separator.
 */
package com.solnelio.utils;

import android.text.TextUtils;

import java.io.File;

public class FileNameUtils {

    public static String getFileName(File file) {
        return getFileName(file.getAbsolutePath());
    }

    public static String getFileName(String fileAddress) {
        if (TextUtils.isEmpty(fileAddress)) {
            return fileAddress;
        }
        int slashIndex = fileAddress.lastIndexOf(File.separator);

        // For "/a/b/c.jpg" the last separator is at index 4, giving "c.jpg".
        return slashIndex == -1 ? fileAddress : fileAddress.substring(slashIndex + 1);
    }

}
