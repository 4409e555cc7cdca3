/*
 * Describes one featured content block. It holds layout hints such as type, width, height and
 * template, display text, lists of products, banners, videos, categories, layouts and tags, and
 * flags for a see-more control and remote-config-only use. Its only logic is the Parcel round
 * trip: writeToParcel writes the fields in declaration order, and the Parcel constructor creates
 * each list as an empty ArrayList for readList to fill. Both sides must stay in step, because a
 * Parcel has no field names and relies only on position.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class FeaturedData implements Parcelable {

    public static final Creator<FeaturedData> CREATOR = new Creator<FeaturedData>() {
        @Override
        public FeaturedData createFromParcel(Parcel in) {
            return new FeaturedData(in);
        }

        @Override
        public FeaturedData[] newArray(int size) {
            return new FeaturedData[size];
        }
    };
    final long mId;
    final String mType;
    final int mWidth;
    final int mHeight;
    final String mTitle;
    final String mCollectionName;
    final String mCarrouselName;
    final String mAppTemplate;
    /**
     * Lists are stored by reference from the constructor and returned unchanged by the getters, so
     * adding to a returned list changes this object's contents even though the fields are final.
     */
    final ArrayList<Product> mProducts;
    final ArrayList<FeaturedDataBanner> mBanners;
    final ArrayList<FeaturedDataVideo> mVideos;
    final ArrayList<Category> mCategories;
    final ArrayList<FeaturedDataLayout> mLayouts;
    final boolean mShowSeeMore;
    final String mSeeMoreStyle;
    final boolean mRemoteConfigOnly;
    final ArrayList<String> mTags;

    /**
     * No argument is copied or validated; a null list passed here is stored as null.
     */
    public FeaturedData(final long id,
                        final String type,
                        final int width,
                        final int height,
                        final String title,
                        final String collectionName,
                        final String carrouselName,
                        final String appTemplate,
                        final ArrayList<Product> products,
                        final ArrayList<FeaturedDataBanner> banners,
                        final ArrayList<FeaturedDataVideo> videos,
                        final ArrayList<Category> categories,
                        final ArrayList<FeaturedDataLayout> layouts,
                        final boolean showSeeMore,
                        final String seeMoreStyle,
                        final boolean remoteConfigOnly,
                        final ArrayList<String> tags) {

        mId = id;
        mType = type;
        mWidth = width;
        mHeight = height;
        mTitle = title;
        mCollectionName = collectionName;
        mCarrouselName = carrouselName;
        mAppTemplate = appTemplate;
        mProducts = products;
        mBanners = banners;
        mVideos = videos;
        mCategories = categories;
        mLayouts = layouts;
        mShowSeeMore = showSeeMore;
        mSeeMoreStyle = seeMoreStyle;
        mRemoteConfigOnly = remoteConfigOnly;
        mTags = tags;
    }

    public final long getId() {
        return mId;
    }
    public final String getType() {
        return mType;
    }
    public final int getWidth() {
        return mWidth;
    }
    public final int getHeight() {
        return mHeight;
    }
    public final String getTitle() {
        return mTitle;
    }
    public final String getCollectionName() {
        return mCollectionName;
    }
    public final String getCarrouselName() {
        return mCarrouselName;
    }
    public final String getAppTemplate() {
        return mAppTemplate;
    }
    public final ArrayList<Product> getProducts() {
        return mProducts;
    }
    public final ArrayList<FeaturedDataBanner> getBanners() {
        return mBanners;
    }
    public final ArrayList<FeaturedDataVideo> getVideos() {
        return mVideos;
    }
    public final ArrayList<Category> getCategories() {
        return mCategories;
    }
    public final ArrayList<FeaturedDataLayout> getLayouts() {
        return mLayouts;
    }
    public final boolean getShowSeeMore() {
        return mShowSeeMore;
    }
    public final String getSeeMoreStyle() {
        return mSeeMoreStyle;
    }
    public final boolean getRemoteConfigOnly() {
        return mRemoteConfigOnly;
    }
    public final ArrayList<String> getTags() {
        return mTags;
    }

    @Override
    public final String toString() {
        // Includes each list through ArrayList.toString, which calls toString on every element, so
        // the output grows with the number of products, banners and other entries.
        return "FeaturedData{mId="+mId+",mType="+mType+",mWidth="+mWidth+",mHeight="+mHeight+",mTitle="+mTitle+",mCollectionName="+mCollectionName+",mCarrouselName="+mCarrouselName+",mAppTemplate="+mAppTemplate+",mProducts="+mProducts+",mBanners="+mBanners+",mVideos="+mVideos+",mCategories="+mCategories+",mLayouts="+mLayouts+",mShowSeeMore="+mShowSeeMore+",mSeeMoreStyle="+mSeeMoreStyle+",mRemoteConfigOnly="+mRemoteConfigOnly+",mTags="+mTags+"}";
    }

    public FeaturedData(final Parcel in) {

        mId = in.readLong();
        mType = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mTitle = in.readString();
        mCollectionName = in.readString();
        mCarrouselName = in.readString();
        mAppTemplate = in.readString();

        // readList appends into an existing list, which is why each list is allocated first. The
        // class's own loader resolves the element types that writeList tagged when writing each
        // value.
        mProducts = new ArrayList<>();
        in.readList(mProducts, getClass().getClassLoader());

        mBanners = new ArrayList<>();
        in.readList(mBanners, getClass().getClassLoader());

        mVideos = new ArrayList<>();
        in.readList(mVideos, getClass().getClassLoader());

        mCategories = new ArrayList<>();
        in.readList(mCategories, getClass().getClassLoader());

        mLayouts = new ArrayList<>();
        in.readList(mLayouts, getClass().getClassLoader());

        // The two booleans travel as single bytes, and any nonzero byte reads as true; a written 1
        // for mShowSeeMore reads back true, and a 0 for mRemoteConfigOnly reads back false.
        mShowSeeMore = in.readByte() != 0;
        mSeeMoreStyle = in.readString();
        mRemoteConfigOnly = in.readByte() != 0;

        // mTags comes last on both sides; a read added or removed anywhere above would shift this
        // and any later value onto the wrong data.
        mTags = new ArrayList<>();
        in.readList(mTags, getClass().getClassLoader());
    }

    /**
     * flags is not consulted; each list is written with writeList whatever its element type.
     */
    @Override
    public final void writeToParcel(final Parcel dest,
                                    int flags) {

        dest.writeLong(mId);
        dest.writeString(mType);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeString(mTitle);
        dest.writeString(mCollectionName);
        dest.writeString(mCarrouselName);
        dest.writeString(mAppTemplate);
        dest.writeList(mProducts);
        dest.writeList(mBanners);
        dest.writeList(mVideos);
        dest.writeList(mCategories);
        dest.writeList(mLayouts);
        dest.writeByte((byte) (mShowSeeMore ? 1 : 0));
        dest.writeString(mSeeMoreStyle);
        dest.writeByte((byte) (mRemoteConfigOnly ? 1 : 0));
        dest.writeList(mTags);
    }

    /**
     * Returns 0 because no file descriptors are among the written values.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
