/*
 * Immutable value object for a featured video item: banner-style fields plus a catalog id,
 * message, autoplay flag and video URL, passed between Android components as a Parcelable. The
 * field constructor and the Parcel constructor both fill every final field. writeToParcel and the
 * Parcel constructor keep one shared field order. Its Parcel layout differs from
 * FeaturedDataBanner's, so one class cannot read the other's data. The Product is nested inline by
 * delegating to Product's own writeToParcel and Parcel constructor.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class FeaturedDataVideo implements Parcelable {
    final long mId;
    final String mTitle;
    final String mBannerType;
    final long mCatalogId;
    final int mWidth;
    final int mHeight;
    final String mImage;
    final String mMessage;
    /**
     * Whether playback should start automatically; kept in the Parcel as a single byte.
     */
    final boolean mAutoPlay;
    final Product mProduct;
    final String mUrl;
    final String mVideoUrl;
    final long mPageLayoutId;
    final String mSection;
    final long mSubscriptionPlanId;
    final String mIosPlanCode;
    final String mAndroidPlanCode;

    /**
     * Assigns all seventeen fields without validation; a null product is accepted here but makes
     * writeToParcel throw NullPointerException.
     */
    public FeaturedDataVideo(long id, String title, String bannerType, long catalogId, int width, int height, String image, String message, boolean autoPlay, Product product, String url, String videoUrl, long pageLayoutId, String section, long subscriptionPlanId, String iosPlanCode, String androidPlanCode) {
        mId = id;
        mTitle = title;
        mBannerType = bannerType;
        mCatalogId = catalogId;
        mWidth = width;
        mHeight = height;
        mImage = image;
        mMessage = message;
        mAutoPlay = autoPlay;
        mProduct = product;
        mUrl = url;
        mVideoUrl = videoUrl;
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

    public long getCatalogId() {
        return mCatalogId;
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

    public String getMessage() {
        return mMessage;
    }

    public boolean getAutoPlay() {
        return mAutoPlay;
    }

    public Product getProduct() {
        return mProduct;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getVideoUrl() {
        return mVideoUrl;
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
        // Lists every field with its member name for debugging; mProduct appears through its own
        // toString.
        return "FeaturedDataVideo{" +
                "mId=" + mId +
                ",mTitle=" + mTitle +
                ",mBannerType=" + mBannerType +
                ",mCatalogId=" + mCatalogId +
                ",mWidth=" + mWidth +
                ",mHeight=" + mHeight +
                ",mImage=" + mImage +
                ",mMessage=" + mMessage +
                ",mAutoPlay=" + mAutoPlay +
                ",mProduct=" + mProduct +
                ",mUrl=" + mUrl +
                ",mVideoUrl=" + mVideoUrl +
                ",mPageLayoutId=" + mPageLayoutId +
                ",mSection=" + mSection +
                ",mSubscriptionPlanId=" + mSubscriptionPlanId +
                ",mIosPlanCode=" + mIosPlanCode +
                ",mAndroidPlanCode=" + mAndroidPlanCode +
                "}";
    }

    /**
     * Order must match writeToParcel field for field: long, two strings, long, two ints, two
     * strings, byte, Product, two strings, long, string, long, two strings.
     */
    public FeaturedDataVideo(Parcel in) {
        mId = in.readLong();
        mTitle = in.readString();
        mBannerType = in.readString();
        mCatalogId = in.readLong();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mImage = in.readString();
        mMessage = in.readString();
        // Any nonzero byte reads as true, so the 1 written for true round-trips to true and 0 to
        // false.
        mAutoPlay = in.readByte() != 0;
        // Product is read unconditionally right after the autoplay byte, so its Parcel constructor
        // must consume exactly the bytes its writeToParcel produced before mUrl is read.
        mProduct = new Product(in);
        mUrl = in.readString();
        mVideoUrl = in.readString();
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
        dest.writeLong(mCatalogId);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeString(mImage);
        dest.writeString(mMessage);
        // Parcel has no boolean write here, so the flag is encoded as the byte 1 or 0.
        dest.writeByte((byte) (mAutoPlay ? 1 : 0));
        // Inline nesting stores no type header; it depends only on Product's read and write
        // staying symmetric.
        mProduct.writeToParcel(dest, flags);
        dest.writeString(mUrl);
        dest.writeString(mVideoUrl);
        dest.writeLong(mPageLayoutId);
        dest.writeString(mSection);
        dest.writeLong(mSubscriptionPlanId);
        dest.writeString(mIosPlanCode);
        dest.writeString(mAndroidPlanCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable hook: rebuilds from the Parcel constructor and creates typed arrays of
     * the given size.
     */
    public static final Creator<FeaturedDataVideo> CREATOR = new Creator<FeaturedDataVideo>() {
        @Override
        public FeaturedDataVideo createFromParcel(Parcel in) {
            return new FeaturedDataVideo(in);
        }

        @Override
        public FeaturedDataVideo[] newArray(int size) {
            return new FeaturedDataVideo[size];
        }
    };
}
