/*
 * Carries an immutable snapshot of device, screen and app attributes: fourteen strings and three
 * floats, set once by the field constructor or rebuilt from a Parcel. The framework calls
 * CREATOR.createFromParcel, which runs the Parcel constructor, and that constructor must read
 * values in the exact order writeToParcel wrote them. Nothing is validated, so a string may be
 * null and each float holds whatever the caller passed.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class DeviceData implements Parcelable {

    /**
     * Unparceling entry point: createFromParcel delegates to the Parcel constructor, and newArray
     * only allocates an array of the requested size whose slots are all null (size 3 gives three
     * null entries).
     */
    public static final Creator<DeviceData> CREATOR = new Creator<DeviceData>() {
        @Override
        public DeviceData createFromParcel(Parcel in) {
            return new DeviceData(in);
        }

        @Override
        public DeviceData[] newArray(int size) {
            return new DeviceData[size];
        }
    };
    /**
     * Fields are final and package-visible, so classes in this package can read them directly
     * without the getters, but nothing can reassign them after construction.
     */
    final String mUniqueIdentifier;
    final String mName;
    final String mSystemName;
    final String mSystemVersion;
    final String mModel;
    final String mLocalizedModel;
    final String mAppVersion;
    final String mAppShortVersion;
    final String mAppName;
    /**
     * Screen width, height and scale are stored as floats exactly as passed; no unit conversion or
     * rounding happens here.
     */
    final float mScreenWidth;
    final float mScreenHeight;
    final float mScreenScale;
    final String mSystemOsName;
    final String mLanguage;
    final String mImei;
    final String mRegion;
    final String mAppStore;

    /**
     * Assigns each argument straight to its field with no checks, so only the parameter position
     * ties a value to its meaning; with fourteen String parameters, two swapped arguments still
     * compile.
     */
    public DeviceData(final String uniqueIdentifier,
                      final String name,
                      final String systemName,
                      final String systemVersion,
                      final String model,
                      final String localizedModel,
                      final String appVersion,
                      final String appShortVersion,
                      final String appName,
                      final float screenWidth,
                      final float screenHeight,
                      final float screenScale,
                      final String systemOsName,
                      final String language,
                      final String imei,
                      final String region,
                      final String appStore) {

        mUniqueIdentifier = uniqueIdentifier;
        mName = name;
        mSystemName = systemName;
        mSystemVersion = systemVersion;
        mModel = model;
        mLocalizedModel = localizedModel;
        mAppVersion = appVersion;
        mAppShortVersion = appShortVersion;
        mAppName = appName;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mScreenScale = screenScale;
        mSystemOsName = systemOsName;
        mLanguage = language;
        mImei = imei;
        mRegion = region;
        mAppStore = appStore;
    }

    public final String getUniqueIdentifier() {
        return mUniqueIdentifier;
    }
    public final String getName() {
        return mName;
    }
    public final String getSystemName() {
        return mSystemName;
    }
    public final String getSystemVersion() {
        return mSystemVersion;
    }
    public final String getModel() {
        return mModel;
    }
    public final String getLocalizedModel() {
        return mLocalizedModel;
    }
    public final String getAppVersion() {
        return mAppVersion;
    }
    public final String getAppShortVersion() {
        return mAppShortVersion;
    }
    public final String getAppName() {
        return mAppName;
    }
    public final float getScreenWidth() {
        return mScreenWidth;
    }
    public final float getScreenHeight() {
        return mScreenHeight;
    }
    public final float getScreenScale() {
        return mScreenScale;
    }
    public final String getSystemOsName() {
        return mSystemOsName;
    }
    public final String getLanguage() {
        return mLanguage;
    }
    public final String getImei() {
        return mImei;
    }
    public final String getRegion() {
        return mRegion;
    }
    public final String getAppStore() {
        return mAppStore;
    }

    @Override
    public final String toString() {
        // Concatenates all seventeen fields in declaration order; a null string prints as the text
        // null.
        return "DeviceData{mUniqueIdentifier="+mUniqueIdentifier+",mName="+mName+",mSystemName="+mSystemName+",mSystemVersion="+mSystemVersion+",mModel="+mModel+",mLocalizedModel="+mLocalizedModel+",mAppVersion="+mAppVersion+",mAppShortVersion="+mAppShortVersion+",mAppName="+mAppName+",mScreenWidth="+mScreenWidth+",mScreenHeight="+mScreenHeight+",mScreenScale="+mScreenScale+",mSystemOsName="+mSystemOsName+",mLanguage="+mLanguage+",mImei="+mImei+",mRegion="+mRegion+",mAppStore="+mAppStore+"}";
    }

    /**
     * Reads nine strings, three floats, then five strings, mirroring writeToParcel. Adding a field
     * means inserting a read and a write at the same position in both methods, or every later
     * value lands in the wrong field.
     */
    public DeviceData(final Parcel in) {

        mUniqueIdentifier = in.readString();
        mName = in.readString();
        mSystemName = in.readString();
        mSystemVersion = in.readString();
        mModel = in.readString();
        mLocalizedModel = in.readString();
        mAppVersion = in.readString();
        mAppShortVersion = in.readString();
        mAppName = in.readString();
        mScreenWidth = in.readFloat();
        mScreenHeight = in.readFloat();
        mScreenScale = in.readFloat();
        mSystemOsName = in.readString();
        mLanguage = in.readString();
        mImei = in.readString();
        mRegion = in.readString();
        mAppStore = in.readString();
    }

    /**
     * flags is not consulted; every value is written as a plain string or float.
     */
    @Override
    public final void writeToParcel(final Parcel dest,
                                    int flags) {

        dest.writeString(mUniqueIdentifier);
        dest.writeString(mName);
        dest.writeString(mSystemName);
        dest.writeString(mSystemVersion);
        dest.writeString(mModel);
        dest.writeString(mLocalizedModel);
        dest.writeString(mAppVersion);
        dest.writeString(mAppShortVersion);
        dest.writeString(mAppName);
        dest.writeFloat(mScreenWidth);
        dest.writeFloat(mScreenHeight);
        dest.writeFloat(mScreenScale);
        dest.writeString(mSystemOsName);
        dest.writeString(mLanguage);
        dest.writeString(mImei);
        dest.writeString(mRegion);
        dest.writeString(mAppStore);
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
