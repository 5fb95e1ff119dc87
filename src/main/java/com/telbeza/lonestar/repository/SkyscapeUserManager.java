/*
 * Loads the user profile stored as JSON in the title manifest store folder and turns it into a
 * User with Gson. Callers always get a User back, never null, so a missing, unreadable or
 * malformed file looks the same to them as a user with no details.
 */
package com.telbeza.lonestar.repository;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telbeza.lonestar.repository.models.User;
import com.telbeza.lonestar.repository.utils.FileUtils;
import com.telbeza.lonestar.repository.utils.TitleSchemaHelper;

import java.io.File;
import java.io.IOException;

/**
 * Hands out the user's profile that SkyscapeTitleManager.fetchUserInfoFromServer keeps.
 */
public class SkyscapeUserManager {

    private static final String TAG = "SkyscapeUserManager";

    /**
     * The stored profile; a user with no details when none is stored or it cannot be read.
     */
    public static User getUser(Context context) {
        // The path is rebuilt on every call and nothing is cached, so each call reads the file as
        // it is now.
        String path = TitleSchemaHelper.getTitleManifestStorePath(context) + File.separator + TitleSchemaHelper.USER_INFO_FILE;
        User user = null;
        if (FileUtils.checkIfExist(path)) {
            try {
                // Gson gives null for an empty file, and the fallback on return covers that case
                // too.
                user = new Gson().fromJson(FileUtils.readFile(context, path), User.class);
            } catch (IOException | JsonParseException e) {
                Log.e(TAG, "getUser: " + e);
            }
        }
        return user != null ? user : new User();
    }
}
