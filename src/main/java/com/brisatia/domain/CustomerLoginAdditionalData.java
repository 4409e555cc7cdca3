/*
 * Carries an action string and a URL string as a Parcelable value. writeToParcel writes action and
 * then url, and the Parcel constructor reads them back in that same order. Customer relies on this
 * order because it embeds this object inline, between its access package list and its gender
 * string.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class CustomerLoginAdditionalData implements Parcelable 
{
	final String mAction;
	final String mUrl;

	public CustomerLoginAdditionalData(String action, String url){
		mAction = action;
		mUrl = url;
	}


	public String getAction(){
	    return mAction;
	}
	public String getUrl(){
	    return mUrl;
	}

	@Override
	public String toString(){
		return "CustomerLoginAdditionalData{mAction="+ mAction +",mUrl="+ mUrl +"}";
	}

	@Override
	public int describeContents(){ return 0; }
	 
	/**
	 * Either string may be null, because Parcel writeString and readString carry null through as
	 * null.
	 */
	public CustomerLoginAdditionalData(Parcel in) { 
        mAction = in.readString();
        mUrl = in.readString();	
	}

	@Override
	public void writeToParcel(Parcel dest, int flags){ 
		dest.writeString(mAction);
		dest.writeString(mUrl);
	}

    public static final Parcelable.Creator<CustomerLoginAdditionalData> CREATOR = new Parcelable.Creator<CustomerLoginAdditionalData>() {
        @Override
        public CustomerLoginAdditionalData createFromParcel(Parcel source) {
            return new CustomerLoginAdditionalData(source);
        }

        @Override
        public CustomerLoginAdditionalData[] newArray(int size) {
            return new CustomerLoginAdditionalData[size];
        }  
     };
}
