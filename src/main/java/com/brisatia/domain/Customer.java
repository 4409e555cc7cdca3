/*
 * Holds one customer's profile, subscription state, access packages, licenses and counters as a
 * value object that Android can pass between components inside a Parcel. Objects are built either
 * by the full constructor or from a Parcel. writeToParcel emits the fields in the exact order the
 * Parcel constructor reads them, so the two must always be edited together. The nested
 * CustomerSubscription, AccessPackage and CustomerLoginAdditionalData values are written inline by
 * their own writeToParcel and read back by their Parcel constructors, with no type tag or length
 * in front. The four lists go through Parcel.writeList and readList, and the two dates travel as
 * millisecond longs.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public final class Customer implements Parcelable
{
	final long mCustomerId;
	final String mMarketplace;
	final long mMarketplaceId;
	final String mNickname;
	final String mName;
	final String mEmail;
	final String mFacebookId;
	final boolean mHasSubscription;
	final String mSubscriptionCaption;
	final String mCancelInstructions;
	final String mToken;
	/**
	 * Written and read inline rather than through writeParcelable, so it must be non-null whenever
	 * writeToParcel runs.
	 */
	final CustomerSubscription mSubscription;
	final boolean mHasPlanChange;
	final boolean mHasApple;
	final boolean mHasGoogle;
	final AccessPackage mConsolidatedAccessPackage;
	/**
	 * final fixes only the reference. The list object itself is the one handed out by
	 * getAccessPackages, and on the Parcel path it is the list that readList fills.
	 */
	final ArrayList<AccessPackage> mAccessPackages;
	final CustomerLoginAdditionalData mLoginAdditionalData;
	final String mGender;
	final int mTotalSubscriptions;
	final int mTotalBillings;
	final int mTotalPayments;
	final ArrayList<CustomerSubscriptionLtv> mLtv;
	/**
	 * Parcelled as getTime() milliseconds, so it must be non-null before writeToParcel.
	 */
	final Date mRegisterDate;
	final ArrayList<SubscriptionAddon> mBundleDigitalLicenses;
	final boolean mHasLicenses;
	final ArrayList<License> mLicenses;
	final boolean mHasMembership;
	final boolean mHasActiveMembership;
	final boolean mHasAppSubscription;
	final boolean mHasActiveAppSubscription;
	final boolean mHasAddonCredit;
	final boolean mHasAddonPlayhub;
	final boolean mHasRedeemedAddonPlayhub;
	final int mCreditsAvailable;
	final Date mCreatedAt;

	/**
	 * Stores each argument as given, with no null checks and no copies, so the lists and Dates are
	 * shared with the caller. Passing null for subscription, consolidatedAccessPackage,
	 * loginAdditionalData, registerDate or createdAt leaves an object whose writeToParcel throws
	 * NullPointerException, because it calls methods on those values.
	 */
	public Customer(long customerId, String marketplace, long marketplaceId, String nickname, String name, String email, String facebookId, boolean hasSubscription, String subscriptionCaption, String cancelInstructions, String token, CustomerSubscription subscription, boolean hasPlanChange, boolean hasApple, boolean hasGoogle, AccessPackage consolidatedAccessPackage, ArrayList<AccessPackage> accessPackages, CustomerLoginAdditionalData loginAdditionalData, String gender, int totalSubscriptions, int totalBillings, int totalPayments, ArrayList<CustomerSubscriptionLtv> ltv, Date registerDate, ArrayList<SubscriptionAddon> bundleDigitalLicenses, boolean hasLicenses, ArrayList<License> licenses, boolean hasMembership, boolean hasActiveMembership, boolean hasAppSubscription, boolean hasActiveAppSubscription, boolean hasAddonCredit, boolean hasAddonPlayhub, boolean hasRedeemedAddonPlayhub, int creditsAvailable, Date createdAt){
		mCustomerId = customerId;
		mMarketplace = marketplace;
		mMarketplaceId = marketplaceId;
		mNickname = nickname;
		mName = name;
		mEmail = email;
		mFacebookId = facebookId;
		mHasSubscription = hasSubscription;
		mSubscriptionCaption = subscriptionCaption;
		mCancelInstructions = cancelInstructions;
		mToken = token;
		mSubscription = subscription;
		mHasPlanChange = hasPlanChange;
		mHasApple = hasApple;
		mHasGoogle = hasGoogle;
		mConsolidatedAccessPackage = consolidatedAccessPackage;
		mAccessPackages = accessPackages;
		mLoginAdditionalData = loginAdditionalData;
		mGender = gender;
		mTotalSubscriptions = totalSubscriptions;
		mTotalBillings = totalBillings;
		mTotalPayments = totalPayments;
		mLtv = ltv;
		mRegisterDate = registerDate;
		mBundleDigitalLicenses = bundleDigitalLicenses;
		mHasLicenses = hasLicenses;
		mLicenses = licenses;
		mHasMembership = hasMembership;
		mHasActiveMembership = hasActiveMembership;
		mHasAppSubscription = hasAppSubscription;
		mHasActiveAppSubscription = hasActiveAppSubscription;
		mHasAddonCredit = hasAddonCredit;
		mHasAddonPlayhub = hasAddonPlayhub;
		mHasRedeemedAddonPlayhub = hasRedeemedAddonPlayhub;
		mCreditsAvailable = creditsAvailable;
		mCreatedAt = createdAt;
	}


	/**
	 * Each getter returns the stored value unchanged. For the ArrayList and Date fields this is
	 * the same instance held here, so a caller that modifies it also changes this Customer.
	 */
	public long getCustomerId(){
	    return mCustomerId;
	}
	public String getMarketplace(){
	    return mMarketplace;
	}
	public long getMarketplaceId(){
	    return mMarketplaceId;
	}
	public String getNickname(){
	    return mNickname;
	}
	public String getName(){
	    return mName;
	}
	public String getEmail(){
	    return mEmail;
	}
	public String getFacebookId(){
	    return mFacebookId;
	}
	public boolean getHasSubscription(){
	    return mHasSubscription;
	}
	public String getSubscriptionCaption(){
	    return mSubscriptionCaption;
	}
	public String getCancelInstructions(){
	    return mCancelInstructions;
	}
	public String getToken(){
	    return mToken;
	}
	public CustomerSubscription getSubscription(){
	    return mSubscription;
	}
	public boolean getHasPlanChange(){
	    return mHasPlanChange;
	}
	public boolean getHasApple(){
	    return mHasApple;
	}
	public boolean getHasGoogle(){
	    return mHasGoogle;
	}
	public AccessPackage getConsolidatedAccessPackage(){
	    return mConsolidatedAccessPackage;
	}
	public ArrayList<AccessPackage> getAccessPackages(){
	    return mAccessPackages;
	}
	public CustomerLoginAdditionalData getLoginAdditionalData(){
	    return mLoginAdditionalData;
	}
	public String getGender(){
	    return mGender;
	}
	public int getTotalSubscriptions(){
	    return mTotalSubscriptions;
	}
	public int getTotalBillings(){
	    return mTotalBillings;
	}
	public int getTotalPayments(){
	    return mTotalPayments;
	}
	public ArrayList<CustomerSubscriptionLtv> getLtv(){
	    return mLtv;
	}
	public Date getRegisterDate(){
	    return mRegisterDate;
	}
	public ArrayList<SubscriptionAddon> getBundleDigitalLicenses(){
	    return mBundleDigitalLicenses;
	}
	public boolean getHasLicenses(){
	    return mHasLicenses;
	}
	public ArrayList<License> getLicenses(){
	    return mLicenses;
	}
	public boolean getHasMembership(){
	    return mHasMembership;
	}
	public boolean getHasActiveMembership(){
	    return mHasActiveMembership;
	}
	public boolean getHasAppSubscription(){
	    return mHasAppSubscription;
	}
	public boolean getHasActiveAppSubscription(){
	    return mHasActiveAppSubscription;
	}
	public boolean getHasAddonCredit(){
	    return mHasAddonCredit;
	}
	public boolean getHasAddonPlayhub(){
	    return mHasAddonPlayhub;
	}
	public boolean getHasRedeemedAddonPlayhub(){
	    return mHasRedeemedAddonPlayhub;
	}
	public int getCreditsAvailable(){
	    return mCreditsAvailable;
	}
	public Date getCreatedAt(){
	    return mCreatedAt;
	}

	/**
	 * Concatenates every field in declaration order. Nested objects and lists contribute their own
	 * toString, and a null field prints as the text null.
	 */
	@Override
	public String toString(){
		return "Customer{mCustomerId="+ mCustomerId +",mMarketplace="+ mMarketplace +",mMarketplaceId="+ mMarketplaceId +",mNickname="+ mNickname +",mName="+ mName +",mEmail="+ mEmail +",mFacebookId="+ mFacebookId +",mHasSubscription="+ mHasSubscription +",mSubscriptionCaption="+ mSubscriptionCaption +",mCancelInstructions="+ mCancelInstructions +",mToken="+ mToken +",mSubscription="+ mSubscription +",mHasPlanChange="+ mHasPlanChange +",mHasApple="+ mHasApple +",mHasGoogle="+ mHasGoogle +",mConsolidatedAccessPackage="+ mConsolidatedAccessPackage +",mAccessPackages="+ mAccessPackages +",mLoginAdditionalData="+ mLoginAdditionalData +",mGender="+ mGender +",mTotalSubscriptions="+ mTotalSubscriptions +",mTotalBillings="+ mTotalBillings +",mTotalPayments="+ mTotalPayments +",mLtv="+ mLtv +",mRegisterDate="+ mRegisterDate +",mBundleDigitalLicenses="+ mBundleDigitalLicenses +",mHasLicenses="+ mHasLicenses +",mLicenses="+ mLicenses +",mHasMembership="+ mHasMembership +",mHasActiveMembership="+ mHasActiveMembership +",mHasAppSubscription="+ mHasAppSubscription +",mHasActiveAppSubscription="+ mHasActiveAppSubscription +",mHasAddonCredit="+ mHasAddonCredit +",mHasAddonPlayhub="+ mHasAddonPlayhub +",mHasRedeemedAddonPlayhub="+ mHasRedeemedAddonPlayhub +",mCreditsAvailable="+ mCreditsAvailable +",mCreatedAt="+ mCreatedAt +"}";
	}

	/**
	 * Returns 0 because nothing written into the parcel is a file descriptor.
	 */
	@Override
	public int describeContents(){ return 0; }

	/**
	 * Reads the fields in the same sequence writeToParcel wrote them. A Parcel carries no field
	 * names, so one swapped, missing or wrong-width read shifts every later value, for example
	 * readInt where a long was written.
	 */
	public Customer(Parcel in) {
        mCustomerId = in.readLong();
        mMarketplace = in.readString();
        mMarketplaceId = in.readLong();
        mNickname = in.readString();
        mName = in.readString();
        mEmail = in.readString();
        mFacebookId = in.readString();
        // Any nonzero byte reads as true, and writeToParcel only ever emits 1 or 0.
        mHasSubscription = in.readByte() != 0;
        mSubscriptionCaption = in.readString();
        mCancelInstructions = in.readString();
        mToken = in.readString();
        // No length prefix separates the nested object, so this call must consume exactly what
        // CustomerSubscription.writeToParcel wrote, or the following readByte lands on the wrong
        // bytes.
        mSubscription = new CustomerSubscription(in);
        mHasPlanChange = in.readByte() != 0;
        mHasApple = in.readByte() != 0;
        mHasGoogle = in.readByte() != 0;
        mConsolidatedAccessPackage = new AccessPackage(in);
        // Each list is created empty and then filled by readList. readList reads the count that
        // writeList wrote and appends each element, using this class's loader to resolve the
        // element classes.
        mAccessPackages =  new ArrayList<AccessPackage>();
		in.readList(mAccessPackages, getClass().getClassLoader());
        mLoginAdditionalData = new CustomerLoginAdditionalData(in);
        mGender = in.readString();
        mTotalSubscriptions = in.readInt();
        mTotalBillings = in.readInt();
        mTotalPayments = in.readInt();
        mLtv =  new ArrayList<CustomerSubscriptionLtv>();
		in.readList(mLtv, getClass().getClassLoader());
        // Rebuilds the Date from the millisecond value that getTime produced on the writing side,
        // giving a Date equal to the original.
        mRegisterDate = new Date(in.readLong());
        mBundleDigitalLicenses =  new ArrayList<SubscriptionAddon>();
		in.readList(mBundleDigitalLicenses, getClass().getClassLoader());
        mHasLicenses = in.readByte() != 0;
        mLicenses =  new ArrayList<License>();
		in.readList(mLicenses, getClass().getClassLoader());
        mHasMembership = in.readByte() != 0;
        mHasActiveMembership = in.readByte() != 0;
        mHasAppSubscription = in.readByte() != 0;
        mHasActiveAppSubscription = in.readByte() != 0;
        mHasAddonCredit = in.readByte() != 0;
        mHasAddonPlayhub = in.readByte() != 0;
        mHasRedeemedAddonPlayhub = in.readByte() != 0;
        mCreditsAvailable = in.readInt();
        // Last read, which matches the last write in writeToParcel. Adding a field means appending
        // a read here and a write there at the same position.
        mCreatedAt = new Date(in.readLong());
	}

	/**
	 * Writes every field in declaration order, which is also the read order of the Parcel
	 * constructor. flags is passed unchanged to the nested writeToParcel calls.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags){
		dest.writeLong(mCustomerId);
		dest.writeString(mMarketplace);
		dest.writeLong(mMarketplaceId);
		dest.writeString(mNickname);
		dest.writeString(mName);
		dest.writeString(mEmail);
		dest.writeString(mFacebookId);
		// Each boolean takes one byte, 1 for true and 0 for false, which matches the readByte() !=
		// 0 test on the read side.
		dest.writeByte((byte)(mHasSubscription ? 1 : 0));
		dest.writeString(mSubscriptionCaption);
		dest.writeString(mCancelInstructions);
		dest.writeString(mToken);
		// Called directly rather than through writeParcelable, so no class name is written. The
		// reader has to know the type, which the Parcel constructor does by calling new
		// CustomerSubscription(in).
		mSubscription.writeToParcel(dest, flags);
		dest.writeByte((byte)(mHasPlanChange ? 1 : 0));
		dest.writeByte((byte)(mHasApple ? 1 : 0));
		dest.writeByte((byte)(mHasGoogle ? 1 : 0));
		mConsolidatedAccessPackage.writeToParcel(dest, flags);
		// writeList writes the element count and then each element through writeValue, which tags
		// every element with its type so readList can rebuild it.
		dest.writeList(mAccessPackages);
		mLoginAdditionalData.writeToParcel(dest, flags);
		dest.writeString(mGender);
		dest.writeInt(mTotalSubscriptions);
		dest.writeInt(mTotalBillings);
		dest.writeInt(mTotalPayments);
		dest.writeList(mLtv);
		// Only the millisecond value is written, so mRegisterDate must be non-null here.
		// mCreatedAt is handled the same way on the last line.
		dest.writeLong(mRegisterDate.getTime());
		dest.writeList(mBundleDigitalLicenses);
		dest.writeByte((byte)(mHasLicenses ? 1 : 0));
		dest.writeList(mLicenses);
		dest.writeByte((byte)(mHasMembership ? 1 : 0));
		dest.writeByte((byte)(mHasActiveMembership ? 1 : 0));
		dest.writeByte((byte)(mHasAppSubscription ? 1 : 0));
		dest.writeByte((byte)(mHasActiveAppSubscription ? 1 : 0));
		dest.writeByte((byte)(mHasAddonCredit ? 1 : 0));
		dest.writeByte((byte)(mHasAddonPlayhub ? 1 : 0));
		dest.writeByte((byte)(mHasRedeemedAddonPlayhub ? 1 : 0));
		dest.writeInt(mCreditsAvailable);
		dest.writeLong(mCreatedAt.getTime());
	}

    /**
     * Android's Parcelable mechanism finds this static field by name to rebuild Customers.
     * createFromParcel defers to the Parcel constructor, and newArray returns an array of the
     * requested size filled with nulls.
     */
    public static final Parcelable.Creator<Customer> CREATOR = new Parcelable.Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel source) {
            return new Customer(source);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
     };
}
