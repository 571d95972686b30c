/*
 * Checks the stored form of the app config against the storageJson format. One test builds a
 * config that touches each polymorphic family: auth, consent, tab pages, a start page with banner
 * and text parts, and statistics. It encodes and decodes that config and expects an equal value.
 * The other test feeds a type name no family knows and expects each family's fallback.
 */
package se.synenia.storage.model.appconfig

import java.util.Date
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import se.synenia.media.reader.utils.serialization.storageJson
import se.synenia.storage.model.startpage.BannerImage
import se.synenia.storage.model.startpage.StartPagePart
import se.synenia.storage.model.startpage.StartPagePartBanner
import se.synenia.storage.model.startpage.StartPagePartEmpty
import se.synenia.storage.model.startpage.StartPagePartText
import se.synenia.storage.model.startpage.TextStartPageComponentParams
import se.synenia.storage.model.startpage.banner.BannerParams
import se.synenia.storage.model.startpage.banner.BannerTarget
import se.synenia.storage.model.startpage.banner.BannerTargetGone
import se.synenia.storage.model.startpage.banner.BannerTargetLink
import se.synenia.storage.model.startpage.banner.BannerTargetLinkData

class AppConfigurationStorageTest {
    private val json = Json.storageJson

    @Test
    fun roundTripsThroughStorageJson() {
        val banner = StartPagePartBanner(
            BannerParams(listOf(BannerImage("large", "https://x/b.png")), BannerTargetLink(BannerTargetLinkData("https://x")), "alt"),
        )
        val text = StartPagePartText(TextStartPageComponentParams("Hi", "Body", "#fff", "#000", "#111", "#222"))
        val fbp = FeatureByPurpose(listOf("a"), listOf("b"), listOf("c"), listOf("d"))
        val config = AppConfigurationStorage(
            appName = "Reader",
            archiveDatepickerEarliestDate = Date(86_400_000L * 365),
            auth = UserPass(enabled = true, showLogin = false),
            cmp = UsercentricsCmp(fbp, "hash", UsercentricsCmp.Config("sid", mapOf("pulse" to listOf("s1")))),
            tabPages = listOf(TabPage(TabPage.TabPageType.START, TabPage.TabPageIcon.HOUSE, "Home")),
            startPage = StartPageData("#fff", null, null, null, null, StartPageLayout("list", listOf(banner, text))),
            statistics = Statistics(listOf(PulseStatisticsModule(PulseStatisticsModule.Config("client", null, null)))),
        )

        val decoded = json.decodeFromString(AppConfigurationStorage.serializer(), json.encodeToString(AppConfigurationStorage.serializer(), config))

        // Value equality here means every field came back unchanged.
        assertEquals(config, decoded)
    }

    @Test
    fun unknownTypesDecodeToTheirDefaults() {
        // The extra key checks that an unknown type with unknown fields still decodes.
        val unknown = """{"type":"not-a-known-type","extra":1}"""

        assertEquals(NoAuthModule(), json.decodeFromString<Auth>(unknown))
        assertEquals(NoCmp(), json.decodeFromString<CmpStorageModel>(unknown))
        // Statistics and banner targets fall back to objects, while auth, consent and start page
        // parts fall back to fresh instances.
        assertEquals(UnknownStatisticsModule, json.decodeFromString<StatisticsModule>(unknown))
        assertEquals(StartPagePartEmpty(), json.decodeFromString<StartPagePart>(unknown))
        assertEquals(BannerTargetGone, json.decodeFromString<BannerTarget>(unknown))
    }
}
