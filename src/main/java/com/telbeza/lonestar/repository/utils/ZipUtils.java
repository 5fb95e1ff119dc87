/*
 * Unpacks a zip archive from disk into a folder by streaming its entries one after another,
 * reusing a single 8192-byte buffer for every file, so no entry is held whole in memory. Entries
 * are written in archive order, and a failure part way through leaves the entries already written
 * in place.
 */
package com.telbeza.lonestar.repository.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Extracts every entry of the zip under targetDirectory, creating the folders it needs and
     * replacing files of the same name. Any read or write failure is thrown.
     */
    public static void unzip(Context context, String zipFilePath, String targetDirectory) throws IOException {
        File targetDir = new File(targetDirectory);
        byte[] buffer = new byte[BUFFER_SIZE];
        try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath)))) {
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                File file = new File(targetDir, zipEntry.getName());
                // A file entry needs its parent folder, so folders are created from file paths
                // too; a file then extracts even when the archive has no entry for its folder.
                File dir = zipEntry.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("Failed to create directory: " + dir.getAbsolutePath());
                }
                if (!zipEntry.isDirectory()) {
                    try (FileOutputStream outputStream = new FileOutputStream(file)) {
                        int count;
                        // read returns -1 at the end of the current entry, not at the end of the
                        // whole archive, so this loop copies exactly one file.
                        while ((count = zipInputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, count);
                        }
                    }
                }
                zipInputStream.closeEntry();
            }
        }
    }
}
