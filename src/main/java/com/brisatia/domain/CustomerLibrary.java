/*
 * Wraps a single long library id so it can travel between Android components in a Parcel. It
 * occupies exactly one long, written by writeToParcel and read back by the Parcel constructor.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class CustomerLibrary implements Parcelable
{
	final long mLibraryId;

	public CustomerLibrary(long libraryId){
		mLibraryId = libraryId;
	}


	public long getLibraryId(){
	    return mLibraryId;
	}

	@Override
	public String toString(){
		return "CustomerLibrary{mLibraryId="+ mLibraryId +"}";
	}

	@Override
	public int describeContents(){ return 0; }

	public CustomerLibrary(Parcel in) {
        mLibraryId = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags){
		dest.writeLong(mLibraryId);
	}

    /**
     * Lets Parcel rebuild instances through the Parcel constructor, while newArray gives an array
     * of nulls of the requested size.
     */
    public static final Parcelable.Creator<CustomerLibrary> CREATOR = new Parcelable.Creator<CustomerLibrary>() {
        @Override
        public CustomerLibrary createFromParcel(Parcel source) {
            return new CustomerLibrary(source);
        }

        @Override
        public CustomerLibrary[] newArray(int size) {
            return new CustomerLibrary[size];
        }
     };
}
