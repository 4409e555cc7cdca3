/*
 * Describes one subscription's plan, price, payment gateway, recurrence and date span as a
 * Parcelable value. Instances come from the field-by-field constructor or from a Parcel.
 * writeToParcel writes the fields in declaration order, which is the same order the Parcel
 * constructor reads them. Customer writes this object inline inside its own parcel and reads it
 * back with new CustomerSubscription(in), so any change to the field sequence here also shifts
 * every Customer field that is written after it.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class CustomerSubscription implements Parcelable
{
	final long mId;
	final Date mSubscriptionDate;
	final Date mExpireDate;
	final boolean mExpired;
	final long mPlanId;
	final String mPlanName;
	final String mPlanPaymentMethod;
	/**
	 * Held as a 32-bit float and parcelled with writeFloat, so a price such as 9.99 is stored as
	 * the nearest float value, not exactly.
	 */
	final float mPrice;
	final String mPlanCurrency;
	final String mStatus;
	final int mGatewayId;
	final String mGatewayName;
	final String mBillingCode;
	final int mTrialPeriod;
	final String mCustomerCluster;
	final long mAccessPackageId;
	final String mLifecycle;
	final int mRecurrence;
	final String mRecurrenceType;
	final boolean mAutoRenew;
	final String mCreditCardExpireDate;

	/**
	 * Stores each argument as given, keeping the two Dates by reference. Both Dates must be
	 * non-null before writeToParcel, which calls getTime on them.
	 */
	public CustomerSubscription(long id, Date subscriptionDate, Date expireDate, boolean expired, long planId, String planName, String planPaymentMethod, float price, String planCurrency, String status, int gatewayId, String gatewayName, String billingCode, int trialPeriod, String customerCluster, long accessPackageId, String lifecycle, int recurrence, String recurrenceType, boolean autoRenew, String creditCardExpireDate){
		mId = id;
		mSubscriptionDate = subscriptionDate;
		mExpireDate = expireDate;
		mExpired = expired;
		mPlanId = planId;
		mPlanName = planName;
		mPlanPaymentMethod = planPaymentMethod;
		mPrice = price;
		mPlanCurrency = planCurrency;
		mStatus = status;
		mGatewayId = gatewayId;
		mGatewayName = gatewayName;
		mBillingCode = billingCode;
		mTrialPeriod = trialPeriod;
		mCustomerCluster = customerCluster;
		mAccessPackageId = accessPackageId;
		mLifecycle = lifecycle;
		mRecurrence = recurrence;
		mRecurrenceType = recurrenceType;
		mAutoRenew = autoRenew;
		mCreditCardExpireDate = creditCardExpireDate;
	}


	/**
	 * Getters hand back the stored values, and the two Date getters return the same mutable Date
	 * instances this object holds.
	 */
	public long getId(){
	    return mId;
	}
	public Date getSubscriptionDate(){
	    return mSubscriptionDate;
	}
	public Date getExpireDate(){
	    return mExpireDate;
	}
	public boolean getExpired(){
	    return mExpired;
	}
	public long getPlanId(){
	    return mPlanId;
	}
	public String getPlanName(){
	    return mPlanName;
	}
	public String getPlanPaymentMethod(){
	    return mPlanPaymentMethod;
	}
	public float getPrice(){
	    return mPrice;
	}
	public String getPlanCurrency(){
	    return mPlanCurrency;
	}
	public String getStatus(){
	    return mStatus;
	}
	public int getGatewayId(){
	    return mGatewayId;
	}
	public String getGatewayName(){
	    return mGatewayName;
	}
	public String getBillingCode(){
	    return mBillingCode;
	}
	public int getTrialPeriod(){
	    return mTrialPeriod;
	}
	public String getCustomerCluster(){
	    return mCustomerCluster;
	}
	public long getAccessPackageId(){
	    return mAccessPackageId;
	}
	public String getLifecycle(){
	    return mLifecycle;
	}
	public int getRecurrence(){
	    return mRecurrence;
	}
	public String getRecurrenceType(){
	    return mRecurrenceType;
	}
	public boolean getAutoRenew(){
	    return mAutoRenew;
	}
	public String getCreditCardExpireDate(){
	    return mCreditCardExpireDate;
	}

	@Override
	public String toString(){
		// Lists every field in declaration order, with the Dates shown in Date.toString form.
		return "CustomerSubscription{mId="+ mId +",mSubscriptionDate="+ mSubscriptionDate +",mExpireDate="+ mExpireDate +",mExpired="+ mExpired +",mPlanId="+ mPlanId +",mPlanName="+ mPlanName +",mPlanPaymentMethod="+ mPlanPaymentMethod +",mPrice="+ mPrice +",mPlanCurrency="+ mPlanCurrency +",mStatus="+ mStatus +",mGatewayId="+ mGatewayId +",mGatewayName="+ mGatewayName +",mBillingCode="+ mBillingCode +",mTrialPeriod="+ mTrialPeriod +",mCustomerCluster="+ mCustomerCluster +",mAccessPackageId="+ mAccessPackageId +",mLifecycle="+ mLifecycle +",mRecurrence="+ mRecurrence +",mRecurrenceType="+ mRecurrenceType +",mAutoRenew="+ mAutoRenew +",mCreditCardExpireDate="+ mCreditCardExpireDate +"}";
	}

	@Override
	public int describeContents(){ return 0; }
	 
	/**
	 * Each read must mirror the write sequence in writeToParcel. A read of the wrong width, such
	 * as readInt where a long was written, misaligns every later field here and also the Customer
	 * fields that follow in the same parcel.
	 */
	public CustomerSubscription(Parcel in) { 
        mId = in.readLong();
        // Each Date is rebuilt from its millisecond value, giving a new Date equal to the one that
        // was written.
        mSubscriptionDate = new Date(in.readLong());
        mExpireDate = new Date(in.readLong());
        // Any nonzero byte reads as true, while writeToParcel only emits 1 or 0. mAutoRenew is
        // read the same way.
        mExpired = in.readByte() != 0;
        mPlanId = in.readLong();
        mPlanName = in.readString();
        mPlanPaymentMethod = in.readString();
        mPrice = in.readFloat();
        mPlanCurrency = in.readString();
        mStatus = in.readString();
        mGatewayId = in.readInt();
        mGatewayName = in.readString();
        mBillingCode = in.readString();
        mTrialPeriod = in.readInt();
        mCustomerCluster = in.readString();
        mAccessPackageId = in.readLong();
        mLifecycle = in.readString();
        mRecurrence = in.readInt();
        mRecurrenceType = in.readString();
        mAutoRenew = in.readByte() != 0;
        mCreditCardExpireDate = in.readString();	
	}

	/**
	 * Writes the 21 fields in declaration order, and flags is not used here.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags){ 
		dest.writeLong(mId);
		// getTime() turns the Date into milliseconds since the epoch, so mSubscriptionDate and
		// mExpireDate must be non-null at this point.
		dest.writeLong(mSubscriptionDate.getTime());
		dest.writeLong(mExpireDate.getTime());
		dest.writeByte((byte)(mExpired ? 1 : 0));
		dest.writeLong(mPlanId);
		dest.writeString(mPlanName);
		dest.writeString(mPlanPaymentMethod);
		// Written as a 4-byte float, which the Parcel constructor must read back with readFloat
		// and not readDouble.
		dest.writeFloat(mPrice);
		dest.writeString(mPlanCurrency);
		dest.writeString(mStatus);
		dest.writeInt(mGatewayId);
		dest.writeString(mGatewayName);
		dest.writeString(mBillingCode);
		dest.writeInt(mTrialPeriod);
		dest.writeString(mCustomerCluster);
		dest.writeLong(mAccessPackageId);
		dest.writeString(mLifecycle);
		dest.writeInt(mRecurrence);
		dest.writeString(mRecurrenceType);
		dest.writeByte((byte)(mAutoRenew ? 1 : 0));
		dest.writeString(mCreditCardExpireDate);
	}

    /**
     * Lets Parcel rebuild instances through the Parcel constructor, and newArray returns an array
     * of the requested size filled with nulls.
     */
    public static final Parcelable.Creator<CustomerSubscription> CREATOR = new Parcelable.Creator<CustomerSubscription>() {
        @Override
        public CustomerSubscription createFromParcel(Parcel source) {
            return new CustomerSubscription(source);
        }

        @Override
        public CustomerSubscription[] newArray(int size) {
            return new CustomerSubscription[size];
        }  
     };
}
