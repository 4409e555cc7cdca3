/*
 * Holds a radio category as a final id and three strings, with getters and a toString for logging.
 */
package com.brisatia.domain;

public final class RadioCategory {
	
  final long mId;
  final String mTitle;
  final String mImage;
  final String mThumbnail;
	
  public RadioCategory(
    long id,
    String title,
    String image,
    String thumbnail
  ) {
    mId = id;
    mTitle = title;
    mImage = image;
    mThumbnail = thumbnail;
  }
	
  public long getId() {
    return mId;
  }
	
  public String getTitle() {
    return mTitle;
  }
	
  public String getImage() {
    return mImage;
  }
	
  public String getThumbnail() {
    return mThumbnail;
  }
	
  /**
   * Renders the fields in declaration order. A null string prints as null, so building the text
   * does not fail on missing values.
   */
  @Override public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("RadioCategory{")
      .append("mId=").append(mId).append(',')
      .append("mTitle=").append(mTitle).append(',')
      .append("mImage=").append(mImage).append(',')
      .append("mThumbnail=").append(mThumbnail).append('}');
    return sb.toString();
  }
}
