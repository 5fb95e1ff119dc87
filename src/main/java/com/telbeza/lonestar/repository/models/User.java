/*
 * Gson model of the stored profile. Gson fills the five strings from their JSON keys, and nothing
 * in this class changes them afterwards.
 */
package com.telbeza.lonestar.repository.models;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's profile, kept by Gson in the user info file that
 * SkyscapeTitleManager.fetchUserInfoFromServer writes. Every field may be null; the customer
 * service answers only the names and the profession, so the specialty and the account creation
 * date are set only when the file holds them.
 */
public class User {
    @SerializedName("firstName")
    private String mFirstName;
    @SerializedName("lastName")
    private String mLastName;
    @SerializedName("profession")
    private String mProfession;
    @SerializedName("specialty")
    private String mSpecialty;
    @SerializedName("accCreationDate")
    private String mAccCreationDate;

    /**
     * Gives a user whose every field is null; SkyscapeUserManager.getUser returns one of these
     * when no profile can be read.
     */
    public User() {
    }

    /**
     * Fills only the names and the profession and leaves the specialty and the creation date null.
     */
    public User(String firstName, String lastName, String profession) {
        mFirstName = firstName;
        mLastName = lastName;
        mProfession = profession;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getProfession() {
        return mProfession;
    }

    public String getSpecialty() {
        return mSpecialty;
    }

    public String getAccCreationDate() {
        return mAccCreationDate;
    }
}
