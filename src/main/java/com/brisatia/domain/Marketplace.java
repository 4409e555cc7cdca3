/*
 * Holds one store's settings as an immutable object: six strings and twenty-eight booleans. All
 * are set by a 34-argument constructor or from a Parcel and then only read through getters. Each
 * boolean getter answers one yes or no question, such as whether a sign-in way, a subscription
 * kind, a content type or a featured page is available. writeToParcel and the Parcel constructor
 * must walk the fields in exactly the same order, with each boolean carried as a single byte, for
 * CREATOR to rebuild an equal store on the other side.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One store of the app: its id, the names of its title string and icon, its web address and
 * which sign-in ways, subscriptions, content types and featured pages it offers.
 */
public final class Marketplace implements Parcelable {

    /**
     * Identifies the store; it is not checked for null or emptiness here.
     */
    final String mMarketplaceId;
    /**
     * Resources are looked up by name as "marketplace_title_<title>".
     */
    final String mTitle;
    /**
     * Drawables are looked up by name as "ic_marketplace_<imageResource>".
     */
    final String mImageResource;
    /**
     * Stored and parceled as given; nothing in this class combines it with mImageResource.
     */
    final String mImageResourceByLanguage;
    /**
     * A hidden marketplace is known to the core but not offered in the marketplace list.
     */
    final boolean mHidden;
    /**
     * Used as given; no scheme or trailing slash is added or checked here.
     */
    final String mProductionBaseUrl;
    /**
     * Kept as text; nothing here checks that it is a valid address.
     */
    final String mFaqUrl;
    /**
     * A setting rather than an availability flag like the mHas fields that follow, but parceled
     * the same way, as one byte.
     */
    final boolean mUseGroupedSearch;
    /**
     * From here on each field is one has-flag. Their order here, in the constructor, in
     * writeToParcel and in the Parcel constructor is the same, and that shared order is what keeps
     * parceling correct.
     */
    final boolean mHasSignup;
    final boolean mHasFacebookLogin;
    final boolean mHasGoogleLogin;
    final boolean mHasMobileLogin;
    final boolean mHasKidsMode;
    final boolean mHasAiChat;
    /**
     * The three subscription flags are independent; nothing here stops all three from being false
     * or all true.
     */
    final boolean mHasIabSubscription;
    final boolean mHasGoogleSubscription;
    final boolean mHasVoucherSubscription;
    /**
     * These are content flags. Each is separate from the matching mHasFeatured flag below, so a
     * content type may be offered without a featured page.
     */
    final boolean mHasAudiobookContent;
    final boolean mHasEbookContent;
    final boolean mHasBookContent;
    final boolean mHasPodcastContent;
    final boolean mHasAbridgmentContent;
    final boolean mHasUplayContent;
    final boolean mHasNewsContent;
    final boolean mHasNewsstandContent;
    final boolean mHasRadioContent;
    /**
     * Featured-page flags, one per page. mHasFeaturedHome and mHasFeaturedGeneral have no matching
     * content flag above.
     */
    final boolean mHasFeaturedHome;
    final boolean mHasFeaturedGeneral;
    final boolean mHasFeaturedAudiobook;
    final boolean mHasFeaturedEbook;
    final boolean mHasFeaturedPodcast;
    final boolean mHasFeaturedAbridgment;
    final boolean mHasFeaturedUplay;
    final boolean mHasFeaturedNewsstand;

    /**
     * With twenty-eight boolean parameters, the compiler cannot catch two swapped arguments, so
     * callers must follow this parameter order exactly. For example, swapping hasEbookContent and
     * hasBookContent compiles and quietly exchanges the two flags.
     */
    public Marketplace(String marketplaceId,
                       String title,
                       String imageResource,
                       String imageResourceByLanguage,
                       boolean hidden,
                       String productionBaseUrl,
                       String faqUrl,
                       boolean useGroupedSearch,
                       boolean hasSignup,
                       boolean hasFacebookLogin,
                       boolean hasGoogleLogin,
                       boolean hasMobileLogin,
                       boolean hasKidsMode,
                       boolean hasAiChat,
                       boolean hasIabSubscription,
                       boolean hasGoogleSubscription,
                       boolean hasVoucherSubscription,
                       boolean hasAudiobookContent,
                       boolean hasEbookContent,
                       boolean hasBookContent,
                       boolean hasPodcastContent,
                       boolean hasAbridgmentContent,
                       boolean hasUplayContent,
                       boolean hasNewsContent,
                       boolean hasNewsstandContent,
                       boolean hasRadioContent,
                       boolean hasFeaturedHome,
                       boolean hasFeaturedGeneral,
                       boolean hasFeaturedAudiobook,
                       boolean hasFeaturedEbook,
                       boolean hasFeaturedPodcast,
                       boolean hasFeaturedAbridgment,
                       boolean hasFeaturedUplay,
                       boolean hasFeaturedNewsstand) {
        mMarketplaceId = marketplaceId;
        mTitle = title;
        mImageResource = imageResource;
        mImageResourceByLanguage = imageResourceByLanguage;
        mHidden = hidden;
        mProductionBaseUrl = productionBaseUrl;
        mFaqUrl = faqUrl;
        mUseGroupedSearch = useGroupedSearch;
        mHasSignup = hasSignup;
        mHasFacebookLogin = hasFacebookLogin;
        mHasGoogleLogin = hasGoogleLogin;
        mHasMobileLogin = hasMobileLogin;
        mHasKidsMode = hasKidsMode;
        mHasAiChat = hasAiChat;
        mHasIabSubscription = hasIabSubscription;
        mHasGoogleSubscription = hasGoogleSubscription;
        mHasVoucherSubscription = hasVoucherSubscription;
        mHasAudiobookContent = hasAudiobookContent;
        mHasEbookContent = hasEbookContent;
        mHasBookContent = hasBookContent;
        mHasPodcastContent = hasPodcastContent;
        mHasAbridgmentContent = hasAbridgmentContent;
        mHasUplayContent = hasUplayContent;
        mHasNewsContent = hasNewsContent;
        mHasNewsstandContent = hasNewsstandContent;
        mHasRadioContent = hasRadioContent;
        mHasFeaturedHome = hasFeaturedHome;
        mHasFeaturedGeneral = hasFeaturedGeneral;
        mHasFeaturedAudiobook = hasFeaturedAudiobook;
        mHasFeaturedEbook = hasFeaturedEbook;
        mHasFeaturedPodcast = hasFeaturedPodcast;
        mHasFeaturedAbridgment = hasFeaturedAbridgment;
        mHasFeaturedUplay = hasFeaturedUplay;
        mHasFeaturedNewsstand = hasFeaturedNewsstand;
    }

    public String getMarketplaceId() {
        return mMarketplaceId;
    }

    /**
     * Returns the bare name; the resource prefix named in the field's comment is not added here.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns the bare name without the drawable prefix.
     */
    public String getImageResource() {
        return mImageResource;
    }

    public String getImageResourceByLanguage() {
        return mImageResourceByLanguage;
    }

    /**
     * Only returns the flag; nothing in this class filters on it.
     */
    public boolean getHidden() {
        return mHidden;
    }

    /**
     * Returned unchanged, so callers that build addresses from it get exactly the constructor's
     * string.
     */
    public String getProductionBaseUrl() {
        return mProductionBaseUrl;
    }

    public String getFaqUrl() {
        return mFaqUrl;
    }

    public boolean getUseGroupedSearch() {
        return mUseGroupedSearch;
    }

    public boolean getHasSignup() {
        return mHasSignup;
    }

    public boolean getHasFacebookLogin() {
        return mHasFacebookLogin;
    }

    public boolean getHasGoogleLogin() {
        return mHasGoogleLogin;
    }

    public boolean getHasMobileLogin() {
        return mHasMobileLogin;
    }

    public boolean getHasKidsMode() {
        return mHasKidsMode;
    }

    public boolean getHasAiChat() {
        return mHasAiChat;
    }

    public boolean getHasIabSubscription() {
        return mHasIabSubscription;
    }

    public boolean getHasGoogleSubscription() {
        return mHasGoogleSubscription;
    }

    public boolean getHasVoucherSubscription() {
        return mHasVoucherSubscription;
    }

    public boolean getHasAudiobookContent() {
        return mHasAudiobookContent;
    }

    public boolean getHasEbookContent() {
        return mHasEbookContent;
    }

    public boolean getHasBookContent() {
        return mHasBookContent;
    }

    public boolean getHasPodcastContent() {
        return mHasPodcastContent;
    }

    public boolean getHasAbridgmentContent() {
        return mHasAbridgmentContent;
    }

    public boolean getHasUplayContent() {
        return mHasUplayContent;
    }

    public boolean getHasNewsContent() {
        return mHasNewsContent;
    }

    public boolean getHasNewsstandContent() {
        return mHasNewsstandContent;
    }

    public boolean getHasRadioContent() {
        return mHasRadioContent;
    }

    public boolean getHasFeaturedHome() {
        return mHasFeaturedHome;
    }

    public boolean getHasFeaturedGeneral() {
        return mHasFeaturedGeneral;
    }

    public boolean getHasFeaturedAudiobook() {
        return mHasFeaturedAudiobook;
    }

    public boolean getHasFeaturedEbook() {
        return mHasFeaturedEbook;
    }

    public boolean getHasFeaturedPodcast() {
        return mHasFeaturedPodcast;
    }

    public boolean getHasFeaturedAbridgment() {
        return mHasFeaturedAbridgment;
    }

    public boolean getHasFeaturedUplay() {
        return mHasFeaturedUplay;
    }

    public boolean getHasFeaturedNewsstand() {
        return mHasFeaturedNewsstand;
    }

    @Override
    public String toString() {
        // Lists all thirty-four fields in declaration order, so the text can be long; it includes
        // the base and FAQ addresses.
        return "Marketplace{" +
                "mMarketplaceId=" + mMarketplaceId +
                ",mTitle=" + mTitle +
                ",mImageResource=" + mImageResource +
                ",mImageResourceByLanguage=" + mImageResourceByLanguage +
                ",mHidden=" + mHidden +
                ",mProductionBaseUrl=" + mProductionBaseUrl +
                ",mFaqUrl=" + mFaqUrl +
                ",mUseGroupedSearch=" + mUseGroupedSearch +
                ",mHasSignup=" + mHasSignup +
                ",mHasFacebookLogin=" + mHasFacebookLogin +
                ",mHasGoogleLogin=" + mHasGoogleLogin +
                ",mHasMobileLogin=" + mHasMobileLogin +
                ",mHasKidsMode=" + mHasKidsMode +
                ",mHasAiChat=" + mHasAiChat +
                ",mHasIabSubscription=" + mHasIabSubscription +
                ",mHasGoogleSubscription=" + mHasGoogleSubscription +
                ",mHasVoucherSubscription=" + mHasVoucherSubscription +
                ",mHasAudiobookContent=" + mHasAudiobookContent +
                ",mHasEbookContent=" + mHasEbookContent +
                ",mHasBookContent=" + mHasBookContent +
                ",mHasPodcastContent=" + mHasPodcastContent +
                ",mHasAbridgmentContent=" + mHasAbridgmentContent +
                ",mHasUplayContent=" + mHasUplayContent +
                ",mHasNewsContent=" + mHasNewsContent +
                ",mHasNewsstandContent=" + mHasNewsstandContent +
                ",mHasRadioContent=" + mHasRadioContent +
                ",mHasFeaturedHome=" + mHasFeaturedHome +
                ",mHasFeaturedGeneral=" + mHasFeaturedGeneral +
                ",mHasFeaturedAudiobook=" + mHasFeaturedAudiobook +
                ",mHasFeaturedEbook=" + mHasFeaturedEbook +
                ",mHasFeaturedPodcast=" + mHasFeaturedPodcast +
                ",mHasFeaturedAbridgment=" + mHasFeaturedAbridgment +
                ",mHasFeaturedUplay=" + mHasFeaturedUplay +
                ",mHasFeaturedNewsstand=" + mHasFeaturedNewsstand +
        "}";
    }

    /**
     * Lets Parcel-based code rebuild a Marketplace. createFromParcel relies on the Parcel
     * constructor, and newArray only sizes an empty array.
     */
    public static final Parcelable.Creator<Marketplace> CREATOR = new Parcelable.Creator<Marketplace>() {
        @Override
        public Marketplace createFromParcel(Parcel in) {
            return new Marketplace(in);
        }

        @Override
        public Marketplace[] newArray(int size) {
            // Returns an array of nulls, to be filled by the caller.
            return new Marketplace[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public Marketplace(Parcel in) {
        // Strings and bytes are interleaved: four strings, one byte for mHidden, two strings, then
        // twenty-seven bytes. Each read must meet the write of the same kind at the same position.
        mMarketplaceId = in.readString();
        mTitle = in.readString();
        mImageResource = in.readString();
        mImageResourceByLanguage = in.readString();
        // A nonzero byte reads as true, so the 1 written for true becomes true and 0 becomes
        // false.
        mHidden = in.readByte() != 0;
        mProductionBaseUrl = in.readString();
        mFaqUrl = in.readString();
        // Starts the run of twenty-seven flag bytes, read in the same order as the writes that
        // start with mUseGroupedSearch.
        mUseGroupedSearch = in.readByte() != 0;
        mHasSignup = in.readByte() != 0;
        mHasFacebookLogin = in.readByte() != 0;
        mHasGoogleLogin = in.readByte() != 0;
        mHasMobileLogin = in.readByte() != 0;
        mHasKidsMode = in.readByte() != 0;
        mHasAiChat = in.readByte() != 0;
        mHasIabSubscription = in.readByte() != 0;
        mHasGoogleSubscription = in.readByte() != 0;
        mHasVoucherSubscription = in.readByte() != 0;
        mHasAudiobookContent = in.readByte() != 0;
        mHasEbookContent = in.readByte() != 0;
        mHasBookContent = in.readByte() != 0;
        mHasPodcastContent = in.readByte() != 0;
        mHasAbridgmentContent = in.readByte() != 0;
        mHasUplayContent = in.readByte() != 0;
        mHasNewsContent = in.readByte() != 0;
        mHasNewsstandContent = in.readByte() != 0;
        // mHasRadioContent is the last content flag; the featured flags follow it, here and in
        // writeToParcel.
        mHasRadioContent = in.readByte() != 0;
        mHasFeaturedHome = in.readByte() != 0;
        mHasFeaturedGeneral = in.readByte() != 0;
        mHasFeaturedAudiobook = in.readByte() != 0;
        mHasFeaturedEbook = in.readByte() != 0;
        mHasFeaturedPodcast = in.readByte() != 0;
        mHasFeaturedAbridgment = in.readByte() != 0;
        mHasFeaturedUplay = in.readByte() != 0;
        // This is the last field read. A new field must be read after this line and written after
        // the last writeByte, or every later value shifts.
        mHasFeaturedNewsstand = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the same sequence the Parcel constructor reads, so a change of order or type here
        // must be made there too. Otherwise, for example, mHidden's byte would be read as the
        // start of mProductionBaseUrl's string.
        dest.writeString(mMarketplaceId);
        dest.writeString(mTitle);
        dest.writeString(mImageResource);
        dest.writeString(mImageResourceByLanguage);
        // Each boolean is written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (mHidden ? 1 : 0));
        dest.writeString(mProductionBaseUrl);
        dest.writeString(mFaqUrl);
        // First of the twenty-seven flag bytes; from here to the end only bytes are written.
        dest.writeByte((byte) (mUseGroupedSearch ? 1 : 0));
        dest.writeByte((byte) (mHasSignup ? 1 : 0));
        dest.writeByte((byte) (mHasFacebookLogin ? 1 : 0));
        dest.writeByte((byte) (mHasGoogleLogin ? 1 : 0));
        dest.writeByte((byte) (mHasMobileLogin ? 1 : 0));
        dest.writeByte((byte) (mHasKidsMode ? 1 : 0));
        dest.writeByte((byte) (mHasAiChat ? 1 : 0));
        dest.writeByte((byte) (mHasIabSubscription ? 1 : 0));
        dest.writeByte((byte) (mHasGoogleSubscription ? 1 : 0));
        dest.writeByte((byte) (mHasVoucherSubscription ? 1 : 0));
        dest.writeByte((byte) (mHasAudiobookContent ? 1 : 0));
        dest.writeByte((byte) (mHasEbookContent ? 1 : 0));
        dest.writeByte((byte) (mHasBookContent ? 1 : 0));
        dest.writeByte((byte) (mHasPodcastContent ? 1 : 0));
        dest.writeByte((byte) (mHasAbridgmentContent ? 1 : 0));
        dest.writeByte((byte) (mHasUplayContent ? 1 : 0));
        dest.writeByte((byte) (mHasNewsContent ? 1 : 0));
        dest.writeByte((byte) (mHasNewsstandContent ? 1 : 0));
        dest.writeByte((byte) (mHasRadioContent ? 1 : 0));
        // The featured flags follow the content flags; moving this block would need the same move
        // in the Parcel constructor.
        dest.writeByte((byte) (mHasFeaturedHome ? 1 : 0));
        dest.writeByte((byte) (mHasFeaturedGeneral ? 1 : 0));
        dest.writeByte((byte) (mHasFeaturedAudiobook ? 1 : 0));
        dest.writeByte((byte) (mHasFeaturedEbook ? 1 : 0));
        dest.writeByte((byte) (mHasFeaturedPodcast ? 1 : 0));
        dest.writeByte((byte) (mHasFeaturedAbridgment ? 1 : 0));
        dest.writeByte((byte) (mHasFeaturedUplay ? 1 : 0));
        // This is the last write; anything appended must come after it and be read after
        // mHasFeaturedNewsstand.
        dest.writeByte((byte) (mHasFeaturedNewsstand ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // None of the fields holds a file descriptor, so no content flags are set.
        return 0;
    }
}
