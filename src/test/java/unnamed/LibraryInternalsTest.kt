/*
 * Exercises each helper in the unnamed package against the real library it works with, under
 * Robolectric. The helpers cover a database migration, a string serializer, downsample scale
 * factors, a flow with a completion handler and a property reference. They also cover a scoped
 * coroutine continuation, a window insets controller, an insets animation listener, a drop-down
 * click listener and a bundle store. Each test builds the smallest real setup the helper needs,
 * calls it directly and checks the visible effect.
 */
package unnamed

import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import org.robolectric.RuntimeEnvironment
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Reflection
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import se.synenia.media.reader.R

/**
 * The property reference test reads through this class; name gives it one property with a getter.
 */
class Box(val name: String)

/** The library internals in unnamed/, each doing its job through the real library. */
@RunWith(RobolectricTestRunner::class)
class LibraryInternalsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun workMigrationCreatesThePeriodIndexAndCanRunAgain() {
        // A small table at version 7 with the period_start_time column the index is built on.
        val callback = object : SupportSQLiteOpenHelper.Callback(7) {
            override fun onCreate(db: SupportSQLiteDatabase) = db.execSQL("CREATE TABLE workspec(id TEXT, period_start_time INTEGER)")
            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        val db = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context).name(null).callback(callback).build()).writableDatabase
        WorkMigration7To8.MIGRATION_7_8.migrate(db)
        // The second run checks that the migration does not fail when the index already exists.
        WorkMigration7To8.MIGRATION_7_8.migrate(db)
        // sqlite_master lists each index by name along with the table it belongs to.
        db.query("SELECT tbl_name FROM sqlite_master WHERE type = 'index' AND name = ?", arrayOf("index_WorkSpec_period_start_time")).use {
            assertTrue(it.moveToFirst())
            assertEquals("workspec", it.getString(0))
        }
    }

    @Test
    fun stringSerializerWritesAndReadsJsonStrings() {
        // The cast gives the untyped serializer its String type for the Json calls.
        @Suppress("UNCHECKED_CAST")
        val serializer = StringSerializer.INSTANCE as KSerializer<String>
        // The inner quote is written escaped as backslash-quote, and decoding turns it back.
        assertEquals("\"a\\\"b\"", Json.encodeToString(serializer, "a\"b"))
        assertEquals("a\"b", Json.decodeFromString(serializer, "\"a\\\"b\""))
    }

    @Test
    fun downsampleStrategiesScaleAsGlides() {
        // 300 down to 100 is a factor of 3: at most rounds the sample size up to 4, at least down to 2.
        assertEquals(0.25f, DownsampleStrategies.atMost.getScaleFactor(300, 300, 100, 100))
        // A sample size of 2 halves 300 to 150, which is at least 100. A sample size of 4 quarters
        // it to 75, which is at most 100.
        assertEquals(0.5f, DownsampleStrategies.atLeast.getScaleFactor(300, 300, 100, 100))
    }

    @Test
    fun catchingFlowRunsItsHandlerOnSuccessAndOnFailure() = runBlocking {
        val seen = mutableListOf<String>()
        // On normal completion the handler gets a null cause and may still emit, so v3 follows the
        // two source values.
        CatchingFlow(flowOf("v1", "v2")) { collector, cause -> seen += "done:$cause"; collector.emit("v3") }.collect { seen += it }
        assertEquals(listOf("v1", "v2", "done:null", "v3"), seen)

        seen.clear()
        // On failure the handler sees the exception, and the collector still receives the error
        // afterwards.
        val failing = CatchingFlow(flow { emit("v1"); throw IllegalStateException("boom") }) { _, cause -> seen += "fail:${cause?.message}" }
        val thrown = runCatching { failing.collect { seen += it } }.exceptionOrNull()
        assertEquals("boom", thrown?.message)
        assertEquals(listOf("v1", "fail:boom"), seen)
    }

    @Test
    fun propertyReferenceReadsTheProperty() {
        // The third argument is the JVM getter signature: no parameters, returning String.
        val reference = PropertyReference(Reflection.getOrCreateKotlinClass(Box::class.java), "name", "getName()Ljava/lang/String;")
        assertEquals("hello", reference.invoke(Box("hello")))
    }

    @OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
    @Test
    fun scopedContinuationReturnsAfterItsChildren() = runBlocking {
        val order = mutableListOf<String>()
        // Suspends the test coroutine and hands its continuation to ScopedContinuation, which
        // resumes it with the block's result.
        val result = suspendCoroutineUninterceptedOrReturn<Any?> { caller ->
            @Suppress("UNCHECKED_CAST")
            val scoped = ScopedContinuation(caller as Continuation<Any?>, caller.context) as kotlinx.coroutines.AbstractCoroutine<Any?>
            // UNDISPATCHED runs the block at once on this thread up to its first suspension. So
            // "body" is recorded while the child is still in its 20 ms delay.
            scoped.start(CoroutineStart.UNDISPATCHED, scoped) {
                launch { delay(20); order += "child" }
                order += "body"
                42
            }
            // Returning COROUTINE_SUSPENDED means the result arrives only through the caller
            // continuation.
            COROUTINE_SUSPENDED
        }
        order += "returned"
        assertEquals(42, result)
        // "returned" comes after "child", so the scoped coroutine resumes its caller only once its
        // launched child has finished.
        assertEquals(listOf("body", "child", "returned"), order)
    }

    @Test
    fun windowInsetsControllerHidesTheStatusBars() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val decor = activity.window.decorView
        // mImpl does the hiding, and the check then reads the platform controller's requested
        // visible types.
        WindowInsetsControllerCompat(activity.window, decor).mImpl.hide(WindowInsetsCompat.Type.statusBars())
        // Once the status bars are hidden, their bit is cleared from the requested visible types.
        assertEquals(0, activity.window.insetsController!!.requestedVisibleTypes and android.view.WindowInsets.Type.statusBars())
    }

    @Test
    fun shapeMorphListenerHandsInterpolatedInsetsToTheCallback() {
        val view = View(context)
        val received = mutableListOf<WindowInsetsCompat>()
        // DISPATCH_MODE_STOP keeps the insets animation from being passed on to child views; this
        // callback only records each progress step.
        ViewCompat.setWindowInsetsAnimationCallback(view, object : WindowInsetsAnimationCompat.Callback(DISPATCH_MODE_STOP) {
            override fun onProgress(insets: WindowInsetsCompat, running: MutableList<WindowInsetsAnimationCompat>): WindowInsetsCompat {
                received += insets
                return insets
            }
        })
        val ime = WindowInsetsCompat.Type.ime()
        val start = WindowInsetsCompat.Builder().setInsets(ime, Insets.of(0, 0, 0, 100)).build()
        val end = WindowInsetsCompat.Builder().setInsets(ime, Insets.of(0, 0, 0, 0)).build()
        val animator = ValueAnimator.ofFloat(0f, 1f).apply { interpolator = LinearInterpolator() }
        // The animation's own interpolator is linear, so the inset moves in step with the
        // animator's fraction.
        animator.addUpdateListener(ShapeMorphListener(WindowInsetsAnimationCompat(ime, LinearInterpolator(), 100), start, end, ime, view))
        // Setting the fraction makes the animator call its update listener without the animation
        // being started.
        animator.setCurrentFraction(0.5f)
        // Half way, the bottom inset has come down by half of its 100.
        assertEquals(Insets.of(0, 0, 0, 50), received.last().getInsets(ime))
    }

    @Test
    fun itemClickListenerTakesTheDropDownChoice() {
        // The field is built with the app's theme wrapped around the application context.
        val themed = ContextThemeWrapper(context, R.style.AppTheme)
        val field = MaterialAutoCompleteTextView(themed)
        field.setAdapter(ArrayAdapter(themed, android.R.layout.simple_list_item_1, listOf("one", "two", "three")))
        var chosen = -1
        field.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ -> chosen = position }
        // The listener is given the field and 1, and the AdapterView argument is passed as null.
        ItemClickListener(field, 1).onItemClick(null, View(themed), 1, 1)
        assertEquals("two", field.text.toString())
        assertEquals(1, chosen)
        // After the choice, the text is set and the field's own listener gets the position. The
        // popup is also closed.
        assertFalse(field.isPopupShowing)
    }

    @Test
    fun bundleStoreReadsBackTheSavedBundleInANewInstance() {
        val saved = Bundle().apply {
            putString("s", "text")
            putLong("l", 7L)
            putDouble("d", 1.5)
            putIntArray("ia", intArrayOf(1, 2))
        }
        // Saving and loading go through two separate stores with the same name, so the bundle must
        // come back from storage and not from one instance's memory.
        BundleStore(AppContext(context), "defaults").saveBundle(saved)
        val read = BundleStore(AppContext(context), "defaults").loadBundle()
        assertEquals("text", read.getString("s"))
        assertEquals(7L, read.getLong("l"))
        // A delta of 0 requires the double to come back exact.
        assertEquals(1.5, read.getDouble("d"), 0.0)
        assertArrayEquals(intArrayOf(1, 2), read.getIntArray("ia"))
    }
}
