package br.com.brisatia.ubookapp.event

/**
 * Disparado quando uma thread do Chat IA é atualizada.
 */
class EventAiChatThreadUpdated(val threadUUID: String)
