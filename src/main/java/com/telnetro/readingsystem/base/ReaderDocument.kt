package com.telnetro.readingsystem.base

/**
 * One document of a compiled publication's spine, as the reader view shows it; its description
 * (index in the spine, locator, reflowable or not) is a [ReaderDocumentData].
 */
interface ReaderDocument
