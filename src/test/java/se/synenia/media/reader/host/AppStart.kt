package se.synenia.media.reader.host

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import androidx.media.MediaBrowserServiceCompat
import org.robolectric.RuntimeEnvironment
import se.synenia.media.audio.service.AudioService
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import contentserver.ContentServer
import java.io.File
import java.nio.file.Paths
import java.time.Duration
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.StartPageActivity
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder
import se.synenia.media.reader.replica.screens.ReplicaPagerAdapter
import se.synenia.media.reader.screens.instructions.InstructionsFragment

/**
 * Starts the app as its host would, outside surefire (scripts/start-app.sh): the stand-in content server with
 * stubs/data, then Robolectric runs [StartPageRun], which starts the application class and StartPageActivity (with
 * an optional deep-link URI as the intent's data), prints the visible screen and writes a screenshot PNG.
 */
object AppStart {
    @JvmStatic
    fun main(args: Array<String>) {
        // The server URL must be in place before Robolectric starts the application, which reads
        // it.
        System.setProperty("reader.api.url", ContentServer.start(Paths.get("stubs/data"), 0))
        // The optional first argument is the deep-link URI that startApp picks up.
        args.getOrNull(0)?.let { System.setProperty("reader.start.uri", it) }
        val result = JUnitCore.runClasses(StartPageRun::class.java)
        result.failures.forEach { println(it.trace) }
        // The exit status, 0 or 1, tells the calling script whether the run succeeded.
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }

    /** Starts StartPageActivity the way a launcher does, runs the main looper until the start page has loaded. */
    fun startApp(uri: String? = System.getProperty("reader.start.uri")): ActivityController<StartPageActivity> {
        // Both are set before the activity is built, so its first bind and network check already
        // see them.
        bindAudioService()
        reachTheInternet()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // With a URI, the launcher intent becomes ACTION_VIEW carrying the URI as data; its
        // launcher category stays.
        if (uri != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri))
        val controller = Robolectric.buildActivity(StartPageActivity::class.java, intent).setup()
        // The tab bar having children marks the start page as loaded. The !! throws if the layout
        // has no tab_bar.
        runUntil { controller.get().findViewById<ViewGroup>(R.id.tab_bar)!!.childCount > 0 }
        return controller
    }

    /** A phone that reaches the server: its active network has the internet capability (Robolectric's default lacks it). */
    fun reachTheInternet() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Replaces the capabilities of the network the manager reports as active.
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    /** Android binds the services the manifest declares; Robolectric is handed the binder: AudioService's. */
    fun bindAudioService() {
        val app = RuntimeEnvironment.getApplication()
        // onBind is given MediaBrowserServiceCompat's own interface action, so it returns the
        // service's binder.
        val service = Robolectric.buildService(AudioService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, AudioService::class.java),
            service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)),
        )
    }

    /**
     * Runs the main looper, moving its clock on 50 ms a step (animations such as the splash's fade run), while
     * background work runs in real time, until [done] holds; false after 20 s.
     */
    fun runUntil(done: () -> Boolean): Boolean {
        // The deadline is wall-clock time, not looper time. Each step moves the looper 50 ms and
        // sleeps 20 ms, so looper time runs ahead of real time, about 2.5 times over sleep alone.
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) {
                // After done holds, 300 ms of real time and one more step let background work and
                // the main-thread callbacks it posts finish first.
                Thread.sleep(300)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                return true
            }
            Thread.sleep(20)
        }
        return false
    }

    /** The texts on screen, top to bottom, indented by depth; views off screen (other pages) are left out. */
    @OptIn(ExperimentalComposeUiApi::class)
    fun visibleTexts(view: View, depth: Int = 0, out: MutableList<String> = mutableListOf()): List<String> {
        // getGlobalVisibleRect is false for a view laid out off screen, such as another pager
        // page; its subtree is skipped.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return out
        if (view is TextView && view.text.isNotBlank()) out += "  ".repeat(depth) + view.text
        // A Compose screen's texts, from its semantics.
        // Robolectric draws no frames, and Compose lays out (and composes lazy items) when drawn: lay it out here.
        if (view is ViewRootForTest) view.measureAndLayoutForTest()
        if (view is ViewRootForTest) view.semanticsOwner.getAllSemanticsNodes(false).forEach { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += "  ".repeat(depth) + it }
        }
        // Children are indented one level deeper, two spaces per level.
        if (view is ViewGroup) for (i in 0 until view.childCount) visibleTexts(view.getChildAt(i), depth + 1, out)
        return out
    }
}

/**
 * Run by AppStart.main through JUnitCore. It prints what shows rather than asserting.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartPageRun {
    @Test
    fun start() {
        val activity = AppStart.startApp().get()
        val decor = activity.window.decorView
        // More than 8 texts is taken as the page having content; the result is not checked.
        AppStart.runUntil { AppStart.visibleTexts(decor).size > 8 }
        // The configuration's consent manager asks first: its intro is printed and its first choice (agree) made.
        if (AppStart.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }) {
            val consent = ShadowDialog.getLatestDialog() as AlertDialog
            println("---- first start: the consent intro shows; the first choice is made ----")
            AppStart.visibleTexts(consent.window!!.decorView).forEach(::println)
            consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            AppStart.runUntil { !consent.isShowing }
            val report = ConsentManagementModuleHolder.getConsentReport()
            println("consent report: purposes ${report.purposesDisclosureReport}, services ${report.servicesDisclosureReport}")
        }
        // Absent on later starts, when no onboarding shows.
        val instructions = activity.supportFragmentManager.findFragmentByTag("instructions") as? InstructionsFragment
        if (instructions != null) {
            println("---- first start: the onboarding shows; Done is tapped ----")
            AppStart.visibleTexts(instructions.requireView()).forEach(::println)
            // The Done handler is called directly, as its button would.
            instructions.doneButtonClickListener()
            AppStart.runUntil { activity.supportFragmentManager.findFragmentByTag("instructions") == null }
            // Then the title picker, when the titles offer a choice; the first title is picked.
            if (AppStart.runUntil { activity.supportFragmentManager.findFragmentByTag("title_picker")?.view?.isShown == true }) {
                val picker = activity.supportFragmentManager.findFragmentByTag("title_picker")!!.requireView()
                println("---- then the title picker shows; the first title is picked ----")
                AppStart.visibleTexts(picker).forEach(::println)
                picker.findViewById<RecyclerView>(R.id.title_list)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
                AppStart.runUntil { activity.supportFragmentManager.findFragmentByTag("title_picker") == null }
            }
        }
        println("---- visible screen ----")
        AppStart.visibleTexts(decor).forEach(::println)
        // A deep link into an issue opens the reader (and from it the article reader or the overview): each screen
        // started on top is started too and printed; the screenshot shows the last.
        var top: Activity = activity
        while (true) {
            // Each round waits up to 3 s for a newly started screen; when none comes, the loop
            // ends.
            val end = System.currentTimeMillis() + 3_000
            AppStart.runUntil { shadowOf(top).peekNextStartedActivity() != null || System.currentTimeMillis() > end }
            // Robolectric hands the started screens back last first; several started at once (a back stack) are
            // opened bottom first, so the last one ends on top.
            val started = generateSequence { shadowOf(top).nextStartedActivity }.toList().asReversed()
            if (started.isEmpty()) break
            for (next in started) {
                @Suppress("UNCHECKED_CAST")
                top = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
                val screen = top
                // Each screen gets until 2 s past the round's window, 5 s in all, and must show
                // some text before it is printed.
                AppStart.runUntil { System.currentTimeMillis() > end + 2_000 && AppStart.visibleTexts(screen.window.decorView).isNotEmpty() }
                println("---- then ${top.javaClass.simpleName} opens ----")
                top.findViewById<ViewPager2>(R.id.replica_pager)?.let { pager ->
                    val items = (pager.adapter as ReplicaPagerAdapter).items
                    // The item number is printed from 1, though currentItem counts from 0.
                    println("item ${pager.currentItem + 1} of ${items.size}: ${items.getOrNull(pager.currentItem)}")
                }
                AppStart.visibleTexts(top.window.decorView).forEach(::println)
            }
        }
        val screen = top.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        // NATIVE graphics mode makes this draw real pixels into the bitmap.
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory the script runs in.
        val file = File("target/start-page.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- screenshot: ${file.absolutePath} ----")
    }
}
