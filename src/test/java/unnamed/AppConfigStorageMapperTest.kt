/*
 * Checks the mapping between the domain AppConfig and its storage form, AppConfigurationStorage,
 * through real stored JSON. storeAndReadBack maps a domain config to storage and encodes it with
 * storageJson. It then decodes the text and maps it back, so any field the mapping keeps comes
 * back equal. One test fills every part storage can hold, and one shows the two things storage
 * loses. The last reads a stored config with no consent module and null start page slots.
 */
package unnamed

import java.util.Date
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import se.synenia.media.reader.utils.serialization.storageJson
import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.DidomiCmp
import se.synenia.prenly.domain.consentmanagement.FeatureByPurpose
import se.synenia.prenly.domain.consentmanagement.NoCmp
import se.synenia.prenly.domain.model.AppConfig
import se.synenia.prenly.domain.model.AppConfigFavorites
import se.synenia.prenly.domain.model.AppConfigSettings
import se.synenia.prenly.domain.model.ContextToken
import se.synenia.prenly.domain.model.InAppProducts
import se.synenia.prenly.domain.model.OAuth2AuthorizationCode
import se.synenia.prenly.domain.model.StartPageData
import se.synenia.prenly.domain.model.StartPageLayout
import se.synenia.prenly.domain.model.TitlePage
import se.synenia.prenly.domain.model.startpage.ArticlesParams
import se.synenia.prenly.domain.model.startpage.BannerImage
import se.synenia.prenly.domain.model.startpage.CarouselStartPageComponentParams
import se.synenia.prenly.domain.model.startpage.StartPagePartArticles
import se.synenia.prenly.domain.model.startpage.StartPagePartBanner
import se.synenia.prenly.domain.model.startpage.StartPagePartCarousel
import se.synenia.prenly.domain.model.startpage.StartPageTopBar
import se.synenia.prenly.domain.model.startpage.TabPage
import se.synenia.prenly.domain.model.startpage.banner.BannerParams
import se.synenia.prenly.domain.model.startpage.banner.BannerTargetGone
import se.synenia.prenly.domain.model.startpage.banner.BannerTargetIssue
import se.synenia.prenly.domain.model.startpage.banner.BannerTargetIssueData
import se.synenia.prenly.domain.reporting.model.PulseStatisticsModule
import se.synenia.prenly.domain.reporting.model.Statistics
import se.synenia.storage.model.appconfig.AppConfigurationStorage
import se.synenia.storage.model.startpage.StartPagePartText
import se.synenia.storage.model.startpage.TextStartPageComponentParams

class AppConfigStorageMapperTest {
    /**
     * Each banner gets the same images and alt text, so two banners differ only by their target,
     * which may be null.
     */
    private fun banner(target: se.synenia.prenly.domain.model.startpage.banner.BannerTarget?) =
        StartPagePartBanner(BannerParams(listOf(BannerImage("large", "https://x/b.png")), target, "alt"))

    /**
     * Builds a fully filled domain config, varying only the consent module and start page parts.
     * It has OAuth2 auth, a start tab and a custom web tab with a header, one in-app product, and
     * Pulse statistics with a purpose mapping. That lets tests compare whole configs.
     */
    private fun config(cmp: Cmp, parts: List<se.synenia.prenly.domain.model.startpage.StartPagePart>) = AppConfig(
        "https://app", "Reader", Date(0), OAuth2AuthorizationCode(true, false,
            OAuth2AuthorizationCode.Config("https://logout", OAuth2AuthorizationCode.Oauth2("https://auth", "client", "openid"))),
        cmp, AppConfigFavorites(true), true, "sum", true, "#111", "#222", "#333", "#444",
        listOf(
            TabPage(TabPage.TabPageIcon.HOUSE, "Home", TabPage.TabPageType.START, null),
            TabPage(TabPage.TabPageIcon.WEB, "Web", TabPage.TabPageType.CUSTOM,
                TabPage.CustomTabProperties(listOf("X-A: 1"), "https://web", true, false)),
        ),
        listOf(InAppProducts("se.pkg", "Month", "subs", "auto", listOf(1, 2), true)), listOf(7),
        StartPageData("#fff", "#000", null, null, StartPageTopBar("#fff", "logo.png", "#000", false), StartPageLayout("list", parts)),
        Statistics(listOf(PulseStatisticsModule(PulseStatisticsModule.Config("client", "sub",
            PulseStatisticsModule.ConsentPurposeMapping(listOf("a"), listOf("m"), listOf(), listOf("p")))))),
        "media.host", AppConfigSettings("https://delete"), true, "rating", TitlePage(true), ContextToken(true, "https://ctx"),
        AppConfig.CollectiveWorkMode.Continuous, false,
    )

    /** domain -> storage -> stored JSON -> storage -> domain */
    private fun storeAndReadBack(appConfig: AppConfig): AppConfig {
        val json = Json.storageJson
        // Going through the encoded string, not just the storage object, checks that the storage
        // types serialize everything the mapper put in them.
        val stored = json.encodeToString(AppConfigurationStorage.serializer(), AppConfigStorageMapper.toAppConfigurationStorage(appConfig))
        return AppConfigMapper.toAppConfig(json.decodeFromString(AppConfigurationStorage.serializer(), stored))
    }

    @Test
    fun keepsWhatEachPartCarries() {
        // Three of the four purpose lists hold a feature. The Didomi config maps purposes to
        // strings and a feature to a list of two, so nested maps are covered too.
        val fbp = FeatureByPurpose(listOf(Cmp.Feature("app")), listOf(), listOf(Cmp.Feature("stats")), listOf(Cmp.Feature("ads")))
        val cmp = DidomiCmp(fbp, "hash", DidomiCmp.Config("key", "notice",
            mapOf(Cmp.Purpose.FUNCTIONAL to "f", Cmp.Purpose.MARKETING to "m"), mapOf(Cmp.Feature("ads") to listOf("v1", "v2"))))
        // Articles, an issue-targeted banner and a carousel are all parts the storage form can
        // hold whole.
        val parts = listOf(
            StartPagePartArticles(5, ArticlesParams("News", null, listOf(1), null, true, false, "#fff", null, null, null, null, null, null, null, null, null)),
            banner(BannerTargetIssue(BannerTargetIssueData(3, "2024-01-02"))),
            StartPagePartCarousel(CarouselStartPageComponentParams("Latest", listOf(1, 2), 10, 7, 0, true, "#eee", "#000"), 9),
        )
        val appConfig = config(cmp, parts)

        assertEquals(appConfig, storeAndReadBack(appConfig))
    }

    @Test
    fun dropsWhatStorageCannotCarry() {
        val fbp = FeatureByPurpose(listOf(), listOf(), listOf(), listOf(Cmp.Feature("ads")))
        // A NoCmp carrying purposes and a hash, and a banner with the Gone target, are the two
        // things storage loses.
        val appConfig = config(NoCmp(fbp, "hash"), listOf(banner(BannerTargetGone)))

        val readBack = storeAndReadBack(appConfig)

        // NoCmp comes back without its purposes and hash; a banner target storage has no form for is dropped.
        assertEquals(NoCmp(), readBack.cmp)
        // The banner part itself stays, and only its target comes back null.
        assertEquals(listOf(banner(null)), readBack.startPage!!.layout!!.parts)
        // Apart from cmp and the start page, the rest of the config comes back unchanged.
        assertEquals(appConfig.copy(cmp = NoCmp(), startPage = readBack.startPage), readBack)
    }

    @Test
    fun readsAStoredConfigWithoutCmpAndWithEmptyPartSlots() {
        val text = TextStartPageComponentParams("Hi", "Body", null, null, null, null)
        // The stored part list holds a text part between two null slots.
        val stored = AppConfigurationStorage(startPage = se.synenia.storage.model.appconfig.StartPageData(null, null, null, null, null,
            se.synenia.storage.model.appconfig.StartPageLayout("list", listOf(null, StartPagePartText(text), null))))

        val appConfig = AppConfigMapper.toAppConfig(stored)

        // With no consent module stored, the mapper gives NoCmp.
        assertEquals(NoCmp(), appConfig.cmp)
        // The two null slots are skipped, which leaves the one text part with its params mapped to
        // the domain type.
        assertEquals(listOf(se.synenia.prenly.domain.model.startpage.StartPagePartText(
            se.synenia.prenly.domain.model.startpage.TextStartPageComponentParams("Hi", "Body", null, null, null, null))),
            appConfig.startPage!!.layout!!.parts)
        // Missing statistics come back as an empty Statistics rather than null.
        assertEquals(Statistics(listOf()), appConfig.statistics)
    }
}
