/*
 * Converts a domain app configuration into its storage record in a single static call, with no
 * shared state and no required call order. Each section is read from the domain object, rebuilt as
 * its storage counterpart and held in a local. The sections are, in order, authentication, consent
 * management, favorites, tab pages, in-app products, the start page, statistics, settings, title
 * page, collective work mode and context token. Consent purpose maps and carousel parameters are
 * delegated to CmpMappers and CarouselParamsMapper. All the locals meet in one positional
 * constructor call at the end. Some sealed-type dispatches throw on an unmatched subtype, while
 * start page parts and statistics modules drop one silently.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

import se.synenia.prenly.domain.consentmanagement.Cmp;
import se.synenia.prenly.domain.consentmanagement.DidomiCmp;
import se.synenia.prenly.domain.consentmanagement.NoCmp;
import se.synenia.prenly.domain.consentmanagement.PrenlyCmp;
import se.synenia.prenly.domain.consentmanagement.SourcepointCmp;
import se.synenia.prenly.domain.consentmanagement.UsercentricsCmp;
import se.synenia.prenly.domain.model.AppConfig;
import se.synenia.prenly.domain.model.AppConfigFavorites;
import se.synenia.prenly.domain.model.Auth;
import se.synenia.prenly.domain.model.ContextToken;
import se.synenia.prenly.domain.model.InAppProducts;
import se.synenia.prenly.domain.model.LatestIssueParams;
import se.synenia.prenly.domain.model.NoAuthModule;
import se.synenia.prenly.domain.model.OAuth2AuthorizationCode;
import se.synenia.prenly.domain.model.Spid;
import se.synenia.prenly.domain.model.StartPageData;
import se.synenia.prenly.domain.model.StartPageLayout;
import se.synenia.prenly.domain.model.TitlePage;
import se.synenia.prenly.domain.model.UserPass;
import se.synenia.prenly.domain.model.startpage.ArticlesParams;
import se.synenia.prenly.domain.model.startpage.BannerImage;
import se.synenia.prenly.domain.model.startpage.CarouselStartPageComponentParams;
import se.synenia.prenly.domain.model.startpage.PodcastStartPageComponentParams;
import se.synenia.prenly.domain.model.startpage.SingleIssueStartPageComponentParams;
import se.synenia.prenly.domain.model.startpage.StartPagePart;
import se.synenia.prenly.domain.model.startpage.StartPagePartArticles;
import se.synenia.prenly.domain.model.startpage.StartPagePartBanner;
import se.synenia.prenly.domain.model.startpage.StartPagePartCarousel;
import se.synenia.prenly.domain.model.startpage.StartPagePartCarouselLarge;
import se.synenia.prenly.domain.model.startpage.StartPagePartCarouselMedium;
import se.synenia.prenly.domain.model.startpage.StartPagePartCarouselSmall;
import se.synenia.prenly.domain.model.startpage.StartPagePartEmpty;
import se.synenia.prenly.domain.model.startpage.StartPagePartHistorical;
import se.synenia.prenly.domain.model.startpage.StartPagePartLatestIssueHeader;
import se.synenia.prenly.domain.model.startpage.StartPagePartPodcast;
import se.synenia.prenly.domain.model.startpage.StartPagePartSingleIssue;
import se.synenia.prenly.domain.model.startpage.StartPagePartText;
import se.synenia.prenly.domain.model.startpage.StartPagePartTitleGroup;
import se.synenia.prenly.domain.model.startpage.StartPageTopBar;
import se.synenia.prenly.domain.model.startpage.TabPage;
import se.synenia.prenly.domain.model.startpage.TextStartPageComponentParams;
import se.synenia.prenly.domain.model.startpage.TitleGroupStartPageComponentParams;
import se.synenia.prenly.domain.model.startpage.banner.BannerParams;
import se.synenia.prenly.domain.model.startpage.banner.BannerTarget;
import se.synenia.prenly.domain.model.startpage.banner.BannerTargetApp;
import se.synenia.prenly.domain.model.startpage.banner.BannerTargetEmpty;
import se.synenia.prenly.domain.model.startpage.banner.BannerTargetIssue;
import se.synenia.prenly.domain.model.startpage.banner.BannerTargetLink;
import se.synenia.prenly.domain.model.startpage.banner.BannerTargetLogin;
import se.synenia.prenly.domain.reporting.model.Statistics;
import se.synenia.prenly.domain.reporting.model.StatisticsModule;
import se.synenia.storage.model.appconfig.AppConfigurationStorage;
import se.synenia.storage.model.appconfig.CmpStorageModel;
import se.synenia.storage.model.appconfig.Favorites;
import se.synenia.storage.model.appconfig.FeatureByPurpose;
import se.synenia.storage.model.appconfig.PulseStatisticsModule;
import se.synenia.storage.model.appconfig.Settings;

/**
 * Maps a domain AppConfig into the storage model AppConfigurationStorage in one pass. Optional
 * sub-objects that are null in the domain stay null in storage, and a domain subtype with no
 * branch here throws NoWhenBranchMatchedException. The lists tabPages, getInAppProducts(), settings and
 * the start page parts list are dereferenced without a null check, so a null there fails with a
 * NullPointerException.
 */
public abstract class AppConfigStorageMapper {
    /**
     * Builds the result top to bottom from locals and passes them to the AppConfigurationStorage
     * constructor by position, not in the order they were read. For example,
     * archiveTitleSingleSelect is read early but passed after settings. Reordering the constructor
     * arguments therefore silently swaps values of the same type, such as the several colour
     * strings. Nothing is cached, so each call rebuilds every storage object from scratch.
     */
    public static AppConfigurationStorage toAppConfigurationStorage(AppConfig appConfig) {
        String appBaseUrl = appConfig.getAppBaseUrl();
        String appName = appConfig.getAppName();

        // Authentication is dispatched by runtime type over a fixed chain of instanceof checks. A
        // null auth fails every instanceof test, so the position of the explicit null branch
        // between UserPass and NoAuthModule does not change which branch runs.
        Auth auth = appConfig.getAuth();
        se.synenia.storage.model.appconfig.Auth authModule;
        if (auth instanceof OAuth2AuthorizationCode) {
            OAuth2AuthorizationCode oAuth2AuthorizationCode = (OAuth2AuthorizationCode) auth;
            se.synenia.storage.model.appconfig.OAuth2AuthorizationCode.Config config = null;

            // The enabled and showLogin flags are copied even when the config is absent, so a
            // module without config is still stored with both flags.
            boolean enabled = oAuth2AuthorizationCode.getEnabled();
            boolean showLogin = oAuth2AuthorizationCode.getShowLogin();

            OAuth2AuthorizationCode.Config configModel = oAuth2AuthorizationCode.getConfig();
            // The whole storage config stays null when the domain config is null. Once a config
            // exists, its getOauth2() result is dereferenced directly, so a config requires a
            // nested Oauth2 object.
            if (configModel != null) {
                String externalLogoutUrl = configModel.getExternalLogoutUrl();

                OAuth2AuthorizationCode.Oauth2 apiModel = configModel.getOauth2();
                String authorizationEndpoint = apiModel.getAuthorizationEndpoint();
                String clientId = apiModel.getClientId();
                String scope = apiModel.getScope();

                // The storage Oauth2 constructor takes authorizationEndpoint, clientId and scope
                // in that order. All three are strings, so a swap would compile without complaint.
                se.synenia.storage.model.appconfig.OAuth2AuthorizationCode.Oauth2 dbModel = new se.synenia.storage.model.appconfig.OAuth2AuthorizationCode.Oauth2(authorizationEndpoint, clientId, scope);
                // The storage config pairs the external logout URL with the rebuilt Oauth2 object,
                // mirroring the domain nesting one level at a time.
                config = new se.synenia.storage.model.appconfig.OAuth2AuthorizationCode.Config(externalLogoutUrl, dbModel);
            }
            authModule = new se.synenia.storage.model.appconfig.OAuth2AuthorizationCode(enabled, showLogin, config);
        } else if (auth instanceof Spid) {
            Spid spid = (Spid) auth;
            se.synenia.storage.model.appconfig.Spid.Config config = null;

            boolean enabled = spid.getEnabled();
            boolean showLogin = spid.getShowLogin();
            // Spid follows the same shape as the OAuth2 branch: the flags are always copied, and
            // the config is rebuilt only when present.
            Spid.Config configModel = spid.getConfig();
            if (configModel != null) {
                String apiEnvironment = configModel.getApiEnvironment();

                // As with OAuth2, a present Spid config must carry an Oauth2 object, because
                // getPublicClientId is called on it without a check.
                Spid.Oauth2 apiModel = configModel.getOauth2();
                String publicClientId = apiModel.getPublicClientId();
                String serverClientId = apiModel.getServerClientId();

                // Arguments go public client id first and server client id second. Both are
                // strings, so the order is only enforced by reading the storage constructor.
                se.synenia.storage.model.appconfig.Spid.Oauth2 dbModel = new se.synenia.storage.model.appconfig.Spid.Oauth2(publicClientId, serverClientId);
                config = new se.synenia.storage.model.appconfig.Spid.Config(apiEnvironment, dbModel);
            }
            authModule = new se.synenia.storage.model.appconfig.Spid(enabled, showLogin, config);
        } else if (auth instanceof UserPass) {
            // UserPass has no config object, so only the two flags survive into storage.
            UserPass userPass = (UserPass) auth;
            boolean enabled = userPass.getEnabled();
            boolean showLogin = userPass.getShowLogin();
            authModule = new se.synenia.storage.model.appconfig.UserPass(enabled, showLogin);
        } else if (auth == null) {
            // A missing auth is stored as a null auth module rather than a disabled one.
            authModule = null;
        } else if (auth instanceof NoAuthModule) {
            // NoAuthModule still stores enabled and showLogin, so it is distinct in storage from a
            // null auth.
            NoAuthModule noAuth = (NoAuthModule) auth;
            boolean enabled = noAuth.getEnabled();
            boolean showLogin = noAuth.getShowLogin();
            authModule = new se.synenia.storage.model.appconfig.NoAuthModule(enabled, showLogin);
        } else {
            // Reached only by an Auth subtype not listed above, so adding a new domain auth type
            // requires a new branch here before any config using it can be stored.
            throw new NoWhenBranchMatchedException();
        }

        // The consent-management provider is dispatched by runtime type. Every non-null branch
        // maps the feature-by-purpose structure through CmpMappers.toFeatureByPurpose and copies
        // the versionHash unchanged. Only the provider-specific config differs between branches.
        Cmp cmp = appConfig.getCmp();
        CmpStorageModel consentManagementTO;
        if (cmp instanceof PrenlyCmp) {
            PrenlyCmp cm = (PrenlyCmp) cmp;
            FeatureByPurpose purpose = CmpMappers.toFeatureByPurpose(cm.getFeatureByPurpose());
            String versionHash = cm.getVersionHash();

            // The Prenly branch dereferences config, its texts, and the introduction and
            // customSettings components without null checks. A Prenly CMP must therefore carry all
            // four.
            PrenlyCmp.Config config = cm.getConfig();

            PrenlyCmp.Config.PrenlyCmpTexts texts = config.getTexts();
            PrenlyCmp.Config.PrenlyCmpTextComponent introduction = texts.getIntroduction();
            // Each text component is reduced to its heading and HTML description. The same
            // two-field storage type is reused for the introduction and the custom settings.
            se.synenia.storage.model.appconfig.PrenlyCmp.Config.PrenlyCmpTextComponent introductionDb = new se.synenia.storage.model.appconfig.PrenlyCmp.Config.PrenlyCmpTextComponent(introduction.getHeading(), introduction.getDescriptionHtml());

            PrenlyCmp.Config.PrenlyCmpTextComponent customSettings = texts.getCustomSettings();
            se.synenia.storage.model.appconfig.PrenlyCmp.Config.PrenlyCmpTextComponent customSettingsDb = new se.synenia.storage.model.appconfig.PrenlyCmp.Config.PrenlyCmpTextComponent(customSettings.getHeading(), customSettings.getDescriptionHtml());

            // collectionSizeOrDefault returns the source size when the iterable is a Collection
            // and 10 otherwise, and the result is used only as the initial capacity. For example,
            // three purposes give an ArrayList of capacity 3 with no resizing.
            List<se.synenia.storage.model.appconfig.PrenlyCmp.Config.PrenlyPurposesTO> purposesTo = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(texts.getPurposes(), 10));
            // Purposes
            for (PrenlyCmp.Config.PrenlyPurposes purposes : texts.getPurposes()) {
                // Purposes are appended in iteration order, so their storage order matches the
                // domain list, and duplicates are kept as they are.
                se.synenia.storage.model.appconfig.PrenlyCmp.Config.PrenlyPurposesTO p = new se.synenia.storage.model.appconfig.PrenlyCmp.Config.PrenlyPurposesTO(purposes.getId(), purposes.getHeading(), purposes.getDescriptionHtml());
                purposesTo.add(p);
            }
            se.synenia.storage.model.appconfig.PrenlyCmp.Config.PrenlyCmpTexts textsDb = new se.synenia.storage.model.appconfig.PrenlyCmp.Config.PrenlyCmpTexts(introductionDb, customSettingsDb, purposesTo);
            // Both expiry values are copied as plain ints without conversion or validation. Any
            // unit they carry in the domain model carries over unchanged.
            int consentExpiresIn = config.getConsentExpiresIn();
            int fullyRejectedConsentExpiresIn = config.getFullyRejectedConsentExpiresIn();

            // The storage config is assembled from the rebuilt texts plus the two expiry ints, in
            // that order.
            se.synenia.storage.model.appconfig.PrenlyCmp.Config configDb = new se.synenia.storage.model.appconfig.PrenlyCmp.Config(textsDb, consentExpiresIn, fullyRejectedConsentExpiresIn);

            consentManagementTO = new se.synenia.storage.model.appconfig.PrenlyCmp(purpose, versionHash, configDb);
        }
        else if (cmp instanceof DidomiCmp) {
            DidomiCmp cm = (DidomiCmp) cmp;
            FeatureByPurpose purpose = CmpMappers.toFeatureByPurpose(cm.getFeatureByPurpose());
            String versionHash = cm.getVersionHash();

            DidomiCmp.Config config = cm.getConfig();

            // Didomi purpose ids are looked up once per purpose (FUNCTIONAL, ANALYTICAL,
            // MARKETING) and passed on as returned, with no default. A purpose absent from the map
            // therefore reaches storage as null, unlike the Sourcepoint branch, which substitutes
            // an empty list.
            se.synenia.storage.model.appconfig.DidomiCmp.Config.PurposeIds purposeIdsDb =
                    new se.synenia.storage.model.appconfig.DidomiCmp.Config.PurposeIds(
                            config.getPurposeIds().get(Cmp.Purpose.FUNCTIONAL),
                            config.getPurposeIds().get(Cmp.Purpose.ANALYTICAL),
                            config.getPurposeIds().get(Cmp.Purpose.MARKETING)
                    );

            // The vendor ids keyed by feature are converted by CmpMappers into a raw LinkedHashMap
            // for storage. The insertion order that LinkedHashMap keeps is whatever CmpMappers
            // produces.
            LinkedHashMap vendorsJsonMap = CmpMappers.toStorageMap(config.getVendorIdsByFeature());

            // The Didomi storage config takes the API key, the notice id, the purpose ids and the
            // vendor map, in that order.
            se.synenia.storage.model.appconfig.DidomiCmp.Config configDb = new se.synenia.storage.model.appconfig.DidomiCmp.Config(config.getApiKey(), config.getNoticeId(), purposeIdsDb, vendorsJsonMap);
            consentManagementTO = new se.synenia.storage.model.appconfig.DidomiCmp(purpose, versionHash, configDb);
        }
        else if (cmp instanceof SourcepointCmp) {
            SourcepointCmp cm = (SourcepointCmp) cmp;
            FeatureByPurpose purpose = CmpMappers.toFeatureByPurpose(cm.getFeatureByPurpose());
            String versionHash = cm.getVersionHash();
            SourcepointCmp.Config config = cm.getConfig();

                // Each Sourcepoint purpose list falls back to an empty list when the lookup yields
                // null, so storage never gets a null list here. For example, a map holding only
                // FUNCTIONAL = [5] produces PurposeIds([5], [], []). Each present key is looked up
                // twice, once to test and once to pass.
                se.synenia.storage.model.appconfig.SourcepointCmp.Config.PurposeIds purposeIdsDb =
                        new se.synenia.storage.model.appconfig.SourcepointCmp.Config.PurposeIds(
                                config.getPurposeIds().get(Cmp.Purpose.FUNCTIONAL) != null ?
                                        config.getPurposeIds().get(Cmp.Purpose.FUNCTIONAL) :
                                        (List) CollectionsKt.emptyList(),
                                config.getPurposeIds().get(Cmp.Purpose.ANALYTICAL) != null ?
                                        config.getPurposeIds().get(Cmp.Purpose.ANALYTICAL) :
                                        (List) CollectionsKt.emptyList(),
                                config.getPurposeIds().get(Cmp.Purpose.MARKETING) != null ?
                                        config.getPurposeIds().get(Cmp.Purpose.MARKETING) :
                                        (List) CollectionsKt.emptyList()
                        );
                // Account id, property id, property name and privacy manager id are copied
                // positionally ahead of the purpose ids.
                se.synenia.storage.model.appconfig.SourcepointCmp.Config configDb =
                        new se.synenia.storage.model.appconfig.SourcepointCmp.Config(config.getAccountId(), config.getPropertyId(), config.getPropertyName(),
                                config.getPrivacyManagerId(), purposeIdsDb);
            consentManagementTO = new se.synenia.storage.model.appconfig.SourcepointCmp(purpose, versionHash, configDb);
        }
        else if (cmp instanceof UsercentricsCmp) {
            UsercentricsCmp cm = (UsercentricsCmp) cmp;
            FeatureByPurpose purpose = CmpMappers.toFeatureByPurpose(cm.getFeatureByPurpose());
            String versionHash = cm.getVersionHash();
            UsercentricsCmp.Config config = cm.getConfig();

                // Usercentrics keeps only the settings id and the service-ids-by-feature map,
                // converted through the same CmpMappers.toStorageMap used for Didomi vendors.
                se.synenia.storage.model.appconfig.UsercentricsCmp.Config configDb =
                        new se.synenia.storage.model.appconfig.UsercentricsCmp.Config(config.getSettingsId(),
                                CmpMappers.toStorageMap(config.getServiceIdsByFeature()));
            consentManagementTO = new se.synenia.storage.model.appconfig.UsercentricsCmp(purpose, versionHash, configDb);
        }
        else if (cmp instanceof NoCmp) {
            // NoCmp still stores the feature-by-purpose mapping and the version hash, so purpose
            // data survives even without a consent provider.
            NoCmp cm = (NoCmp) cmp;
            FeatureByPurpose purpose = CmpMappers.toFeatureByPurpose(cm.getFeatureByPurpose());
            String versionHash = cm.getVersionHash();
            consentManagementTO = new se.synenia.storage.model.appconfig.NoCmp(purpose, versionHash);
        }
        else if (cmp == null) {
            // A null CMP is stored as null, which is distinct from NoCmp.
            consentManagementTO = null;
        }
        else {
            // Thrown for any Cmp subtype without a branch, which stops the whole mapping rather
            // than storing partial consent data.
            throw new NoWhenBranchMatchedException();
        }

        // Favorites carry only the titles-enabled value, and a missing favorites object stays
        // null.
        AppConfigFavorites favorites = appConfig.favorites;
        Favorites favoritesDb = null;
        if (favorites != null) {
            favoritesDb = new Favorites(
                    favorites.getTitlesEnabled()
            );
        }

        // These values mix getter calls and direct field reads on AppConfig, so a change to either
        // accessor style must be checked against the domain class.
        boolean isArchiveSearchEnabled = appConfig.isArchiveSearchEnabled();
        boolean archiveTitleSingleSelect = appConfig.archiveTitleSingleSelect;
        String homeTabChecksum = appConfig.homeTabChecksum;

        boolean sharingEnabled = appConfig.isSharingEnabled();
        String topBarBackgroundColor = appConfig.getTopBarBackgroundColor();
        String topBarTextColor = appConfig.getTopBarTextColor();

        // Tab pages are mapped in list order, pre-sized the same way as the purposes list.
        List<se.synenia.storage.model.appconfig.TabPage> tabPages = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(appConfig.tabPages, 10));
        for (TabPage tab : appConfig.tabPages) {
            String name = tab.getName();

            // The tab type is mapped name-for-name onto the storage enum. A null type matches none
            // of the == comparisons and falls through to the throw, so every tab must have a
            // non-null type.
            TabPage.TabPageType type = tab.getType();
            se.synenia.storage.model.appconfig.TabPage.TabPageType tabPageType;
            if (type == TabPage.TabPageType.START) {
                tabPageType = se.synenia.storage.model.appconfig.TabPage.TabPageType.START;
            } else if (type == TabPage.TabPageType.ARCHIVE) {
                tabPageType = se.synenia.storage.model.appconfig.TabPage.TabPageType.ARCHIVE;
            } else if (type == TabPage.TabPageType.MY_CONTENT) {
                tabPageType = se.synenia.storage.model.appconfig.TabPage.TabPageType.MY_CONTENT;
            } else if (type == TabPage.TabPageType.TITLE_PAGE) {
                tabPageType = se.synenia.storage.model.appconfig.TabPage.TabPageType.TITLE_PAGE;
            } else if (type == TabPage.TabPageType.PODCASTS) {
                tabPageType = se.synenia.storage.model.appconfig.TabPage.TabPageType.PODCASTS;
            } else if (type == TabPage.TabPageType.SETTINGS) {
                tabPageType = se.synenia.storage.model.appconfig.TabPage.TabPageType.SETTINGS;
            } else if (type == TabPage.TabPageType.CUSTOM) {
                tabPageType = se.synenia.storage.model.appconfig.TabPage.TabPageType.CUSTOM;
            } else if (type == TabPage.TabPageType.UNKNOWN) {
                tabPageType = se.synenia.storage.model.appconfig.TabPage.TabPageType.UNKNOWN;
            } else {
                // Unexpected type, update the mapping
                throw new NoWhenBranchMatchedException();
            }
            // The icon mapping is likewise one-to-one by constant name, including UNKNOWN. A null
            // icon also reaches the throw.
            TabPage.TabPageIcon icon = tab.getIcon();

            se.synenia.storage.model.appconfig.TabPage.TabPageIcon tabPageIcon;
            if (icon == TabPage.TabPageIcon.CALENDAR) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.CALENDAR;
            } else if (icon == TabPage.TabPageIcon.CART) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.CART;
            } else if (icon == TabPage.TabPageIcon.CHESS_HORSE) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.CHESS_HORSE;
            } else if (icon == TabPage.TabPageIcon.CLOCK) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.CLOCK;
            } else if (icon == TabPage.TabPageIcon.CONTACT) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.CONTACT;
            } else if (icon == TabPage.TabPageIcon.DOWNLOAD) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.DOWNLOAD;
            } else if (icon == TabPage.TabPageIcon.GALLERY) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.GALLERY;
            } else if (icon == TabPage.TabPageIcon.GEAR) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.GEAR;
            } else if (icon == TabPage.TabPageIcon.GRID) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.GRID;
            } else if (icon == TabPage.TabPageIcon.HEADPHONES) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.HEADPHONES;
            } else if (icon == TabPage.TabPageIcon.HEART) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.HEART;
            } else if (icon == TabPage.TabPageIcon.HEART_OUTLINE) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.HEART_OUTLINE;
            } else if (icon == TabPage.TabPageIcon.HOUSE) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.HOUSE;
            } else if (icon == TabPage.TabPageIcon.LINK) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.LINK;
            } else if (icon == TabPage.TabPageIcon.LIST) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.LIST;
            } else if (icon == TabPage.TabPageIcon.MAGNIFIER) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.MAGNIFIER;
            } else if (icon == TabPage.TabPageIcon.MICROPHONE) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.MICROPHONE;
            } else if (icon == TabPage.TabPageIcon.NEWS) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.NEWS;
            } else if (icon == TabPage.TabPageIcon.NEWSPAPER) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.NEWSPAPER;
            } else if (icon == TabPage.TabPageIcon.SEARCH) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.SEARCH;
            } else if (icon == TabPage.TabPageIcon.SUDOKU) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.SUDOKU;
            } else if (icon == TabPage.TabPageIcon.TOOLS) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.TOOLS;
            } else if (icon == TabPage.TabPageIcon.USER) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.USER;
            } else if (icon == TabPage.TabPageIcon.USER_WITH_PAPER) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.USER_WITH_PAPER;
            } else if (icon == TabPage.TabPageIcon.VIDEO) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.VIDEO;
            } else if (icon == TabPage.TabPageIcon.WEB) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.WEB;
            } else if (icon == TabPage.TabPageIcon.UNKNOWN) {
                tabPageIcon = se.synenia.storage.model.appconfig.TabPage.TabPageIcon.UNKNOWN;
            } else {
                // Unexpected icon, update the mapping
                throw new NoWhenBranchMatchedException();
            }

            // Custom tab properties are optional. When present, the URL, the browser-navigator
            // flag, the JS bridge flag and the extra HTTP headers are copied in that order. The
            // headers object is passed as the same reference, not rebuilt.
            se.synenia.storage.model.appconfig.TabPage.CustomTabProperties customTabProperties = null;
            TabPage.CustomTabProperties customTabPropertiesInput = tab.getCustomTabProperties();
            if (customTabPropertiesInput != null) {
                customTabProperties = new se.synenia.storage.model.appconfig.TabPage.CustomTabProperties(customTabPropertiesInput.getUrl(),
                        customTabPropertiesInput.getShowBrowserNavigator(),
                        customTabPropertiesInput.getEnableJsBridge(), customTabPropertiesInput.getExtraHttpHeaders());
            }

            // The storage TabPage takes type, icon, name and custom properties, in a different
            // order from the one in which they were read above.
            tabPages.add(new se.synenia.storage.model.appconfig.TabPage(tabPageType, tabPageIcon, name, customTabProperties));
        }

        String tabBarSelectedTextColor = appConfig.getTabBarSelectedTextColor();
        String tabBarBackgroundColor = appConfig.getTabBarBackgroundColor();

        // In-app products are rebuilt one row per domain product in list order. active and
        // titleIds are read as fields, and the titleIds reference is passed through without being
        // rebuilt.
        List<se.synenia.storage.model.appconfig.InAppProducts> inAppProducts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(appConfig.getInAppProducts(), 10));
        for (InAppProducts p : appConfig.getInAppProducts()) {
            se.synenia.storage.model.appconfig.InAppProducts row = new se.synenia.storage.model.appconfig.InAppProducts(p.getPackageName(), p.getProductName(), p.getPurchaseType(), p.getPurchaseKind(), p.active, p.titleIds);
            inAppProducts.add(row);
        }
        // titlesWithAds is handed over as the same list reference, so later changes to the domain
        // list are visible in the storage object.
        List<Integer> titlesWithAds = appConfig.titlesWithAds;

        // The start page is optional, and a null start page leaves the storage start page null.
        // Inside it, the top bar and the layout are each optional on their own.
        StartPageData startPage = appConfig.startPage;
        se.synenia.storage.model.appconfig.StartPageData startPageTO = null;
        if (startPage != null) {
            se.synenia.storage.model.startpage.StartPageTopBar startPageTopBarTO = null;
            StartPageTopBar startPageTopBar = startPage.getTopBar();
            if (startPageTopBar != null) {
                // The top bar copies background colour, image, text colour and the hidden flag, in
                // that order.
                startPageTopBarTO = new se.synenia.storage.model.startpage.StartPageTopBar(
                        startPageTopBar.getBackgroundColor(),
                        startPageTopBar.getImage(),
                        startPageTopBar.getTextColor(),
                        startPageTopBar.getHidden()
                );
            }

            se.synenia.storage.model.appconfig.StartPageLayout startPageLayoutTO = null;
            StartPageLayout startPageLayout = startPage.getLayout();
            // A layout is rebuilt part by part. A missing layout yields a start page with a null
            // layout rather than an empty one.
            if (startPageLayout != null) {
                List<se.synenia.storage.model.startpage.StartPagePart> parts = new ArrayList<>();
                for (StartPagePart part : startPageLayout.getParts()) {
                    // item stays null for any part type that has no branch below. Such parts are
                    // skipped rather than rejected, unlike auth and CMP subtypes, which throw.
                    se.synenia.storage.model.startpage.StartPagePart item = null;
                    if (part instanceof StartPagePartArticles) {
                        StartPagePartArticles startPagePartArticles = (StartPagePartArticles) part;

                        se.synenia.storage.model.startpage.ArticlesParams params = null;
                        ArticlesParams startPagePartArticlesParams = startPagePartArticles.getParams();
                        if (startPagePartArticlesParams != null) {
                            // Article titles are copied through toMutableList into a new list,
                            // while most other fields are passed as is. The sixteen arguments are
                            // positional and mostly colour strings, so their order must match the
                            // storage constructor exactly.
                            params = new se.synenia.storage.model.startpage.ArticlesParams(startPagePartArticlesParams.getHeader(), startPagePartArticlesParams.getDescription(),
                                    CollectionsKt.toMutableList(startPagePartArticlesParams.getTitles()), startPagePartArticlesParams.getIssueId(),
                                    startPagePartArticlesParams.getShowAudioPlayAll(), startPagePartArticlesParams.getShowAudioPlayAndQueue(),
                                    startPagePartArticlesParams.getBackgroundColor(), startPagePartArticlesParams.getArticleBackgroundColor(),
                                    startPagePartArticlesParams.getArticleImageBackgroundColor(), startPagePartArticlesParams.getHeaderTextColor(),
                                    startPagePartArticlesParams.getDescriptionTextColor(), startPagePartArticlesParams.getArticleLabelTextColor(),
                                    startPagePartArticlesParams.getArticleHeadingTextColor(), startPagePartArticlesParams.getArticleExcerptTextColor(),
                                    startPagePartArticlesParams.getPlayIconColor(), startPagePartArticlesParams.getQueueIconColor());
                        }

                        // Articles, Podcast, plain Carousel and TitleGroup parts carry their id
                        // into storage. The other part types are stored without one.
                        item = new se.synenia.storage.model.startpage.StartPagePartArticles(params, startPagePartArticles.getId());
                    } else if (part instanceof StartPagePartLatestIssueHeader) {
                        StartPagePartLatestIssueHeader startPagePartLatestIssueHeader = (StartPagePartLatestIssueHeader) part;

                        se.synenia.storage.model.appconfig.LatestIssueParams params = null;
                        LatestIssueParams startPagePartLatestIssueHeaderParams = startPagePartLatestIssueHeader.getParams();
                        if (startPagePartLatestIssueHeaderParams != null) {
                            // The latest-issue header params go to a storage type in the appconfig
                            // package rather than startpage. Here the titles list is passed
                            // directly, without the copy used for articles.
                            // showIssueDownloadButton is read as a field, while the rest use
                            // getters.
                            params = new se.synenia.storage.model.appconfig.LatestIssueParams(startPagePartLatestIssueHeaderParams.getHeader(), startPagePartLatestIssueHeaderParams.getSubheader(),
                            startPagePartLatestIssueHeaderParams.getTitles(), startPagePartLatestIssueHeaderParams.getIssueId(),
                            startPagePartLatestIssueHeaderParams.getLogotype(), startPagePartLatestIssueHeaderParams.getBackgroundColor(),
                            startPagePartLatestIssueHeaderParams.getDescriptionBackgroundColor(), startPagePartLatestIssueHeaderParams.getPrimaryTextColor(),
                            startPagePartLatestIssueHeaderParams.getSecondaryTextColor(), startPagePartLatestIssueHeaderParams.getButtonBackroundColor(),
                            startPagePartLatestIssueHeaderParams.getButtonTextColor(), startPagePartLatestIssueHeaderParams.getButtonText(),
                                    startPagePartLatestIssueHeaderParams.showIssueDownloadButton);
                        }

                        item = new se.synenia.storage.model.startpage.StartPagePartLatestIssueHeader(params);
                    } else if (part instanceof StartPagePartSingleIssue) {
                        StartPagePartSingleIssue singleIssue = (StartPagePartSingleIssue) part;
                        se.synenia.storage.model.startpage.SingleIssueStartPageComponentParams paramsDb = null;
                        SingleIssueStartPageComponentParams params = singleIssue.getParams();
                        if (params != null) {
                            // Single-issue params read titles, issueId, header and subHeader as
                            // fields and the colours and button colour through getters. The
                            // download-button flag comes last.
                            paramsDb = new se.synenia.storage.model.startpage.SingleIssueStartPageComponentParams(
                                    params.titles, params.issueId, params.header, params.subHeader,
                                    params.getBackgroundColor(), params.getTextColorHeader(), params.getTextColorSubheader(),
                                    params.getTextColorBody(), params.getButtonColor(), params.showIssueDownloadButton
                            );
                        }
                        item = new se.synenia.storage.model.startpage.StartPagePartSingleIssue(paramsDb);
                    } else if (part instanceof StartPagePartPodcast) {
                        StartPagePartPodcast startPagePartPodcast = (StartPagePartPodcast) part;

                        se.synenia.storage.model.startpage.PodcastStartPageComponentParams params = null;
                        PodcastStartPageComponentParams startPagePartPodcastParams = startPagePartPodcast.getParams();
                        if (startPagePartPodcastParams != null) {
                            // Podcast params copy channel ids, sort order, episode limit and
                            // included elements ahead of ten colour values, all positionally.
                            params = new se.synenia.storage.model.startpage.PodcastStartPageComponentParams(startPagePartPodcastParams.getHeader(), startPagePartPodcastParams.getDescription(),
                                    startPagePartPodcastParams.getPodcastChannelIds(), startPagePartPodcastParams.getSortOrder(),
                                    startPagePartPodcastParams.getEpisodesLimit(), startPagePartPodcastParams.getIncludeElements(),
                                    startPagePartPodcastParams.getBackgroundColor(), startPagePartPodcastParams.getHeaderTextColor(),
                                    startPagePartPodcastParams.getDescriptionTextColor(), startPagePartPodcastParams.getPlayIconColor(),
                                    startPagePartPodcastParams.getQueueIconColor(), startPagePartPodcastParams.getPodcastEpisodeBackgroundColor(),
                                    startPagePartPodcastParams.getPodcastImageBackgroundColor(), startPagePartPodcastParams.getTextLabelColor(),
                                    startPagePartPodcastParams.getEpisodeNameTextColor(), startPagePartPodcastParams.getPodcastsLinkTextColor());
                        }

                        item = new se.synenia.storage.model.startpage.StartPagePartPodcast(params, startPagePartPodcast.getId());
                    } else if (part instanceof StartPagePartBanner) {
                        StartPagePartBanner startPagePartBanner = (StartPagePartBanner) part;
                        se.synenia.storage.model.startpage.banner.BannerParams paramsDb = null;
                        // Banner params are read as a field. When present, each image keeps only
                        // its size class and source, in the original order.
                        BannerParams params = startPagePartBanner.params;
                        if (params != null) {
                            List<se.synenia.storage.model.startpage.BannerImage> images = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(params.images, 10));
                                for (BannerImage image : params.images) {
                                images.add(new se.synenia.storage.model.startpage.BannerImage(image.sizeClass, image.source));
                            }
                            // toMutableList makes another copy of the freshly built image list, so
                            // the stored list is not the same object as the loop's list.
                            images = CollectionsKt.toMutableList(images);

                            // The banner target is optional. A null target, or a subtype matched
                            // by none of the branches below, leaves the stored target null instead
                            // of throwing.
                            BannerTarget target = params.target;
                            se.synenia.storage.model.startpage.banner.BannerTarget bannerTargetDb = null;
                            if (target != null) {
                                if (target instanceof BannerTargetIssue) {
                                    BannerTargetIssue bannerTargetIssue = (BannerTargetIssue) target;
                                    // A missing issue payload is stored as title -1 with a null
                                    // issue. For example, BannerTargetIssue with null data becomes
                                    // BannerTargetIssueData(-1, null).
                                    se.synenia.storage.model.startpage.banner.BannerTargetIssueData bannerTargetIssueDataDb = new se.synenia.storage.model.startpage.banner.BannerTargetIssueData(
                                            bannerTargetIssue.data != null ? bannerTargetIssue.data.getTitle() : -1,
                                            bannerTargetIssue.data != null ? bannerTargetIssue.data.getIssue() : null
                                    );
                                    bannerTargetDb = new se.synenia.storage.model.startpage.banner.BannerTargetIssue(bannerTargetIssueDataDb);
                                } else if (target instanceof BannerTargetLink) {
                                    BannerTargetLink bannerTargetLink = (BannerTargetLink) target;
                                    // A link target without data keeps the link wrapper and stores
                                    // a null URL.
                                    se.synenia.storage.model.startpage.banner.BannerTargetLinkData bannerTargetLinkDataDb = new se.synenia.storage.model.startpage.banner.BannerTargetLinkData(
                                            bannerTargetLink.data != null ? bannerTargetLink.data.url : null
                                    );
                                    bannerTargetDb = new se.synenia.storage.model.startpage.banner.BannerTargetLink(bannerTargetLinkDataDb);
                                } else if (target instanceof BannerTargetLogin) {
                                    // Login and Empty targets carry no data and map to the shared
                                    // storage singletons.
                                    bannerTargetDb = se.synenia.storage.model.startpage.banner.BannerTargetLogin.INSTANCE;
                                } else if (target instanceof BannerTargetApp) {
                                    BannerTargetApp bannerTargetApp = (BannerTargetApp) target;
                                    // An app target without data keeps its wrapper with a null app
                                    // id, mirroring the link case.
                                    se.synenia.storage.model.startpage.banner.BannerTargetAppData bannerTargetAppDataDb = new se.synenia.storage.model.startpage.banner.BannerTargetAppData(
                                            bannerTargetApp.data != null ? bannerTargetApp.data.appId : null
                                    );
                                    bannerTargetDb = new se.synenia.storage.model.startpage.banner.BannerTargetApp(bannerTargetAppDataDb);
                                } else if (target instanceof BannerTargetEmpty) {
                                    bannerTargetDb = se.synenia.storage.model.startpage.banner.BannerTargetEmpty.INSTANCE;
                                }
                            }
                            // The stored banner params combine the copied images, the mapped
                            // target (possibly null) and the alt text.
                            paramsDb = new se.synenia.storage.model.startpage.banner.BannerParams(
                                    images, bannerTargetDb, params.altText
                            );
                        }
                        item = new se.synenia.storage.model.startpage.StartPagePartBanner(paramsDb);
                    } else if (part instanceof StartPagePartText) {
                        StartPagePartText startPagePartText = (StartPagePartText) part;
                        se.synenia.storage.model.startpage.TextStartPageComponentParams paramsDb = null;
                        TextStartPageComponentParams params = startPagePartText.getParams();
                        if (params != null) {
                            // Text params copy header and body as fields and the four colours
                            // through getters.
                            paramsDb = new se.synenia.storage.model.startpage.TextStartPageComponentParams(
                                    params.header,
                                    params.body,
                                    params.getBackgroundColor(),
                                    params.getTextColorHeader(),
                                    params.getTextColorBody(),
                                    params.getSeparatorColor()
                            );
                        }
                        item = new se.synenia.storage.model.startpage.StartPagePartText(paramsDb);
                    } else if (part instanceof StartPagePartCarouselLarge) {
                        StartPagePartCarouselLarge startPagePartCarouselLarge = (StartPagePartCarouselLarge) part;
                        se.synenia.storage.model.startpage.CarouselStartPageComponentParams paramsDb = null;
                        CarouselStartPageComponentParams params = startPagePartCarouselLarge.getParams();
                        if (params != null) {
                            // All carousel-style parts share CarouselParamsMapper, so a change
                            // there affects the Large, Medium, Small, plain, Historical and Empty
                            // parts at once.
                            paramsDb = CarouselParamsMapper.toStorageParams(params);
                        }
                        item = new se.synenia.storage.model.startpage.StartPagePartCarouselLarge(paramsDb);
                    } else if (part instanceof StartPagePartCarouselMedium) {
                        StartPagePartCarouselMedium startPagePartCarouselMedium = (StartPagePartCarouselMedium) part;
                        se.synenia.storage.model.startpage.CarouselStartPageComponentParams paramsDb = null;
                        CarouselStartPageComponentParams params = startPagePartCarouselMedium.getParams();
                        if (params != null) {
                            paramsDb = CarouselParamsMapper.toStorageParams(params);
                        }
                        item = new se.synenia.storage.model.startpage.StartPagePartCarouselMedium(paramsDb);
                    } else if (part instanceof StartPagePartCarouselSmall) {
                        StartPagePartCarouselSmall startPagePartCarouselSmall = (StartPagePartCarouselSmall) part;
                        se.synenia.storage.model.startpage.CarouselStartPageComponentParams paramsDb = null;
                        CarouselStartPageComponentParams params = startPagePartCarouselSmall.getParams();
                        if (params != null) {
                            paramsDb = CarouselParamsMapper.toStorageParams(params);
                        }
                        item = new se.synenia.storage.model.startpage.StartPagePartCarouselSmall(paramsDb);
                    } else if (part instanceof StartPagePartCarousel) {
                        StartPagePartCarousel startPagePartCarousel = (StartPagePartCarousel) part;
                        se.synenia.storage.model.startpage.CarouselStartPageComponentParams paramsDb = null;
                        CarouselStartPageComponentParams params = startPagePartCarousel.params;
                        if (params != null) {
                            paramsDb = CarouselParamsMapper.toStorageParams(params);
                        }
                        // Only the plain carousel keeps an id, and its params are read as a field
                        // rather than through a getter.
                        item = new se.synenia.storage.model.startpage.StartPagePartCarousel(paramsDb, startPagePartCarousel.getId());
                    } else if (part instanceof StartPagePartTitleGroup) {
                        StartPagePartTitleGroup startPagePartTitleGroup = (StartPagePartTitleGroup) part;
                        se.synenia.storage.model.startpage.TitleGroupStartPageComponentParams paramsDb = null;
                        TitleGroupStartPageComponentParams params = startPagePartTitleGroup.getParams();
                        if (params != null) {
                            // Each title group component is stored as a name plus its params
                            // object, and the params are passed through unchanged. A missing
                            // primary or secondary component stays null independently of the
                            // other.
                            se.synenia.storage.model.startpage.ComponentHolder primaryComponentDb = null;
                            if (params.primaryComponent != null) {
                                primaryComponentDb = new se.synenia.storage.model.startpage.ComponentHolder(params.primaryComponent.name, params.primaryComponent.params);
                            }
                            se.synenia.storage.model.startpage.ComponentHolder secondaryComponentDb = null;
                            if (params.secondaryComponent != null) {
                                secondaryComponentDb = new se.synenia.storage.model.startpage.ComponentHolder(params.secondaryComponent.name, params.secondaryComponent.params);
                            }
                            // Spacing values and the group types, taken from get_groupTypes, are
                            // copied without checks.
                            paramsDb = new se.synenia.storage.model.startpage.TitleGroupStartPageComponentParams(
                                    primaryComponentDb,
                                    secondaryComponentDb,
                                    params.getInternalSpacing(),
                                    params.getExternalSpacing(),
                                    params.get_groupTypes()
                            );
                        }
                        item = new se.synenia.storage.model.startpage.StartPagePartTitleGroup(paramsDb, startPagePartTitleGroup.getId());
                    } else if (part instanceof StartPagePartHistorical) {
                        StartPagePartHistorical startPagePartHistorical = (StartPagePartHistorical) part;
                        se.synenia.storage.model.startpage.CarouselStartPageComponentParams paramsDb = null;
                        CarouselStartPageComponentParams params = startPagePartHistorical.getParams();
                        if (params != null) {
                            paramsDb = CarouselParamsMapper.toStorageParams(params);
                        }
                        item = new se.synenia.storage.model.startpage.StartPagePartHistorical(paramsDb);
                    } else if (part instanceof StartPagePartEmpty) {
                        StartPagePartEmpty startPagePartEmpty = (StartPagePartEmpty) part;
                        se.synenia.storage.model.startpage.CarouselStartPageComponentParams paramsDb = null;
                        CarouselStartPageComponentParams params = startPagePartEmpty.getParams();
                        if (params != null) {
                            paramsDb = CarouselParamsMapper.toStorageParams(params);
                        }
                        item = new se.synenia.storage.model.startpage.StartPagePartEmpty(paramsDb);
                    }

                    // Dropping null items keeps unmapped part types out of storage, so the stored
                    // layout can hold fewer parts than the domain layout. For example, five parts
                    // with one unmatched type store four.
                    if (item != null) {
                        parts.add(item);
                    }
                }

                // The layout type is passed through as is, and the parts are copied into a new
                // ArrayList before the storage layout is built.
                startPageLayoutTO = new se.synenia.storage.model.appconfig.StartPageLayout(startPageLayout.getType(), new ArrayList<>(parts));
            }

            // The start page combines its colours and background image with the mapped top bar and
            // layout, either of which may be null.
            startPageTO = new se.synenia.storage.model.appconfig.StartPageData(startPage.getBackgroundColor(), startPage.getPrimaryColor(), startPage.getSecondaryColor(),
                    startPage.getBackgroundImage(), startPageTopBarTO, startPageLayoutTO);
        }

        // Statistics are optional. Only Pulse modules are mapped, and any other module type
        // produces null and is skipped. A statistics object whose modules are all non-Pulse is
        // stored with an empty module list.
        se.synenia.storage.model.appconfig.Statistics statisticsTO = null;
        Statistics statistics = appConfig.statistics;
        if (statistics != null) {
            // The module list is iterated without a null check, so a statistics object requires a
            // non-null list.
            List<StatisticsModule> modules = statistics.getModules();
            List<se.synenia.storage.model.appconfig.StatisticsModule> modulesDb = new ArrayList<>();
            for (StatisticsModule module : modules) {
                se.synenia.storage.model.appconfig.StatisticsModule m = null;
                if (module instanceof se.synenia.prenly.domain.reporting.model.PulseStatisticsModule) {
                    se.synenia.prenly.domain.reporting.model.PulseStatisticsModule pulseModule = (se.synenia.prenly.domain.reporting.model.PulseStatisticsModule) module;
                    PulseStatisticsModule.Config configTo = null;
                    se.synenia.prenly.domain.reporting.model.PulseStatisticsModule.Config config = pulseModule.getConfig();
                    // A Pulse module without config is still stored, carrying a null config.
                    if (config != null) {
                        PulseStatisticsModule.ConsentPurposeMapping consentPurposeMappingDb = null;
                        se.synenia.prenly.domain.reporting.model.PulseStatisticsModule.ConsentPurposeMapping consentPurposeMapping = config.getConsentPurposeMapping();
                        if (consentPurposeMapping != null) {
                            // The consent purpose mapping is copied in the order analytics,
                            // marketing, advertisement, personalization, and is null when the
                            // domain mapping is absent.
                            consentPurposeMappingDb = new PulseStatisticsModule.ConsentPurposeMapping(consentPurposeMapping.getAnalytics(),
                                    consentPurposeMapping.getMarketing(), consentPurposeMapping.getAdvertisement(), consentPurposeMapping.getPersonalization());
                        }
                        // The Pulse config keeps the client id and subscription name alongside the
                        // optional purpose mapping.
                        configTo = new PulseStatisticsModule.Config(config.getClientId(), config.getSubscriptionName(), consentPurposeMappingDb);
                    }

                    m = new PulseStatisticsModule(configTo);
                }
                if (m != null) {
                    modulesDb.add(m);
                }
            }
            statisticsTO = new se.synenia.storage.model.appconfig.Statistics(modulesDb);
        }

        String mediaHost = appConfig.mediaHost;
        // Only the account delete URL is carried from the domain settings into storage settings.
        Settings settings = new Settings(appConfig.settings.getAccountDeleteUrl());
        String appRating = appConfig.getAppRating();
        se.synenia.storage.model.appconfig.TitlePage titlePageTo = null;
        TitlePage titlePage = appConfig.titlePage;
        if (titlePage != null) {
            // The title page is reduced to its enabled flag, and a missing title page stays null.
            titlePageTo = new se.synenia.storage.model.appconfig.TitlePage(titlePage.getEnabled());
        }
        // The collective work mode is stored as its JSON string value rather than the domain
        // object, and a null mode is stored as a null string.
        String collectiveWorkMode = null;
        if (appConfig.collectiveWorkMode != null) {
            collectiveWorkMode = appConfig.collectiveWorkMode.getJsonValue();
        }
        ContextToken contextToken = appConfig.getContextToken();
        se.synenia.storage.model.appconfig.ContextToken contextTokenTo = null;
        if (contextToken != null) {
            // The context token keeps its enabled flag and API URL, and a missing token stays
            // null.
            contextTokenTo = new se.synenia.storage.model.appconfig.ContextToken(contextToken.getEnabled(), contextToken.getApiUrl());
        }

        // archiveDatepickerEarliestDate is read only here, straight from the field. tabPages and
        // inAppProducts are copied once more through toMutableList, so the storage object gets
        // lists separate from the locals built above.
        return new AppConfigurationStorage(appBaseUrl, appName, appConfig.archiveDatepickerEarliestDate, authModule, consentManagementTO, favoritesDb, isArchiveSearchEnabled, homeTabChecksum,
                sharingEnabled, topBarBackgroundColor, topBarTextColor, tabBarSelectedTextColor, tabBarBackgroundColor, CollectionsKt.toMutableList(tabPages), CollectionsKt.toMutableList(inAppProducts),
                titlesWithAds, startPageTO, statisticsTO, mediaHost, settings, archiveTitleSingleSelect, appRating, titlePageTo, collectiveWorkMode, contextTokenTo);
    }
}
