/*
 * Turns a stored app configuration into the domain AppConfig in one static pass: toAppConfig reads
 * each top-level storage value, converts each nested block into its domain counterpart, and passes
 * all results positionally to a single AppConfig constructor. Subtype families are dispatched with
 * instanceof chains, and an unlisted subtype is handled per family: auth and consent-management
 * types throw NoWhenBranchMatchedException, while start-page parts, banner targets and statistics
 * modules become null and are then dropped or kept as a null target. Carousel-style parameters go
 * to CarouselParamsMapper and consent feature maps to CmpMapper. The method keeps no state between
 * calls.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import se.synenia.prenly.domain.consentmanagement.Cmp;
import se.synenia.prenly.domain.consentmanagement.FeatureByPurpose;
import se.synenia.prenly.domain.model.AppConfig;
import se.synenia.prenly.domain.model.AppConfigFavorites;
import se.synenia.prenly.domain.model.AppConfigSettings;
import se.synenia.prenly.domain.model.startpage.banner.BannerTargetAppData;
import se.synenia.prenly.domain.model.startpage.banner.BannerTargetIssueData;
import se.synenia.prenly.domain.model.startpage.banner.BannerTargetLinkData;
import se.synenia.prenly.domain.reporting.model.PulseStatisticsModule;
import se.synenia.storage.model.appconfig.AppConfigurationStorage;
import se.synenia.storage.model.appconfig.Auth;
import se.synenia.storage.model.appconfig.CmpStorageModel;
import se.synenia.storage.model.appconfig.ContextToken;
import se.synenia.storage.model.appconfig.DidomiCmp;
import se.synenia.storage.model.appconfig.Favorites;
import se.synenia.storage.model.appconfig.InAppProducts;
import se.synenia.storage.model.appconfig.LatestIssueParams;
import se.synenia.storage.model.appconfig.NoAuthModule;
import se.synenia.storage.model.appconfig.NoCmp;
import se.synenia.storage.model.appconfig.OAuth2AuthorizationCode;
import se.synenia.storage.model.appconfig.PrenlyCmp;
import se.synenia.storage.model.appconfig.SourcepointCmp;
import se.synenia.storage.model.appconfig.Spid;
import se.synenia.storage.model.appconfig.StartPageData;
import se.synenia.storage.model.appconfig.StartPageLayout;
import se.synenia.storage.model.appconfig.Statistics;
import se.synenia.storage.model.appconfig.StatisticsModule;
import se.synenia.storage.model.appconfig.TabPage;
import se.synenia.storage.model.appconfig.TitlePage;
import se.synenia.storage.model.appconfig.UserPass;
import se.synenia.storage.model.appconfig.UsercentricsCmp;
import se.synenia.storage.model.startpage.ArticlesParams;
import se.synenia.storage.model.startpage.BannerImage;
import se.synenia.storage.model.startpage.CarouselStartPageComponentParams;
import se.synenia.storage.model.startpage.ComponentHolder;
import se.synenia.storage.model.startpage.PodcastStartPageComponentParams;
import se.synenia.storage.model.startpage.SingleIssueStartPageComponentParams;
import se.synenia.storage.model.startpage.StartPagePart;
import se.synenia.storage.model.startpage.StartPagePartArticles;
import se.synenia.storage.model.startpage.StartPagePartBanner;
import se.synenia.storage.model.startpage.StartPagePartCarousel;
import se.synenia.storage.model.startpage.StartPagePartCarouselLarge;
import se.synenia.storage.model.startpage.StartPagePartCarouselMedium;
import se.synenia.storage.model.startpage.StartPagePartCarouselSmall;
import se.synenia.storage.model.startpage.StartPagePartEmpty;
import se.synenia.storage.model.startpage.StartPagePartHistorical;
import se.synenia.storage.model.startpage.StartPagePartLatestIssueHeader;
import se.synenia.storage.model.startpage.StartPagePartPodcast;
import se.synenia.storage.model.startpage.StartPagePartSingleIssue;
import se.synenia.storage.model.startpage.StartPagePartText;
import se.synenia.storage.model.startpage.StartPagePartTitleGroup;
import se.synenia.storage.model.startpage.StartPageTopBar;
import se.synenia.storage.model.startpage.TextStartPageComponentParams;
import se.synenia.storage.model.startpage.TitleGroupStartPageComponentParams;
import se.synenia.storage.model.startpage.banner.BannerParams;
import se.synenia.storage.model.startpage.banner.BannerTarget;
import se.synenia.storage.model.startpage.banner.BannerTargetApp;
import se.synenia.storage.model.startpage.banner.BannerTargetEmpty;
import se.synenia.storage.model.startpage.banner.BannerTargetIssue;
import se.synenia.storage.model.startpage.banner.BannerTargetLink;
import se.synenia.storage.model.startpage.banner.BannerTargetLogin;

/**
 * Converts the stored app configuration into the domain AppConfig. Every nested block keeps the
 * same rule: when the stored object is null, the mapped value is null. An auth or CMP subtype that
 * this method does not list stops the mapping with NoWhenBranchMatchedException instead of being
 * dropped.
 */
public abstract class AppConfigMapper {
    /**
     * Requires a non-null storage, since the first getter call dereferences it. Beyond the null
     * checks written out below, several nested values are dereferenced directly and must be
     * present: the settings object, the oauth2 block inside a present OAuth2 or Spid config, the
     * config of every CMP subtype, and the Prenly texts with their introduction and
     * custom-settings entries. A missing one ends the mapping with a NullPointerException rather
     * than a null field. The final constructor call is positional, so any added field must be
     * slotted in at the matching position there.
     */
    public static AppConfig toAppConfig(AppConfigurationStorage storage) {
        String appBaseUrl = storage.getAppBaseUrl();
        String appName = storage.getAppName();
        Date archiveDatepickerEarliestDate = storage.getArchiveDatepickerEarliestDate();
        Auth auth = storage.getAuth();
        // Holds the domain counterpart of the stored auth module. Each of the four accepted
        // subtypes maps to the same-named domain class and carries its enabled and showLogin
        // flags. A missing auth module leaves this null, and any other subtype throws before the
        // CMP block is reached.
        se.synenia.prenly.domain.model.Auth mappedAuth;
        if (auth instanceof OAuth2AuthorizationCode) {
            OAuth2AuthorizationCode authorizationCode = (OAuth2AuthorizationCode) auth;
            boolean enabled = authorizationCode.getEnabled();
            boolean showLogin = authorizationCode.getShowLogin();
            OAuth2AuthorizationCode.Config config = authorizationCode.getConfig();
            se.synenia.prenly.domain.model.OAuth2AuthorizationCode.Config mappedConfig;
            // The config block is optional. With no stored config the domain
            // OAuth2AuthorizationCode is still created with a null config, so the enabled and
            // showLogin flags survive even when endpoint details are absent. When config is
            // present, its oauth2 sub-object is read three times without a null check, so a config
            // without oauth2 stops the mapping.
            if (config != null) {
                String externalLogoutUrl = config.getExternalLogoutUrl();
                String authorizationEndpoint = config.getOauth2().getAuthorizationEndpoint();
                String clientId = config.getOauth2().getClientId();
                String scope = config.getOauth2().getScope();
                // The domain Oauth2 takes endpoint, client id and scope in that order. The
                // external logout URL sits one level up on the Config, not on Oauth2.
                se.synenia.prenly.domain.model.OAuth2AuthorizationCode.Oauth2 oauth2 = new se.synenia.prenly.domain.model.OAuth2AuthorizationCode.Oauth2(authorizationEndpoint,
                        clientId, scope);
                mappedConfig = new se.synenia.prenly.domain.model.OAuth2AuthorizationCode.Config(externalLogoutUrl, oauth2);
            } else {
                mappedConfig = null;
            }
            mappedAuth = new se.synenia.prenly.domain.model.OAuth2AuthorizationCode(enabled, showLogin, mappedConfig);
        } else if (auth instanceof Spid) {
            Spid spid = (Spid) auth;
            boolean enabled = spid.getEnabled();
            boolean showLogin = spid.getShowLogin();
            Spid.Config config = spid.getConfig();
            se.synenia.prenly.domain.model.Spid.Config mappedConfig;
            // Same optional-config rule as the OAuth2 branch. A null Spid config gives a domain
            // Spid with a null config, while a present config needs its oauth2 block for the
            // public and server client ids.
            if (config != null) {
                String apiEnvironment = config.getApiEnvironment();
                String publicClientId = config.getOauth2().getPublicClientId();
                String serverClientId = config.getOauth2().getServerClientId();
                // Argument order is public client id first, then server client id. Both are
                // Strings, so swapping them would compile and silently exchange the two ids.
                se.synenia.prenly.domain.model.Spid.Oauth2 oauth2 = new se.synenia.prenly.domain.model.Spid.Oauth2(publicClientId,
                        serverClientId);
                mappedConfig = new se.synenia.prenly.domain.model.Spid.Config(apiEnvironment, oauth2);
            } else {
                mappedConfig = null;
            }
            mappedAuth = new se.synenia.prenly.domain.model.Spid(enabled, showLogin, mappedConfig);
        } else if (auth instanceof UserPass) {
            UserPass userPass = (UserPass) auth;
            boolean enabled = userPass.getEnabled();
            boolean showLogin = userPass.getShowLogin();
            mappedAuth = new se.synenia.prenly.domain.model.UserPass(enabled, showLogin);
        } else if (auth == null) {
            mappedAuth = null;
        } else {
            // Reached only for a non-null auth that is none of the three subtypes above.
            // NoAuthModule is the last accepted type and anything else throws, so a new stored
            // auth subtype also needs a branch here.
            if (!(auth instanceof NoAuthModule)) {
                throw new NoWhenBranchMatchedException();
            }
            NoAuthModule noAuthModule = (NoAuthModule) auth;
            boolean enabled = noAuthModule.getEnabled();
            boolean showLogin = noAuthModule.getShowLogin();
            mappedAuth = new se.synenia.prenly.domain.model.NoAuthModule(enabled, showLogin);
        }
        // Unlike auth, a missing CMP does not yield null. Both a null value and a stored NoCmp end
        // in the final branch and produce a new domain NoCmp, so this method either hands
        // AppConfig a non-null CMP or throws. Each concrete branch maps featureByPurpose through
        // CmpMapper and copies versionHash unchanged before building its own config.
        CmpStorageModel cmp = storage.getCmp();
        Cmp mappedCmp;
        if (cmp instanceof PrenlyCmp) {
            PrenlyCmp prenlyCmp = (PrenlyCmp) cmp;
            FeatureByPurpose featureByPurpose = CmpMapper.toFeatureByPurpose(prenlyCmp.getFeatureByPurpose());
            String versionHash = prenlyCmp.getVersionHash();
            PrenlyCmp.Config config = prenlyCmp.getConfig();
            // The Prenly texts are read without null checks, so config, its texts object, the
            // introduction and the custom-settings components must all be present. Introduction
            // and custom settings are each rebuilt as a domain text component from their heading
            // and HTML description.
            PrenlyCmp.Config.PrenlyCmpTextComponent introduction = config.getTexts().getIntroduction();
            String introductionHeading = introduction.getHeading();
            String introductionDescriptionHtml = introduction.getDescriptionHtml();
            se.synenia.prenly.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTextComponent intro = new se.synenia.prenly.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTextComponent(introductionHeading,
                    introductionDescriptionHtml);
            PrenlyCmp.Config.PrenlyCmpTextComponent customSettings = config.getTexts().getCustomSettings();
            String customHeading = customSettings.getHeading();
            String customDescriptionHtml = customSettings.getDescriptionHtml();
            se.synenia.prenly.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTextComponent custom = new se.synenia.prenly.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTextComponent(customHeading,
                    customDescriptionHtml);
            Iterable<PrenlyCmp.Config.PrenlyPurposesTO> purposeTexts = config.getTexts().getPurposes();
            // The size only presizes the list. For a stored Collection it is the exact element
            // count, and for any other Iterable the Kotlin helper falls back to 10. For example,
            // three purposes give capacity 3. The list still grows if needed, so the hint never
            // limits how many entries are mapped.
            int purposeCount = CollectionsKt.collectionSizeOrDefault(purposeTexts, 10);
            ArrayList<se.synenia.prenly.domain.consentmanagement.PrenlyCmp.Config.PrenlyPurposes> purposes = new ArrayList<>(purposeCount);
            // Purposes keep their stored order, and each one keeps its id, heading and HTML
            // description.
            for (PrenlyCmp.Config.PrenlyPurposesTO purposeText : purposeTexts) {
                String id = purposeText.getId();
                String heading = purposeText.getHeading();
                String descriptionHtml = purposeText.getDescriptionHtml();
                // the two flags are left to their defaults
                purposes.add(new se.synenia.prenly.domain.consentmanagement.PrenlyCmp.Config.PrenlyPurposes(id, heading,
                        descriptionHtml));
            }
            // The domain texts object takes introduction, custom settings, then the purpose list,
            // in that order.
            se.synenia.prenly.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTexts texts = new se.synenia.prenly.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTexts(intro,
                    custom, purposes);
            // Both expiry values are copied unchanged into the domain config, after the texts
            // argument.
            int consentExpiresIn = config.getConsentExpiresIn();
            int fullyRejectedConsentExpiresIn = config.getFullyRejectedConsentExpiresIn();
            se.synenia.prenly.domain.consentmanagement.PrenlyCmp.Config mappedConfig = new se.synenia.prenly.domain.consentmanagement.PrenlyCmp.Config(texts,
                    consentExpiresIn, fullyRejectedConsentExpiresIn);
            mappedCmp = new se.synenia.prenly.domain.consentmanagement.PrenlyCmp(featureByPurpose, versionHash, mappedConfig);
        } else if (cmp instanceof DidomiCmp) {
            DidomiCmp didomiCmp = (DidomiCmp) cmp;
            FeatureByPurpose featureByPurpose = CmpMapper.toFeatureByPurpose(didomiCmp.getFeatureByPurpose());
            String versionHash = didomiCmp.getVersionHash();
            DidomiCmp.Config config = didomiCmp.getConfig();
            String apiKey = config.getApiKey();
            String noticeId = config.getNoticeId();
            // The stored Didomi purpose ids are three named fields, and this loop turns them into
            // a map keyed by purpose. It walks every Cmp.Purpose constant and reads the field for
            // FUNCTIONAL, ANALYTICAL and MARKETING. Any other constant is treated as having no id,
            // and only non-null ids are put. For example, functional "f", analytical null and
            // marketing "m" give a map with FUNCTIONAL and MARKETING only, so a consumer must
            // treat a missing key as no configured id.
            EnumMap<Cmp.Purpose, String> purposeIds = new EnumMap<>(Cmp.Purpose.class);
            for (Cmp.Purpose purpose : Cmp.Purpose.values()) {
                String id;
                switch (purpose) {
                    case FUNCTIONAL:
                        id = config.getPurposeIds().getFunctional();
                        break;
                    case ANALYTICAL:
                        id = config.getPurposeIds().getAnalytical();
                        break;
                    case MARKETING:
                        id = config.getPurposeIds().getMarketing();
                        break;
                    default:
                        id = null;
                        break;
                }
                if (id != null) {
                    purposeIds.put(purpose, id);
                }
            }
            // Vendor ids per feature come from CmpMapper.toIdsByFeature and are passed on as a raw
            // Map, so no generic element types are enforced at this call.
            Map vendorIdsByFeature = CmpMapper.toIdsByFeature(config.getVendorIdsByFeature());
            // The domain Didomi config takes api key, notice id, the purpose map and the vendor
            // map, in that order.
            se.synenia.prenly.domain.consentmanagement.DidomiCmp.Config mappedConfig = new se.synenia.prenly.domain.consentmanagement.DidomiCmp.Config(apiKey,
                    noticeId, purposeIds, vendorIdsByFeature);
            mappedCmp = new se.synenia.prenly.domain.consentmanagement.DidomiCmp(featureByPurpose, versionHash, mappedConfig);
        } else if (cmp instanceof SourcepointCmp) {
            SourcepointCmp sourcepointCmp = (SourcepointCmp) cmp;
            FeatureByPurpose featureByPurpose = CmpMapper.toFeatureByPurpose(sourcepointCmp.getFeatureByPurpose());
            String versionHash = sourcepointCmp.getVersionHash();
            SourcepointCmp.Config config = sourcepointCmp.getConfig();
            int accountId = config.getAccountId();
            int propertyId = config.getPropertyId();
            String propertyName = config.getPropertyName();
            String privacyManagerId = config.getPrivacyManagerId();
            // Same loop shape as the Didomi branch, but each purpose maps to a list of ids. Only a
            // null list is skipped; an empty list is still stored, so a purpose with an empty list
            // and a purpose with no key are different cases for the consumer. For example,
            // functional ["1","2"], analytical [] and marketing null give FUNCTIONAL and
            // ANALYTICAL keys, with MARKETING absent.
            EnumMap<Cmp.Purpose, List<String>> purposeIds = new EnumMap<>(Cmp.Purpose.class);
            for (Cmp.Purpose purpose : Cmp.Purpose.values()) {
                List<String> ids;
                switch (purpose) {
                    case FUNCTIONAL:
                        ids = config.getPurposeIds().getFunctional();
                        break;
                    case ANALYTICAL:
                        ids = config.getPurposeIds().getAnalytical();
                        break;
                    case MARKETING:
                        ids = config.getPurposeIds().getMarketing();
                        break;
                    default:
                        ids = null;
                        break;
                }
                if (ids != null) {
                    purposeIds.put(purpose, ids);
                }
            }
            // purposeIds is the last constructor argument. It follows the two int ids, the
            // property name and the privacy-manager id.
            se.synenia.prenly.domain.consentmanagement.SourcepointCmp.Config mappedConfig = new se.synenia.prenly.domain.consentmanagement.SourcepointCmp.Config(accountId,
                    propertyId, propertyName, privacyManagerId, purposeIds);
            mappedCmp = new se.synenia.prenly.domain.consentmanagement.SourcepointCmp(featureByPurpose, versionHash, mappedConfig);
        } else if (cmp instanceof UsercentricsCmp) {
            UsercentricsCmp usercentricsCmp = (UsercentricsCmp) cmp;
            // Usercentrics carries only a settings id and a service-id map. The map goes through
            // the same CmpMapper.toIdsByFeature conversion as the Didomi vendor ids.
            FeatureByPurpose featureByPurpose = CmpMapper.toFeatureByPurpose(usercentricsCmp.getFeatureByPurpose());
            String versionHash = usercentricsCmp.getVersionHash();
            UsercentricsCmp.Config config = usercentricsCmp.getConfig();
            String settingsId = config.getSettingsId();
            Map serviceIdsByFeature = CmpMapper.toIdsByFeature(config.getServiceIdsByFeature());
            se.synenia.prenly.domain.consentmanagement.UsercentricsCmp.Config mappedConfig = new se.synenia.prenly.domain.consentmanagement.UsercentricsCmp.Config(settingsId,
                    serviceIdsByFeature);
            mappedCmp = new se.synenia.prenly.domain.consentmanagement.UsercentricsCmp(featureByPurpose, versionHash, mappedConfig);
        } else {
            // This condition passes in exactly two cases, a NoCmp instance and null, and both
            // build a fresh domain NoCmp. A non-null CMP of any other type throws
            // NoWhenBranchMatchedException.
            if (!(cmp instanceof NoCmp) && cmp != null) {
                throw new NoWhenBranchMatchedException();
            }
            mappedCmp = new se.synenia.prenly.domain.consentmanagement.NoCmp();
        }
        // Only a present favorites block produces an AppConfigFavorites, carrying its
        // titlesEnabled flag.
        Favorites favorites = storage.getFavorites();
        AppConfigFavorites mappedFavorites;
        if (favorites != null) {
            boolean titlesEnabled = favorites.getTitlesEnabled();
            mappedFavorites = new AppConfigFavorites(titlesEnabled);
        } else {
            mappedFavorites = null;
        }
        // These top-level flags, strings and colors are copied unchanged. Their read order is not
        // the constructor order; archiveTitleSingleSelect, for instance, is read here but passed
        // near the end, after settings.
        boolean appHasIssueSearch = storage.isAppHasIssueSearch();
        boolean archiveTitleSingleSelect = storage.getArchiveTitleSingleSelect();
        String startPageArchive = storage.getStartPageArchive();
        boolean sharingEnabled = storage.isSharingEnabled();
        String topBarBackgroundColor = storage.getTopBarBackgroundColor();
        String topBarTextColor = storage.getTopBarTextColor();
        String tabBarSelectedTextColor = storage.getTabBarSelectedTextColor();
        String tabBarBackgroundColor = storage.getTabBarBackgroundColor();
        // Every stored tab page yields exactly one domain tab page, in stored order, and none is
        // filtered out. The enum conversions below throw rather than drop a page.
        Iterable<TabPage> tabPages = storage.getTabPages();
        int tabPageCount = CollectionsKt.collectionSizeOrDefault(tabPages, 10);
        ArrayList<se.synenia.prenly.domain.model.startpage.TabPage> mappedTabPages = new ArrayList<>(tabPageCount);
        for (TabPage tabPage : tabPages) {
            String name = tabPage.getName();
            TabPage.TabPageType type = tabPage.getType();
            se.synenia.prenly.domain.model.startpage.TabPage.TabPageType mappedType;
            // Each stored type constant maps to the domain constant of the same name. A null type
            // makes the switch itself throw NullPointerException. A stored constant with no case
            // here reaches the default and throws NoWhenBranchMatchedException, so new stored
            // constants need a matching case.
            switch (type) {
                case START:
                    mappedType = se.synenia.prenly.domain.model.startpage.TabPage.TabPageType.START;
                    break;
                case ARCHIVE:
                    mappedType = se.synenia.prenly.domain.model.startpage.TabPage.TabPageType.ARCHIVE;
                    break;
                case MY_CONTENT:
                    mappedType = se.synenia.prenly.domain.model.startpage.TabPage.TabPageType.MY_CONTENT;
                    break;
                case TITLE_PAGE:
                    mappedType = se.synenia.prenly.domain.model.startpage.TabPage.TabPageType.TITLE_PAGE;
                    break;
                case PODCASTS:
                    mappedType = se.synenia.prenly.domain.model.startpage.TabPage.TabPageType.PODCASTS;
                    break;
                case SETTINGS:
                    mappedType = se.synenia.prenly.domain.model.startpage.TabPage.TabPageType.SETTINGS;
                    break;
                case CUSTOM:
                    mappedType = se.synenia.prenly.domain.model.startpage.TabPage.TabPageType.CUSTOM;
                    break;
                // UNKNOWN is an ordinary case here: it maps to the domain UNKNOWN and never
                // reaches the throwing default.
                case UNKNOWN:
                    mappedType = se.synenia.prenly.domain.model.startpage.TabPage.TabPageType.UNKNOWN;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            TabPage.TabPageIcon icon = tabPage.getIcon();
            se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon mappedIcon;
            // The icon switch follows the same rules as the type switch. It maps one to one by
            // constant name, throws NullPointerException for a null icon, and throws
            // NoWhenBranchMatchedException for any stored icon without a case.
            switch (icon) {
                case CALENDAR:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.CALENDAR;
                    break;
                case CART:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.CART;
                    break;
                case CHESS_HORSE:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.CHESS_HORSE;
                    break;
                case CLOCK:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.CLOCK;
                    break;
                case CONTACT:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.CONTACT;
                    break;
                case DOWNLOAD:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.DOWNLOAD;
                    break;
                case GALLERY:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.GALLERY;
                    break;
                case GEAR:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.GEAR;
                    break;
                case GRID:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.GRID;
                    break;
                case HEADPHONES:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.HEADPHONES;
                    break;
                case HEART:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.HEART;
                    break;
                case HEART_OUTLINE:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.HEART_OUTLINE;
                    break;
                case HOUSE:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.HOUSE;
                    break;
                case LINK:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.LINK;
                    break;
                case LIST:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.LIST;
                    break;
                case MAGNIFIER:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.MAGNIFIER;
                    break;
                case MICROPHONE:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.MICROPHONE;
                    break;
                case NEWS:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.NEWS;
                    break;
                case NEWSPAPER:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.NEWSPAPER;
                    break;
                case SEARCH:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.SEARCH;
                    break;
                case SUDOKU:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.SUDOKU;
                    break;
                case TOOLS:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.TOOLS;
                    break;
                case USER:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.USER;
                    break;
                case USER_WITH_PAPER:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.USER_WITH_PAPER;
                    break;
                case VIDEO:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.VIDEO;
                    break;
                case WEB:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.WEB;
                    break;
                case UNKNOWN:
                    mappedIcon = se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon.UNKNOWN;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            TabPage.CustomTabProperties customTabProperties = tabPage.getCustomTabProperties();
            se.synenia.prenly.domain.model.startpage.TabPage.CustomTabProperties mappedProperties;
            // Custom tab properties are optional per page. A page without them gets null
            // properties, while its icon, name and type are still mapped.
            if (customTabProperties != null) {
                String url = customTabProperties.getUrl();
                boolean showBrowserNavigator = customTabProperties.getShowBrowserNavigator();
                boolean enableJsBridge = customTabProperties.getEnableJsBridge();
                List<String> extraHttpHeaders = customTabProperties.getExtraHttpHeaders();
                // The domain constructor takes the header list first and the URL second, the
                // reverse of the order these values are read. The two booleans follow, navigator
                // before JS bridge; they share a type, so swapping them would compile and exchange
                // the settings.
                mappedProperties = new se.synenia.prenly.domain.model.startpage.TabPage.CustomTabProperties(extraHttpHeaders,
                        url, showBrowserNavigator, enableJsBridge);
            } else {
                mappedProperties = null;
            }
            // The domain TabPage takes icon, name, type and properties, which again differs from
            // the read order of name, type and icon.
            mappedTabPages.add(new se.synenia.prenly.domain.model.startpage.TabPage(mappedIcon, name, mappedType, mappedProperties));
        }
        // The mapped tab list is handed to AppConfig through CollectionsKt.toMutableList.
        List tabPageList = CollectionsKt.toMutableList(mappedTabPages);
        Iterable<InAppProducts> inAppProducts = storage.getInAppProducts();
        int productCount = CollectionsKt.collectionSizeOrDefault(inAppProducts, 10);
        ArrayList<se.synenia.prenly.domain.model.InAppProducts> mappedProducts = new ArrayList<>(productCount);
        // Products are copied field by field in stored order. The titleIds list is handed over as
        // the same reference, not copied.
        for (InAppProducts product : inAppProducts) {
            String packageName = product.getPackageName();
            String productName = product.getProductName();
            String purchaseType = product.getPurchaseType();
            String purchaseKind = product.getPurchaseKind();
            List<Integer> titleIds = product.getTitleIds();
            boolean active = product.getActive();
            mappedProducts.add(new se.synenia.prenly.domain.model.InAppProducts(packageName, productName, purchaseType,
                    purchaseKind, titleIds, active));
        }
        // mappedProducts is copied into another mutable list with the same order before being
        // passed on, so AppConfig gets a list distinct from the one filled in the loop.
        List productList = CollectionsKt.toMutableList(mappedProducts);
        // The titles-with-ads list is passed through as the stored reference, without conversion
        // or copying.
        List<Integer> titlesWithAds = storage.getTitlesWithAds();
        StartPageData startPage = storage.getStartPage();
        se.synenia.prenly.domain.model.StartPageData mappedStartPage;
        // The start page is optional as a whole. When it is present, its top bar and layout are
        // each optional on their own; a missing one becomes null while the rest of the start page
        // is still built.
        if (startPage != null) {
            String backgroundColor = startPage.getBackgroundColor();
            String primaryColor = startPage.getPrimaryColor();
            String secondaryColor = startPage.getSecondaryColor();
            String backgroundImage = startPage.getBackgroundImage();
            StartPageTopBar topBar = startPage.getTopBar();
            se.synenia.prenly.domain.model.startpage.StartPageTopBar mappedTopBar;
            // The top bar carries background color, image, text color and the hidden flag, in that
            // constructor order.
            if (topBar != null) {
                String topBarBackground = topBar.getBackgroundColor();
                String image = topBar.getImage();
                String textColor = topBar.getTextColor();
                boolean hidden = topBar.getHidden();
                mappedTopBar = new se.synenia.prenly.domain.model.startpage.StartPageTopBar(topBarBackground, image, textColor,
                        hidden);
            } else {
                mappedTopBar = null;
            }
            StartPageLayout layout = startPage.getLayout();
            se.synenia.prenly.domain.model.StartPageLayout mappedLayout;
            if (layout != null) {
                String type = layout.getType();
                // Only the parts returned by getCleanedParts are mapped. mappedParts is not
                // presized and temporarily holds a null for each part whose type has no branch
                // below.
                Iterable<StartPagePart> cleanedParts = layout.getCleanedParts();
                ArrayList<Object> mappedParts = new ArrayList<>();
                for (StartPagePart part : cleanedParts) {
                    Object mappedPart;
                    // Each part type has its own branch. A present part with null params still
                    // produces a domain part with null params, so the part keeps its place in the
                    // layout. Parts whose type matches no branch become null and are removed after
                    // the loop.
                    if (part instanceof StartPagePartArticles) {
                        StartPagePartArticles articles = (StartPagePartArticles) part;
                        // The articles id is kept as a boxed Integer and passed as the first
                        // constructor argument, before the params.
                        Integer id = articles.getId();
                        ArticlesParams params = articles.getParams();
                        se.synenia.prenly.domain.model.startpage.ArticlesParams mappedParams;
                        if (params != null) {
                            String header = params.getHeader();
                            String description = params.getDescription();
                            // Titles are converted with CollectionsKt.toList before being passed on.
                            List titles = CollectionsKt.toList(params.getTitles());
                            String issueId = params.getIssueId();
                            // The two audio flags are held as boxed Booleans, so if storage
                            // supplies null it passes through unchanged rather than being forced
                            // to true or false.
                            Boolean showAudioPlayAll = params.getShowAudioPlayAll();
                            Boolean showAudioPlayAndQueue = params.getShowAudioPlayAndQueue();
                            String partBackgroundColor = params.getBackgroundColor();
                            String articleBackgroundColor = params.getArticleBackgroundColor();
                            String articleImageBackgroundColor = params.getArticleImageBackgroundColor();
                            String headerTextColor = params.getHeaderTextColor();
                            String descriptionTextColor = params.getDescriptionTextColor();
                            String articleLabelTextColor = params.getArticleLabelTextColor();
                            String articleHeadingTextColor = params.getArticleHeadingTextColor();
                            String articleExcerptTextColor = params.getArticleExcerptTextColor();
                            String playIconColor = params.getPlayIconColor();
                            String queueIconColor = params.getQueueIconColor();
                            // Sixteen arguments, most of them color Strings, are passed
                            // positionally. Because the colors share a type, a reordering would
                            // compile and silently swap colors, so the order must follow the
                            // domain constructor exactly.
                            mappedParams = new se.synenia.prenly.domain.model.startpage.ArticlesParams(header, description,
                                    titles, issueId, showAudioPlayAll, showAudioPlayAndQueue, partBackgroundColor,
                                    articleBackgroundColor, articleImageBackgroundColor, headerTextColor,
                                    descriptionTextColor, articleLabelTextColor, articleHeadingTextColor,
                                    articleExcerptTextColor, playIconColor, queueIconColor);
                        } else {
                            mappedParams = null;
                        }
                        mappedPart = new se.synenia.prenly.domain.model.startpage.StartPagePartArticles(id, mappedParams);
                    } else if (part instanceof StartPagePartLatestIssueHeader) {
                        // The latest-issue header part has no id of its own, so only its params
                        // are mapped. The titles list is passed as the stored reference.
                        LatestIssueParams params = ((StartPagePartLatestIssueHeader) part).getParams();
                        se.synenia.prenly.domain.model.LatestIssueParams mappedParams;
                        if (params != null) {
                            String header = params.getHeader();
                            String subheader = params.getSubheader();
                            List<Integer> titles = params.getTitles();
                            String issueId = params.getIssueId();
                            String logotype = params.getLogotype();
                            String partBackgroundColor = params.getBackgroundColor();
                            String descriptionBackgroundColor = params.getDescriptionBackgroundColor();
                            String primaryTextColor = params.getPrimaryTextColor();
                            String secondaryTextColor = params.getSecondaryTextColor();
                            String buttonBackroundColor = params.getButtonBackroundColor();
                            String buttonTextColor = params.getButtonTextColor();
                            String buttonText = params.getButtonText();
                            boolean showIssueDownloadButton = params.getShowIssueDownloadButton();
                            // Thirteen positional arguments, eleven of them Strings, so the same
                            // ordering care applies as for the articles params. The
                            // download-button flag comes last.
                            mappedParams = new se.synenia.prenly.domain.model.LatestIssueParams(header, subheader, titles,
                                    issueId, logotype, partBackgroundColor, descriptionBackgroundColor, primaryTextColor,
                                    secondaryTextColor, buttonBackroundColor, buttonTextColor, buttonText,
                                    showIssueDownloadButton);
                        } else {
                            mappedParams = null;
                        }
                        mappedPart = new se.synenia.prenly.domain.model.startpage.StartPagePartLatestIssueHeader(mappedParams);
                    } else if (part instanceof StartPagePartSingleIssue) {
                        // Like the latest-issue header, the single-issue part carries only params.
                        // Here the titles lead the constructor, ahead of the issue id and headers.
                        SingleIssueStartPageComponentParams params = ((StartPagePartSingleIssue) part).getParams();
                        se.synenia.prenly.domain.model.startpage.SingleIssueStartPageComponentParams mappedParams;
                        if (params != null) {
                            List<Integer> titles = params.getTitles();
                            String issueId = params.getIssueId();
                            String header = params.getHeader();
                            String subHeader = params.getSubHeader();
                            String partBackgroundColor = params.getBackgroundColor();
                            String textColorHeader = params.getTextColorHeader();
                            String textColorSubheader = params.getTextColorSubheader();
                            String textColorBody = params.getTextColorBody();
                            String buttonColor = params.getButtonColor();
                            boolean showIssueDownloadButton = params.getShowIssueDownloadButton();
                            mappedParams = new se.synenia.prenly.domain.model.startpage.SingleIssueStartPageComponentParams(titles,
                                    issueId, header, subHeader, partBackgroundColor, textColorHeader, textColorSubheader,
                                    textColorBody, buttonColor, showIssueDownloadButton);
                        } else {
                            mappedParams = null;
                        }
                        mappedPart = new se.synenia.prenly.domain.model.startpage.StartPagePartSingleIssue(mappedParams);
                    } else if (part instanceof StartPagePartBanner) {
                        BannerParams params = ((StartPagePartBanner) part).getParams();
                        se.synenia.prenly.domain.model.startpage.banner.BannerParams mappedParams;
                        if (params != null) {
                            // Banner images keep their stored order and are copied as size-class
                            // and source pairs. The list is then copied again with toMutableList
                            // before it reaches BannerParams.
                            Iterable<BannerImage> images = params.getImages();
                            int imageCount = CollectionsKt.collectionSizeOrDefault(images, 10);
                            ArrayList<se.synenia.prenly.domain.model.startpage.BannerImage> mappedImages = new ArrayList<>(imageCount);
                            for (BannerImage image : images) {
                                String sizeClass = image.getSizeClass();
                                String source = image.getSource();
                                mappedImages.add(new se.synenia.prenly.domain.model.startpage.BannerImage(sizeClass, source));
                            }
                            List imageList = CollectionsKt.toMutableList(mappedImages);
                            BannerTarget target = params.getTarget();
                            se.synenia.prenly.domain.model.startpage.banner.BannerTarget mappedTarget;
                            // Banner targets are dispatched by subtype. Issue, link and app
                            // targets are rebuilt from their data objects, and login and empty
                            // targets map to the shared domain INSTANCE singletons. A null or
                            // unlisted target gives a null domain target instead of throwing, so
                            // the banner is kept with no target.
                            if (target instanceof BannerTargetIssue) {
                                BannerTargetIssue issueTarget = (BannerTargetIssue) target;
                                // The issue target data carries the title as an Integer and the
                                // issue as a String. The data object is read twice without a
                                // check, so it must be non-null for an issue target, and likewise
                                // for link and app targets.
                                Integer titleId = issueTarget.getData().getTitle();
                                String issueDate = issueTarget.getData().getIssue();
                                BannerTargetIssueData issueData = new BannerTargetIssueData(titleId, issueDate);
                                mappedTarget = new se.synenia.prenly.domain.model.startpage.banner.BannerTargetIssue(issueData);
                            } else if (target instanceof BannerTargetLink) {
                                String url = ((BannerTargetLink) target).getData().getUrl();
                                BannerTargetLinkData linkData = new BannerTargetLinkData(url);
                                mappedTarget = new se.synenia.prenly.domain.model.startpage.banner.BannerTargetLink(linkData);
                            } else if (target instanceof BannerTargetLogin) {
                                mappedTarget = se.synenia.prenly.domain.model.startpage.banner.BannerTargetLogin.INSTANCE;
                            } else if (target instanceof BannerTargetApp) {
                                String appId = ((BannerTargetApp) target).getData().getAppId();
                                BannerTargetAppData appData = new BannerTargetAppData(appId);
                                mappedTarget = new se.synenia.prenly.domain.model.startpage.banner.BannerTargetApp(appData);
                            } else {
                                // This branch is reached for BannerTargetEmpty, for null and for
                                // any other subtype. Only the first yields a target; the other two
                                // yield null.
                                mappedTarget = target instanceof BannerTargetEmpty
                                        ? se.synenia.prenly.domain.model.startpage.banner.BannerTargetEmpty.INSTANCE
                                        : null;
                            }
                            // altText is read after the target and goes last into BannerParams,
                            // after the image list and the target.
                            String altText = params.getAltText();
                            mappedParams = new se.synenia.prenly.domain.model.startpage.banner.BannerParams(imageList, mappedTarget,
                                    altText);
                        } else {
                            mappedParams = null;
                        }
                        mappedPart = new se.synenia.prenly.domain.model.startpage.StartPagePartBanner(mappedParams);
                    } else if (part instanceof StartPagePartText) {
                        TextStartPageComponentParams params = ((StartPagePartText) part).getParams();
                        se.synenia.prenly.domain.model.startpage.TextStartPageComponentParams mappedParams;
                        // Text parts copy header, body and four color Strings in constructor
                        // order. With null params, the part is still kept with null params.
                        if (params != null) {
                            String header = params.getHeader();
                            String body = params.getBody();
                            String partBackgroundColor = params.getBackgroundColor();
                            String textColorHeader = params.getTextColorHeader();
                            String textColorBody = params.getTextColorBody();
                            String separatorColor = params.getSeparatorColor();
                            mappedParams = new se.synenia.prenly.domain.model.startpage.TextStartPageComponentParams(header,
                                    body, partBackgroundColor, textColorHeader, textColorBody, separatorColor);
                        } else {
                            mappedParams = null;
                        }
                        mappedPart = new se.synenia.prenly.domain.model.startpage.StartPagePartText(mappedParams);
                    } else if (part instanceof StartPagePartPodcast) {
                        StartPagePartPodcast podcast = (StartPagePartPodcast) part;
                        // The podcast id is read as an int and passed before the params, the same
                        // id-first order as the articles part.
                        int id = podcast.getId();
                        PodcastStartPageComponentParams params = podcast.getParams();
                        se.synenia.prenly.domain.model.startpage.PodcastStartPageComponentParams mappedParams;
                        if (params != null) {
                            String header = params.getHeader();
                            String description = params.getDescription();
                            List<Long> podcastChannelIds = params.getPodcastChannelIds();
                            String sortOrder = params.getSortOrder();
                            // The episode limit is the only number among these params and is
                            // passed as read, with no range applied here.
                            int episodesLimit = params.getEpisodesLimit();
                            List<String> includeElements = params.getIncludeElements();
                            String partBackgroundColor = params.getBackgroundColor();
                            String headerTextColor = params.getHeaderTextColor();
                            String descriptionTextColor = params.getDescriptionTextColor();
                            String playIconColor = params.getPlayIconColor();
                            String queueIconColor = params.getQueueIconColor();
                            String podcastEpisodeBackgroundColor = params.getPodcastEpisodeBackgroundColor();
                            String podcastImageBackgroundColor = params.getPodcastImageBackgroundColor();
                            String textLabelColor = params.getTextLabelColor();
                            String episodeNameTextColor = params.getEpisodeNameTextColor();
                            String podcastsLinkTextColor = params.getPodcastsLinkTextColor();
                            // Sixteen positional arguments, ten of them colors. As with the
                            // articles params, the order must match the domain constructor or
                            // colors swap silently.
                            mappedParams = new se.synenia.prenly.domain.model.startpage.PodcastStartPageComponentParams(header,
                                    description, podcastChannelIds, sortOrder, episodesLimit, includeElements,
                                    partBackgroundColor, headerTextColor, descriptionTextColor, playIconColor,
                                    queueIconColor, podcastEpisodeBackgroundColor, podcastImageBackgroundColor,
                                    textLabelColor, episodeNameTextColor, podcastsLinkTextColor);
                        } else {
                            mappedParams = null;
                        }
                        mappedPart = new se.synenia.prenly.domain.model.startpage.StartPagePartPodcast(id, mappedParams);
                    } else if (part instanceof StartPagePartCarouselLarge) {
                        // Large, medium, small, historical and empty parts all share
                        // CarouselStartPageComponentParams. They delegate the conversion to
                        // CarouselParamsMapper.toCarouselParams only when params are present, and
                        // differ only in which domain part wraps the result.
                        CarouselStartPageComponentParams params = ((StartPagePartCarouselLarge) part).getParams();
                        se.synenia.prenly.domain.model.startpage.CarouselStartPageComponentParams mappedParams = params
                                != null ? CarouselParamsMapper.toCarouselParams(params) : null;
                        mappedPart = new se.synenia.prenly.domain.model.startpage.StartPagePartCarouselLarge(mappedParams);
                    } else if (part instanceof StartPagePartCarouselMedium) {
                        CarouselStartPageComponentParams params = ((StartPagePartCarouselMedium) part).getParams();
                        se.synenia.prenly.domain.model.startpage.CarouselStartPageComponentParams mappedParams = params
                                != null ? CarouselParamsMapper.toCarouselParams(params) : null;
                        mappedPart = new se.synenia.prenly.domain.model.startpage.StartPagePartCarouselMedium(mappedParams);
                    } else if (part instanceof StartPagePartCarouselSmall) {
                        CarouselStartPageComponentParams params = ((StartPagePartCarouselSmall) part).getParams();
                        se.synenia.prenly.domain.model.startpage.CarouselStartPageComponentParams mappedParams = params
                                != null ? CarouselParamsMapper.toCarouselParams(params) : null;
                        mappedPart = new se.synenia.prenly.domain.model.startpage.StartPagePartCarouselSmall(mappedParams);
                    } else if (part instanceof StartPagePartCarousel) {
                        // The sized carousel checks come before this one, so if any sized carousel
                        // type is a subtype of StartPagePartCarousel it is still mapped to its
                        // sized domain part. In that case, moving this branch above them would map
                        // it as a plain carousel.
                        StartPagePartCarousel carousel = (StartPagePartCarousel) part;
                        CarouselStartPageComponentParams params = carousel.getParams();
                        se.synenia.prenly.domain.model.startpage.CarouselStartPageComponentParams mappedParams = params
                                != null ? CarouselParamsMapper.toCarouselParams(params) : null;
                        Integer id = carousel.getId();
                        // The plain carousel constructor takes params first and the id second, the
                        // reverse of the articles and podcast parts.
                        mappedPart = new se.synenia.prenly.domain.model.startpage.StartPagePartCarousel(mappedParams, id);
                    } else if (part instanceof StartPagePartTitleGroup) {
                        // Title groups pass their spacing ints and group types directly. They
                        // rebuild the primary and secondary component holders independently, so
                        // either may be null without affecting the other.
                        StartPagePartTitleGroup titleGroup = (StartPagePartTitleGroup) part;
                        int id = titleGroup.getId();
                        TitleGroupStartPageComponentParams params = titleGroup.getParams();
                        se.synenia.prenly.domain.model.startpage.TitleGroupStartPageComponentParams mappedParams;
                        if (params != null) {
                            int internalSpacing = params.getInternalSpacing();
                            int externalSpacing = params.getExternalSpacing();
                            List<String> groupTypes = params.getGroupTypes();
                            ComponentHolder primaryComponent = params.getPrimaryComponent();
                            se.synenia.prenly.domain.model.startpage.ComponentHolder mappedPrimary;
                            if (primaryComponent != null) {
                                String name = primaryComponent.getName();
                                Map componentParams = primaryComponent.getParams();
                                // The component params map is copied into a new LinkedHashMap that
                                // keeps the source's iteration order. The copy is shallow: its
                                // values are the same objects as in storage, but adding or
                                // removing keys on either map does not affect the other. A null
                                // map stays null.
                                LinkedHashMap componentParamsCopy = componentParams != null ? new LinkedHashMap(componentParams) : null;
                                mappedPrimary = new se.synenia.prenly.domain.model.startpage.ComponentHolder(name, componentParamsCopy);
                            } else {
                                mappedPrimary = null;
                            }
                            ComponentHolder secondaryComponent = params.getSecondaryComponent();
                            se.synenia.prenly.domain.model.startpage.ComponentHolder mappedSecondary;
                            if (secondaryComponent != null) {
                                String name = secondaryComponent.getName();
                                Map componentParams = secondaryComponent.getParams();
                                LinkedHashMap componentParamsCopy = componentParams != null ? new LinkedHashMap(componentParams) : null;
                                mappedSecondary = new se.synenia.prenly.domain.model.startpage.ComponentHolder(name, componentParamsCopy);
                            } else {
                                mappedSecondary = null;
                            }
                            // The domain params take internal spacing, external spacing, group
                            // types, then the primary and secondary holders. Both spacings are
                            // ints, so swapping them would compile.
                            mappedParams = new se.synenia.prenly.domain.model.startpage.TitleGroupStartPageComponentParams(internalSpacing,
                                    externalSpacing, groupTypes, mappedPrimary, mappedSecondary);
                        } else {
                            mappedParams = null;
                        }
                        mappedPart = new se.synenia.prenly.domain.model.startpage.StartPagePartTitleGroup(id, mappedParams);
                    } else if (part instanceof StartPagePartHistorical) {
                        CarouselStartPageComponentParams params = ((StartPagePartHistorical) part).getParams();
                        se.synenia.prenly.domain.model.startpage.CarouselStartPageComponentParams mappedParams = params
                                != null ? CarouselParamsMapper.toCarouselParams(params) : null;
                        mappedPart = new se.synenia.prenly.domain.model.startpage.StartPagePartHistorical(mappedParams);
                    } else if (part instanceof StartPagePartEmpty) {
                        CarouselStartPageComponentParams params = ((StartPagePartEmpty) part).getParams();
                        se.synenia.prenly.domain.model.startpage.CarouselStartPageComponentParams mappedParams = params
                                != null ? CarouselParamsMapper.toCarouselParams(params) : null;
                        mappedPart = new se.synenia.prenly.domain.model.startpage.StartPagePartEmpty(mappedParams);
                    } else {
                        // Any part type without a branch above becomes null here instead of
                        // throwing, unlike an unlisted auth or CMP type.
                        mappedPart = null;
                    }
                    mappedParts.add(mappedPart);
                }
                // filterNotNull removes those nulls while keeping order, and the result is then
                // copied into an ArrayList for the layout. For example, stored parts articles, an
                // unlisted type and banner give mappedParts [articles, null, banner] and a layout
                // with two parts, articles then banner.
                List nonNullParts = CollectionsKt.filterNotNull(mappedParts);
                ArrayList layoutParts = new ArrayList(nonNullParts);
                mappedLayout = new se.synenia.prenly.domain.model.StartPageLayout(type, layoutParts);
            } else {
                mappedLayout = null;
            }
            // The start page takes its four colors and image first, then the top bar and layout,
            // either of which may be null.
            mappedStartPage = new se.synenia.prenly.domain.model.StartPageData(backgroundColor, primaryColor, secondaryColor,
                    backgroundImage, mappedTopBar, mappedLayout);
        } else {
            mappedStartPage = null;
        }
        Statistics statistics = storage.getStatistics();
        // The statistics list is never null. Absent statistics give the shared emptyList()
        // list, and present statistics give a fresh list.
        List statisticsModules;
        if (statistics != null) {
            Iterable<StatisticsModule> modules = statistics.getModules();
            ArrayList<PulseStatisticsModule> mappedModules = new ArrayList<>();
            // The statistics list and mappedModules are the same object, so modules added in the
            // loop below end up in the list assigned here.
            statisticsModules = mappedModules;
            for (StatisticsModule module : modules) {
                PulseStatisticsModule mappedModule;
                // The storage and domain classes share the name PulseStatisticsModule; the domain
                // one is imported, so the storage one is written fully qualified. Only Pulse
                // modules are recognised, and any other module type yields null and is skipped.
                if (module instanceof se.synenia.storage.model.appconfig.PulseStatisticsModule) {
                    se.synenia.storage.model.appconfig.PulseStatisticsModule.Config config = ((se.synenia.storage.model.appconfig.PulseStatisticsModule) module)
                            .getConfig();
                    PulseStatisticsModule.Config mappedConfig;
                    // Config and its consent-purpose mapping are each optional. A missing config
                    // gives a module with a null config, and a missing mapping gives a config with
                    // a null mapping.
                    if (config != null) {
                        String clientId = config.getClientId();
                        String subscriptionName = config.getSubscriptionName();
                        se.synenia.storage.model.appconfig.PulseStatisticsModule.ConsentPurposeMapping consentPurposeMapping = config.getConsentPurposeMapping();
                        PulseStatisticsModule.ConsentPurposeMapping mappedMapping;
                        if (consentPurposeMapping != null) {
                            List<String> analytics = consentPurposeMapping.getAnalytics();
                            List<String> marketing = consentPurposeMapping.getMarketing();
                            List<String> advertisement = consentPurposeMapping.getAdvertisement();
                            List<String> personalization = consentPurposeMapping.getPersonalization();
                            // The mapping takes the analytics, marketing, advertisement and
                            // personalization lists in that order. All four are List<String>, so a
                            // swap would compile and reassign consent purposes.
                            mappedMapping = new PulseStatisticsModule.ConsentPurposeMapping(analytics, marketing,
                                    advertisement, personalization);
                        } else {
                            mappedMapping = null;
                        }
                        mappedConfig = new PulseStatisticsModule.Config(clientId, subscriptionName, mappedMapping);
                    } else {
                        mappedConfig = null;
                    }
                    mappedModule = new PulseStatisticsModule(mappedConfig);
                } else {
                    mappedModule = null;
                }
                // Unrecognised modules are dropped rather than added as null, so the module list
                // never contains null.
                if (mappedModule != null) {
                    mappedModules.add(mappedModule);
                }
            }
        } else {
            statisticsModules = CollectionsKt.emptyList();
        }
        // Statistics is always non-null in the domain config, because it wraps either the filled
        // list or the empty list.
        se.synenia.prenly.domain.reporting.model.Statistics mappedStatistics = new se.synenia.prenly.domain.reporting.model.Statistics(statisticsModules);
        String mediaHost = storage.getMediaHost();
        // Settings are dereferenced directly, so stored settings must be present. Only the
        // account-delete URL is carried into AppConfigSettings.
        String accountDeleteUrl = storage.getSettings().getAccountDeleteUrl();
        AppConfigSettings settings = new AppConfigSettings(accountDeleteUrl);
        String appRating = storage.getAppRating();
        // Title page and context token each become null when absent. A present title page carries
        // its enabled flag, and a present context token carries its enabled flag and API URL.
        TitlePage titlePage = storage.getTitlePage();
        se.synenia.prenly.domain.model.TitlePage mappedTitlePage;
        if (titlePage != null) {
            boolean enabled = titlePage.getEnabled();
            mappedTitlePage = new se.synenia.prenly.domain.model.TitlePage(enabled);
        } else {
            mappedTitlePage = null;
        }
        ContextToken contextToken = storage.getContextToken();
        se.synenia.prenly.domain.model.ContextToken mappedContextToken;
        if (contextToken != null) {
            boolean enabled = contextToken.getEnabled();
            String apiUrl = contextToken.getApiUrl();
            mappedContextToken = new se.synenia.prenly.domain.model.ContextToken(enabled, apiUrl);
        } else {
            mappedContextToken = null;
        }
        // first mode whose JSON value matches the stored one, or null
        AppConfig.CollectiveWorkMode collectiveWorkMode = null;
        // Intrinsics.areEqual is a null-safe equals, so a null stored mode does not throw. It
        // matches only a mode whose JSON value is null; otherwise the mode stays null. The stored
        // value is read again for each candidate.
        for (AppConfig.CollectiveWorkMode candidate : AppConfig.CollectiveWorkMode.getEntries()) {
            if (Intrinsics.areEqual(candidate.getJsonValue(), storage.getCollectiveWorkMode())) {
                collectiveWorkMode = candidate;
                break;
            }
        }
        // The constructor is positional with twenty-six arguments, so added fields must be placed
        // to match it. The last argument is always false here, whatever storage holds.
        return new AppConfig(appBaseUrl, appName, archiveDatepickerEarliestDate, mappedAuth, mappedCmp, mappedFavorites,
                appHasIssueSearch, startPageArchive, sharingEnabled, topBarBackgroundColor, topBarTextColor,
                tabBarSelectedTextColor, tabBarBackgroundColor, tabPageList, productList, titlesWithAds, mappedStartPage,
                mappedStatistics, mediaHost, settings, archiveTitleSingleSelect, appRating, mappedTitlePage,
                mappedContextToken, collectiveWorkMode, false);
    }
}
