/*
 * Empty marker interface that lets the list item classes share one common type.
 */
package br.com.brisatia.ubookapp.model

interface BaseModel
