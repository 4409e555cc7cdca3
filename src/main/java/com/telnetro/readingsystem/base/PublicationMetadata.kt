package com.telnetro.readingsystem.base

import com.telnetro.core.publication.base.PublicationMetadataData
import com.telnetro.core.publication.base.PublicationMetadataItem

/**
 * Publication metadata data.
 *
 * @property data The publication metadata data.
 * @property all All metadata items found in the publication. I.e. the same ``data.all`` for
 * convenience.
 * @property titles A list of the title metadata items.
 * @property identifiers A list of the identifier metadata items.
 * @property languages A list of the language metadata items.
 * @constructor Create a new publication metadata data.
 */
class PublicationMetadata(
    val data: PublicationMetadataData
) {
    val all: List<PublicationMetadataItem>

    val identifiers: List<PublicationMetadataItem>

    val languages: List<PublicationMetadataItem>

    val titles: List<PublicationMetadataItem>

    /**
     * all must be assigned first: the find helpers index into this.all, and reading it before
     * assignment would see null.
     */
    init {
        all = data.all
        identifiers = this.findIdentifiers()
        languages = this.findLanguages()
        titles = this.findTitles()
    }

    /**
     * Each index from data.identifierIndexes is a position in all; an index outside all throws
     * IndexOutOfBoundsException during construction.
     */
    private fun findIdentifiers(): List<PublicationMetadataItem> {
        val identifiers = mutableListOf<PublicationMetadataItem>()

        // Order and duplicates follow identifierIndexes as given; an empty index list yields an
        // empty result.
        for (identifierIndex in this.data.identifierIndexes) {
            val metadataIndex = identifierIndex.toInt()
            identifiers.add(this.all[metadataIndex])
        }

        return identifiers
    }

    /**
     * Same lookup as findIdentifiers, driven by data.languageIndexes.
     */
    private fun findLanguages(): List<PublicationMetadataItem> {
        val languages = mutableListOf<PublicationMetadataItem>()

        for (languageIndex in this.data.languageIndexes) {
            val metadataIndex = languageIndex.toInt()
            languages.add(this.all[metadataIndex])
        }

        return languages
    }

    /**
     * Same lookup as findIdentifiers, driven by data.titleIndexes; e.g. titleIndexes [2, 0] yields
     * [all[2], all[0]].
     */
    private fun findTitles(): List<PublicationMetadataItem> {
        val titles = mutableListOf<PublicationMetadataItem>()

        for (titleIndex in this.data.titleIndexes) {
            val metadataIndex = titleIndex.toInt()
            titles.add(this.all[metadataIndex])
        }

        return titles
    }

}
