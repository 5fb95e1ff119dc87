/*
 * Thin wrappers over java.io.File for checking, creating, deleting and reading paths. The boolean
 * helpers report their outcome instead of throwing, while readFile throws IOException, so callers
 * must catch it, as SkyscapeUserManager.getUser does.
 */
package com.telbeza.lonestar.repository.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * File helpers for downloaded title contents and the JSON files stored beside them. All paths are
 * absolute.
 */
public class FileUtils {

    /**
     * True when a file or directory exists at the path.
     */
    public static boolean checkIfExist(String path) {
        return new File(path).exists();
    }

    /**
     * Creates the directory and any missing parents. Returns true when the directory is there
     * afterwards.
     */
    public static boolean checkAndCreateDirectory(String path) {
        File directory = new File(path);
        // This check comes first because mkdirs returns false for a directory that already exists,
        // which would otherwise read as a failure.
        if (directory.isDirectory()) {
            return true;
        }
        // Also returns false when a plain file already sits at the path, since neither isDirectory
        // nor mkdirs succeeds then.
        return directory.mkdirs();
    }

    /**
     * Deletes the file at the path. Returns false when nothing was deleted.
     */
    public static boolean deleteFile(String path) {
        // A non-empty directory is not removed; File.delete returns false for it.
        return new File(path).delete();
    }

    /**
     * Returns the whole file as UTF-8 text, line breaks included. A missing or unreadable file
     * throws.
     */
    public static String readFile(Context context, String path) throws IOException {
        StringBuilder content = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            // Reads in 8192-char chunks rather than by line, so the line breaks stay exactly as
            // they are in the file.
            char[] buffer = new char[8192];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                content.append(buffer, 0, read);
            }
        }
        return content.toString();
    }
}
