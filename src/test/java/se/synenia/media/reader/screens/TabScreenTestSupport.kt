package se.synenia.media.reader.screens

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import contentserver.ContentServer
import java.nio.file.Paths
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import se.synenia.media.reader.titlemanager.TitleManagerImpl

/** Starts the stand-in content server once and points the app at it. */
fun startContentServer() {
    // Starts the server only if no class has started one yet in this JVM, so the classes using
    // this helper share a single server.
    if (System.getProperty("reader.api.url") == null) {
        System.setProperty("reader.api.url", ContentServer.start(Paths.get("stubs/data"), 0))
    }
}

/** Shows [fragment] in a plain activity. */
fun <F : Fragment> host(fragment: F): F {
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    // commitNow makes the fragment's view exist before this returns.
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return fragment
}

/** Runs the main looper until [done] holds (the repository answers on its own threads). */
fun awaitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // The looper runs before each check, so done sees work just posted. After 10 s check
        // throws IllegalStateException rather than returning.
        ShadowLooper.idleMainLooper()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** TitleManagerImpl.getInstance keeps the manager it first met for the process; each test's application has its own. */
fun forgetTitleManagerInstance() {
    // Clears the static field so that the next getInstance builds a manager for the current test's
    // application.
    TitleManagerImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}
