/*
 * Stand-in for RxPaparazzo 2 (com.miguelbcr.ui.rx_paparazzo2, not served): the picked image as a
 * file of the app's own.
 */
package com.miguelbcr.ui.rx_paparazzo2.entities;

import java.io.File;

/**
 * Holds only the file, whereas RxPaparazzo's FileData also carries a name and MIME type.
 */
public class FileData {

    private final File file;

    public FileData(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
