/*
 * Holds one radio channel as ten final values set once by the constructor: an id, eight strings
 * and a boolean flag. Unlike the Parcelable types in this package, it has no Parcel methods of its
 * own. Callers read it through getters and log it with toString.
 */
package com.brisatia.domain;

public final class RadioChannel {
	
  final long mId;
  final String mTitle;
  final String mCategoryTitle;
  final String mStreamUrl;
  final String mImage;
  final String mThumbnail;
  final String mFeaturedThumbnail;
  final String mRealtimeSource;
  final String mRealtimeUrl;
  final boolean mFreeContent;
	
  /**
   * Every argument is stored as given, with no null or format checks, so any string getter may
   * return null.
   */
  public RadioChannel(
    long id,
    String title,
    String categoryTitle,
    String streamUrl,
    String image,
    String thumbnail,
    String featuredThumbnail,
    String realtimeSource,
    String realtimeUrl,
    boolean freeContent
  ) {
    mId = id;
    mTitle = title;
    mCategoryTitle = categoryTitle;
    mStreamUrl = streamUrl;
    mImage = image;
    mThumbnail = thumbnail;
    mFeaturedThumbnail = featuredThumbnail;
    mRealtimeSource = realtimeSource;
    mRealtimeUrl = realtimeUrl;
    mFreeContent = freeContent;
  }
	
  public long getId() {
    return mId;
  }
	
  public String getTitle() {
    return mTitle;
  }
	
  public String getCategoryTitle() {
    return mCategoryTitle;
  }
	
  public String getStreamUrl() {
    return mStreamUrl;
  }
	
  public String getImage() {
    return mImage;
  }
	
  public String getThumbnail() {
    return mThumbnail;
  }
	
  public String getFeaturedThumbnail() {
    return mFeaturedThumbnail;
  }
	
  public String getRealtimeSource() {
    return mRealtimeSource;
  }
	
  public String getRealtimeUrl() {
    return mRealtimeUrl;
  }
	
  /**
   * Boolean getters in this package use the get prefix rather than is, so callers must use
   * getFreeContent.
   */
  public boolean getFreeContent() {
    return mFreeContent;
  }
	
  /**
   * Concatenates every field, including both URL strings, as name=value pairs separated by commas.
   * The closing brace follows mFreeContent.
   */
  @Override public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("RadioChannel{")
      .append("mId=").append(mId).append(',')
      .append("mTitle=").append(mTitle).append(',')
      .append("mCategoryTitle=").append(mCategoryTitle).append(',')
      .append("mStreamUrl=").append(mStreamUrl).append(',')
      .append("mImage=").append(mImage).append(',')
      .append("mThumbnail=").append(mThumbnail).append(',')
      .append("mFeaturedThumbnail=").append(mFeaturedThumbnail).append(',')
      .append("mRealtimeSource=").append(mRealtimeSource).append(',')
      .append("mRealtimeUrl=").append(mRealtimeUrl).append(',')
      .append("mFreeContent=").append(mFreeContent).append('}');
    return sb.toString();
  }
}
