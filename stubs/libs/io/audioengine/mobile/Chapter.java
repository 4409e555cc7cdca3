// Stand-in for the Findaway AudioEngine SDK's Chapter (the SDK is not served).
package io.audioengine.mobile;

import android.os.Parcel;
import android.os.Parcelable;

/** One chapter of a {@link Content}, named by its part number and its chapter number in that part. */
public class Chapter implements Parcelable {
  private final int part;
  private final int chapter;

  public Chapter(int part, int chapter) {
    this.part = part;
    this.chapter = chapter;
  }

  public int getPart() {
    return part;
  }

  public int getChapter() {
    return chapter;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof Chapter)) return false;
    Chapter that = (Chapter) other;
    return part == that.part && chapter == that.chapter;
  }

  @Override
  public int hashCode() {
    return 31 * part + chapter;
  }

  @Override
  public String toString() {
    return "Chapter{part=" + part + ", chapter=" + chapter + "}";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(part);
    dest.writeInt(chapter);
  }

  public static final Parcelable.Creator<Chapter> CREATOR = new Parcelable.Creator<Chapter>() {
    @Override
    public Chapter createFromParcel(Parcel source) {
      // Read in the order writeToParcel writes.
      int part = source.readInt();
      int chapter = source.readInt();
      return new Chapter(part, chapter);
    }

    @Override
    public Chapter[] newArray(int size) {
      return new Chapter[size];
    }
  };
}
