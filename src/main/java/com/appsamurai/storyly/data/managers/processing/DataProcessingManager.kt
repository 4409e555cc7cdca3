/*
 * Turns raw Storyly story data into the group list shown on screen, and runs every kind of refresh
 * through one request queue. Callers enqueue a RequestType. enqueueProcessing adds it to
 * queueManager and starts it only when the queue was idle. launchQueueItem runs the matching
 * branch on a single-parallelism dispatcher, and each branch ends in updateStorylyView, which
 * removes the finished head item and launches the next. Parsed data lives in localDataHolder and
 * groupsHolder, while viewGroupsHolder keeps a filtered deep copy with seen flags set, nudges
 * removed and sorting applied. Product, conditional, nudge, retail media and font helpers are fed
 * from the parsed groups, and results leave through the three callback fields.
 */
package com.appsamurai.storyly.data.managers.processing

import android.content.Context
import androidx.core.content.edit
import com.appsamurai.storyly.BaseInit
import com.appsamurai.storyly.StoryComponent
import com.appsamurai.storyly.StoryGroupType
import com.appsamurai.storyly.StoryImageQuizComponent
import com.appsamurai.storyly.StoryPollComponent
import com.appsamurai.storyly.StoryQuizComponent
import com.appsamurai.storyly.analytics.AnalyticsEvent
import com.appsamurai.storyly.analytics.AnalyticsTracker
import com.appsamurai.storyly.config.StorylyConfig
import com.appsamurai.storyly.config.StorylyProductConfig
import com.appsamurai.storyly.data.Story
import com.appsamurai.storyly.data.StoryGroup
import com.appsamurai.storyly.data.StorylyGroupItem
import com.appsamurai.storyly.data.managers.conditional.ConditionalInteractive
import com.appsamurai.storyly.data.managers.conditional.ConditionalManager
import com.appsamurai.storyly.data.managers.conditional.ConditionalSnapshotFunction
import com.appsamurai.storyly.data.managers.network.DataSource
import com.appsamurai.storyly.data.managers.network.NetworkManager
import com.appsamurai.storyly.data.managers.network.ProductFallbackRequest
import com.appsamurai.storyly.data.managers.network.StorylyDataRequest
import com.appsamurai.storyly.data.managers.product.ProductInformationFilter
import com.appsamurai.storyly.data.managers.product.ProductManager
import com.appsamurai.storyly.data.managers.product.STRCart
import com.appsamurai.storyly.data.managers.product.STRProductInformation
import com.appsamurai.storyly.data.managers.product.STRProductItem
import com.appsamurai.storyly.data.managers.product.feed.ProductFeedManager
import com.appsamurai.storyly.data.managers.storage.AbSetsStorage
import com.appsamurai.storyly.data.managers.storage.DefaultLocalStorage
import com.appsamurai.storyly.data.managers.storage.LocalStorage
import com.appsamurai.storyly.log.StorylyLogger
import com.appsamurai.storyly.retailmedia.model.RetailMediaEvent
import com.appsamurai.storyly.retailmedia.model.contentHash
import com.appsamurai.storyly.util.LockedValue
import com.appsamurai.storyly.util.font.FontManager
import com.appsamurai.storyly.util.font.StorylyFont
import com.appsamurai.storyly.util.getOrNullAt
import com.appsamurai.storyly.verticalfeed.config.StorylyVerticalFeedConfig
import kotlin.jvm.internal.Ref
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.json.JSONArray
import org.json.JSONObject

/**
 * Public methods either run on the caller's thread (the product, cart, nudge and hydration
 * helpers) or launch onto processingScope, where queued work runs one block at a time.
 */
@Suppress("NestedBlockDepth")
internal class DataProcessingManager(
    private val context: Context,
    storylyInit: BaseInit,
    private var storylyTracker: AnalyticsTracker
) {
    /**
     * From queue failures this receives a message only when the failing item is a StorylyData
     * request; retail media load errors are forwarded to it directly from init.
     */
    var errorCallback: ((String) -> Unit)? = null
    /**
     * Called after a view rebuild with the visible group items, the request type that produced
     * them, the source of the held data (Local if none is held) and the time the item started; it
     * is not called for failed items, SeenStateUpdate, or updates that skip the rebuild.
     */
    var dataUpdateCallback: ((List<StorylyGroupItem>, RequestType, DataSource, Long) -> Unit)? = null
    /**
     * Called on every view rebuild, failed or not, with the new filtered copy, or null when no
     * groups are parsed.
     */
    var onGroupsUpdated: ((StoryGroup?, RequestType) -> Unit)? = null
    /**
     * Set when each queue item starts; passed to dataUpdateCallback as its last argument.
     */
    private var lastProcessTime: Long = 0

    /**
     * A one-at-a-time view of the default pool: blocks launched here never run in parallel with
     * each other, so the holders and the queue bookkeeping are changed in order. The network
     * manager is given the same dispatcher.
     */
    private val processingDispatcher by lazy { Dispatchers.Default.limitedParallelism(1) }
    private val processingScope by lazy { CoroutineScope(processingDispatcher) }

    /**
     * Holds the pending QueueItems; the first entry is treated as the item being processed, and
     * code here touches items only while synchronized on this instance.
     */
    private val queueManager by lazy { QueueManager() }

    /**
     * The last raw data with its source and metadata, kept so UserDataUpdate can re-parse it and
     * saveLocalData can persist it.
     */
    private val localDataHolder = LockedValue<LocalData?>(null)
    /**
     * The parsed groups as decoded, before any filtering; updateStorylyView deep-copies from here,
     * so this value stays unfiltered.
     */
    internal val groupsHolder = LockedValue<StoryGroup?>(null)
    /**
     * The filtered, seen-marked, nudge-free and sorted copy last pushed to the view;
     * StorylyLocalData and SeenStateUpdate check it.
     */
    val viewGroupsHolder = LockedValue<StoryGroup?>(null)

    /**
     * Preference-backed storage, read for seen flags and swept for expired ttl entries at
     * start-up.
     */
    val storageManager: LocalStorage by lazy {
        DefaultLocalStorage(context)
    }

    /**
     * Stores the A/B set string that processStorylyData builds for each storylyId.
     */
    private val abSetsStorage: AbSetsStorage by lazy {
        AbSetsStorage(context = context, dataStoreName = "stryly-ab-sets")
    }
    private val groupParser by lazy { GroupParser() }

    private val productFeedManager by lazy { ProductFeedManager() }
    val productManager by lazy { ProductManager() }

    private val conditionalManager by lazy { ConditionalManager(context) }

    private val nudgeManager by lazy { NudgeManager() }

    /**
     * Loads on the IO dispatcher; its callbacks are wired in init.
     */
    private val retailMediaManager by lazy { RetailMediaManager(context, Dispatchers.IO) }

    private val fontManager: FontManager by
    lazy { FontManager(context) }

    private val localDataManager: LocalDataManager by
    lazy { LocalDataManager(context, storylyTracker) }

    private val verticalFeedManager by lazy { VerticalFeedManager() }

    /**
     * Requests run on processingDispatcher, and the success and error handlers receive this
     * manager; launchQueueItem does not itself finish the StorylyData and fallback items it hands
     * to this manager.
     */
    private val networkManager: NetworkManager by
    lazy {
        NetworkManager(context, processingDispatcher).apply {
            onSuccess = DataFetchSuccess(this@DataProcessingManager)
            onError = DataFetchError(this@DataProcessingManager)
        }
    }

    /**
     * Fallback decoder that parseStorylyData uses when groupParser returns null.
     */
    private val json by lazy {
        Json(builderAction = JsonConfigurer)
    }

    /**
     * Assigning a new init clears product state, the held raw data and all group holders, so
     * nothing parsed for an earlier id or config stays visible. updateStorylyInit makes the
     * assignment on processingScope, so the reset cannot interleave with a running queue item.
     */
    private var storylyInit: BaseInit by Delegates.observable(storylyInit) { _, _, _ ->
        // Reset related values
        productManager.reset()
        localDataHolder.value = null
        this@DataProcessingManager.reset()
    }

    init {
        // Each ads load becomes its own RetailMediaUpdate queue item, which only rebuilds the view
        // copy.
        retailMediaManager.setOnAdsLoaded {
            enqueueProcessing(RequestType.RetailMediaUpdate, onStart = null, onFinish = null)
        }
        // Retail media errors go straight to errorCallback, unlike queue failures, which reach it
        // only for StorylyData.
        retailMediaManager.setOnError { errorMessage ->
            errorCallback?.invoke("API data load failed for RetailMedia: $errorMessage")
        }

        // Sweeps expired TTL entries in a background IO coroutine so construction is not blocked.
        // An entry counts only if its value is a Long and its key starts with ttl, and it is
        // removed once that Long is at or before the current time: a value 5000 ms in the past is
        // removed, while one in the future stays.
        CoroutineScope(Dispatchers.IO + CoroutineName("tll_thread")).launch {
            with(storageManager) {
                preferences.all.forEach {
                    val longValue = (it.value as? Long) ?: return@forEach

                    if (longValue <= System.currentTimeMillis() && it.key.startsWith("ttl")) {
                        this.preferences.edit(true) {
                            remove(it.key)
                        }
                    }
                }
                preferences.edit {
                    apply()
                }
            }
        }
    }

    /**
     * Every entry point that changes state goes through this helper, so its block runs on the
     * single-parallelism processingScope.
     */
    private inline fun launchInScope(crossinline block: suspend () -> Unit) {
        processingScope.launch {
            block()
        }
    }

    fun updateStorylyInit(storylyInit: BaseInit) {
        launchInScope {
            this.storylyInit = storylyInit
        }
    }

    /**
     * Requests are dropped silently when storylyId is empty. The item is appended under the queue
     * lock and launched only if it is now the sole item; otherwise it waits until
     * updateStorylyView removes the items ahead of it.
     */
    internal fun enqueueProcessing(
        type: RequestType,
        onStart: (() -> Unit)? = null,
        onFinish: (() -> Unit)? = null,
    ) {
        StorylyLogger.info("Data processing requested, type: ${type.name}")
        launchInScope {
            if (storylyInit.storylyId
                    .isNotEmpty()
            ) {
                // onStart and onFinish are stored with the item; updateStorylyView invokes
                // onFinish when it removes the item from the queue head.
                val item = QueueItem(QueueStatus.InQueue,
                    type, onStart, onFinish, null)

                val queue = queueManager
                var nextItem: QueueItem? = null

                synchronized(queue) {
                    // The list always holds exactly one element here, so the next-link assignment
                    // never runs and the size check below compares against 1.
                    listOf(item).let { list ->
                        list.forEachIndexed { index, queueItem ->
                            if (index < list.size - 1) {
                                // Assign next item
                                queueItem.next = list.getOrNull(index + 1)
                            }

                            // Update queue type last requests
                            when (queueItem.type) {
                                // Records the requested type on the queue. StorylyData records
                                // null, and SeenStateUpdate, ConditionalDataUpdate and
                                // RetailMediaUpdate record nothing.
                                RequestType.StorylyLocalData ->
                                    queue.markRequested(RequestType.StorylyLocalData)
                                RequestType.StorylyData -> {
                                    queue.markRequested(null)
                                }
                                RequestType.ProductFallbackUpdate ->
                                    queue.markRequested(RequestType.ProductFallbackUpdate)
                                RequestType.UserDataUpdate ->
                                    queue.markRequested(RequestType.UserDataUpdate)
                                RequestType.ProductDataUpdate ->
                                    queue.markRequested(RequestType.ProductDataUpdate)
                                RequestType.ClientAutomatedShoppableUpdate ->
                                    queue.markRequested(RequestType.ClientAutomatedShoppableUpdate)

                                else -> {
                                    // Ignore other cases
                                }
                            }
                            queue.items.add(queueItem)
                            StorylyLogger
                                .info("${queueItem.type.name} request added to queue, " +
                                    "current items in queue: ${queue.items.map { it.type.name }}")
                        }
                        // A size of 1 means the queue was empty before this add, so nothing is
                        // running and this call must start processing. Example: with the queue
                        // holding [StorylyData], adding ProductDataUpdate gives size 2, so nothing
                        // is launched now and the running item chains to it when it finishes.
                        if (queue.items.size == list.size) {
                            // If indexes are not equal this means there are still items in queue
                            nextItem = queue.nextItem()
                        }
                    }
                }

                // Launched after the lock is released, so the queue monitor is not held while the
                // item is scheduled.
                nextItem?.let {
                    launchQueueItem(it)
                }
            }
        }
    }

    /**
     * Blocks the calling thread until the evaluation has run on processingDispatcher, so it never
     * overlaps other processing work.
     */
    fun checkConditions(story: Story?): Boolean {
        return runBlocking(processingDispatcher) {
            conditionalManager.evaluateStory(story)
        }
    }

    /**
     * Clears everything derived from parsed groups and cancels retail media loading;
     * localDataHolder and the queue are left untouched.
     */
    private fun reset() {
        groupsHolder.value = null
        viewGroupsHolder.value = null
        nudgeManager.data.value = null
        conditionalManager.conditions.value = LinkedHashMap()
        retailMediaManager.cancelLoading()
    }

    fun getCart(): STRCart? {
        return productManager.cartHolder.value.cart
    }

    /**
     * Reads the product groups through ProductInformationFilter inside the holder.
     */
    fun getProductInformation(): List<STRProductInformation> {
        return productManager.productGroups.withValue(ProductInformationFilter)
    }

    /**
     * Persists the held raw data once. The data file is written first, then the metadata encoded
     * as JSON, and the save counts only if both writes succeed. Missing or unencodable metadata
     * therefore fails the save even when the data file was written, and the held data stays
     * unsaved, so a later call tries again.
     */
    fun saveLocalData() {
        launchInScope {
            // Nothing to save when no data has been processed or it was already persisted. isSaved
            // is set only on the copy stored after a full success, which stops repeat writes.
            val localData = localDataHolder.value ?: return@launchInScope
            if (localData.isSaved) {
                return@launchInScope
            }

            val manager = localDataManager
            val storylyId = storylyInit.storylyId

            val isWritten = if (manager.writeFile(manager.dataPath(storylyId), localData.data)) {
                val metadata = localData.metadata?.let {
                    try {
                        manager.json.encodeToString(LocalMetadata.serializer(), it)
                    } catch (e: Exception) {
                        null
                    }
                }
                if (metadata != null) {
                    manager.writeFile(manager.metadataPath(storylyId), metadata)
                } else {
                    false
                }
            } else {
                false
            }

            if (isWritten) {
                StorylyLogger.info("Successfully write the local data")
                // The LocalData is replaced rather than changed in place, keeping the same data,
                // source and metadata with isSaved set.
                localDataHolder.value = LocalData(localData.data, localData.source, localData.metadata, true)
            } else {
                StorylyLogger.error("Failed to write the local data")
            }
        }
    }

    /**
     * Changes the selected-id collection in place; a null item is ignored.
     */
    fun removeProduct(item: STRProductItem?) {
        item ?: return
        productManager.selectedProductIds.value.remove(item.productId)
    }

    /**
     * Runs one dequeued item on processingScope. Every branch must reach updateStorylyView,
     * directly or through onProcessingFailed, because that is where the head item is removed and
     * the next one launched. StorylyData and an allowed ProductFallbackUpdate hand off to
     * networkManager instead.
     */
    private fun launchQueueItem(queueItem: QueueItem?) {
        queueItem ?: return
        launchInScope {
            StorylyLogger.info("Data processing started for ${queueItem.type.name}")
            lastProcessTime = System.currentTimeMillis()

            when (queueItem.type) {
                RequestType.StorylyLocalData -> {
                    // Reading stored data is pointless once the view already shows items, so the
                    // item ends as a silent failure: no message and no errorCallback.
                    if (viewGroupsHolder.value != null && viewGroupsHolder.value!!.items.isNotEmpty()) {
                        StorylyLogger
                            .info("There are already group items on view no need to read local data")
                        onProcessingFailed(null)
                        return@launchInScope
                    }

                    val manager = localDataManager
                    val storylyId = storylyInit.storylyId

                    // Stored data is usable only with its metadata. Without a metadata file, or if
                    // decoding fails, decodedMetadata is null and the check below rejects the
                    // data.
                    val data = manager.readFile(manager.dataPath(storylyId))
                    val localData = data?.let {
                        val metadata = manager.readFile(manager.metadataPath(storylyId))

                        val decodedMetadata = try {
                            metadata?.let { manager.json.decodeFromString(LocalMetadata.serializer(), it) }
                        } catch (e: Exception) {
                            StorylyLogger
                                .warn("Failed to decode metadata file")
                            null
                        }

                        // Accepts the stored data only when the metadata sdkVersion and the
                        // current version both have three dot-separated parts and share the major
                        // and minor parts; the patch part is ignored. Against 4.20.0, a stored
                        // 4.20.7 is accepted, 4.19.0 is rejected, and 4.20 logs a format warning
                        // and is rejected, because any result other than true makes the block
                        // return null.
                        if (decodedMetadata?.let {
                                val dataSDKVersion = it.sdkVersion?.split(".")
                                val currentSDKVersion = "4.20.0".split(".")

                                dataSDKVersion?.let { dataSdkVersion ->
                                    if (currentSDKVersion.size == 3 && dataSdkVersion.size == 3) {
                                        currentSDKVersion[0] == dataSdkVersion[0] &&
                                            currentSDKVersion[1] == dataSdkVersion[1]
                                    } else {
                                        StorylyLogger
                                            .warn(
                                                "Local data sdk versions have invalid format, " +
                                                    "dataSDKVersion: ${it.sdkVersion}, currentSDKVersion: 4.20.0 "
                                            )
                                        null
                                    }
                                }
                            } != true) {
                            // Local data has an incompatible sdk version or invalid metadata read
                            return@let null
                        }
                        // Data read from disk is tagged Local and marked unsaved, so a later
                        // saveLocalData writes it back.
                        LocalData(it, DataSource.Local, decodedMetadata, false)
                    }

                    if (localData != null) {
                        StorylyLogger.info("Local data found after read")
                        // isLocal changes only the log text inside processStorylyData.
                        processStorylyData(localData, true)
                    } else {
                        StorylyLogger.info("Local data is null after read")
                        onProcessingFailed(null)
                    }
                }
                RequestType.StorylyData -> {
                    // The held raw data, possibly null, is passed along with the request.
                    val localData = localDataHolder.value

                    val request = StorylyDataRequest(context, storylyInit, localData)
                    // Nothing in this branch finishes the item; it stays at the queue head until
                    // updateStorylyView or onProcessingFailed is reached by other code, such as
                    // the handlers installed on networkManager.
                    networkManager.enqueue(request)
                }
                RequestType.ProductFallbackUpdate -> {
                    // Fallback runs only when it is enabled in config, product groups are known
                    // from the parsed stories, and no products were supplied through setProducts.
                    // With two product groups and an empty productsById it sends a request; once
                    // setProducts has filled the map, the item ends as a silent failure.
                    val canHandleFallback = storylyInit.config.product
                        .isFallbackEnabled &&
                        productManager.productGroups.value.isNotEmpty() &&
                        productManager.productsById.value.isEmpty()

                    if (canHandleFallback) {
                        val request = ProductFallbackRequest(
                            context, storylyInit, productManager.productGroups.value.toList()
                        )
                        networkManager.enqueue(request)
                    } else {
                        StorylyLogger
                            .info("Fallback is disabled or there are no products to fallback")
                        onProcessingFailed(null)
                    }
                }
                // Re-parses the held raw data with the current storylyInit and refreshes all
                // derived state from it, without a network call. If no raw data is held or parsing
                // fails, the item fails with a message that is logged but not sent to
                // errorCallback.
                RequestType.UserDataUpdate -> {
                    StorylyLogger.info("Starting to process user data...")
                    var processed: StoryGroup? = null

                    val localData = localDataHolder.value
                    localData?.let { data ->
                        val parsed = parseStorylyData(data)
                        parsed?.let {
                            groupsHolder.value = it
                            // The callback enqueues a client shoppable update; whether and when it
                            // fires is up to productFeedManager.
                            productFeedManager.updateGroups(it, storylyInit.config.product) {
                                enqueueProcessing(RequestType.ClientAutomatedShoppableUpdate)
                            }
                            productManager.updateProducts(it.items)
                            conditionalManager.refreshConditions(it.items)
                            retailMediaManager.applyMedia(it, storylyInit.config.retailMedia)

                            processed = it
                            // Process immediately the user data
                            updateStorylyView(failed = false, updateView = true)
                        }
                    }

                    if (processed == null) {
                        // User data is corrupted
                        onProcessingFailed("Storyly data parse failed for user data failed!")
                    }
                }
                // Only recomputes the seen flags and the view copy from the existing groups;
                // dataUpdateCallback is skipped for this type.
                RequestType.SeenStateUpdate -> {
                    StorylyLogger.info("Refreshing seen state...")
                    if (viewGroupsHolder.value == null) {
                        // There is no view for seen state to apply
                        onProcessingFailed(null)
                    } else {
                        updateStorylyView(failed = false, updateView = true)
                    }
                }
                // Product items are refreshed from the unfiltered groups before the view copy is
                // rebuilt.
                RequestType.ProductDataUpdate -> {
                    StorylyLogger.info("Starting to hydrate products...")
                    // Update local copies of product items
                    productManager.updateProducts(groupsHolder.value?.items)

                    updateStorylyView(failed = false, updateView = true)
                }
                // The caller, updateConditionalComponent, has already updated the conditions; this
                // item only rebuilds the view copy.
                RequestType.ConditionalDataUpdate -> {
                    updateStorylyView(failed = false, updateView = true)
                }
                RequestType.ClientAutomatedShoppableUpdate -> {
                    StorylyLogger
                        .info("Starting to process client shoppable product data...")
                    // Stays true unless the merge below completes. That covers missing groups or
                    // JSON, an empty list of parsed product groups, and thrown exceptions.
                    var errored = true
                    try {
                        // The groups' JSON is turned into a string and re-read as an org.json
                        // object; a missing or non-array story_groups key throws, and the catch
                        // below handles it.
                        groupsHolder.value?.json
                            ?.let { json ->
                                val data: JSONObject = JSONObject(json.toString())
                                productFeedManager.apply {
                                    val productGroups = parseProductGroups(
                                        storylyInit.config.product,
                                        data.get("story_groups") as JSONArray
                                    )

                                    // Matching is by group id. Each parsed group with a
                                    // counterpart in the current items replaces that item's
                                    // stories, and those stories are unlocked so the isLocked
                                    // filter in updateStorylyView keeps them. Parsed groups with
                                    // no matching id are ignored.
                                    if (productGroups.isNotEmpty()) {
                                        groupsHolder.value?.items?.toMutableList()
                                            ?.let { items ->
                                                productGroups.forEach { group ->
                                                    val updateIndex = items.indexOfFirst { it.id == group.id }
                                                    if (updateIndex != -1) {
                                                        items.getOrNullAt(updateIndex)?.stories = group.stories
                                                        items.getOrNullAt(updateIndex)?.stories?.forEach {
                                                            it.isLocked = false
                                                        }
                                                    }
                                                }

                                                // The copied list is written back into the same
                                                // StoryGroup object that groupsHolder holds.
                                                groupsHolder.value?.items = items.toList()

                                                // Update client automated shoppable stories
                                                // and repopulate product items
                                                productManager.updateProducts(groupsHolder.value?.items)

                                                // Refresh states to prepare new stories for validation
                                                conditionalManager.refreshConditions(groupsHolder.value?.items)

                                                // Update seen states and push to view
                                                updateStorylyView(failed = false, updateView = true)

                                                errored = false
                                            }
                                    }
                                }
                            }
                    } catch (e: Exception) {
                        StorylyLogger
                            .error("Failed to process client shoppable product data")
                        // The failure is tracked with the held data source's value placed before
                        // the client-automated-shoppable-processing tag.
                        storylyTracker.track(
                            AnalyticsEvent.ParseFailed,
                            null,
                            null,
                            payload = buildJsonObject {
                                put(
                                    "error",
                                    "${localDataHolder.value?.source?.value}:" +
                                        "client-automated-shoppable-processing"
                                )
                            }
                        )
                    }
                    // With updateView false, the view rebuild and callbacks are skipped, but this
                    // item is still removed from the queue and the next one launched.
                    if (errored) {
                        // If any extracting fails
                        updateStorylyView(failed = false, updateView = false)
                    }
                }
                // Only rebuilds the view copy from the existing groups.
                RequestType.RetailMediaUpdate -> {
                    updateStorylyView(failed = false, updateView = true)
                }
            }
        }
    }

    /**
     * Replaces all state with a new raw payload. Derived state is cleared first, so a failed parse
     * leaves no old groups visible. On success the raw data and parsed groups are stored, and
     * products, conditions and retail media are fed from them before the view is built.
     */
    private fun processStorylyData(
        parsableData: LocalData?,
        isLocal: Boolean
    ) {
        StorylyLogger.info("Starting to process Storyly Data, is local: $isLocal")
        // Reset group holders
        reset()

        // Checked after reset, so an empty id also clears whatever was shown.
        if (storylyInit.storylyId.isEmpty()) {
            StorylyLogger
                .info("Cannot process storyly data storyly id is empty, is local: $isLocal")
            onProcessingFailed("Please set storylyId to a valid value. " +
                "storylyId is ${storylyInit.storylyId}")
            return
        }

        val groups = parseStorylyData(parsableData)
        if (groups != null) {
            StorylyLogger
                .info("Successfully parsed storyly data, is local: $isLocal")

            // The raw data is stored only after a successful parse, so a payload that fails to
            // parse never replaces the held raw data.
            synchronized(localDataHolder) {
                localDataHolder.value = parsableData // Assign local data
            }

            synchronized(groupsHolder) {
                groupsHolder.value = groups // Assign groups pre-mature
            }

            // A/B sets are flattened into key-value pairs, each followed by a slash, skipping any
            // pair with an empty key or value. For example, {exp: B, ui: A} becomes exp-B/ui-A/
            // and is saved under the current storylyId; an empty or missing map saves an empty
            // string.
            abSetsStorage.apply {
                val abSetsBuilder = StringBuilder()
                groups.metadata?.abSets?.entries?.forEach {
                    if (it.key.isNotEmpty() && it.value.isNotEmpty()) {
                        abSetsBuilder.append("${it.key}-${it.value}/")
                    }
                }

                this.saveAbSets(
                    storylyInit.storylyId,
                    abSetsBuilder.toString()
                )
            }

            // Update groups, groups holder might be updated
            productFeedManager.updateGroups(groups, storylyInit.config.product) {
                enqueueProcessing(RequestType.ClientAutomatedShoppableUpdate)
            }
            // Update product items
            productManager.updateProducts(groups.items)
            // Refresh states
            conditionalManager.refreshConditions(groups.items)
            // Update RetailMedia config and load if enabled
            retailMediaManager.applyMedia(groups, storylyInit.config.retailMedia)

            // Start processing
            val completion: () -> Unit = {
                // Update states and push to view finally
                updateStorylyView(failed = false, updateView = true)
            }
            // Read back from groupsHolder. When a font is set, the view update waits until font
            // loading reports back, whatever the status.
            val font: StorylyFont? = groupsHolder.value?.styling?.font

            if (font == null) {
                completion()
            } else {
                fontManager.loadFont(font,
                    object : FontManager.FontLoadedCallback {
                        override fun onFontLoaded(status: FontManager.FontLoadedStatus) {
                            completion()
                        }
                    })
            }
        } else {
            StorylyLogger
                .info("Data parse failed, storylyId is ${storylyInit.storylyId}, " +
                    "is local: $isLocal")
            onProcessingFailed("Data parse failed, storylyId is ${storylyInit.storylyId}")
        }
    }

    /**
     * No event is sent when retail media is not configured.
     */
    internal fun sendRetailMediaEvent(event: RetailMediaEvent, productId: String? = null) {
        val config = storylyInit.config.retailMedia ?: return

        retailMediaManager.trackEvent(event = event, retailMediaConfig = config, productId = productId)
    }

    /**
     * Replaces the whole map; once it is non-empty, ProductFallbackUpdate no longer requests
     * products.
     */
    fun setProducts(products: Map<String, List<STRProductItem>>) {
        productManager.productsById.value = products
    }

    /**
     * Changes the shared cart state in place and calls the listener set by
     * resetCartUpdateListener, if any, on the caller's thread.
     */
    fun updateCart(cart: STRCart) {
        val cartState = productManager.cartHolder.value
        cartState.cart = cart
        cartState.onCartUpdate?.invoke(cart)
    }

    fun resetCartUpdateListener(listener: ((STRCart) -> Unit)?) {
        productManager.cartHolder.value.onCartUpdate = listener
    }

    /**
     * Records the selection made on a poll or quiz component so conditional content can react.
     * Only components already in the conditions map are updated; others return without enqueuing
     * anything. The selection is written into a snapshot that then replaces the whole map.
     * Conditions are refreshed at once for the caller's items, and again for the held groups when
     * the queued ConditionalDataUpdate item's onStart runs.
     */
    fun updateConditionalComponent(storyComponent: StoryComponent, groupItems: List<StorylyGroupItem>?) {
        val manager = conditionalManager
        val conditions = Ref.ObjectRef<MutableMap<String, ConditionalInteractive>>()
        conditions.element = LinkedHashMap()
        // Take a snapshot of the current conditions
        manager.conditions.withValue(ConditionalSnapshotFunction(conditions))
        if (!conditions.element.containsKey(storyComponent.id)) {
            return
        }

        // Component kinds other than the three listed set the selection to null.
        conditions.element[storyComponent.id]?.selectedIndex = when (storyComponent) {
            is StoryPollComponent -> storyComponent.selectedOptionIndex
            is StoryQuizComponent -> storyComponent.selectedOptionIndex
            is StoryImageQuizComponent -> storyComponent.selectedOptionIndex
            else -> null
        }
        manager.conditions.value = conditions.element

        conditionalManager.refreshConditions(groupItems ?: emptyList(), storyComponent.id)
        // onStart is stored on the queue item; the second refresh reads groupsHolder as it is when
        // that callback runs.
        enqueueProcessing(RequestType.ConditionalDataUpdate, onStart = {
            conditionalManager.refreshConditions(groupsHolder.value?.items ?: emptyList(), storyComponent.id)
        })
    }

    /**
     * Inserts nudge groups into a view list and returns the new list. It returns the input list
     * unchanged when there is no nudge data, the list has fewer than two items, or the offset or
     * interval is missing. Each nudge group is shuffled and split into chunks of storyCount
     * stories. Chunks are placed from startIndex plus startOffset onward, with interval regular
     * items between them, until either the chunks or the list run out.
     */
    fun placeNudgeItems(groupItems: List<StorylyGroupItem>, startIndex: Int): List<StorylyGroupItem> {
        var result = groupItems
        StorylyLogger.info("Placing the nudge items...")
        val nudgeData = nudgeManager.data.value
        if (nudgeData != null && nudgeData.groups.isNotEmpty() && groupItems.size > 1) {
            val startOffset = nudgeData.settings?.startOffset
            val interval = nudgeData.settings?.interval
            if (startOffset != null && interval != null) {
                val items = groupItems.toMutableList()
                result = items

                val storyCount = nudgeData.settings?.storyCount
                // Split each nudge group into chunks of storyCount stories
                val nudgeItems: MutableList<StorylyGroupItem> =
                    if (nudgeData.groups.isEmpty() || storyCount == null) {
                        ArrayList()
                    } else {
                        val chunks = ArrayList<StorylyGroupItem>()
                        nudgeData.groups.forEach { nudgeGroup ->
                            nudgeGroup.stories.shuffle()
                            // Example: 5 stories with storyCount 2 give fullChunks 2 and remainder
                            // 1, so there are three chunks covering stories 0 to 2, 2 to 4 and 4
                            // to 5 (end exclusive), with uniqueIds id-1, id-2 and id-3.
                            val fullChunks = nudgeGroup.stories.size / storyCount
                            val remainder = nudgeGroup.stories.size % storyCount
                            val chunkCount = fullChunks + if (remainder > 0) 1 else 0
                            for (chunkIndex in 1..chunkCount) {
                                // Each chunk is a deep copy, so trimming its stories leaves the
                                // held group whole.
                                val chunk = nudgeGroup.deepCopy()
                                chunk.uniqueId = chunk.id + "-" + chunkIndex
                                val from = (chunkIndex - 1) * storyCount
                                val to = if (chunkIndex == chunkCount && remainder > 0) {
                                    from + remainder
                                } else {
                                    storyCount * chunkIndex
                                }
                                chunk.stories = chunk.stories.subList(from, to)
                                chunks.add(chunk)
                            }
                        }
                        chunks
                    }

                // Example: with 6 items, startIndex 0, startOffset 2, interval 3 and three chunks,
                // the first chunk goes to index 2 (size 7) and the second to index 6 (size 8). The
                // next position, 10, is past the end, so the third chunk is not placed. A position
                // equal to the size appends.
                val iterator = nudgeItems.iterator()
                var position = startIndex + startOffset
                while (position <= items.size && iterator.hasNext()) {
                    val nudgeItem = iterator.next()
                    if (position == items.size) {
                        items.add(nudgeItem)
                    } else {
                        items.add(position, nudgeItem)
                    }
                    iterator.remove()
                    // Adding interval plus one steps over the chunk just inserted and then over
                    // interval regular items.
                    position += interval + 1
                }
            }
        }
        return result
    }

    /**
     * Fills the story's product layers before display. Automated shoppable groups take products
     * from the config feed under the group's feed key, grouped by productGroupId, and return early
     * if either is missing. Other groups use the products from setProducts, and only when the
     * group lists product items. In both cases the selected ids are passed as a list copy.
     */
    fun hydrateStoryProducts(groupItem: StorylyGroupItem?, story: Story?) {
        val manager = productManager
        val productConfig: StorylyProductConfig = storylyInit.config.product
        if (story == null || groupItem == null) {
            return
        }

        if (groupItem.type == StoryGroupType.AUTOMATED_SHOPPABLE) {
            val feedKey = groupItem.productFeedKey ?: return
            val feedProducts = productConfig.feed?.get(feedKey)?.groupBy { it.productGroupId } ?: return
            story.layerData()?.layers?.forEach { layer ->
                layer?.productData?.hydrate(feedProducts, manager.selectedProductIds.value.toList())
            }
        } else {
            if (!groupItem.productItems.isNullOrEmpty()) {
                story.layerData()?.layers?.forEach { layer ->
                    layer?.productData?.hydrate(manager.productsById.value, manager.selectedProductIds.value.toList())
                }
            }
        }
    }

    /**
     * Changes the selected-id collection in place; null is ignored, and addProducts applies this
     * to each item.
     */
    fun addProduct(item: STRProductItem?) {
        item ?: return
        productManager.selectedProductIds.value.add(item.productId)
    }

    fun addProducts(items: List<STRProductItem>?) {
        items?.forEach { item ->
            addProduct(item)
        }
    }

    /**
     * Ends the current item as failed. A message is logged, and it is sent to errorCallback only
     * when the current item is a StorylyData request; a null message fails silently. The queue's
     * current item is set to the head before updateStorylyView, which reads currentItem to label
     * the update.
     */
    private fun onProcessingFailed(errorMessage: String?) {
        errorMessage?.let {
            StorylyLogger.error(errorMessage)
            if (queueManager.currentItem?.type == RequestType.StorylyData) {
                errorCallback?.invoke(errorMessage)
            }
        }

        val queue = queueManager

        synchronized(queue) {
            queue.setCurrentItem(queue.items.firstOrNull())
        }

        updateStorylyView(failed = true, updateView = true)
    }

    /**
     * Finishes the current queue item. With updateView set, it rebuilds viewGroupsHolder from a
     * deep copy of groupsHolder and fires the callbacks. In every case it then invokes the head
     * item's onFinish, removes the head and launches the next item; this is what keeps the queue
     * moving.
     */
    private fun updateStorylyView(
        failed: Boolean,
        updateView: Boolean
    ) {
        val queueItem = queueManager.currentItem
        val processType = queueItem?.type
        // Without a current item nothing is rebuilt or reported, but the queue head is still
        // removed below.
        if (processType == null) {
            StorylyLogger.error("There should be a queue item in the queue")
        } else {
            StorylyLogger.info("StorylyView will be updated: " +
                "$updateView, failed: $failed, type: ${processType.name}")

            if (updateView) {
                val groups: StoryGroup? = groupsHolder.value?.let { groupsHolder ->
                    // Create a deep copy of the data, do not mutate the original data
                    val rawItems = groupsHolder.items.map { it.deepCopy() }

                    StoryGroup(
                        items = rawItems, info = groupsHolder.info, metadata = groupsHolder.metadata,
                        errors = null, styling = groupsHolder.styling,
                        nudgeSettings = groupsHolder.nudgeSettings,
                        json = groupsHolder.json
                    ).also { groups ->
                        val config = storylyInit.config

                        // The thematic label comes from whichever of the two config kinds is in
                        // use; any other config kind leaves it null.
                        val imageTarget = (config as? StorylyConfig)?.group?.iconThematicImageLabel
                            ?: (config as? StorylyVerticalFeedConfig)?.group?.iconThematicImageLabel

                        val currentTime: Long = System.currentTimeMillis()
                        // Stories without an expireTime never expire; stories at or past the
                        // current time are dropped, then hidden and locked ones. groupIndex is the
                        // position before groups are filtered, so indexes can have gaps once empty
                        // or hidden groups are removed. The icon prefers the thematic image for
                        // the label, then the existing icon, then the default.
                        groups.items.forEachIndexed { index, group ->
                            group.stories = group.stories
                                .filter { (it.expireTime ?: Long.MAX_VALUE) > currentTime }
                                .toMutableList()

                            group.stories = group.stories.filter { !it.isHidden && !it.isLocked }.toMutableList()

                            // Update value
                            group.groupIndex = index

                            // Update image url
                            group.iconImage =
                                group.iconImages?.get(imageTarget)
                                    ?: group.iconImage ?: group.defaultIconImage
                        }

                        // A group stays only if some story is left, the group is not hidden and it
                        // has not expired.
                        groups.items = groups.items.filter { group ->
                            group.stories.isNotEmpty() && !group.isHidden &&
                                (group.expireTime == null || group.expireTime!! > System.currentTimeMillis())
                        }

                        // Use all groups to set nudge data and filter later
                        nudgeManager.data.value =
                            NudgeData(groupsHolder.nudgeSettings, groups.items.filter { it.isNudge }.map { it.deepCopy() })

                        // Filter nudge items
                        groups.items = groups.items.filter { !it.isNudge }

                        // Seen flags come from a snapshot of the preferences. The key is
                        // groupId_storyId, with _label appended when the group has a label value:
                        // group g1, story s2 and label A give g1_s2_A. Sponsored stories use the
                        // content hash of their retail media item instead and are skipped if it is
                        // absent. A missing or non-Boolean entry counts as unseen.
                        groups.items
                            .apply {
                                val localStorage = storageManager
                                val tempStorage = localStorage.preferences.all

                                forEach { groupItem ->
                                    val groupCode = groupItem.labelValue.value?.let { "_$it" }
                                    groupItem.stories.forEach { story ->
                                        val isSeen: Boolean?
                                        val rawKey = groupItem.id + "_" + story.id
                                        val storageKey = if (groupCode != null) rawKey + groupCode else rawKey

                                        if (groupItem.type == StoryGroupType.Sponsored) {
                                            val key = story.retailMediaItem?.contentHash()
                                            if (key == null) {
                                                // Ignore, this is not shown on view
                                                return@forEach
                                            }
                                            isSeen = tempStorage[key] as? Boolean
                                        } else {
                                            isSeen = tempStorage[storageKey] as? Boolean
                                        }
                                        story.seen = isSeen == true
                                    }

                                    // Runs after all of the group's seen flags are assigned.
                                    groupItem.refresh()
                                }
                                groups.items = this
                            }

                        // Sort items
                        val groupOrder = (storylyInit.config as? StorylyVerticalFeedConfig)?.group?.groupOrder
                        // Sorted by the vertical feed group order when that config is in use;
                        // otherwise groupOrder is null.
                        groups.items = verticalFeedManager.sortGroupItems(groupOrder, groups.items)

                        synchronized(viewGroupsHolder) {
                            viewGroupsHolder.value = groups
                        }
                    }
                }

                // Notify success on view updated
                onGroupsUpdated?.invoke(groups, processType)
                // Failed and SeenStateUpdate items notify only onGroupsUpdated; other items also
                // report the visible items, the source and the start time.
                if (!failed && processType != RequestType.SeenStateUpdate) {
                    // Notify for updated data
                    dataUpdateCallback?.invoke(groups?.items ?: emptyList(),
                        processType, localDataHolder.value?.source ?: DataSource.Local, lastProcessTime)
                }
            }
        }

        // Pick the first item and update its status
        val queue = queueManager
        var nextItem: QueueItem? = null

        // The head is removed even on failure or when nothing was rebuilt, so each call finishes
        // at most one queue item before nextItem picks what runs next.
        synchronized(queue) {
            queue.items.firstOrNull()?.let {
                // Notify finish
                it.onFinish?.invoke()

                // ALWAYS remove the first item, which is currently being processed item
                queue.items.remove(it)
            }
            nextItem = queue.nextItem()
        }

        nextItem?.let {
            // Continue processing next item
            launchQueueItem(it)
        } ?: run {
            StorylyLogger.info("There is no queue item left in queue to process")
        }
    }
    /**
     * Tries groupParser first and falls back to plain JSON decoding when it returns null. Per-item
     * errors inside the result are logged and tracked, but the groups are still returned. Only
     * null input or a thrown exception gives null; an exception is first tracked with the data
     * source and its message.
     */
    internal fun parseStorylyData(localData: LocalData?): StoryGroup? {
        localData?.let {
            try {
                val groups: StoryGroup = groupParser.parse(storylyInit, it.data)
                    ?: json.decodeFromString(StoryGroup.serializer(), it.data)

                groups.errors?.let { errors ->
                    val errorMessage = errors.values.joinToString(", ") {
                        it.message.toString()
                    }
                    StorylyLogger.error("ParseFailed StorylyGroupItems: $errorMessage")

                    storylyTracker.track(
                        AnalyticsEvent.ParseFailed,
                        null,
                        null,
                        payload = buildJsonObject {
                            put("error", "${localData.source.value}:$errorMessage")
                        }
                    )
                }
                return groups
            } catch (ex: Exception) {
                ex.printStackTrace()

                storylyTracker.track(
                    AnalyticsEvent.ParseFailed,
                    null,
                    null,
                    payload = buildJsonObject {
                        put("error", "${localData.source.value}:${ex.localizedMessage}")
                    }
                )
            }
        }
        return null
    }
}
