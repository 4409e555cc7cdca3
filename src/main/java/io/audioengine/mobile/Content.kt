/*
 * Content holds one audio book's metadata: Moshi fills it from JSON under the key names kept as
 * constants in the companion object, and Android's Parcel moves it between components through
 * writeToParcel and CREATOR. Those two methods write and read the same fields in the same fixed
 * order with no field tags, so any field added to one must be added at the same position in the
 * other. The chapter lookups scan the chapters list in stored order, matching on part and chapter
 * number, and report every miss by throwing AudioEngineException. Two instances are equal when
 * their class and id match, whatever their other fields hold. Builder and the deprecated
 * no-argument accessors remain for Java-style callers, while Kotlin code uses the constructor and
 * properties directly.
 */
package io.audioengine.mobile

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Metadata for a specified audio book.
 */
@JsonClass(generateAdapter = true)
public open class Content(

    /**
     * This is AudioEngine's unique identifier for the book.
     */
    @Json(name = Content.ID)
    public val id: String,

    /**
     * This is the title of the book.
     */
    @Json(name = Content.TITLE)
    public val title: String? = null,

    /**
     * This is the sub-title of the book.
     */
    @Json(name = Content.SUB_TITLE)
    public val subTitle: String? = null,

    /**
     * This is the list of chapters that make up the book content.
     */
    @Json(name = Content.CHAPTERS)
    val chapters: List<Chapter> = emptyList(),

    /**
     * This is the long-form description of the book.
     */
    @Json(name = Content.DESCRIPTION)
    public val description: String? = null,

    /**
     * If this book is an abridged version, this describes that abridgement.
     */
    @Json(name = Content.ABRIDGEMENT)
    public val abridgement: String? = null,

    /**
     * This is a list of the authors of the book.
     */
    @Json(name = Content.AUTHORS)
    public val authors: List<String> = emptyList(),

    /**
     * This is a list of the narrators of the book.
     */
    @Json(name = Content.NARRATORS)
    public val narrators: List<String> = emptyList(),

    /**
     * This is the name of the publisher.
     */
    @Json(name = Content.PUBLISHER)
    public val publisher: String? = null,

    /**
     * This is the file size of the entire book.
     */
    @Json(name = Content.SIZE)
    val size: Long = 0,

    /**
     * This is the URL to the book cover.
     */
    @Json(name = Content.COVER_URL)
    public val coverUrl: String? = null,

    /**
     * This is the URL to the sample content of the book.
     */
    @Json(name = Content.SAMPLE_URL)
    public val sampleUrl: String? = null,

    /**
     * This is the runtime for this book.
     */
    @Json(name = Content.RUNTIME)
    public val runtime: String? = null,

    /**
     * This is the copyright information for this book.
     */
    @Json(name = Content.COPYRIGHT)
    public val copyright: String? = null,

    /**
     * This is a list of the series names that this book belongs to.
     */
    @Json(name = Content.SERIES)
    public val series: List<String> = emptyList(),

    /**
     * This is the grade level (if any) that this book is targeted to.
     */
    @Json(name = Content.GRADE_LEVEL)
    public val gradeLevel: String? = null,

    /**
     * This is the street date for this book, or null if there is none.
     */
    @Json(name = Content.STREET_DATE)
    public val streetDate: Date? = null,

    /**
     * This is the language code for the language this book is written in.
     */
    @Json(name = Content.LANGUAGE)
    public val language: String? = null,

    /**
     * This is a list of awards that this book has won.
     */
    @Json(name = Content.AWARDS)
    public val awards: List<String> = emptyList(),

    /**
     * This is the date this book was on the Times Best Seller list, or null if none.
     */
    @Json(name = Content.TIMES_BEST_SELLER)
    public val timesBestsellerDate: Date? = null,

    /**
     * If this book is Common Core aligned.
     */
    @Json(name = Content.COMMON_CORE)
    public val commonCore: Boolean = false,

    /**
     * If this book is marked as chapterized.
     */
    @Json(name = Content.CHAPTERIZED)
    public val chapterized: Boolean = false,

    /**
     * This is the status of this book in terms of rights acquisition.
     */
    @Json(name = Content.TITLE_ACQUISITION_STASTUS)
    public val titleAcquisitionStatus: String? = null,

    /**
     * This is the list of BISAC classification codes for this book.
     */
    @Json(name = Content.BISAC_CODES)
    public val bisacCodes: List<String>? = emptyList(),

    /**
     * This is a signature of the metadata.
     */
    @Json(name = Content.METADATA_SIG)
    public val metadataSig: String? = null

) : Parcelable {

    // Each deprecated accessor from here down returns its property unchanged, so Java-style calls
    // such as content.id() keep working, and the ReplaceWith hint lets the IDE rewrite them as
    // plain property access.
    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("id"), DeprecationLevel.WARNING)
    public fun id(): String = id

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("title"), DeprecationLevel.WARNING)
    public fun title(): String? = title

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("subTitle"), DeprecationLevel.WARNING)
    public fun subTitle(): String? = subTitle

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("chapters"), DeprecationLevel.WARNING)
    public fun chapters(): List<Chapter> = chapters

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("description"), DeprecationLevel.WARNING)
    public fun description(): String? = description

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("abridgement"), DeprecationLevel.WARNING)
    public fun abridgement(): String? = abridgement

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("authors"), DeprecationLevel.WARNING)
    public fun authors(): List<String> = authors

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("narrators"), DeprecationLevel.WARNING)
    public fun narrators(): List<String> = narrators

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("publisher"), DeprecationLevel.WARNING)
    public fun publisher(): String? = publisher

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("size"), DeprecationLevel.WARNING)
    public fun size(): Long = size

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("coverUrl"), DeprecationLevel.WARNING)
    public fun coverUrl(): String? = coverUrl

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("sampleUrl"), DeprecationLevel.WARNING)
    public fun sampleUrl(): String? = sampleUrl

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("runtime"), DeprecationLevel.WARNING)
    public fun runtime(): String? = runtime

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("copyright"), DeprecationLevel.WARNING)
    public fun copyright(): String? = copyright

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("series"), DeprecationLevel.WARNING)
    public fun series(): List<String> = series

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("gradeLevel"), DeprecationLevel.WARNING)
    public fun gradeLevel(): String? = gradeLevel

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("streetDate"), DeprecationLevel.WARNING)
    public fun streetDate(): Date? = streetDate

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("language"), DeprecationLevel.WARNING)
    public fun language(): String? = language

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("awards"), DeprecationLevel.WARNING)
    public fun awards(): List<String> = awards

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("timesBestsellerDate"), DeprecationLevel.WARNING)
    public fun timesBestsellerDate(): Date? = timesBestsellerDate

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("commonCore"), DeprecationLevel.WARNING)
    public fun commonCore(): Boolean = commonCore

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("chapterized"), DeprecationLevel.WARNING)
    public fun chapterized(): Boolean = chapterized

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("titleAcquisitionStatus"), DeprecationLevel.WARNING)
    public fun titleAcquisitionStatus(): String? = titleAcquisitionStatus

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("bisacCodes"), DeprecationLevel.WARNING)
    // bisacCodes is the one list property typed nullable, so this accessor can return null where
    // the other list accessors cannot.
    public fun bisacCodes(): List<String>? = bisacCodes

    @Deprecated(
        "With the move to Kotlin you should use the generated accessor method.",
        ReplaceWith("metadataSig"), DeprecationLevel.WARNING)
    public fun metadataSig(): String? = metadataSig

    /**
     * Allows you to get access to a specific chapter.
     *
     * @param part the part number to find
     * @param chapter the chapter number to find
     * @return the [Chapter] in this content for the part and chapter number
     */
    @Throws(AudioEngineException::class)
    public fun getChapter(part: Int?, chapter: Int?): Chapter {
        // Each throw turns a null argument into an AudioEngineException instead of a silent
        // non-match, and after these two lines the compiler smart-casts part and chapter to
        // non-null Int.
        part ?: throw AudioEngineException("Part number cannot be null.")
        chapter ?: throw AudioEngineException("Chapter number cannot be null.")

        // The scan runs in list order and returns the first entry whose part and chapter both
        // match, so if two entries share the same pair, the later one can never be reached. For
        // example, with chapters (1,1), (1,2), (2,1), a call getChapter(1, 2) skips (1,1) on the
        // chapter check and returns (1,2).
        for (chap in chapters) {
            val p = chap.part
            // This comparison uses equals on boxed Ints, so an entry whose part is null never
            // matches, because part is non-null here.
            if (p != part) {
                continue
            }

            val c = chap.chapter
            // Because chapter is already non-null, the let block always runs, and the whole test
            // is true exactly when c equals chapter; a null c compares false.
            if (chapter?.let { c == chapter } == true) {
                return chap
            }
        }
        // This is reached when no entry matches, and also at once when chapters is empty.
        throw AudioEngineException(
            "No chapter found for Part $part, Chapter $chapter in book $id")
    }

    /**
     * Gets the first chapter in the content.
     *
     * @return the first [Chapter] in the content, or null if there are none.
     */
    public val firstChapter: Chapter?
        get() {
            // This returns the entry at list position 0, not the lowest part or chapter number, so
            // it relies on the chapters arriving already sorted; for an empty list it returns null
            // instead of throwing.
            return if (chapters.size > 0) {
                chapters[0]
            } else {
                null
            }
        }

    /**
     * Gets the next chapter after the part/chapter number passed.
     *
     * @param part the part number to find
     * @param chapter the chapter number to find
     * @return the [Chapter] that is the next chapter in order after the chapter with part/chapter
     */
    @Throws(AudioEngineException::class)
    public fun getNextChapter(part: Int?, chapter: Int?): Chapter {
        // As in getChapter, null arguments are rejected up front, and the smart cast makes both
        // values non-null Int from here on.
        part ?: throw AudioEngineException("Part number cannot be null.")
        chapter ?: throw AudioEngineException("Chapter number cannot be null.")

        // The loop finds the matching chapter exactly as getChapter does, then steps one position
        // forward in the list. "Next" therefore means the next stored entry, which may belong to a
        // different part.
        for (chap in chapters) {
            val p = chap.part
            if (p != part) {
                continue
            }

            val c = chap.chapter
            if (chapter?.let { c == chapter } == true) {
                // indexOf finds chap again using Chapter.equals and returns the position of the
                // first equal element.
                val index = chapters.indexOf(chap)
                // The last valid index is size - 1, so only an entry before the end has a
                // successor. For example, with 3 chapters a match at index 1 returns chapters[2],
                // while a match at index 2 fails this check (2 < 2) and throws.
                if (index < chapters.size - 1) {
                    return chapters[index + 1]
                } else {
                    throw AudioEngineException("No next chapter found for Part $part, Chapter " +
                        "$chapter in book $id")
                }
            }
        }

        // This is reached when no entry matches the part and chapter, which differs from the
        // no-next-chapter case thrown above.
        throw AudioEngineException(
            "No chapter found for Part $part, Chapter $chapter in book $id")
    }

    /**
     * Gets the previous chapter before the part/chapter number passed.
     *
     * @param part the part number to find
     * @param chapter the chapter number to find
     * @return the [Chapter] that is the previous chapter in order before the chapter with
     * part/chapter
     */
    @Throws(AudioEngineException::class)
    public fun getPreviousChapter(part: Int?, chapter: Int?): Chapter {
        // Null arguments are rejected the same way as in getChapter and getNextChapter.
        part ?: throw AudioEngineException("Part number cannot be null.")
        chapter ?: throw AudioEngineException("Chapter number cannot be null.")

        for (chap in chapters) {
            val p = chap.part
            if (p != part) {
                continue
            }

            val c = chap.chapter
            if (chapter?.let { c == chapter } == true) {
                // The target is one position before the match. A match at index 0 gives -1, and a
                // match at index 3 gives 2.
                val index = chapters.indexOf(chap) - 1
                // The range check keeps out -1, so the first stored chapter has no predecessor and
                // throws below. For example, with chapters (1,1), (2,1), a call
                // getPreviousChapter(2, 1) returns (1,1), crossing the part boundary.
                if (index in 0 until chapters.size) {
                    return chapters[index]
                } else {
                    throw AudioEngineException("No previous chapter found for Part $part, " +
                        "Chapter $chapter in book $id")
                }
            }
        }

        // This is reached only when no entry matches at all, including when chapters is empty.
        throw AudioEngineException(
            "No chapter found for Part $part, Chapter $chapter in book $id")
    }

    // Equality uses only id plus the exact runtime class. Because Content is open, a subclass
    // instance with the same id is not equal to a plain Content, and two plain Contents with the
    // same id are equal even if every other field differs.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as Content
        return id == other.id
    }

    // Hashing id alone agrees with equals, so Contents that are equal always share a hash code in
    // sets and maps.
    override fun hashCode(): Int {
        return id.hashCode()
    }

    // Every property is listed, and the chapters and string lists are printed through their own
    // toString, so the output grows with the number of chapters.
    override fun toString(): String {
        return "Content(" +
            "id=$id, " +
            "title=$title, " +
            "subTitle=$subTitle, " +
            "chapters=$chapters, " +
            "description=$description, " +
            "abridgement=$abridgement, " +
            "authors=$authors, " +
            "narrators=$narrators, " +
            "publisher=$publisher, " +
            "size=$size, " +
            "coverUrl=$coverUrl, " +
            "sampleUrl=$sampleUrl, " +
            "runtime=$runtime, " +
            "copyright=$copyright, " +
            "series=$series, " +
            "gradeLevel=$gradeLevel, " +
            "streetDate=$streetDate, " +
            "language=$language, " +
            "awards=$awards, " +
            "timesBestsellerDate=$timesBestsellerDate, " +
            "commonCore=$commonCore, " +
            "chapterized=$chapterized, " +
            "titleAcquisitionStatus=$titleAcquisitionStatus, " +
            "bisacCodes=$bisacCodes, " +
            "metadataSig=$metadataSig" +
            ")"
    }

    // Each current property value is copied into a new Builder, with list references passed as
    // they are. Calling build() straight after gives a Content that is equal to this one, since
    // equality depends only on id.
    public fun toBuilder(): Builder = Builder()
        .id(id)
        .title(title)
        .subTitle(subTitle)
        .chapters(chapters)
        .description(description)
        .abridgement(abridgement)
        .authors(authors)
        .narrators(narrators)
        .publisher(publisher)
        .size(size)
        .coverUrl(coverUrl)
        .sampleUrl(sampleUrl)
        .runtime(runtime)
        .copyright(copyright)
        .series(series)
        .gradeLevel(gradeLevel)
        .streetDate(streetDate)
        .language(language)
        .awards(awards)
        .timesBestsellerDate(timesBestsellerDate)
        .commonCore(commonCore)
        .chapterized(chapterized)
        .titleAcquisitionStatus(titleAcquisitionStatus)
        .bisacCodes(bisacCodes)
        .metadataSig(metadataSig)

    // Returning 0 reports that the parcel holds no special objects such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // The write order here is the read order in CREATOR.createFromParcel, field by field.
    // Reordering, adding or removing a write without changing the reader shifts every later read
    // onto the wrong data.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(subTitle)
        // The count is written first so the reader knows how many Chapter parcelables follow; an
        // empty list writes only 0.
        parcel.writeInt(chapters.size)
        for (chap in chapters) {
            parcel.writeParcelable(chap, flags)
        }
        parcel.writeString(description)
        parcel.writeString(abridgement)
        // Each string list is written with writeStringList and read back with
        // createStringArrayList, which recreates it as an ArrayList.
        parcel.writeStringList(authors)
        parcel.writeStringList(narrators)
        parcel.writeString(publisher)
        parcel.writeLong(size)
        parcel.writeString(coverUrl)
        parcel.writeString(sampleUrl)
        parcel.writeString(runtime)
        parcel.writeString(copyright)
        parcel.writeStringList(series)
        parcel.writeString(gradeLevel)
        // A Date is written through writeSerializable; a null date is written as null and is read
        // back as null.
        parcel.writeSerializable(streetDate)
        parcel.writeString(language)
        parcel.writeStringList(awards)
        parcel.writeSerializable(timesBestsellerDate)
        // Booleans are stored as the ints 1 or 0, and the reader turns any non-zero value back
        // into true.
        parcel.writeInt(if (commonCore) 1 else 0)
        parcel.writeInt(if (chapterized) 1 else 0)
        parcel.writeString(titleAcquisitionStatus)
        parcel.writeStringList(bisacCodes)
        parcel.writeString(metadataSig)
    }

    // Builder is kept for Java-style callers; Kotlin code is pointed to the constructor with named
    // arguments instead.
    @Deprecated(
        "With the move to Kotlin you should use constructor with named arguments.",
        ReplaceWith("Content()"), DeprecationLevel.WARNING)
    // Builder collects values in mutable fields and hands them to the constructor in build().
    // Every field except id starts at the same default as the constructor parameter, so unset
    // fields match a constructor call that leaves them out.
    public class Builder {

        /**
         * id has no default, so calling build() before id() throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var id: String
        private var title: String? = null
        private var subTitle: String? = null
        private var chapters: List<Chapter> = emptyList()
        private var description: String? = null
        private var abridgement: String? = null
        private var authors: List<String> = emptyList()
        private var narrators: List<String> = emptyList()
        private var publisher: String? = null
        private var size: Long = 0
        private var coverUrl: String? = null
        private var sampleUrl: String? = null
        private var runtime: String? = null
        private var copyright: String? = null
        private var series: List<String> = emptyList()
        private var gradeLevel: String? = null
        private var streetDate: Date? = null
        private var language: String? = null
        private var awards: List<String> = emptyList()
        private var timesBestsellerDate: Date? = null
        private var commonCore: Boolean = false
        private var chapterized: Boolean = false
        private var titleAcquisitionStatus: String? = null
        private var bisacCodes: List<String>? = emptyList()
        private var metadataSig: String? = null

        /**
         * Each setter stores its argument and returns this same Builder through apply, so calls
         * can be chained in any order, and a later call to the same setter overwrites an earlier
         * one.
         */
        public fun id(id: String): Builder = apply { this.id = id }
        public fun title(title: String?): Builder = apply { this.title = title }
        public fun subTitle(subTitle: String?): Builder = apply { this.subTitle = subTitle }
        public fun chapters(chapters: List<Chapter>): Builder = apply { this.chapters = chapters }
        public fun description(description: String?): Builder =
            apply { this.description = description }
        public fun abridgement(abridgement: String?): Builder =
            apply { this.abridgement = abridgement }
        public fun authors(authors: List<String>): Builder = apply { this.authors = authors }
        public fun narrators(narrators: List<String>): Builder = apply { this.narrators = narrators }
        public fun publisher(publisher: String?): Builder = apply { this.publisher = publisher }
        public fun size(size: Long): Builder = apply { this.size = size }
        public fun coverUrl(coverUrl: String?): Builder = apply { this.coverUrl = coverUrl }
        public fun sampleUrl(sampleUrl: String?): Builder = apply { this.sampleUrl = sampleUrl }
        public fun runtime(runtime: String?): Builder = apply { this.runtime = runtime }
        public fun copyright(copyright: String?): Builder = apply { this.copyright = copyright }
        public fun series(series: List<String>): Builder = apply { this.series = series }
        public fun gradeLevel(gradeLevel: String?): Builder = apply { this.gradeLevel = gradeLevel }
        public fun streetDate(streetDate: Date?): Builder = apply { this.streetDate = streetDate }
        public fun language(language: String?): Builder = apply { this.language = language }
        public fun awards(awards: List<String>): Builder = apply { this.awards = awards }
        public fun timesBestsellerDate(timesBestsellerDate: Date?): Builder =
            apply { this.timesBestsellerDate = timesBestsellerDate }

        public fun commonCore(commonCore: Boolean): Builder = apply { this.commonCore = commonCore }
        public fun chapterized(chapterized: Boolean): Builder = apply { this.chapterized = chapterized }
        public fun titleAcquisitionStatus(titleAcquisitionStatus: String?): Builder =
            apply { this.titleAcquisitionStatus = titleAcquisitionStatus }

        public fun bisacCodes(bisacCodes: List<String>?): Builder = apply { this.bisacCodes = bisacCodes }
        public fun metadataSig(metadataSig: String?): Builder = apply { this.metadataSig = metadataSig }
        /**
         * build reads the current field values each time it is called, so one Builder can build
         * several Contents. Those Contents share the list objects that were passed to the setters.
         */
        public fun build(): Content = Content(
            id = this.id,
            title = this.title,
            subTitle = this.subTitle,
            chapters = this.chapters,
            description = this.description,
            abridgement = this.abridgement,
            authors = this.authors,
            narrators = this.narrators,
            publisher = this.publisher,
            size = this.size,
            coverUrl = this.coverUrl,
            sampleUrl = this.sampleUrl,
            runtime = this.runtime,
            copyright = this.copyright,
            series = this.series,
            gradeLevel = this.gradeLevel,
            streetDate = this.streetDate,
            language = this.language,
            awards = this.awards,
            timesBestsellerDate = this.timesBestsellerDate,
            commonCore = this.commonCore,
            chapterized = this.chapterized,
            titleAcquisitionStatus = this.titleAcquisitionStatus,
            bisacCodes = this.bisacCodes,
            metadataSig = this.metadataSig
        )
    }

    // The companion holds the JSON key names used by the @Json annotations above, the Java
    // builder() entry point, and the CREATOR the Parcel framework needs.
    public companion object {

        @Deprecated(
            "With the move to Kotlin you should use constructor with named arguments.",
            ReplaceWith("Content()"), DeprecationLevel.WARNING)
        /**
         * JvmStatic makes builder() callable from Java as Content.builder() without going through
         * Companion.
         */
        @JvmStatic
        public fun builder(): Builder = Builder()
        /**
         * These keys are the JSON property names that Moshi reads and writes for each constructor
         * parameter. They can differ from the Kotlin names; for example, SIZE maps size to
         * "actual_size".
         */
        public const val ID: String = "id"
        public const val TITLE: String = "title"
        public const val SUB_TITLE: String = "sub_title"
        public const val CHAPTERS: String = "chapters"
        public const val DESCRIPTION: String = "description"
        public const val ABRIDGEMENT: String = "abridgement"
        public const val AUTHORS: String = "authors"
        public const val NARRATORS: String = "narrators"
        public const val PUBLISHER: String = "publisher"
        public const val SIZE: String = "actual_size"
        public const val COVER_URL: String = "cover_url"
        public const val SAMPLE_URL: String = "sample_url"
        public const val RUNTIME: String = "runtime"
        public const val COPYRIGHT: String = "copyright"
        public const val SERIES: String = "series"
        public const val GRADE_LEVEL: String = "grade_level"
        public const val STREET_DATE: String = "street_date"
        public const val LANGUAGE: String = "language"
        public const val AWARDS: String = "awards"
        public const val TIMES_BEST_SELLER: String = "times_bestseller_date"
        public const val COMMON_CORE: String = "common_core"
        public const val CHAPTERIZED: String = "chapterized"
        public const val TITLE_ACQUISITION_STASTUS: String = "title_acquisition_status"
        public const val BISAC_CODES: String = "bisac_codes"
        public const val METADATA_SIG: String = "metadata_sig"

        /**
         * JvmField exposes CREATOR as a public static field on Content, which is where the Android
         * Parcel framework looks for it when recreating a Parcelable.
         */
        @JvmField public val CREATOR: Parcelable.Creator<Content> =
            object : Parcelable.Creator<Content> {

            override fun createFromParcel(source: Parcel): Content {
                // id was written from a non-null String, so the non-null assertion holds for any
                // parcel produced by writeToParcel.
                val id = source.readString()!!
                val title = source.readString()
                val subTitle = source.readString()
                val chapterCount = source.readInt()
                // The list is pre-sized from the count written by writeToParcel, and the loop
                // reads exactly that many Chapter parcelables.
                val chapters = ArrayList<Chapter>(chapterCount)
                for(i in 0 until chapterCount) {
                    // Content's class loader is used to find the Chapter class while unparcelling,
                    // and the result is cast to Chapter because the element list does not accept
                    // null.
                    chapters.add(source.readParcelable<Chapter>(Content::class.java.classLoader) as Chapter)
                }
                val description = source.readString()
                val abridgement = source.readString()
                // authors, narrators, series and awards were written from non-null lists, so their
                // non-null assertions hold for parcels made by writeToParcel.
                val authors = source.createStringArrayList()!!
                val narrators = source.createStringArrayList()!!
                val publisher = source.readString()
                val size = source.readLong()
                val coverUrl = source.readString()
                val sampleUrl = source.readString()
                val runtime = source.readString()
                val copyright = source.readString()
                val series = source.createStringArrayList()!!
                val gradeLevel = source.readString()
                // The Serializable is cast back to Date?, so a null written for streetDate comes
                // back as null.
                val streetDate = source.readSerializable() as Date?
                val language = source.readString()
                val awards = source.createStringArrayList()!!
                // This read has the same position and null handling as streetDate, matching
                // writeSerializable(timesBestsellerDate) on the write side.
                val timesBestsellerDate = source.readSerializable() as Date?
                val commonCore = source.readInt() != 0
                val chapterized = source.readInt() != 0
                val titleAcquisitionStatus = source.readString()
                // bisacCodes is read without a non-null assertion, because the property is
                // nullable and a null list must round-trip as null.
                val bisacCodes = source.createStringArrayList()
                val metadataSig = source.readString()

                // The arguments are positional and must follow the constructor's declared
                // parameter order, which here matches the order of the reads.
                return Content(
                    id,
                    title,
                    subTitle,
                    chapters,
                    description,
                    abridgement,
                    authors,
                    narrators,
                    publisher,
                    size,
                    coverUrl,
                    sampleUrl,
                    runtime,
                    copyright,
                    series,
                    gradeLevel,
                    streetDate,
                    language,
                    awards,
                    timesBestsellerDate,
                    commonCore,
                    chapterized,
                    titleAcquisitionStatus,
                    bisacCodes,
                    metadataSig
                )
            }

            // newArray lets the framework allocate typed arrays of Content, with every slot
            // starting as null.
            override fun newArray(size: Int): Array<Content?> = arrayOfNulls(size)
        }
    }
}
