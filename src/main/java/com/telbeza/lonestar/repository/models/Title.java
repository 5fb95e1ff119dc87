/*
 * Holds one title's settings as Gson maps them from JSON. Each field's @SerializedName key matches
 * the field name, except mHideMedBeats, which is read from HideMedBeats, and showCommunity and
 * isAudioBook, which lack the m prefix. Title also passes between Android components as a
 * Parcelable. writeToParcel writes nine strings, six flag bytes, an int and one more flag byte,
 * and the Parcel constructor reads them back in that same order. The edition, subscription and
 * feature lists, mMediaURL, the in-app header texts, mTermsAndConditions and
 * mShowDrugShortageOption are not written, so a Title rebuilt from a Parcel has them null or
 * false.
 */
package com.telbeza.lonestar.repository.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Title implements Parcelable {
    @SerializedName("mShortName")
    private String mShortName;
    @SerializedName("mCreatorId")
    private String mCreatorId;
    @SerializedName("mCurrentEdition")
    private String mCurrentEdition;
    @SerializedName("mSample")
    private String mSample;
    @SerializedName("mSKU")
    private String mSKU;
    @SerializedName("mCurrentEditionInAppProductID")
    private String mCurrentEditionInAppProductID;
    @SerializedName("mCurrentEditionInAppPrice")
    private String mCurrentEditionInAppPrice;
    @SerializedName("mCurrentEditionDisplayName")
    private String mCurrentEditionDisplayName;
    /**
     * Not parcelled, so it is null on a Title built from a Parcel.
     */
    @SerializedName("mEditions")
    private List<Edition> mEditions;

    @SerializedName("mMinimumVersionAndroid")
    private String mMinimumVersionAndroid;

    /**
     * A primitive, so a JSON document without this key leaves it false.
     */
    @SerializedName("mForceUpdate")
    private boolean mForceUpdate;


    /**
     * This field and the subscription, header, feature-list and terms fields below exist only on
     * the Gson side and are left out of the Parcel.
     */
    @SerializedName("mMediaURL")
    private String mMediaURL;
    @SerializedName("mInAppSubscriptions")
    private ArrayList<InAppSubscription> mInAppSubscriptions;
    @SerializedName("mInAppHeader")
    private String mInAppHeader;

    @SerializedName("mInAppSubHeader")
    private String mInAppSubHeader;

    @SerializedName("mFeatureList")
    private List<String> mFeatureList;
    @SerializedName("mTermsAndConditions")
    private String mTermsAndConditions;
    @SerializedName("mQueriousAIEnabledForTitle")
    private boolean mQueriousAIEnabledForTitle;
    @SerializedName("mShowNurseBeats")
    private boolean mShowNurseBeats;
    /**
     * The JSON key drops the m prefix that the neighbouring keys use, so incoming JSON must spell
     * it exactly this way.
     */
    @SerializedName("HideMedBeats")
    private boolean mHideMedBeats;
    /**
     * Parcelled as a full int between the mHideMedBeats byte and the mDisableInAppPurchases byte.
     * An absent key leaves it 0.
     */
    @SerializedName("mQueriousAIQueryFreeAttempts")
    private int mQueriousAIQueryFreeAttempts;
    @SerializedName("mDisableInAppPurchases")
    private boolean mDisableInAppPurchases;

    /**
     * Not parcelled, so it becomes false after a Parcel round trip even if it was true before.
     */
    @SerializedName("mShowDrugShortageOption")
    private boolean mShowDrugShortageOption;
    @SerializedName("showCommunity")
    private boolean showCommunity;
    @SerializedName("isAudioBook")
    private boolean isAudioBook;

    /**
     * Gives Gson a blank instance to fill. Fields whose keys are missing from the JSON keep the
     * Java defaults: null, false or 0.
     */
    public Title(){

    }


    /**
     * Reads in exactly the order writeToParcel writes. Adding, removing or reordering a write
     * without the matching change here shifts every later value. Any non-zero byte reads back as
     * true.
     */
    public Title(Parcel parcel) {
        mShortName = parcel.readString();
        mCreatorId = parcel.readString();
        mCurrentEdition = parcel.readString();
        mSample = parcel.readString();
        mSKU = parcel.readString();
        mCurrentEditionInAppProductID = parcel.readString();
        mCurrentEditionInAppPrice = parcel.readString();
        mCurrentEditionDisplayName = parcel.readString();
        mMinimumVersionAndroid = parcel.readString();
        mForceUpdate = parcel.readByte() != 0;
        showCommunity = parcel.readByte() != 0;
        isAudioBook = parcel.readByte() != 0;
        mQueriousAIEnabledForTitle = parcel.readByte() != 0;
        mShowNurseBeats = parcel.readByte() != 0;
        mHideMedBeats = parcel.readByte() != 0;
        mQueriousAIQueryFreeAttempts = parcel.readInt();
        mDisableInAppPurchases = parcel.readByte() != 0;
    }

    /**
     * Lets Android rebuild a Title, or size an array of them, through the Parcel constructor.
     */
    public static final Creator<Title> CREATOR = new Creator<Title>() {
        @Override
        public Title createFromParcel(Parcel in) {
            return new Title(in);
        }

        @Override
        public Title[] newArray(int size) {
            return new Title[size];
        }
    };

    /**
     * No file descriptors are written, so there are no special content flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nine strings first, then each boolean as a 1 or 0 byte, with the free-attempt
     * count as an int before the last flag. Changes here must be mirrored in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mShortName);
        dest.writeString(mCreatorId);
        dest.writeString(mCurrentEdition);
        dest.writeString(mSample);
        dest.writeString(mSKU);
        dest.writeString(mCurrentEditionInAppProductID);
        dest.writeString(mCurrentEditionInAppPrice);

        dest.writeString(mCurrentEditionDisplayName);
        dest.writeString(mMinimumVersionAndroid);

        dest.writeByte((byte) (mForceUpdate ? 1 : 0));
        dest.writeByte((byte) (showCommunity ? 1 : 0));
        dest.writeByte((byte) (isAudioBook ? 1 : 0));
        dest.writeByte((byte) (mQueriousAIEnabledForTitle ? 1 : 0));
        dest.writeByte((byte) (mShowNurseBeats ? 1 : 0));
        dest.writeByte((byte) (mHideMedBeats ? 1 : 0));
        dest.writeInt(mQueriousAIQueryFreeAttempts);
        dest.writeByte((byte) (mDisableInAppPurchases ? 1 : 0));
    }

    public String getShortName() {
        return mShortName;
    }

    public void setShortName(String shortName) {
        this.mShortName = shortName;
    }

    public String getCreatorId() {
        return mCreatorId;
    }

    public void setCreatorId(String creatorId) {
        this.mCreatorId = creatorId;
    }

    public String getCurrentEdition() {
        return mCurrentEdition;
    }

    public void setCurrentEdition(String currentEdition) {
        this.mCurrentEdition = currentEdition;
    }

    public String getSample() {
        return mSample;
    }

    public void setSample(String sample) {
        this.mSample = sample;
    }

    public String getSKU() {
        return mSKU;
    }

    public void setSKU(String SKU) {
        this.mSKU = SKU;
    }

    public String getCurrentEditionInAppProductID() {
        return mCurrentEditionInAppProductID;
    }

    public void setCurrentEditionInAppProductID(String currentEditionInAppProductID) {
        this.mCurrentEditionInAppProductID = currentEditionInAppProductID;
    }

    public String getCurrentEditionInAppPrice() {
        return mCurrentEditionInAppPrice;
    }

    public void setCurrentEditionInAppPrice(String currentEditionInAppPrice) {
        this.mCurrentEditionInAppPrice = currentEditionInAppPrice;
    }

    public String getCurrentEditionDisplayName() {
        return mCurrentEditionDisplayName;
    }

    public void setCurrentEditionDisplayName(String currentEditionDisplayName) {
        this.mCurrentEditionDisplayName = currentEditionDisplayName;
    }


    /**
     * Returns the stored list itself, not a copy, so changes a caller makes show in this Title.
     */
    public List<Edition> getEditions() {
        return mEditions;
    }

    public void setEditions(List<Edition> editions) {
        this.mEditions = editions;
    }

    public String getMinimumVersionAndroid() {
        return mMinimumVersionAndroid;
    }

    public void setMinimumVersionAndroid(String mMinimumVersionAndroid) {
        this.mMinimumVersionAndroid = mMinimumVersionAndroid;
    }

    public boolean ismForceUpdate() {
        return mForceUpdate;
    }

    public void setmForceUpdate(boolean mForceUpdate) {
        this.mForceUpdate = mForceUpdate;
    }

    public String getMediaURL() {
        return mMediaURL;
    }

    public void setMediaURL(String mMediaURL) {
        this.mMediaURL = mMediaURL;
    }

    /**
     * Returns the stored ArrayList itself. It is null after unparcelling, and also when the JSON
     * lacked the key.
     */
    public ArrayList<InAppSubscription> getInAppSubscriptions() {
        return mInAppSubscriptions;
    }

    public void setInAppSubscriptions(ArrayList<InAppSubscription> mInAppSubscriptions) {
        this.mInAppSubscriptions = mInAppSubscriptions;
    }

    public String getInAppHeader() {
        return mInAppHeader;
    }

    public void setInAppHeader(String mInAppHeader) {
        this.mInAppHeader = mInAppHeader;
    }

    public String getInAppSubHeader() {
        return mInAppSubHeader;
    }

    public void setInAppSubHeader(String mInAppSubHeader) {
        this.mInAppSubHeader = mInAppSubHeader;
    }

    /**
     * Returns the same list object Gson stored, or the one passed to setFeatureList.
     */
    public List<String> getFeatureList() {
        return mFeatureList;
    }

    public void setFeatureList(List<String> mFeatureList) {
        this.mFeatureList = mFeatureList;
    }

    public String getTermsAndConditions() {
        return mTermsAndConditions;
    }

    public void setTermsAndConditions(String mTermsAndConditions) {
        this.mTermsAndConditions = mTermsAndConditions;
    }

    public boolean isQueriousAIEnabledForTitle() {
        return mQueriousAIEnabledForTitle;
    }

    public void setQueriousAIEnabledForTitle(boolean mQueriousAIEnabledForTitle) {
        this.mQueriousAIEnabledForTitle = mQueriousAIEnabledForTitle;
    }

    public boolean ismShowNurseBeats() {
        return mShowNurseBeats;
    }

    public void setmShowNurseBeats(boolean mShowNurseBeats) {
        this.mShowNurseBeats = mShowNurseBeats;
    }

    public boolean ismHideMedBeats() {
        return mHideMedBeats;
    }

    public void setmHideMedBeats(boolean mHideMedBeats) {
        this.mHideMedBeats = mHideMedBeats;
    }

    public int getQueriousAIQueryFreeAttempts() {
        return mQueriousAIQueryFreeAttempts;
    }

    public void setQueriousAIQueryFreeAttempts(int mQueriousAIQueryFreeAttempts) {
        this.mQueriousAIQueryFreeAttempts = mQueriousAIQueryFreeAttempts;
    }

    /**
     * Uses the get prefix, unlike the other boolean accessors here, which use is or ism.
     */
    public boolean getmDisableInAppPurchases() {
        return mDisableInAppPurchases;
    }

    public void setmDisableInAppPurchases(boolean mDisableInAppPurchases) {
        this.mDisableInAppPurchases = mDisableInAppPurchases;
    }

    public boolean ismShowDrugShortageOption() {
        return mShowDrugShortageOption;
    }

    public void setmShowDrugShortageOption(boolean mShowDrugShortageOption) {
        this.mShowDrugShortageOption = mShowDrugShortageOption;
    }

    public boolean isShowCommunity() {
        return showCommunity;
    }

    /**
     * Also writes the new value to the error log under a fixed tag on every call.
     */
    public void setShowCommunity(boolean showCommunity) {
        Log.e("======Community"," Enable"+showCommunity);
        this.showCommunity = showCommunity;
    }

    public boolean isAudioBook() {
        return isAudioBook;
    }

    /**
     * Backs the isAudioBook JSON key, which also travels through the Parcel, unlike
     * mShowDrugShortageOption.
     */
    public void setAudioBook(boolean audioBook) {
        isAudioBook = audioBook;
    }
}
