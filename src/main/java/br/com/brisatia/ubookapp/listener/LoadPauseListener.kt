/*
 * Callback that receives a RemotePause on success, or an error with no details.
 */
package br.com.brisatia.ubookapp.listener

import com.brisatia.domain.RemotePause

interface LoadPauseListener {
    fun onSuccess(pause: RemotePause)
    fun onError()
}
