/*
 * Holds one catalog product's metadata as a value object that Android can pass between components
 * by flattening it into a Parcel. One constructor takes every field directly, and the Parcel
 * constructor rebuilds the same fields from a Parcel written by writeToParcel. The two Parcel
 * methods must read and write the fields in the same order and with the same encoding, because a
 * Parcel carries no field names, only a sequence of primitives. Lists, the map and Date values are
 * held by reference, so callers of the getters share those objects with this instance.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Final class whose fields are package-private and final, each assigned exactly once by one of the
 * two constructors; nothing in the class mutates them afterwards.
 */
public final class Product implements Parcelable {

    /**
     * Each field below is written to the Parcel in declaration order, except that fields of the
     * same Java type are not grouped, so the declaration order doubles as a map of the wire
     * layout.
     */
    final long mId;
    final long mCatalogId;
    final String mCatalogType;
    final String mStatus;
    final String mCoverImage;
    final String mTitle;
    final String mSubtitle;
    final String mAuthor;
    final String mPublisher;
    final String mNarrator;
    final String mSynopsis;
    final int mRevision;
    final int mKbSize;
    final boolean mFreeContent;
    final String mEngine;
    /**
     * Filled in place by readMap during unparceling, so after that path it is always a new,
     * non-null HashMap, even when it holds no entries.
     */
    final HashMap<String, String> mEngineData;
    final int mDuration;
    /**
     * Written as a bare long of epoch milliseconds with no null marker, so it must be non-null
     * whenever the product is parcelled.
     */
    final Date mExpireDate;
    final boolean mNotifyExpiration;
    final String mSampleAudio;
    final String mEpubPreview;
    final String mPdfPreview;
    /**
     * Like the other two lists, this is parcelled with writeList and readList, so every element
     * must be a value the Parcel can write and read back with this class's loader.
     */
    final ArrayList<ProductLibrary> mLibraries;
    final boolean mIsSerie;
    final long mSerieId;
    final String mProductUrl;
    final String mMostCommonColor;
    final String mChapterSequenceOrder;
    final boolean mBusinessModelSale;
    final boolean mBusinessModelCustomerSale;
    final boolean mBusinessModelPool;
    final boolean mBusinessModelBox;
    final boolean mBusinessModelCredit;
    final ArrayList<Plan> mSuggestedPlans;
    final String mAnalyticsCategoryName;
    final String mAnalyticsSubcategoryName;
    final ArrayList<ProductSeason> mSeasons;
    final boolean mIsPodcast;
    final boolean mHasFreeChapters;
    final String mChapterOrder;
    final long mMainSubscriptionPlanId;
    final boolean mIsMiniSeries;
    /**
     * Parcelled with writeFloat and readFloat, which keeps the exact float bits across the round
     * trip.
     */
    final float mRanking;
    final long mAudience;
    final int mFavoriteCount;
    final boolean mHasChannel;
    final boolean mCatalogPlus;
    /**
     * This date and the next may be null; the Parcel encoding adds a presence byte for each so
     * null survives the round trip.
     */
    final Date mCatalogPlusStartDate;
    final Date mCatalogPlusEndDate;
    final boolean mHasDimoAssistant;
    /**
     * Like the expire date, encoded as a bare long, so it must be non-null when the product is
     * parcelled.
     */
    final Date mCreatedAt;

    /**
     * Stores every argument as given, without copying; a later change to a passed list, map or
     * Date by the caller is seen through this object and its getters.
     */
    public Product(long id, long catalogId, String catalogType, String status, String cover, String title,
                        String subtitle, String author, String publisher, String narrator, String synopsis,
                        int revision, int kbSize, boolean freeContent, String engine, HashMap<String, String> engineData,
                        int duration, Date expireDate, boolean notifyExpiration, String sampleAudio, String epubPreview,
                        String pdfPreview, ArrayList<ProductLibrary> libraries, boolean isSerie, long serieId,
                        String productUrl, String mostCommonColor, String chapterSequenceOrder,
                        boolean businessModelSale, boolean businessModelCustomerSale, boolean businessModelPool,
                        boolean businessModelBox, boolean businessModelCredit, ArrayList<Plan> suggestedPlans,
                        String analyticsCategoryName, String analyticsSubcategoryName, ArrayList<ProductSeason> seasons,
                        boolean isPodcast, boolean hasFreeChapters, String chapterOrder,
                        long mainSubscriptionPlanId, boolean isMiniSeries, float ranking, long audience,
                        int favoriteCount, boolean hasChannel, boolean catalogPlus,
                        Date catalogPlusStartDate, Date catalogPlusEndDate, boolean hasDimoAssistant, Date createdAt) {
        mId = id;
        mCatalogId = catalogId;
        mCatalogType = catalogType;
        mStatus = status;
        mCoverImage = cover;
        mTitle = title;
        mSubtitle = subtitle;
        mAuthor = author;
        mPublisher = publisher;
        mNarrator = narrator;
        mSynopsis = synopsis;
        mRevision = revision;
        mKbSize = kbSize;
        mFreeContent = freeContent;
        mEngine = engine;
        mEngineData = engineData;
        mDuration = duration;
        mExpireDate = expireDate;
        mNotifyExpiration = notifyExpiration;
        mSampleAudio = sampleAudio;
        mEpubPreview = epubPreview;
        mPdfPreview = pdfPreview;
        mLibraries = libraries;
        mIsSerie = isSerie;
        mSerieId = serieId;
        mProductUrl = productUrl;
        mMostCommonColor = mostCommonColor;
        mChapterSequenceOrder = chapterSequenceOrder;
        mBusinessModelSale = businessModelSale;
        mBusinessModelCustomerSale = businessModelCustomerSale;
        mBusinessModelPool = businessModelPool;
        mBusinessModelBox = businessModelBox;
        mBusinessModelCredit = businessModelCredit;
        mSuggestedPlans = suggestedPlans;
        mAnalyticsCategoryName = analyticsCategoryName;
        mAnalyticsSubcategoryName = analyticsSubcategoryName;
        mSeasons = seasons;
        mIsPodcast = isPodcast;
        mHasFreeChapters = hasFreeChapters;
        mChapterOrder = chapterOrder;
        mMainSubscriptionPlanId = mainSubscriptionPlanId;
        mIsMiniSeries = isMiniSeries;
        mRanking = ranking;
        mAudience = audience;
        mFavoriteCount = favoriteCount;
        mHasChannel = hasChannel;
        mCatalogPlus = catalogPlus;
        mCatalogPlusStartDate = catalogPlusStartDate;
        mCatalogPlusEndDate = catalogPlusEndDate;
        mHasDimoAssistant = hasDimoAssistant;
        mCreatedAt = createdAt;
    }

    /**
     * Getters return the stored field directly; the object-typed ones hand out the same instance
     * the object holds, not a copy.
     */
    public long getId() {
        return mId;
    }

    public long getCatalogId() {
        return mCatalogId;
    }

    public String getCatalogType() {
        return mCatalogType;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getCoverImage() {
        return mCoverImage;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getPublisher() {
        return mPublisher;
    }

    public String getNarrator() {
        return mNarrator;
    }

    public String getSynopsis() {
        return mSynopsis;
    }

    public int getRevision() {
        return mRevision;
    }

    public int getKbSize() {
        return mKbSize;
    }

    public boolean getFreeContent() {
        return mFreeContent;
    }

    public String getEngine() {
        return mEngine;
    }

    /**
     * Returns the live map, so entries added or removed by the caller change this product's state
     * and what writeToParcel will write.
     */
    public HashMap<String, String> getEngineData() {
        return mEngineData;
    }

    public int getDuration() {
        return mDuration;
    }

    public Date getExpireDate() {
        return mExpireDate;
    }

    public boolean getNotifyExpiration() {
        return mNotifyExpiration;
    }

    public String getSampleAudio() {
        return mSampleAudio;
    }

    public String getEpubPreview() {
        return mEpubPreview;
    }

    public String getPdfPreview() {
        return mPdfPreview;
    }

    /**
     * Returns the stored list itself; changes made through it are written by a later
     * writeToParcel.
     */
    public ArrayList<ProductLibrary> getLibraries() {
        return mLibraries;
    }

    public boolean getIsSerie() {
        return mIsSerie;
    }

    public long getSerieId() {
        return mSerieId;
    }

    public String getProductUrl() {
        return mProductUrl;
    }

    public String getMostCommonColor() {
        return mMostCommonColor;
    }

    public String getChapterSequenceOrder() {
        return mChapterSequenceOrder;
    }

    public boolean getBusinessModelSale() {
        return mBusinessModelSale;
    }

    public boolean getBusinessModelCustomerSale() {
        return mBusinessModelCustomerSale;
    }

    public boolean getBusinessModelPool() {
        return mBusinessModelPool;
    }

    public boolean getBusinessModelBox() {
        return mBusinessModelBox;
    }

    public boolean getBusinessModelCredit() {
        return mBusinessModelCredit;
    }

    /**
     * Shares the stored list with the caller, as the other list getters do.
     */
    public ArrayList<Plan> getSuggestedPlans() {
        return mSuggestedPlans;
    }

    public String getAnalyticsCategoryName() {
        return mAnalyticsCategoryName;
    }

    public String getAnalyticsSubcategoryName() {
        return mAnalyticsSubcategoryName;
    }

    /**
     * Shares the stored list with the caller; edits affect what is parcelled next.
     */
    public ArrayList<ProductSeason> getSeasons() {
        return mSeasons;
    }

    public boolean getIsPodcast() {
        return mIsPodcast;
    }

    public boolean getHasFreeChapters() {
        return mHasFreeChapters;
    }

    public String getChapterOrder() {
        return mChapterOrder;
    }

    public long getMainSubscriptionPlanId() {
        return mMainSubscriptionPlanId;
    }

    public boolean getIsMiniSeries() {
        return mIsMiniSeries;
    }

    public float getRanking() {
        return mRanking;
    }

    public long getAudience() {
        return mAudience;
    }

    public int getFavoriteCount() {
        return mFavoriteCount;
    }

    public boolean getHasChannel() {
        return mHasChannel;
    }

    public boolean getCatalogPlus() {
        return mCatalogPlus;
    }

    public Date getCatalogPlusStartDate() {
        return mCatalogPlusStartDate;
    }

    public Date getCatalogPlusEndDate() {
        return mCatalogPlusEndDate;
    }

    public boolean getHasDimoAssistant() {
        return mHasDimoAssistant;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }
    /**
     * Builds one line from every field through string concatenation, which prints null object
     * fields as "null", lists and the map through their own toString, and each Date through
     * Date.toString.
     */
    @Override
    public String toString() {
        return "Product{" +
                "mId=" + mId +
                ",mCatalogId=" + mCatalogId +
                ",mCatalogType=" + mCatalogType +
                ",mStatus=" + mStatus +
                ",mCoverImage=" + mCoverImage +
                ",mTitle=" + mTitle +
                ",mSubtitle=" + mSubtitle +
                ",mAuthor=" + mAuthor +
                ",mPublisher=" + mPublisher +
                ",mNarrator=" + mNarrator +
                ",mSynopsis=" + mSynopsis +
                ",mRevision=" + mRevision +
                ",mKbSize=" + mKbSize +
                ",mFreeContent=" + mFreeContent +
                ",mEngine=" + mEngine +
                ",mEngineData=" + mEngineData +
                ",mDuration=" + mDuration +
                ",mExpireDate=" + mExpireDate +
                ",mNotifyExpiration=" + mNotifyExpiration +
                ",mSampleAudio=" + mSampleAudio +
                ",mEpubPreview=" + mEpubPreview +
                ",mPdfPreview=" + mPdfPreview +
                ",mLibraries=" + mLibraries +
                ",mIsSerie=" + mIsSerie +
                ",mSerieId=" + mSerieId +
                ",mProductUrl=" + mProductUrl +
                ",mMostCommonColor=" + mMostCommonColor +
                ",mChapterSequenceOrder=" + mChapterSequenceOrder +
                ",mBusinessModelSale=" + mBusinessModelSale +
                ",mBusinessModelCustomerSale=" + mBusinessModelCustomerSale +
                ",mBusinessModelPool=" + mBusinessModelPool +
                ",mBusinessModelBox=" + mBusinessModelBox +
                ",mBusinessModelCredit=" + mBusinessModelCredit +
                ",mSuggestedPlans=" + mSuggestedPlans +
                ",mAnalyticsCategoryName=" + mAnalyticsCategoryName +
                ",mAnalyticsSubcategoryName=" + mAnalyticsSubcategoryName +
                ",mSeasons=" + mSeasons +
                ",mIsPodcast=" + mIsPodcast +
                ",mHasFreeChapters=" + mHasFreeChapters +
                ",mChapterOrder=" + mChapterOrder +
                ",mMainSubscriptionPlanId=" + mMainSubscriptionPlanId +
                ",mIsMiniSeries=" + mIsMiniSeries +
                ",mRanking=" + mRanking +
                ",mAudience=" + mAudience +
                ",mFavoriteCount=" + mFavoriteCount +
                ",mHasChannel=" + mHasChannel +
                ",mCatalogPlus=" + mCatalogPlus +
                ",mCatalogPlusStartDate=" + mCatalogPlusStartDate +
                ",mCatalogPlusEndDate=" + mCatalogPlusEndDate +
                ",mHasDimoAssistant=" + mHasDimoAssistant +
                ",mCreatedAt=" + mCreatedAt +
                "}";
    }
    /**
     * Must consume the Parcel in exactly the order and encoding writeToParcel used; reading one
     * field too many or too few shifts every later field onto the wrong bytes.
     */
    public Product(Parcel in) {
        mId = in.readLong();
        mCatalogId = in.readLong();
        mCatalogType = in.readString();
        mStatus = in.readString();
        mCoverImage = in.readString();
        mTitle = in.readString();
        mSubtitle = in.readString();
        mAuthor = in.readString();
        mPublisher = in.readString();
        mNarrator = in.readString();
        mSynopsis = in.readString();
        mRevision = in.readInt();
        mKbSize = in.readInt();
        // Booleans travel as one byte; any non-zero byte is read as true, matching the 1 or 0
        // written by writeToParcel.
        mFreeContent = in.readByte() != 0;
        mEngine = in.readString();
        // A new map is created first because readMap adds entries into an existing map rather than
        // returning one; Product's class loader is used to load any class the entries require.
        mEngineData = new HashMap<>();
        in.readMap(mEngineData, getClass().getClassLoader());
        mDuration = in.readInt();
        // Rebuilds the Date from the epoch milliseconds written with getTime, so a round trip
        // keeps the same instant.
        mExpireDate = new Date(in.readLong());
        mNotifyExpiration = in.readByte() != 0;
        mSampleAudio = in.readString();
        mEpubPreview = in.readString();
        mPdfPreview = in.readString();
        // Same pattern as the map: an empty list is created, then readList appends the parcelled
        // elements to it.
        mLibraries = new ArrayList<>();
        in.readList(mLibraries, getClass().getClassLoader());
        mIsSerie = in.readByte() != 0;
        mSerieId = in.readLong();
        mProductUrl = in.readString();
        mMostCommonColor = in.readString();
        mChapterSequenceOrder = in.readString();
        mBusinessModelSale = in.readByte() != 0;
        mBusinessModelCustomerSale = in.readByte() != 0;
        mBusinessModelPool = in.readByte() != 0;
        mBusinessModelBox = in.readByte() != 0;
        mBusinessModelCredit = in.readByte() != 0;
        // Filled the same way as the libraries list, with the same class loader.
        mSuggestedPlans = new ArrayList<>();
        in.readList(mSuggestedPlans, getClass().getClassLoader());
        mAnalyticsCategoryName = in.readString();
        mAnalyticsSubcategoryName = in.readString();
        // Third list filled with readList; its position after the two analytics strings must match
        // the write order.
        mSeasons = new ArrayList<>();
        in.readList(mSeasons, getClass().getClassLoader());
        mIsPodcast = in.readByte() != 0;
        mHasFreeChapters = in.readByte() != 0;
        mChapterOrder = in.readString();
        mMainSubscriptionPlanId = in.readLong();
        mIsMiniSeries = in.readByte() != 0;
        mRanking = in.readFloat();
        mAudience = in.readLong();
        mFavoriteCount = in.readInt();
        mHasChannel = in.readByte() != 0;
        mCatalogPlus = in.readByte() != 0;
        // A presence byte of 0 means the writer had null and wrote no long, so the long is read
        // only when the byte is non-zero; for example a null start date occupies one byte, a set
        // one occupies one byte plus eight.
        mCatalogPlusStartDate = in.readByte() == 0 ? null : new Date(in.readLong());
        // Same presence-byte scheme as the start date, read immediately after it.
        mCatalogPlusEndDate = in.readByte() == 0 ? null : new Date(in.readLong());
        mHasDimoAssistant = in.readByte() != 0;
        // Read unconditionally as a long, matching the unconditional write at the end of
        // writeToParcel.
        mCreatedAt = new Date(in.readLong());
    }

    /**
     * Writes every field in declaration order; the flags argument is not consulted, so the output
     * is the same for every flag value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mCatalogId);
        dest.writeString(mCatalogType);
        dest.writeString(mStatus);
        dest.writeString(mCoverImage);
        dest.writeString(mTitle);
        dest.writeString(mSubtitle);
        dest.writeString(mAuthor);
        dest.writeString(mPublisher);
        dest.writeString(mNarrator);
        dest.writeString(mSynopsis);
        dest.writeInt(mRevision);
        dest.writeInt(mKbSize);
        // Encodes the boolean as a single byte, 1 for true and 0 for false, which the Parcel
        // constructor decodes with a non-zero test.
        dest.writeByte((byte) (mFreeContent ? 1 : 0));
        dest.writeString(mEngine);
        // writeMap writes the entry count and then each key and value, which readMap on the other
        // side consumes into the fresh HashMap.
        dest.writeMap(mEngineData);
        dest.writeInt(mDuration);
        // Calls getTime without a null check, so a null expire date makes this method throw a
        // NullPointerException.
        dest.writeLong(mExpireDate.getTime());
        dest.writeByte((byte) (mNotifyExpiration ? 1 : 0));
        dest.writeString(mSampleAudio);
        dest.writeString(mEpubPreview);
        dest.writeString(mPdfPreview);
        // writeList records the size followed by each element, the format that readList in the
        // Parcel constructor expects.
        dest.writeList(mLibraries);
        dest.writeByte((byte) (mIsSerie ? 1 : 0));
        dest.writeLong(mSerieId);
        dest.writeString(mProductUrl);
        dest.writeString(mMostCommonColor);
        dest.writeString(mChapterSequenceOrder);
        // The five business-model flags are written as five consecutive bytes and must be read
        // back in this same order.
        dest.writeByte((byte) (mBusinessModelSale ? 1 : 0));
        dest.writeByte((byte) (mBusinessModelCustomerSale ? 1 : 0));
        dest.writeByte((byte) (mBusinessModelPool ? 1 : 0));
        dest.writeByte((byte) (mBusinessModelBox ? 1 : 0));
        dest.writeByte((byte) (mBusinessModelCredit ? 1 : 0));
        // Written between the business-model flags and the analytics names, the same position the
        // Parcel constructor reads it from.
        dest.writeList(mSuggestedPlans);
        dest.writeString(mAnalyticsCategoryName);
        dest.writeString(mAnalyticsSubcategoryName);
        dest.writeList(mSeasons);
        dest.writeByte((byte) (mIsPodcast ? 1 : 0));
        dest.writeByte((byte) (mHasFreeChapters ? 1 : 0));
        dest.writeString(mChapterOrder);
        dest.writeLong(mMainSubscriptionPlanId);
        dest.writeByte((byte) (mIsMiniSeries ? 1 : 0));
        // Placed between the mini-series byte and the audience long; swapping its position would
        // make the reader interpret float bits as a long.
        dest.writeFloat(mRanking);
        dest.writeLong(mAudience);
        dest.writeInt(mFavoriteCount);
        dest.writeByte((byte) (mHasChannel ? 1 : 0));
        dest.writeByte((byte) (mCatalogPlus ? 1 : 0));
        // Writes a presence byte of 1 followed by the epoch milliseconds, or a lone 0 for null,
        // which is the scheme the Parcel constructor checks before reading a long.
        if (mCatalogPlusStartDate != null) {
            dest.writeByte((byte)1);
            dest.writeLong(mCatalogPlusStartDate.getTime());
        } else {
            dest.writeByte((byte)0);
        }

        // Same encoding for the end date, which must follow the start date.
        if (mCatalogPlusEndDate != null) {
            dest.writeByte((byte)1);
            dest.writeLong(mCatalogPlusEndDate.getTime());
        } else {
            dest.writeByte((byte)0);
        }
        dest.writeByte((byte) (mHasDimoAssistant ? 1 : 0));
        // Dereferences the creation date with no null check, so a product built with a null
        // created-at cannot be parcelled.
        dest.writeLong(mCreatedAt.getTime());
    }

    /**
     * Returns 0 because nothing here is written as a file descriptor, the only special content
     * this flag reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android requires a public static CREATOR field on a Parcelable so the framework can rebuild
     * instances; createFromParcel hands the Parcel to the Parcel constructor.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            // Allocates an array of the requested size whose slots are all null; the framework
            // fills them itself.
            return new Product[size];
        }
    };
}
