/*
 * Carries one catalog product from the JSON file to the screens that show it. Gson fills the
 * twelve string fields through their serialized names. The Parcelable methods let a Product be put
 * into an Intent or Bundle and rebuilt on the other side. Every field is a string, the price
 * included, so no number formatting or parsing happens in this class.
 */
package com.telbeza.lonestar.repository.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One product of the store catalog (catalog/catalog.json). The poster named by the image path
 * lies in catalog/Lonestar_catalog_images. Optional texts may hold the string "null".
 */
public class Product implements Parcelable {
    @SerializedName("productKey")
    private String mProductKey;
    @SerializedName("productName")
    private String mProductName;
    @SerializedName("price")
    private String mPrice;
    @SerializedName("imagePath")
    private String mImagePath;
    @SerializedName("shortDescription")
    private String mShortDescription;
    @SerializedName("fullDescription")
    private String mFullDescription;
    @SerializedName("author")
    private String mAuthor;
    @SerializedName("editor")
    private String mEditor;
    @SerializedName("publisherName")
    private String mPublisherName;
    @SerializedName("ISBN13")
    private String mISBN13;
    @SerializedName("printEditionBasedOn")
    private String mPrintEditionBasedOn;
    @SerializedName("playStoreURL")
    private String mPlayStoreURL;

    /**
     * This no-argument constructor is what Gson uses; code outside the package gets Products only
     * from a parsed catalog or through CREATOR.
     */
    Product() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so changing one order without the other shifts every later value into the wrong
     * field.
     */
    protected Product(Parcel in) {
        mProductKey = in.readString();
        mProductName = in.readString();
        mPrice = in.readString();
        mImagePath = in.readString();
        mShortDescription = in.readString();
        mFullDescription = in.readString();
        mAuthor = in.readString();
        mEditor = in.readString();
        mPublisherName = in.readString();
        mISBN13 = in.readString();
        mPrintEditionBasedOn = in.readString();
        mPlayStoreURL = in.readString();
    }

    /**
     * The platform uses this to rebuild single Products and Product arrays from a Parcel.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be added both here and in the Parcel constructor, at the same position
        // in each.
        dest.writeString(mProductKey);
        dest.writeString(mProductName);
        dest.writeString(mPrice);
        dest.writeString(mImagePath);
        dest.writeString(mShortDescription);
        dest.writeString(mFullDescription);
        dest.writeString(mAuthor);
        dest.writeString(mEditor);
        dest.writeString(mPublisherName);
        dest.writeString(mISBN13);
        dest.writeString(mPrintEditionBasedOn);
        dest.writeString(mPlayStoreURL);
    }

    public String getProductKey() {
        return mProductKey;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public String getShortDescription() {
        return mShortDescription;
    }

    public String getFullDescription() {
        return mFullDescription;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getEditor() {
        return mEditor;
    }

    public String getPublisherName() {
        return mPublisherName;
    }

    public String getISBN13() {
        return mISBN13;
    }

    public String getPrintEditionBasedOn() {
        return mPrintEditionBasedOn;
    }

    public String getPlayStoreURL() {
        return mPlayStoreURL;
    }
}
