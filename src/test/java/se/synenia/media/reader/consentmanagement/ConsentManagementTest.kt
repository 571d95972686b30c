/*
 * Drives the consent flow under Robolectric. Each test starts the content server and the app,
 * waits for a consent dialog by its title, presses its buttons or list rows, then checks the
 * module's answers and consent report. Every wait goes through AppStart.runUntil, which idles the
 * main looper until a condition holds or 20 s pass. restartApp drops the Didomi instance and the
 * holder's cached module, so the next start builds both anew. The Prenly test serves an edited
 * copy of the sample data and puts the API URL property back afterwards.
 */
package se.synenia.media.reader.consentmanagement

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import contentserver.ContentServer
import io.didomi.sdk.Didomi
import io.didomi.sdk.DidomiInitializeParameters
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import se.synenia.media.reader.host.AppStart
import se.synenia.media.reader.screens.startContentServer
import se.synenia.prenly.domain.consentmanagement.Cmp

/** The shown dialog titled [title], once it shows. */
private fun awaitDialog(title: String): AlertDialog {
    // Yields the latest dialog only if it is an AlertDialog that is showing and whose title view
    // reads exactly [title]. Otherwise it yields null, so an older or differently titled dialog
    // never matches.
    fun current() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf {
        it.isShowing && it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == title
    }
    // Fails with this message if no match shows within runUntil's limit. current() is then read
    // again, and the !! relies on the dialog still showing.
    assertTrue("dialog '$title' shows", AppStart.runUntil { current() != null })
    return current()!!
}

/**
 * The label of each row, in list order, taken from the toString of each adapter item.
 */
private fun AlertDialog.items() = (0 until listView.count).map { listView.adapter.getItem(it).toString() }

private fun AlertDialog.toggle(item: String) {
    // Rows are found by their label, so [item] must equal a string that items() returns.
    val position = items().indexOf(item)
    // Clicks the row with a freshly made row view, as a tap would; what the tap changes is left to
    // the dialog's item click handling.
    listView.performItemClick(listView.adapter.getView(position, null, listView), position, position.toLong())
}

/**
 * [button] is one of DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
 */
private fun AlertDialog.press(button: Int) {
    getButton(button).performClick()
    // A condition that holds at once still idles 50 ms, sleeps 300 ms and idles again, so the
    // click's work settles before the next assertion.
    AppStart.runUntil { true }
}

/** A restart: the consent SDK and the holder's module made again, then the app's start. */
private fun restartApp() {
    Didomi.clearInstance()
    // The static field "module" is nulled by reflection, so currentModule() returns the module the
    // next start makes.
    ConsentManagementModuleHolder::class.java.getDeclaredField("module").apply { isAccessible = true }.set(null, null)
    AppStart.startApp()
}

/** The sample configuration's CMP: Didomi, on the local stand-in of its SDK (stubs/didomi). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DidomiCmpModuleTest {
    /**
     * A getter, read anew on each use, so it follows the module that restartApp replaces.
     */
    private val module get() = ConsentManagementModuleHolder.currentModule()!!
    private val ads = Cmp.Feature("ads")

    @Before
    fun start() {
        // The server starts first, so the app's start finds it at the reader.api.url property.
        startContentServer()
        restartApp()
    }

    @Test
    fun agreeingOnTheFirstStartsNoticeConsentsAndARestartAsksNoMore() {
        // The positive button agrees to everything, which the following reports show as all true.
        awaitDialog("We value your privacy").press(DialogInterface.BUTTON_POSITIVE)

        assertTrue(module.hasConsentFor(ads, listOf(Cmp.Purpose.MARKETING)))
        val report = module.getConsentReport()
        assertEquals(mapOf("functional" to true, "analytics" to true, "advertising" to true), report.purposesDisclosureReport)
        assertEquals(mapOf("reader-audio" to true, "stats-co" to true, "ad-network" to true), report.servicesDisclosureReport)
        assertEquals(Cmp.Purpose.entries.associateWith { true }, report.purposesReport)

        // The number of dialogs shown so far; an equal count after the restart means the second
        // start showed no dialog.
        val shown = ShadowDialog.getShownDialogs().size
        restartApp()
        // Waits for the SDK to be ready, so the count is not compared before a dialog could have
        // shown.
        assertTrue(AppStart.runUntil { Didomi.instance.isReady })
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertTrue(module.hasConsentFor(ads, listOf(Cmp.Purpose.MARKETING)))
    }

    @Test
    fun disagreeingToAllLeavesNoConsent() {
        // The negative button refuses all, so every disclosed purpose reads false.
        awaitDialog("We value your privacy").press(DialogInterface.BUTTON_NEGATIVE)

        assertFalse(module.hasConsentFor(ads, listOf(Cmp.Purpose.MARKETING)))
        assertEquals(mapOf("functional" to false, "analytics" to false, "advertising" to false), module.getConsentReport().purposesDisclosureReport)
    }

    @Test
    fun aFailedInitializationOfTheReadySdkLetsTheNextOneRun() {
        awaitDialog("We value your privacy").press(DialogInterface.BUTTON_POSITIVE)
        val app = RuntimeEnvironment.getApplication()
        // An initialization with an empty API key, made on an SDK that is already ready.
        Didomi.instance.initialize(app, DidomiInitializeParameters(apiKey = ""))
        AppStart.runUntil { true }

        var ready = false
        // After that call, a second initialization with a key must still reach onReady within
        // runUntil's limit.
        Didomi.instance.initialize(app, DidomiInitializeParameters(apiKey = "key"))
        Didomi.instance.onReady { ready = true }
        assertTrue(AppStart.runUntil { ready })
    }

    @Test
    fun aConsentReportBeforeTheSdkIsReadyHoldsNoConsent() {
        // With the instance cleared, the SDK is not ready: the report has an empty purposes map
        // and a null TC string.
        Didomi.clearInstance()

        val report = module.getConsentReport()
        assertEquals(emptyMap<String, Boolean?>(), report.purposesDisclosureReport)
        assertNull(report.storedTcString)
    }

    @Test
    fun theSettingsVendorsListTurnsAVendorOff() {
        // The neutral button leads to the purpose settings instead of agreeing or refusing.
        awaitDialog("We value your privacy").press(DialogInterface.BUTTON_NEUTRAL)
        val purposes = awaitDialog("Purposes")
        assertEquals(listOf("Audience measurement", "Functional features", "Personalised advertising"), purposes.items())
        // Each purpose is toggled once before moving on.
        purposes.items().forEach(purposes::toggle)
        // The neutral button of the purposes dialog leads on to the partners list.
        purposes.press(DialogInterface.BUTTON_NEUTRAL)

        // The vendors list of VendorConsentViewModel: sorted by name, each one on until turned off.
        val vendors = awaitDialog("Partners")
        assertEquals(listOf("Ad Network", "Read-aloud service", "Stats Co"), vendors.items())
        vendors.toggle("Ad Network")
        vendors.press(DialogInterface.BUTTON_POSITIVE)

        // Only the vendor turned off reads false. MARKETING is then refused for "ads", while
        // ANALYTICAL for "statistics" is still granted.
        assertEquals(mapOf("reader-audio" to true, "stats-co" to true, "ad-network" to false), module.getConsentReport().servicesDisclosureReport)
        assertFalse(module.hasConsentFor(ads, listOf(Cmp.Purpose.MARKETING)))
        assertTrue(module.hasConsentFor(Cmp.Feature("statistics"), listOf(Cmp.Purpose.ANALYTICAL)))
    }
}

/** The other CMP, Prenly's own, served by a copy of the sample data whose configuration names it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PrenlyCmpModuleTest {
    /**
     * The reader.api.url value before the test, or null if it was unset, so that restore can put
     * it back.
     */
    private var apiUrl: String? = null

    @Before
    fun start() {
        val data = Files.createTempDirectory("prenly-cmp")
        // The copy is edited, so the sample data itself stays as it is.
        File("stubs/data").copyRecursively(data.toFile())
        val json = ObjectMapper()
        val config = json.readTree(data.resolve("app-configuration.json").toFile()) as ObjectNode
        // Replaces the configuration's "cmp" node with PRENLY_CMP, so this start uses the Prenly
        // CMP.
        config.set<ObjectNode>("cmp", json.readTree(PRENLY_CMP))
        json.writeValue(data.resolve("app-configuration.json").toFile(), config)
        apiUrl = System.getProperty("reader.api.url")
        // Port 0 lets the server take any free port; the URL it returns becomes the API URL.
        System.setProperty("reader.api.url", ContentServer.start(data, 0))
        AppStart.startApp()
    }

    @After
    fun restore() {
        // Puts back the earlier value, or clears the property if there was none.
        apiUrl?.let { System.setProperty("reader.api.url", it) } ?: System.clearProperty("reader.api.url")
    }

    @Test
    fun theIntroAndSettingsDialogsStoreTheChoices() {
        // The neutral button of the intro opens the "Choose" settings dialog.
        awaitDialog("Your privacy").press(DialogInterface.BUTTON_NEUTRAL)
        val settings = awaitDialog("Choose")
        // "Statistics" is the heading of the analytical purpose in PRENLY_CMP.
        settings.toggle("Statistics")
        settings.press(DialogInterface.BUTTON_POSITIVE)

        val module = ConsentManagementModuleHolder.currentModule()!!
        // Only the toggled purpose and NECESSARY read true.
        assertEquals(
            mapOf(Cmp.Purpose.NECESSARY to true, Cmp.Purpose.FUNCTIONAL to false, Cmp.Purpose.ANALYTICAL to true, Cmp.Purpose.MARKETING to false),
            module.getConsentReport().purposesReport,
        )
        assertTrue(module.hasConsentFor(Cmp.Feature("statistics"), listOf(Cmp.Purpose.ANALYTICAL)))
        // Once choices are stored, the intro is no longer asked for.
        assertFalse(module.shouldDisplayConsentIntroDialog())
    }

    private companion object {
        /**
         * feature_by_purpose ties "statistics" to analytical and "ads" to marketing. The headings
         * in texts are the titles that awaitDialog and toggle look for.
         */
        const val PRENLY_CMP = """{"type": "prenly", "version_hash": "v1",
            "feature_by_purpose": {"necessary": [], "functional": [], "analytical": ["statistics"], "marketing": ["ads"]},
            "config": {"consent_expires_in": 365, "fully_rejected_consent_expires_in": 30, "texts": {
              "introduction": {"heading": "Your privacy", "description_html": "We ask before we use your data."},
              "custom_settings": {"heading": "Choose", "description_html": null},
              "purposes": [{"id": "necessary", "heading": "Necessary"}, {"id": "functional", "heading": "Functional"},
                {"id": "analytical", "heading": "Statistics"}, {"id": "marketing", "heading": "Marketing"}]}}}"""
    }
}
