/*
 * Converts one bridge message envelope between its JSON form and a typed object. serialize streams
 * the fields through a Jackson JsonGenerator, and the companion parse rebuilds an envelope from an
 * ObjectNode that has already been read. An envelope pairs a numeric id and an envelope type with
 * one message payload and an optional channel id. The payload's concrete class is picked from the
 * "type" string inside the "data" object by one large string switch. Nested values are written by
 * their own serialize and read by their own parse, so this class fixes only the field names and
 * the order in which they are checked.
 */
package com.telnetro.nativebridge.message

import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerIncomingNotification
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerOutgoingNotification
import com.telnetro.nativebridge.message.console.ConsoleNotification
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceIncomingRequest
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceOutgoingResponse
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingRequest
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingResponse
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingNotification
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingRequest
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingResponse
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingNotification
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingResponse
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingNotification
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingRequest
import com.telnetro.nativebridge.message.resourceproviderchannel.ResourceProviderIncomingResponse
import com.telnetro.nativebridge.message.resourceproviderchannel.ResourceProviderOutgoingRequest
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingNotification
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingResponse
import com.telnetro.nativebridge.message.syncmedia.SyncMediaOutgoingNotification
import com.telnetro.nativebridge.message.syncmedia.SyncMediaOutgoingRequest
import com.telnetro.nativebridge.message.view.ViewIncomingNotification
import com.telnetro.nativebridge.message.view.ViewIncomingResponse
import com.telnetro.nativebridge.message.view.ViewOutgoingNotification
import com.telnetro.nativebridge.message.view.ViewOutgoingRequest
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Immutable value that holds one message on the bridge. As a data class, equality and hashCode
 * cover id, type, data and channel, so two envelopes with the same id but different payloads
 * compare unequal. channel defaults to null. serialize renders a null channel by leaving out the
 * "channel" key, and parse gives null when that key is absent, so these four fields keep their
 * channel state across a write and read.
 */
data class NativeBridgeEnvelope(

    val id: Int,

    val type: NativeEnvelopeType,

    val data: NativeBridgeMessage,

    val channel: NativeBridgeChannelId? = null

) {

    /**
     * Writes the envelope's fields into a JSON object that the caller has already opened with
     * writeStartObject and must close afterwards; this method writes neither brace of its own
     * object. Fields are written in the order id, type, data, then channel when it is present. Any
     * IOException from the generator or from a nested serialize propagates unchanged, and it can
     * leave a partly written object in the output.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // The id is written as a plain JSON number, and parse reads it back with asInt, so any Int
        // value comes back as the same number.
        generator.writeFieldName("id")
        generator.writeNumber(id)
        generator.writeFieldName("type")
        // The envelope type writes its own JSON shape here, and NativeEnvelopeType.parse must
        // accept that shape for the envelope to be read back.
        type.serialize(generator)
        generator.writeFieldName("data")
        // Unlike the envelope, the payload gets its braces here, because data.serialize only
        // writes fields into an object that is already open. For parse to read the payload back,
        // those fields must include a "type" string that equals one of the cases in parse's
        // switch, such as "IConsoleNotification".
        generator.writeStartObject()
        data.serialize(generator)
        generator.writeEndObject()
        // Kotlin smart-casts the val channel to non-null inside this branch. A null channel writes
        // no key at all, not a JSON null, and parse maps the absent key back to null.
        if (channel != null) {
            generator.writeFieldName("channel")
            // The channel id writes its own JSON form, which parse reads back through
            // NativeBridgeChannelId.parse.
            channel.serialize(generator)
        }
    }

    /**
     * Holds the reading side, so a caller can parse without first having an envelope instance.
     */
    companion object {

        /**
         * Builds an envelope from an object node that a Jackson parser has already read.
         * Properties are checked in the order id, type, data, channel, so when several are
         * missing, the first missing one is the one reported. id, type and data are required, and
         * each missing one raises an IOException that names it; channel is optional. Keys other
         * than these four are ignored, because only these four are looked up. Exceptions from the
         * nested parse calls propagate unchanged.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): NativeBridgeEnvelope {
            // The locals start as null and are filled as each property is found. Each required one
            // is set before parsing moves on, because every missing case throws.
            var id: Int? = null
            var type: NativeEnvelopeType? = null
            var data: NativeBridgeMessage? = null
            var channel: NativeBridgeChannelId? = null

            // get returns Kotlin null only when the key is absent. A JSON null that is present
            // comes back as a non-null node and takes the found branch.
            val idNode = node.get("id")
            if (idNode != null) {
                // asInt converts leniently instead of failing. A numeric string such as "42" gives
                // 42, while a value it cannot convert, such as "abc" or a JSON null, gives 0.
                id = idNode.asInt()
            } else {
                // Every IOException raised directly in this method starts with the same
                // "JsonParser:" prefix, followed by the detail, here the name of the missing
                // property.
                throw IOException("JsonParser: Property missing when parsing NativeBridgeEnvelope: 'id'")
            }
            val typeNode = node.get("type")
            if (typeNode != null) {
                // This envelope-level "type" is a separate property from the "type" inside the
                // data object read below. It is decoded by NativeEnvelopeType.parse, and any error
                // from that call propagates.
                type = NativeEnvelopeType.parse(typeNode)
            } else {
                throw IOException("JsonParser: Property missing when parsing NativeBridgeEnvelope: 'type'")
            }
            val dataNode = node.get("data")
            if (dataNode != null) {
                // Polymorphic case: the message subtype is chosen by the "type" property of the data object
                if (dataNode !is ObjectNode) {
                    // A payload given as an array, string, number or JSON null is rejected here,
                    // and the message includes the node's text so the bad value can be seen.
                    throw IOException("JsonParser: Expected an object when parsing NativeBridgeMessage. Actual: " + dataNode.toString())
                }
                // After the check above, dataNode is smart-cast to ObjectNode. The same node is
                // both read for its "type" key and passed whole to the chosen subtype's parse, so
                // the subtype also sees its own "type" field.
                val subTypeNode = dataNode.get("type")
                // Matching is exact, case-sensitive equality on asText. For example,
                // {"type":"IConsoleNotification", ...} selects ConsoleNotification.parse, while
                // "iConsoleNotification" falls to the else branch and throws with the received
                // value quoted. A numeric or boolean "type" is compared through its text, so 5
                // becomes "5" and matches no case. Every branch either assigns data or throws.
                when (subTypeNode.asText()) {
                    "IReadingSystemEngineConfigurationNotification" -> {
                        // Engine-level messages. These four notifications have no matching
                        // response case in this switch, unlike the load requests below.
                        data = ReadingSystemEngineOutgoingNotification.Configuration.parse(dataNode)
                    }
                    "IReadingSystemEngineCreateSyncMediaPlayerNotification" -> {
                        data = ReadingSystemEngineOutgoingNotification.CreateSyncMediaPlayer.parse(dataNode)
                    }
                    "IReadingSystemEngineDestroySyncMediaPlayerNotification" -> {
                        data = ReadingSystemEngineOutgoingNotification.DestroySyncMediaPlayer.parse(dataNode)
                    }
                    "IReadingSystemEngineUnloadPublicationNotification" -> {
                        data = ReadingSystemEngineOutgoingNotification.UnloadPublication.parse(dataNode)
                    }
                    "IReadingSystemEngineLoadPdfRequest" -> {
                        // Each of the LoadPdf, LoadEpub and LoadEpubWithResourceProvider requests
                        // has a response case below whose string differs only in the Request or
                        // Response suffix. That suffix alone decides whether
                        // ReadingSystemEngineOutgoingRequest or
                        // ReadingSystemEngineIncomingResponse is built.
                        data = ReadingSystemEngineOutgoingRequest.LoadPdf.parse(dataNode)
                    }
                    "IReadingSystemEngineLoadEpubRequest" -> {
                        data = ReadingSystemEngineOutgoingRequest.LoadEpub.parse(dataNode)
                    }
                    "IReadingSystemEngineLoadEpubWithResourceProviderRequest" -> {
                        data = ReadingSystemEngineOutgoingRequest.LoadEpubWithResourceProvider.parse(dataNode)
                    }
                    "IReadingSystemEngineLoadEpubResponse" -> {
                        data = ReadingSystemEngineIncomingResponse.LoadEpub.parse(dataNode)
                    }
                    "IReadingSystemEngineLoadPdfResponse" -> {
                        data = ReadingSystemEngineIncomingResponse.LoadPdf.parse(dataNode)
                    }
                    "IReadingSystemEngineLoadEpubWithResourceProviderResponse" -> {
                        data = ReadingSystemEngineIncomingResponse.LoadEpubWithResourceProvider.parse(dataNode)
                    }
                    "IReadingSystemEngineLicenseEventNotification" -> {
                        // LicenseEvent is the only engine message in this switch that is parsed as
                        // an incoming notification.
                        data = ReadingSystemEngineIncomingNotification.LicenseEvent.parse(dataNode)
                    }
                    "IChannelReadyNotification" -> {
                        // The wire string and the Kotlin class name differ here:
                        // "IChannelReadyNotification" builds a BridgeReadyNotification, so a
                        // search for one name will not find the other.
                        data = BridgeReadyNotification.parse(dataNode)
                    }
                    "IReaderPublicationNavigationRequest" -> {
                        // Publication requests for navigation, resource streaming, timeline
                        // creation and item-reference fetches parse as outgoing requests, and
                        // their replies further down parse as incoming responses.
                        data = ReaderPublicationOutgoingRequest.Navigation.parse(dataNode)
                    }
                    "IReaderPublicationResourceStreamStartRequest" -> {
                        data = ReaderPublicationOutgoingRequest.ResourceStreamStart.parse(dataNode)
                    }
                    "IReaderPublicationResourceStreamNextRequest" -> {
                        data = ReaderPublicationOutgoingRequest.ResourceStreamNext.parse(dataNode)
                    }
                    "IReaderPublicationSetEpubOptionsNotification" -> {
                        data = ReaderPublicationOutgoingNotification.SetEpubOptions.parse(dataNode)
                    }
                    "IReaderPublicationSetPdfOptionsNotification" -> {
                        data = ReaderPublicationOutgoingNotification.SetPdfOptions.parse(dataNode)
                    }
                    "IReaderPublicationDestroySyncMediaTimelineNotification" -> {
                        data = ReaderPublicationOutgoingNotification.DestroySyncMediaTimeline.parse(dataNode)
                    }
                    "IReaderPublicationDecryptResourceResponse" -> {
                        // Decryption runs the opposite way from the rest of this group. The
                        // response string maps to ReaderPublicationOutgoingResponse, and the
                        // request string further down maps to ReaderPublicationIncomingRequest.
                        data = ReaderPublicationOutgoingResponse.DecryptResource.parse(dataNode)
                    }
                    "IReaderPublicationFetchNavigationItemReferencesRequest" -> {
                        data = ReaderPublicationOutgoingRequest.FetchNavigationItemReferences.parse(dataNode)
                    }
                    "IReaderPublicationCreateTtsSyncMediaTimelineRequest" -> {
                        data = ReaderPublicationOutgoingRequest.CreateTtsSyncMediaTimeline.parse(dataNode)
                    }
                    "IReaderPublicationCreateEpubSyncMediaTimelineRequest" -> {
                        data = ReaderPublicationOutgoingRequest.CreateEpubSyncMediaTimeline.parse(dataNode)
                    }
                    "IReaderPublicationDecryptResourceRequest" -> {
                        data = ReaderPublicationIncomingRequest.DecryptResource.parse(dataNode)
                    }
                    "IReaderPublicationNavigationResponse" -> {
                        data = ReaderPublicationIncomingResponse.Navigation.parse(dataNode)
                    }
                    "IReaderPublicationCreateEpubSyncMediaTimelineResponse" -> {
                        data = ReaderPublicationIncomingResponse.CreateEpubSyncMediaTimeline.parse(dataNode)
                    }
                    "IReaderPublicationCreateTtsSyncMediaTimelineResponse" -> {
                        data = ReaderPublicationIncomingResponse.CreateTtsSyncMediaTimeline.parse(dataNode)
                    }
                    "IReaderPublicationFetchNavigationItemReferencesResponse" -> {
                        data = ReaderPublicationIncomingResponse.FetchNavigationItemReferences.parse(dataNode)
                    }
                    "IReaderPublicationResourceStreamNextResponse" -> {
                        // Stream start and stream next each have a request case and a response
                        // case. This parse keeps no state between calls, so each streamed message
                        // is decoded on its own.
                        data = ReaderPublicationIncomingResponse.ResourceStreamNext.parse(dataNode)
                    }
                    "IReaderPublicationResourceStreamStartResponse" -> {
                        data = ReaderPublicationIncomingResponse.ResourceStreamStart.parse(dataNode)
                    }
                    "IViewCreateAnnotationLayerNotification" -> {
                        // Each View...Notification string from here down to
                        // SetContentDocumentEventHandlersEnabled parses into the
                        // ViewOutgoingNotification subtype with the same stem. Adding a new one
                        // needs both a new string case and the matching subtype.
                        data = ViewOutgoingNotification.CreateAnnotationLayer.parse(dataNode)
                    }
                    "IViewAddRendererNotification" -> {
                        data = ViewOutgoingNotification.AddRenderer.parse(dataNode)
                    }
                    "IViewRemoveRendererNotification" -> {
                        data = ViewOutgoingNotification.RemoveRenderer.parse(dataNode)
                    }
                    "IViewSetActiveRendererNotification" -> {
                        data = ViewOutgoingNotification.SetActiveRenderer.parse(dataNode)
                    }
                    "IViewSetRendererOptionsNotification" -> {
                        data = ViewOutgoingNotification.SetRendererOptions.parse(dataNode)
                    }
                    "IViewSetViewOptionsNotification" -> {
                        data = ViewOutgoingNotification.SetViewOptions.parse(dataNode)
                    }
                    "IViewSetMarginsNotification" -> {
                        data = ViewOutgoingNotification.SetMargins.parse(dataNode)
                    }
                    "IViewRefreshNotification" -> {
                        data = ViewOutgoingNotification.Refresh.parse(dataNode)
                    }
                    "IViewSetContentOnLoadingNotification" -> {
                        data = ViewOutgoingNotification.SetContentOnLoading.parse(dataNode)
                    }
                    "IViewSetContentOnLoadErrorNotification" -> {
                        data = ViewOutgoingNotification.SetContentOnLoadError.parse(dataNode)
                    }
                    "IViewSetContentOnLicenseGracePeriodExpiredNotification" -> {
                        data = ViewOutgoingNotification.SetContentOnLicenseGracePeriodExpired.parse(dataNode)
                    }
                    "IViewSetContentOnEmptyPageNotification" -> {
                        data = ViewOutgoingNotification.SetContentOnEmptyPage.parse(dataNode)
                    }
                    "IViewSetContentOnActiveRendererMissingNotification" -> {
                        data = ViewOutgoingNotification.SetContentOnActiveRendererMissing.parse(dataNode)
                    }
                    "IViewSetResponsiveNotification" -> {
                        data = ViewOutgoingNotification.SetResponsive.parse(dataNode)
                    }
                    "IViewClearContentSelectionNotification" -> {
                        data = ViewOutgoingNotification.ClearContentSelection.parse(dataNode)
                    }
                    "IViewSetSyncMediaPlayerNotification" -> {
                        data = ViewOutgoingNotification.SetSyncMediaPlayer.parse(dataNode)
                    }
                    "IViewSetReaderDocumentsNotification" -> {
                        data = ViewOutgoingNotification.SetReaderDocuments.parse(dataNode)
                    }
                    "IViewAddCustomCssNotification" -> {
                        data = ViewOutgoingNotification.AddCustomCss.parse(dataNode)
                    }
                    "IViewDestroyAnnotationLayerNotification" -> {
                        data = ViewOutgoingNotification.DestroyAnnotationLayer.parse(dataNode)
                    }
                    "IViewSetContentSelectionEnabledNotification" -> {
                        data = ViewOutgoingNotification.SetContentSelectionEnabled.parse(dataNode)
                    }
                    "IViewSetRefreshOnResizeEnabledNotification" -> {
                        data = ViewOutgoingNotification.SetRefreshOnResizeEnabled.parse(dataNode)
                    }
                    "IViewSetAllowedGestureTypesNotification" -> {
                        data = ViewOutgoingNotification.SetAllowedGestureTypes.parse(dataNode)
                    }
                    "IViewSetContentDocumentEventHandlersEnabledNotification" -> {
                        data = ViewOutgoingNotification.SetContentDocumentEventHandlersEnabled.parse(dataNode)
                    }
                    "IViewNextRequest" -> {
                        // Each of these View requests has a response case further down. For
                        // example, "IViewNextRequest" pairs with "IViewNextResponse", but the
                        // GoToStart and GoTo replies are spelled differently from their requests.
                        data = ViewOutgoingRequest.Next.parse(dataNode)
                    }
                    "IViewPreviousRequest" -> {
                        data = ViewOutgoingRequest.Previous.parse(dataNode)
                    }
                    "IViewGoToStartRequest" -> {
                        data = ViewOutgoingRequest.GoToStart.parse(dataNode)
                    }
                    "IViewGoToRequest" -> {
                        data = ViewOutgoingRequest.GoTo.parse(dataNode)
                    }
                    "IViewFetchLocatorFromPositionRequest" -> {
                        data = ViewOutgoingRequest.FetchLocatorFromPosition.parse(dataNode)
                    }
                    "IViewFetchLocatorFromPageIndexRequest" -> {
                        data = ViewOutgoingRequest.FetchLocatorFromPageIndex.parse(dataNode)
                    }
                    "IViewFetchPositionFromLocatorRequest" -> {
                        data = ViewOutgoingRequest.FetchPositionFromLocator.parse(dataNode)
                    }
                    "IViewFocusOnReadingPositionRequest" -> {
                        data = ViewOutgoingRequest.FocusOnReadingPosition.parse(dataNode)
                    }
                    "IViewApplyTransformRequest" -> {
                        data = ViewOutgoingRequest.ApplyTransform.parse(dataNode)
                    }
                    "IViewZoomToEventPositionRequest" -> {
                        data = ViewOutgoingRequest.ZoomToEventPosition.parse(dataNode)
                    }
                    "IViewActiveGestureTypeChangedNotification" -> {
                        // Incoming View notifications, such as pointer, selection, navigation and
                        // page-progression events, parse into the ViewIncomingNotification
                        // subtypes with the same stem.
                        data = ViewIncomingNotification.ActiveGestureTypeChanged.parse(dataNode)
                    }
                    "IViewModelStateDataChangedNotification" -> {
                        data = ViewIncomingNotification.ModelStateDataChanged.parse(dataNode)
                    }
                    "IViewMouseEngineEventNotification" -> {
                        data = ViewIncomingNotification.MouseEngineEvent.parse(dataNode)
                    }
                    "IViewPointerEngineEventNotification" -> {
                        data = ViewIncomingNotification.PointerEngineEvent.parse(dataNode)
                    }
                    "IViewSelectionChangedNotification" -> {
                        data = ViewIncomingNotification.SelectionChanged.parse(dataNode)
                    }
                    "IViewNavigationStartedEngineEventNotification" -> {
                        data = ViewIncomingNotification.NavigationStartedEngineEvent.parse(dataNode)
                    }
                    "IViewNavigationEndedEngineEventNotification" -> {
                        data = ViewIncomingNotification.NavigationEndedEngineEvent.parse(dataNode)
                    }
                    "IViewNavigationIntentNotification" -> {
                        data = ViewIncomingNotification.NavigationIntent.parse(dataNode)
                    }
                    "IViewPageProgressionTimelineRecalculatingNotification" -> {
                        data = ViewIncomingNotification.PageProgressionTimelineRecalculating.parse(dataNode)
                    }
                    "IViewPageProgressionTimelineRecalculatedNotification" -> {
                        data = ViewIncomingNotification.PageProgressionTimelineRecalculated.parse(dataNode)
                    }
                    "IViewPageProgressionTimelineVisibleRangeChangedNotification" -> {
                        data = ViewIncomingNotification.PageProgressionTimelineVisibleRangeChanged.parse(dataNode)
                    }
                    "IViewZoomToEventPositionResponse" -> {
                        // The View responses are listed in a different order from their requests.
                        // The order has no effect on matching, because a when on strings runs only
                        // the first branch that is equal.
                        data = ViewIncomingResponse.ZoomToEventPosition.parse(dataNode)
                    }
                    "IViewFetchPositionFromLocatorResponse" -> {
                        data = ViewIncomingResponse.FetchPositionFromLocator.parse(dataNode)
                    }
                    "IViewPreviousResponse" -> {
                        data = ViewIncomingResponse.Previous.parse(dataNode)
                    }
                    "IViewFetchLocatorFromPositionResponse" -> {
                        data = ViewIncomingResponse.FetchLocatorFromPosition.parse(dataNode)
                    }
                    "IViewFetchLocatorFromPageIndexResponse" -> {
                        data = ViewIncomingResponse.FetchLocatorFromPageIndex.parse(dataNode)
                    }
                    "IViewGotoStartResponse" -> {
                        // The spelling differs from the request: the reply is
                        // "IViewGotoStartResponse" with a lowercase "to", while the request is
                        // "IViewGoToStartRequest". A reply spelled "IViewGoToStartResponse"
                        // matches nothing and throws.
                        data = ViewIncomingResponse.GotoStart.parse(dataNode)
                    }
                    "IViewApplyTransformResponse" -> {
                        data = ViewIncomingResponse.ApplyTransform.parse(dataNode)
                    }
                    "IViewFocusOnReadingPositionResponse" -> {
                        data = ViewIncomingResponse.FocusOnReadingPosition.parse(dataNode)
                    }
                    "IViewNextResponse" -> {
                        data = ViewIncomingResponse.Next.parse(dataNode)
                    }
                    "IViewRemoveRendererResponse" -> {
                        // RemoveRenderer has a response case, but its outgoing counterpart in this
                        // switch is the notification "IViewRemoveRendererNotification", not a
                        // request.
                        data = ViewIncomingResponse.RemoveRenderer.parse(dataNode)
                    }
                    "IViewGotoResponse" -> {
                        // This uses the same lowercase "to" as GotoStart: "IViewGotoResponse"
                        // answers "IViewGoToRequest" and parses into ViewIncomingResponse.Goto.
                        data = ViewIncomingResponse.Goto.parse(dataNode)
                    }
                    "ISyncMediaPauseNotification" -> {
                        // Outgoing sync-media notifications cover play, pause, seeking, volume,
                        // muting, playback rate and reader-view synchronization settings. Each
                        // parses into the SyncMediaOutgoingNotification subtype with the same
                        // stem.
                        data = SyncMediaOutgoingNotification.Pause.parse(dataNode)
                    }
                    "ISyncMediaPlayNotification" -> {
                        data = SyncMediaOutgoingNotification.Play.parse(dataNode)
                    }
                    "ISyncMediaSeekToPreviousSegmentNotification" -> {
                        data = SyncMediaOutgoingNotification.SeekToPreviousSegment.parse(dataNode)
                    }
                    "ISyncMediaSeekToApproximateElapsedTimeNotification" -> {
                        data = SyncMediaOutgoingNotification.SeekToApproximateElapsedTime.parse(dataNode)
                    }
                    "ISyncMediaSeekToNextSegmentNotification" -> {
                        data = SyncMediaOutgoingNotification.SeekToNextSegment.parse(dataNode)
                    }
                    "ISyncMediaSeekToTimelinePositionNotification" -> {
                        data = SyncMediaOutgoingNotification.SeekToTimelinePosition.parse(dataNode)
                    }
                    "ISyncMediaSetVolumeNotification" -> {
                        data = SyncMediaOutgoingNotification.SetVolume.parse(dataNode)
                    }
                    "ISyncMediaSetMutedNotification" -> {
                        data = SyncMediaOutgoingNotification.SetMuted.parse(dataNode)
                    }
                    "ISyncMediaSetPlaybackRateNotification" -> {
                        data = SyncMediaOutgoingNotification.SetPlaybackRate.parse(dataNode)
                    }
                    "ISyncMediaAttemptReaderViewSynchronizationNotification" -> {
                        data = SyncMediaOutgoingNotification.AttemptReaderViewSynchronization.parse(dataNode)
                    }
                    "ISyncMediaSetManagedReaderViewSynchronizationOptionsNotification" -> {
                        data = SyncMediaOutgoingNotification.SetManagedReaderViewSynchronizationOptions.parse(dataNode)
                    }
                    "ISyncMediaSetReaderViewSynchronizationWaitBehaviorNotification" -> {
                        data = SyncMediaOutgoingNotification.SetReaderViewSynchronizationWaitBehavior.parse(dataNode)
                    }
                    "ISyncMediaFetchTimelinePositionRequest" -> {
                        // The two sync-media requests, FetchTimelinePosition and FetchLocator,
                        // each have a response case at the end of this group.
                        data = SyncMediaOutgoingRequest.FetchTimelinePosition.parse(dataNode)
                    }
                    "ISyncMediaFetchLocatorRequest" -> {
                        data = SyncMediaOutgoingRequest.FetchLocator.parse(dataNode)
                    }
                    "ISyncMediaReadyNotification" -> {
                        // Incoming sync-media names differ from the outgoing ones for the same
                        // actions. The outgoing "ISyncMediaPlayNotification" contrasts with the
                        // incoming "ISyncMediaPlayEventNotification", and "Pause" contrasts with
                        // "PausedEvent", so each name must be matched exactly.
                        data = SyncMediaIncomingNotification.Ready.parse(dataNode)
                    }
                    "ISyncMediaTimelinePositionChangedNotification" -> {
                        data = SyncMediaIncomingNotification.TimelinePositionChanged.parse(dataNode)
                    }
                    "ISyncMediaReaderViewSynchronizationStateChangedNotification" -> {
                        data = SyncMediaIncomingNotification.ReaderViewSynchronizationStateChanged.parse(dataNode)
                    }
                    "ISyncMediaErrorNotification" -> {
                        data = SyncMediaIncomingNotification.Error.parse(dataNode)
                    }
                    "ISyncMediaSegmentActiveNotification" -> {
                        data = SyncMediaIncomingNotification.SegmentActive.parse(dataNode)
                    }
                    "ISyncMediaSegmentDurationChangedNotification" -> {
                        data = SyncMediaIncomingNotification.SegmentDurationChanged.parse(dataNode)
                    }
                    "ISyncMediaPlayEventNotification" -> {
                        data = SyncMediaIncomingNotification.PlayEvent.parse(dataNode)
                    }
                    "ISyncMediaPausedEventNotification" -> {
                        data = SyncMediaIncomingNotification.PausedEvent.parse(dataNode)
                    }
                    "ISyncMediaSeekingNotification" -> {
                        data = SyncMediaIncomingNotification.Seeking.parse(dataNode)
                    }
                    "ISyncMediaSeekedNotification" -> {
                        data = SyncMediaIncomingNotification.Seeked.parse(dataNode)
                    }
                    "ISyncMediaWaitingNotification" -> {
                        data = SyncMediaIncomingNotification.Waiting.parse(dataNode)
                    }
                    "ISyncMediaFetchTimelinePositionResponse" -> {
                        data = SyncMediaIncomingResponse.FetchTimelinePosition.parse(dataNode)
                    }
                    "ISyncMediaFetchLocatorResponse" -> {
                        data = SyncMediaIncomingResponse.FetchLocator.parse(dataNode)
                    }
                    "IAnnotationLayerSetVisibleNotification" -> {
                        // In the annotation-layer group, the seven outgoing notifications set
                        // visibility, layer options and annotation options, or create and destroy
                        // view annotations. The three incoming ones carry context-menu, click and
                        // in-view events.
                        data = AnnotationLayerOutgoingNotification.SetVisible.parse(dataNode)
                    }
                    "IAnnotationLayerSetLayerOptionsNotification" -> {
                        data = AnnotationLayerOutgoingNotification.SetLayerOptions.parse(dataNode)
                    }
                    "IAnnotationLayerSetViewAnnotationOptionsNotification" -> {
                        data = AnnotationLayerOutgoingNotification.SetViewAnnotationOptions.parse(dataNode)
                    }
                    "IAnnotationLayerSetDefaultViewAnnotationOptionsNotification" -> {
                        data = AnnotationLayerOutgoingNotification.SetDefaultViewAnnotationOptions.parse(dataNode)
                    }
                    "IAnnotationLayerCreateViewAnnotationsNotification" -> {
                        data = AnnotationLayerOutgoingNotification.CreateViewAnnotations.parse(dataNode)
                    }
                    "IAnnotationLayerDestroyViewAnnotationNotification" -> {
                        data = AnnotationLayerOutgoingNotification.DestroyViewAnnotation.parse(dataNode)
                    }
                    "IAnnotationLayerDestroyAllViewAnnotationsNotification" -> {
                        data = AnnotationLayerOutgoingNotification.DestroyAllViewAnnotations.parse(dataNode)
                    }
                    "IAnnotationLayerViewAnnotationContextMenuEventNotification" -> {
                        data = AnnotationLayerIncomingNotification.ViewAnnotationContextMenuEvent.parse(dataNode)
                    }
                    "IAnnotationLayerViewAnnotationClickEventNotification" -> {
                        data = AnnotationLayerIncomingNotification.ViewAnnotationClickEvent.parse(dataNode)
                    }
                    "IAnnotationLayerViewAnnotationInViewNotification" -> {
                        data = AnnotationLayerIncomingNotification.ViewAnnotationInView.parse(dataNode)
                    }
                    "IRandomAccessDataSourceFetchRequest" -> {
                        // The data-source pair runs the reverse way from the resource-provider
                        // pair below: the fetch request parses as incoming and its response parses
                        // as outgoing.
                        data = RandomAccessDataSourceIncomingRequest.Fetch.parse(dataNode)
                    }
                    "IRandomAccessDataSourceFetchResponse" -> {
                        data = RandomAccessDataSourceOutgoingResponse.Fetch.parse(dataNode)
                    }
                    "IResourceProviderFetchZipArchiveInformationRequest" -> {
                        // The zip-archive-information request parses as outgoing, and its response
                        // parses as incoming.
                        data = ResourceProviderOutgoingRequest.FetchZipArchiveInformation.parse(dataNode)
                    }
                    "IResourceProviderFetchZipArchiveInformationResponse" -> {
                        data = ResourceProviderIncomingResponse.FetchZipArchiveInformation.parse(dataNode)
                    }
                    "IConsoleNotification" -> {
                        // The console and error messages have no Incoming or Outgoing qualifier;
                        // each string maps to a single class.
                        data = ConsoleNotification.parse(dataNode)
                    }
                    "INativeBridgeErrorResponse" -> {
                        // An error reply is an ordinary payload here: it parses into
                        // NativeBridgeErrorResponse and does not make this method throw.
                        data = NativeBridgeErrorResponse.parse(dataNode)
                    }
                    else -> throw IOException("JsonParser: Unknown subtype value when parsing NativeBridgeMessage: '" + subTypeNode.asText() + "'")
                }
            } else {
                // Reached only when the "data" key is absent. A value that is present but is not
                // an object was already rejected above with a different message.
                throw IOException("JsonParser: Property missing when parsing NativeBridgeEnvelope: 'data'")
            }
            // channel is optional. An absent key leaves channel null, while a present value, even
            // a JSON null node, is passed to NativeBridgeChannelId.parse.
            val channelNode = node.get("channel")
            if (channelNode != null) {
                channel = NativeBridgeChannelId.parse(channelNode)
            }

            // data!! cannot fail here, because every path that leaves data unassigned has already
            // thrown an IOException.
            return NativeBridgeEnvelope(
                id = id,
                type = type,
                data = data!!,
                channel = channel
            )
        }
    }
}
