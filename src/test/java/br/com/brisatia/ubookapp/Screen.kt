/*
 * Drives the app in Robolectric tests as a person and as the system would: it finds views and
 * Compose semantics nodes, then taps, touches and types into them. It also keeps its own record of
 * the activity task, the started services and the enqueued jobs. These records live in this object
 * for the whole run. The task and services are cleared whenever the current application differs
 * from the one they were recorded for, so each test starts afresh. waitFor is the central loop:
 * each pass feeds services and jobs, brings back covered screens, advances the main looper's clock
 * and lays out a frame, until the caller's condition holds or time runs out.
 */
package br.com.brisatia.ubookapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import android.app.Service
import android.app.Dialog
import android.app.Notification
import android.app.job.IJobCallback
import android.app.job.IJobService
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobWorkItem
import android.os.Bundle
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.event.EventPlayerStateChanged
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Drives the screen on show as a person would, for the tests of the jobs: taps views and Compose
 * nodes by their text or id, types into fields and follows the activities that a tap starts.
 */
object Screen {

    /** Runs what the main thread has queued, as the system would between two touches. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps the visible view whose id is [id]. */
    fun tap(activity: Activity, id: Int) {
        // A missing id fails here with its resource entry name rather than with a null pointer
        // later.
        val view = activity.findViewById<View>(id) ?: error("no view ${activity.resources.getResourceEntryName(id)}")
        view.performClick()
        idle()
    }

    /** Taps the visible view, or Compose node, that shows [text] (or the view that holds it). */
    fun tap(activity: Activity, text: String) {
        val root = activity.window.decorView
        // A text view matches only on its exact whole text; the search is depth-first and returns
        // the first visible match.
        val view = findView(root) { it is TextView && it.text.toString() == text }
        if (view != null) {
            var target: View? = view
            // Walks up the parents to the nearest clickable one, so a label inside a clickable row
            // sends the click to the row; if nothing is clickable, the label itself is clicked.
            while (target != null && !target.isClickable) target = target.parent as? View
            (target ?: view).performClick()
        } else {
            // Reached only when no view shows the text; a node matches if any entry of its text
            // list equals the text exactly.
            val node = findNode(root) { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
                ?: error("nothing shows \"$text\" on ${activity.javaClass.simpleName}: ${ProgramStart.texts(activity)}")
            var target: SemanticsNode? = node
            // A disabled node (a read-only field) passes the tap on to what holds it.
            while (target != null && (target.config.getOrNull(SemanticsActions.OnClick) == null
                        || target.config.contains(SemanticsProperties.Disabled))) target = target.parent
            (target ?: node).config[SemanticsActions.OnClick].action?.invoke()
        }
        // Idling after the click runs whatever the click posted, such as an activity start or a
        // recomposition.
        idle()
    }

    /**
     * Touches, as a finger would, the middle of the view or Compose node on [activity] that shows
     * [text]; the touch goes to what lies on top there.
     */
    fun touch(activity: Activity, text: String) {
        // A frame comes first, so positions and Compose bounds reflect the latest state before the
        // touch point is worked out.
        frame()
        val view = findView(activity.window.decorView) { it is TextView && it.text.toString() == text }
        if (view != null) return touch(view)
        val node = findNode(activity.window.decorView) { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
            ?: error("nothing shows \"$text\" on ${activity.javaClass.simpleName}: ${ProgramStart.texts(activity)}")
        // The centre of the node's window bounds is dispatched from the decor view, so the view
        // tree's hit testing decides who receives it.
        touchAt(activity.window.decorView, node.boundsInWindow.center.x, node.boundsInWindow.center.y)
    }

    /** Touches the middle of [view] as a finger would; the touch goes to what lies on top there. */
    fun touch(view: View) {
        frame()
        // The location in the window plus half the size: a 200 by 48 px view at (40, 600) is
        // touched at (140, 624).
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        touchAt(view.rootView, at[0] + view.width / 2f, at[1] + view.height / 2f)
    }

    /**
     * Sends a down and then an up at the same point from the root view, with the up 100 ms of
     * event time after the down. The tree's own hit testing and click detection decide the target,
     * and the idle afterwards runs what the click posted.
     */
    private fun touchAt(root: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** The view's id name, or its class where it has none, for a failure's message. */
    fun name(view: View): String = if (view.id == View.NO_ID) view.javaClass.simpleName
        else runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.javaClass.simpleName)

    /** Types [text] into the field whose id is [id]. */
    fun type(activity: Activity, id: Int, text: String) {
        // The field must exist and be an EditText, or this throws; setText replaces the whole
        // content.
        activity.findViewById<EditText>(id)!!.setText(text)
        idle()
    }

    /** Types [text] into the [index]th Compose text field on screen. */
    fun typeCompose(activity: Activity, index: Int, text: String) {
        // Fields are collected in semantics-tree order, parents before children, so index 0 is the
        // first field in the tree; an index past the last one throws.
        val fields = mutableListOf<SemanticsNode>()
        forEachNode(activity.window.decorView) { if (it.config.getOrNull(SemanticsActions.SetText) != null) fields += it }
        fields[index].config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        idle()
    }

    /**
     * The activity that the one on screen started last, started as the system would; null if none.
     * One that [covers] the screen stops it once on show, as the system stops a screen that another
     * covers whole (the host leaves it started, listening for the app's events); the covered screen
     * comes back on show once the screens above it have finished (see [waitFor]).
     */
    fun next(activity: Activity, covers: Boolean = false): Activity? {
        // Takes the intent off the shadow's record of started activities; an intent without a
        // component starts nothing here.
        val intent: Intent = shadowOf(activity).nextStartedActivity ?: return null
        if (intent.component == null) return null
        // With covers false the predicate is always false, so nothing is paused or stopped. With
        // covers true, the covered controller is the latest task entry for this very activity that
        // is still resumed.
        return start(intent, task.lastOrNull { covers && it.get() === activity && stage(it) == Stage.RESUMED })
    }

    /** The screens started so far, as the system keeps them in the task. */
    private val task = mutableListOf<ActivityController<out Activity>>()
    /**
     * The application the task belongs to, compared by identity, so a new test's application
     * clears what an earlier test left.
     */
    private var taskOf: Any? = null

    /**
     * Starts the activity of [intent] as the system would: one that clears the task ends the screens
     * below it once it is on show.
     */
    fun start(intent: Intent, covered: ActivityController<out Activity>? = null): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // A new application means a new test, so the screens recorded for the previous one are
        // dropped first.
        if (taskOf !== RuntimeEnvironment.getApplication()) task.clear()
        taskOf = RuntimeEnvironment.getApplication()
        // The covered screen is paused before the new one is created and resumed, and stopped only
        // afterwards.
        covered?.pause()
        val started = Robolectric.buildActivity(type, intent).setup()
        covered?.stop()
        idle()
        // With FLAG_ACTIVITY_CLEAR_TASK, every screen recorded so far is ended, newest first,
        // after the new one is on show, and the new one becomes the task's only entry.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            task.asReversed().forEach { end(it) }
            task.clear()
            idle()
        }
        task += started
        return started.get()
    }

    private fun stage(screen: ActivityController<out Activity>) =
        ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(screen.get())

    /** Ends a screen as the system does, from the stage it is in. */
    private fun end(screen: ActivityController<out Activity>) {
        // A destroyed screen is left as it is; otherwise it is brought down through pause and stop
        // only as far as it still needs, so a stopped screen goes straight to destroy.
        if (screen.get().isDestroyed) return
        if (stage(screen) == Stage.RESUMED) screen.pause()
        if (stage(screen) != Stage.STOPPED) screen.stop()
        screen.destroy()
    }

    /** A covered screen comes back on show once each screen above it has finished; those end. */
    private fun returnToCoveredScreen() {
        if (taskOf !== RuntimeEnvironment.getApplication()) return
        // The newest screen that is stopped but not destroyed is the covered one; if there is
        // none, nothing is brought back.
        val covered = task.indexOfLast { !it.get().isDestroyed && stage(it) == Stage.STOPPED }
        if (covered < 0) return
        val above = task.subList(covered + 1, task.size)
        // Nothing happens when nothing lies above, or while any screen above is neither finishing
        // nor destroyed.
        if (above.isEmpty() || above.any { !it.get().isFinishing && !it.get().isDestroyed }) return
        above.asReversed().forEach { end(it) }
        // Clearing the sublist view removes those entries from the task itself, which leaves the
        // covered screen on top.
        above.clear()
        // Restart and then resume bring the stopped screen back to the resumed stage.
        task[covered].restart().resume()
    }

    /** The services the app started, one instance each, as the system keeps them (per application). */
    private val services = mutableMapOf<String, ServiceController<out Service>>()
    private var servicesOf: Any? = null

    /**
     * Hands each intent the app sent to startService (or startForegroundService) to its service,
     * creating the service on its first intent; a service that has stopped itself is destroyed, as
     * the system would; returns how many were handed.
     */
    fun runServices(): Int {
        // As with the task, services recorded for an earlier application are dropped.
        if (servicesOf !== RuntimeEnvironment.getApplication()) services.clear()
        servicesOf = RuntimeEnvironment.getApplication()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var count = 0
        while (true) {
            // Runs on every pass before the next intent is taken: a service that stopped itself is
            // destroyed and removed, so a later intent for it creates a fresh instance.
            services.values.removeAll { shadowOf(it.get()).isStoppedBySelf.also { stopped -> if (stopped) it.destroy() } }
            val intent = app.nextStartedService ?: break
            // Another app's service (the Play Store's billing, say) runs in that app, not here.
            val name = intent.component?.takeIf { it.packageName == RuntimeEnvironment.getApplication().packageName }?.className ?: continue
            @Suppress("UNCHECKED_CAST")
            val controller = services.getOrPut(name) {
                Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
            }
            // The start id is the running count, so the first intent handed in this call gets 1
            // and the second gets 2.
            controller.withIntent(intent).startCommand(0, ++count)
            idle()
        }
        return count
    }

    /** Whether the screen shows [text] anywhere (views or Compose). */
    fun shows(activity: Activity, text: String) = ProgramStart.texts(activity).any { it.contains(text) }

    /** The first visible view under [view] (itself included) that [match]es; null if none. */
    fun findView(view: View, match: (View) -> Boolean): View? {
        // An invisible view hides its whole subtree. The search visits each view before its
        // children, and the children in index order. Callers that only collect things pass a match
        // that returns false, which visits every visible view.
        if (view.visibility != View.VISIBLE) return null
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findView(view.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun findNode(view: View, match: (SemanticsNode) -> Boolean): SemanticsNode? {
        var found: SemanticsNode? = null
        // Every node is visited even after a match, and the first match in tree order is kept.
        forEachNode(view) { if (found == null && match(it)) found = it }
        return found
    }

    /** Every Compose node on show, the screen's then its open dialogs', parents before their children. */
    fun nodes(activity: Activity): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        (listOf(activity.window.decorView) + dialogs().map { it.window!!.decorView }).forEach { forEachNode(it) { node -> out += node } }
        return out
    }

    private fun forEachNode(view: View, action: (SemanticsNode) -> Unit) {
        if (view.visibility != View.VISIBLE) return
        // Only views that host Compose contribute nodes, from the unmerged tree so each node keeps
        // its own text and actions; children are still searched, so nested hosts are found too.
        if (view is RootForTest) visit(view.semanticsOwner.unmergedRootSemanticsNode, action)
        if (view is ViewGroup) for (i in 0 until view.childCount) forEachNode(view.getChildAt(i), action)
    }

    private fun visit(node: SemanticsNode, action: (SemanticsNode) -> Unit) {
        action(node)
        node.children.forEach { visit(it, action) }
    }

    /** The dialogs on show, oldest first. */
    fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The texts of the dialogs on show, newest last. */
    fun dialogTexts(): List<String> = dialogs().flatMap { dialog ->
        val out = mutableListOf<String>()
        // findView serves only as a walker here: its match adds each non-blank text and returns
        // false, so the whole visible tree is read.
        dialog.window?.decorView?.let { findView(it) { view -> if (view is TextView && view.text.isNotBlank()) out += view.text.toString(); false } }
        out
    }

    /** Taps the view of the newest dialog on show that shows [text] (or the view that holds it). */
    fun tapInDialog(text: String) {
        val dialog = dialogs().lastOrNull() ?: error("no dialog on show")
        // Only the newest dialog is searched, with an exact text match.
        var view: View? = findView(dialog.window!!.decorView) { it is TextView && it.text.toString() == text }
            ?: error("no \"$text\" in ${dialogTexts()}")
        // As in tap, the click goes to the nearest clickable view at or above the match.
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        idle()
    }

    /**
     * Lets the program run until [done] holds, as the device would while its background calls
     * answer: the services it started, the main thread with its clock going on, and each frame's
     * layout of the screens and dialogs on show (Compose measures what changed only then, which
     * the host does not do on its own).
     */
    fun waitFor(what: String, millis: Long = 60_000, done: () -> Boolean) {
        // A wall-clock deadline, 60 000 ms by default; on timing out, the failure lists what the
        // resumed screens and the dialogs show.
        val end = System.currentTimeMillis() + millis
        // done is checked before each pass, so a condition that already holds runs no pass.
        while (!done()) {
            if (System.currentTimeMillis() > end) error("timed out waiting for $what: ${onShow()}")
            // Services and jobs go first, so their results are posted before the looper runs;
            // finished screens are then ended and the covered one resumed.
            runServices()
            runJobs()
            returnToCoveredScreen()
            // Advances the main looper's clock by 20 ms, which runs delayed messages falling due;
            // the sleep below gives background threads 20 ms of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            frame()
            Thread.sleep(20)
        }
        // A last idle runs what the final pass posted.
        idle()
    }

    /**
     * Does [act] and waits until the player announces playing what [match]es, at [from] ms or
     * later. The host's audio output plays what it receives at once, so while a stream arrives the
     * player turns from playing back to buffering before a look at it.
     */
    fun waitForPlaying(what: String, from: Long = 0, match: (EventPlayerStateChanged) -> Boolean = { true }, act: () -> Unit) {
        // Registered before act runs, so a state announced during act is not missed; the finally
        // unregisters it even when the wait fails.
        val states = PlayerStates(from, match)
        EventBus.getDefault().register(states)
        try {
            act()
            waitFor(what) { states.played }
        } finally {
            EventBus.getDefault().unregister(states)
        }
    }

    class PlayerStates(private val from: Long, private val match: (EventPlayerStateChanged) -> Boolean) {
        var played = false

        @Subscribe
        fun onState(event: EventPlayerStateChanged) {
            // played latches: once a matching PLAYING event at or past from arrives, it stays true
            // even if buffering follows. With no player the position counts as 0, which passes
            // only when from is 0.
            played = played || (event.state == PlayerStateEnum.PLAYING && match(event) &&
                (Application.instance.playerData.player?.currentPosition ?: 0L) >= from)
        }
    }

    /** A frame's layout pass over the resumed screens and the dialogs on show, at the screen's size. */
    @OptIn(ExperimentalComposeUiApi::class)
    fun frame() {
        // Only resumed activities and dialogs with a window are laid out.
        val windows = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).map { it.window.decorView } +
            dialogs().mapNotNull { it.window?.decorView }
        windows.forEach { root ->
            run {
                val metrics = root.resources.displayMetrics
                // Exact specs of the display's pixel size, so the root fills it; 360 by 740 dp at
                // a density of 2 would give 720 by 1480 px.
                root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
                root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
            }
            // The match returns false, so every visible Compose host in the tree runs its pending
            // measure and layout.
            findView(root) { if (it is RootForTest) it.measureAndLayoutForTest(); false }
        }
    }

    /** What the screens and dialogs on show show, for a failure's message. */
    private fun onShow() = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
        .joinToString { "${it.javaClass.simpleName}: ${ProgramStart.texts(it)}" } + "; dialogs: ${dialogTexts()}"

    /** Lets the program run until [done] holds while [activity] is on show (see [waitFor]). */
    fun waitUntil(activity: Activity, done: () -> Boolean) = waitFor("a change on ${activity.javaClass.simpleName}", done = done)

    /**
     * The job scheduler as the system keeps it: the host's drops the work enqueued with a job, so
     * this one keeps each work item too, for [runJobs] to hand to the job's service. A test whose job
     * enqueues work names it among its shadows.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    class Jobs : ShadowJobScheduler.ShadowJobSchedulerImpl() {
        @Implementation
        override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
            // The pair is recorded before the base implementation takes the work, whatever the
            // base returns.
            enqueued += job to work
            return super.enqueue(job, work)
        }
    }

    /** The work enqueued with a job and not yet run (kept only where a test names [Jobs]). */
    private val enqueued = mutableListOf<Pair<JobInfo, JobWorkItem>>()

    /**
     * Runs the work the app enqueued, as the system does: binds each job's service and starts the
     * job, which takes its work from the scheduler; returns how many were started.
     */
    fun runJobs(): Int {
        if (enqueued.isEmpty()) return 0
        // A snapshot is taken and the list cleared before any job runs, so work enqueued while a
        // job runs lands in the emptied list for the next call.
        val started = enqueued.toList().also { enqueued.clear() }
        started.forEach { (job, work) ->
            @Suppress("UNCHECKED_CAST")
            val service = Robolectric.buildService(Class.forName(job.service.className) as Class<Service>).create().get()
            var queue: JobWorkItem? = work
            val callback = object : IJobCallback.Stub() {
                // Hands the job its one work item on the first request and null after that, which
                // tells the job its queue is empty.
                override fun dequeueWork(jobId: Int): JobWorkItem? = queue.also { queue = null }
                // Every completion is reported as accepted; the other callbacks ignore what the
                // job reports.
                override fun completeWork(jobId: Int, workId: Int) = true
                override fun jobFinished(jobId: Int, reschedule: Boolean) {}
                override fun acknowledgeStartMessage(jobId: Int, ongoing: Boolean) {}
                override fun acknowledgeStopMessage(jobId: Int, reschedule: Boolean) {}
                override fun acknowledgeGetTransferredDownloadBytesMessage(jobId: Int, workId: Int, bytes: Long) {}
                override fun acknowledgeGetTransferredUploadBytesMessage(jobId: Int, workId: Int, bytes: Long) {}
                override fun updateEstimatedNetworkBytes(jobId: Int, item: JobWorkItem?, down: Long, up: Long) {}
                override fun updateTransferredNetworkBytes(jobId: Int, item: JobWorkItem?, down: Long, up: Long) {}
                override fun setNotification(jobId: Int, id: Int, notification: Notification?, policy: Int) {}
            }
            // The service's binder is wrapped as the job-service interface, and the job is started
            // with the callback above, the job's id and its extras.
            IJobService.Stub.asInterface(service.onBind(Intent(service, service.javaClass))).startJob(JobParameters(callback, null, job.id,
                job.extras, Bundle(), null, 0, false, false, false, null, null, null))
        }
        return started.size
    }

    /**
     * Taps on [main] the shelf's product titled [title] (its content description starts with it),
     * scrolling the lists on show, and the carousels they hold, along to it as a customer would;
     * its details open over the main screen. (A pager's own list is left alone: it turns tabs.)
     */
    fun openFromShelves(main: Activity, title: String) {
        // A product matches when its content description starts with the title followed by a
        // period.
        val item = { findView(main.window.decorView) { it.contentDescription?.startsWith("$title.") == true } }
        // Collects the RecyclerViews inside view, but not view itself, leaving out a ViewPager2's
        // own list and any list with no part visible.
        fun lists(view: View) = mutableListOf<androidx.recyclerview.widget.RecyclerView>().also { out ->
            findView(view) { if (it !== view && it is androidx.recyclerview.widget.RecyclerView && it.parent !is androidx.viewpager2.widget.ViewPager2
                && it.getGlobalVisibleRect(android.graphics.Rect())) out += it; false }
        }
        // For each adapter position it checks the screen and the lists now inside this one,
        // recursively, then scrolls to that position. With 3 items it checks, scrolls to 0,
        // checks, scrolls to 1, checks, scrolls to 2, and checks once more at the end.
        fun search(list: androidx.recyclerview.widget.RecyclerView): Boolean {
            for (i in 0 until (list.adapter?.itemCount ?: 0)) {
                if (item() != null || lists(list).any { search(it) }) return true
                list.scrollToPosition(i)
                idle()
            }
            return item() != null
        }
        // The whole search repeats on every waitFor pass until the product is found or time runs
        // out, so shelves that fill in late are still searched.
        waitFor("\"$title\" on the shelves") { item() != null || lists(main.window.decorView).any { search(it) } }
        item()!!.performClick()
        idle()
    }
}
