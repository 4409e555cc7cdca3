/*
 * Pairs a chapter name, an integer index and a position string as an immutable value that can be
 * passed through a Parcel. The Parcel constructor reads string, int, string, the same order
 * writeToParcel writes them.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class EbookChapter implements Parcelable {

    public static final Creator<EbookChapter> CREATOR = new Creator<EbookChapter>() {
        @Override
        public EbookChapter createFromParcel(Parcel in) {
            return new EbookChapter(in);
        }

        @Override
        public EbookChapter[] newArray(int size) {
            return new EbookChapter[size];
        }
    };
    final String mName;
    final int mChapterIndex;
    /**
     * The position is kept as an opaque string; this class neither parses it nor checks it against
     * mChapterIndex.
     */
    final String mChapterPos;

    public EbookChapter(final String name,
                        final int chapterIndex,
                        final String chapterPos) {

        mName = name;
        mChapterIndex = chapterIndex;
        mChapterPos = chapterPos;
    }

    public final String getName() {
        return mName;
    }
    /**
     * Returns the index as stored; no range is enforced, so zero or negative values pass through
     * unchanged.
     */
    public final int getChapterIndex() {
        return mChapterIndex;
    }
    public final String getChapterPos() {
        return mChapterPos;
    }

    @Override
    public final String toString() {
        return "EbookChapter{mName="+mName+",mChapterIndex="+mChapterIndex+",mChapterPos="+mChapterPos+"}";
    }

    public EbookChapter(final Parcel in) {

        mName = in.readString();
        mChapterIndex = in.readInt();
        mChapterPos = in.readString();
    }

    @Override
    public final void writeToParcel(final Parcel dest,
                                    int flags) {

        dest.writeString(mName);
        dest.writeInt(mChapterIndex);
        dest.writeString(mChapterPos);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
