/*
 * Pairs a non-null Bitmap with a separate isSuccess flag.
 */
package br.com.brisatia.ubookapp.event

import android.graphics.Bitmap

class EventPlayerCoverImageChanged(val bitmap: Bitmap, val isSuccess: Boolean) {

}
