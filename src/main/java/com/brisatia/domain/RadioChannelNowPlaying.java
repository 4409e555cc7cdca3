/*
 * Holds the details of one playing item, fixed at construction and printed by toString: a validity
 * flag, four strings, an int duration, and start and end dates.
 */
package com.brisatia.domain;

import java.util.Date;

public final class RadioChannelNowPlaying {
	
  /**
   * The flag is stored independently of the other fields. Nothing here clears or checks those
   * fields when the flag is false.
   */
  final boolean mIsValid;
  final String mTitle;
  final String mArtist;
  final String mAlbum;
  final String mGenre;
  final int mDuration;
  final Date mStartTime;
  /**
   * Both dates are kept by reference as passed in. mDuration is given separately and is not
   * computed from them, so the two can disagree.
   */
  final Date mEndTime;
	
  public RadioChannelNowPlaying(
    boolean isValid,
    String title,
    String artist,
    String album,
    String genre,
    int duration,
    Date startTime,
    Date endTime
  ) {
    mIsValid = isValid;
    mTitle = title;
    mArtist = artist;
    mAlbum = album;
    mGenre = genre;
    mDuration = duration;
    mStartTime = startTime;
    mEndTime = endTime;
  }
	
  public boolean getIsValid() {
    return mIsValid;
  }
	
  public String getTitle() {
    return mTitle;
  }
	
  public String getArtist() {
    return mArtist;
  }
	
  public String getAlbum() {
    return mAlbum;
  }
	
  public String getGenre() {
    return mGenre;
  }
	
  public int getDuration() {
    return mDuration;
  }
	
  public Date getStartTime() {
    return mStartTime;
  }
	
  public Date getEndTime() {
    return mEndTime;
  }
	
  /**
   * Prints all eight fields in declaration order. Null strings or dates appear as the text null.
   */
  @Override public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("RadioChannelNowPlaying{")
      .append("mIsValid=").append(mIsValid).append(',')
      .append("mTitle=").append(mTitle).append(',')
      .append("mArtist=").append(mArtist).append(',')
      .append("mAlbum=").append(mAlbum).append(',')
      .append("mGenre=").append(mGenre).append(',')
      .append("mDuration=").append(mDuration).append(',')
      .append("mStartTime=").append(mStartTime).append(',')
      .append("mEndTime=").append(mEndTime).append('}');
    return sb.toString();
  }
}
