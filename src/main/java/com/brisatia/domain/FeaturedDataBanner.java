/*
 * Immutable value object for a featured banner: its title, type, size, image, linked Product, URL,
 * description, page layout, section and subscription-plan references, passed between Android
 * components as a Parcelable. Instances come either from the field constructor or from a Parcel.
 * writeToParcel and the Parcel constructor must handle fields in the same order and with the same
 * types, because Parcel data carries no field names. The embedded Product is written inline
 * through its own writeToParcel and read back through its Parcel constructor, so both classes
 * share one stream position.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class FeaturedDataBanner implements Parcelable {
    /**
     * All fields are final and package-private, and each constructor assigns every one of them
     * exactly once.
     */
    final long mId;
    final String mTitle;
    final String mBannerType;
    final int mWidth;
    final int mHeight;
    final String mImage;
    final Product mProduct;
    final String mUrl;
    final String mDescriptionText;
    final long mPageLayoutId;
    final String mSection;
    final long mSubscriptionPlanId;
    final String mIosPlanCode;
    final String mAndroidPlanCode;

    /**
     * Stores each argument as given, with no null or range checks; a null product is accepted here
     * but makes writeToParcel throw NullPointerException.
     */
    public FeaturedDataBanner(long id, String title, String bannerType, int width, int height, String image, Product product, String url, String descriptionText, long pageLayoutId, String section, long subscriptionPlanId, String iosPlanCode, String androidPlanCode) {
        mId = id;
        mTitle = title;
        mBannerType = bannerType;
        mWidth = width;
        mHeight = height;
        mImage = image;
        mProduct = product;
        mUrl = url;
        mDescriptionText = descriptionText;
        mPageLayoutId = pageLayoutId;
        mSection = section;
        mSubscriptionPlanId = subscriptionPlanId;
        mIosPlanCode = iosPlanCode;
        mAndroidPlanCode = androidPlanCode;
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getBannerType() {
        return mBannerType;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getImage() {
        return mImage;
    }

    public Product getProduct() {
        return mProduct;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getDescriptionText() {
        return mDescriptionText;
    }

    public long getPageLayoutId() {
        return mPageLayoutId;
    }

    public String getSection() {
        return mSection;
    }

    public long getSubscriptionPlanId() {
        return mSubscriptionPlanId;
    }

    public String getIosPlanCode() {
        return mIosPlanCode;
    }

    public String getAndroidPlanCode() {
        return mAndroidPlanCode;
    }

    @Override
    public String toString() {
        // Builds a debug string of every field under its member name; null strings print as "null"
        // and mProduct prints through its own toString.
        return "FeaturedDataBanner{" +
                "mId=" + mId +
                ",mTitle=" + mTitle +
                ",mBannerType=" + mBannerType +
                ",mWidth=" + mWidth +
                ",mHeight=" + mHeight +
                ",mImage=" + mImage +
                ",mProduct=" + mProduct +
                ",mUrl=" + mUrl +
                ",mDescriptionText=" + mDescriptionText +
                ",mPageLayoutId=" + mPageLayoutId +
                ",mSection=" + mSection +
                ",mSubscriptionPlanId=" + mSubscriptionPlanId +
                ",mIosPlanCode=" + mIosPlanCode +
                ",mAndroidPlanCode=" + mAndroidPlanCode +
                "}";
    }

    /**
     * Reads in exactly the order writeToParcel writes: long, two strings, two ints, string, inline
     * Product, two strings, long, string, long, two strings. Adding, removing or reordering a
     * field on one side only shifts every later read.
     */
    public FeaturedDataBanner(Parcel in) {
        mId = in.readLong();
        mTitle = in.readString();
        mBannerType = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mImage = in.readString();
        // Product is always rebuilt, with no null marker before it, so its Parcel constructor must
        // consume exactly what its writeToParcel emitted and leave the stream at mUrl.
        mProduct = new Product(in);
        mUrl = in.readString();
        mDescriptionText = in.readString();
        mPageLayoutId = in.readLong();
        mSection = in.readString();
        mSubscriptionPlanId = in.readLong();
        mIosPlanCode = in.readString();
        mAndroidPlanCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mTitle);
        dest.writeString(mBannerType);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeString(mImage);
        // Writes Product inline rather than through writeParcelable, so no class name is stored,
        // and the flags are passed on unchanged.
        mProduct.writeToParcel(dest, flags);
        dest.writeString(mUrl);
        dest.writeString(mDescriptionText);
        dest.writeLong(mPageLayoutId);
        dest.writeString(mSection);
        dest.writeLong(mSubscriptionPlanId);
        dest.writeString(mIosPlanCode);
        dest.writeString(mAndroidPlanCode);
    }

    @Override
    public int describeContents() {
        // Zero declares that the contents hold no file descriptors.
        return 0;
    }

    /**
     * Android finds this public static field by name to rebuild instances from a Parcel and to
     * allocate typed arrays of the requested size.
     */
    public static final Creator<FeaturedDataBanner> CREATOR = new Creator<FeaturedDataBanner>() {
        @Override
        public FeaturedDataBanner createFromParcel(Parcel in) {
            return new FeaturedDataBanner(in);
        }

        @Override
        public FeaturedDataBanner[] newArray(int size) {
            return new FeaturedDataBanner[size];
        }
    };
}
