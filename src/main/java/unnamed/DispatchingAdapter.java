package unnamed;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.android.gms.oss.licenses.OssLicensesActivity;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.internal.ScrimInsetsFrameLayout;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import se.synenia.media.reader.screens.startpage.StartPageTabsController;
import se.synenia.prenly.domain.consentmanagement.Cmp;
import se.synenia.prenly.domain.consentmanagement.FeatureByPurpose;
import se.synenia.prenly.domain.consentmanagement.NoCmp;
import se.synenia.prenly.domain.model.AppConfig;
import se.synenia.prenly.domain.model.AppConfigFavorites;
import se.synenia.prenly.domain.model.AppConfigSettings;
import se.synenia.prenly.domain.model.Favorites;
import se.synenia.prenly.domain.model.InAppProducts;
import se.synenia.prenly.domain.model.IssueIdentifier;
import se.synenia.prenly.domain.model.Me;
import se.synenia.prenly.domain.model.StartPageData;
import se.synenia.prenly.domain.model.TemplateInfo;
import se.synenia.prenly.domain.model.TitlePage;
import se.synenia.prenly.domain.model.User;
import se.synenia.prenly.domain.model.startpage.TabPage.CustomTabProperties;
import se.synenia.prenly.domain.model.startpage.TabPage.TabPageIcon;
import se.synenia.prenly.domain.model.startpage.TabPage.TabPageType;
import se.synenia.prenly.domain.model.startpage.banner.BannerTargetAppData;
import se.synenia.prenly.domain.model.startpage.banner.BannerTargetIssueData;
import se.synenia.prenly.domain.model.startpage.banner.BannerTargetLinkData;
import se.synenia.prenly.domain.reporting.model.PulseStatisticsModule;
import se.synenia.prenlyapi.api.PrenlyApiConfiguration;
import se.synenia.prenlyapi.api.model.BasicUserInfoTO;
import se.synenia.prenlyapi.api.model.FavoritesTO;
import se.synenia.prenlyapi.api.model.MeTO;
import se.synenia.prenlyapi.api.model.TemplateInfoTO;
import se.synenia.prenlyapi.api.model.TemplateResponseTO;
import se.synenia.prenlyapi.api.model.appconfig.AppConfigurationTO;
import se.synenia.prenlyapi.api.model.appconfig.Auth;
import se.synenia.prenlyapi.api.model.appconfig.CmpTO;
import se.synenia.prenlyapi.api.model.appconfig.ContextToken;
import se.synenia.prenlyapi.api.model.appconfig.DidomiCmp;
import se.synenia.prenlyapi.api.model.appconfig.InAppProduct;
import se.synenia.prenlyapi.api.model.appconfig.LatestIssueParams;
import se.synenia.prenlyapi.api.model.appconfig.NoAuthModule;
import se.synenia.prenlyapi.api.model.appconfig.OAuth2AuthorizationCode;
import se.synenia.prenlyapi.api.model.appconfig.PrenlyCmp;
import se.synenia.prenlyapi.api.model.appconfig.SourcepointCmp;
import se.synenia.prenlyapi.api.model.appconfig.Spid;
import se.synenia.prenlyapi.api.model.appconfig.StartPage;
import se.synenia.prenlyapi.api.model.appconfig.StartPageDefinition;
import se.synenia.prenlyapi.api.model.appconfig.StartPageLayout;
import se.synenia.prenlyapi.api.model.appconfig.Statistics;
import se.synenia.prenlyapi.api.model.appconfig.StatisticsModuleTO;
import se.synenia.prenlyapi.api.model.appconfig.TabPage;
import se.synenia.prenlyapi.api.model.appconfig.UserPass;
import se.synenia.prenlyapi.api.model.appconfig.UsercentricsCmp;
import se.synenia.prenlyapi.api.model.startpage.ArticlesParams;
import se.synenia.prenlyapi.api.model.startpage.BannerImage;
import se.synenia.prenlyapi.api.model.startpage.CarouselStartPageComponentParams;
import se.synenia.prenlyapi.api.model.startpage.ComponentHolder;
import se.synenia.prenlyapi.api.model.startpage.PodcastStartPageComponentParams;
import se.synenia.prenlyapi.api.model.startpage.SingleIssueStartPageComponentParams;
import se.synenia.prenlyapi.api.model.startpage.StartPagePart;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartArticles;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartBanner;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartCarousel;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartCarouselLarge;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartCarouselMedium;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartCarouselSmall;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartEmpty;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartHistorical;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartLatestIssueHeader;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartPodcast;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartSingleIssue;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartText;
import se.synenia.prenlyapi.api.model.startpage.StartPagePartTitleGroup;
import se.synenia.prenlyapi.api.model.startpage.StartPageTopBar;
import se.synenia.prenlyapi.api.model.startpage.TextStartPageComponentParams;
import se.synenia.prenlyapi.api.model.startpage.TitleGroupStartPageComponentParams;
import se.synenia.prenlyapi.api.model.startpage.banner.BannerParams;
import se.synenia.prenlyapi.api.model.startpage.banner.BannerTarget;
import se.synenia.prenlyapi.api.model.startpage.banner.BannerTargetApp;
import se.synenia.prenlyapi.api.model.startpage.banner.BannerTargetEmpty;
import se.synenia.prenlyapi.api.model.startpage.banner.BannerTargetIssue;
import se.synenia.prenlyapi.api.model.startpage.banner.BannerTargetLink;
import se.synenia.prenlyapi.api.model.startpage.banner.BannerTargetLogin;
import se.synenia.storage.model.appconfig.AppConfigurationStorage;

/**
 * Switches on {@link #kind} to act as one of several callbacks, listeners and mapping functions
 * for the object held in {@link #target}.
 */
public class DispatchingAdapter implements
  bw3,
  gv3,
  rl,
  me4,
  f82,
  xg,
  af4 {

  /**
   * Selects the branch in every switching method, and the same number means different things in
   * different methods: 1 is the single spring spec in k() but an ActionMenuView in d() and h().
   */
  public final int kind;

  /**
   * Its runtime type follows from kind and the method called; each method casts it without
   * checking.
   */
  public final Object target;

  /**
   * Kind 1 with a single nx1, so k() returns the same spec for every index.
   */
  public DispatchingAdapter(float dampingRatio, float stiffness) {
    this.kind = 1;
    this.target = new nx1(dampingRatio, stiffness, 0.01F);
  }

  /**
   * Runs the same for every kind, so target must be an androidx.appcompat.widget.a; zf6 menus get
   * k().c(false) before the close reaches the listener, and every menu is forwarded when a
   * listener exists.
   */
  @Override public void a(iv3 menu, boolean closeAllMenus) {
    if (menu instanceof zf6) {
      menu.k().c(false);
    }

    var listener = ((androidx.appcompat.widget.a) target).e;
    if (listener != null) {
      listener.a(menu, closeAllMenus);
    }
  }

  @Override public Object apply_2(Object p) {
    // Kinds 0 to 2 all go to invoke, which checks the array size for that kind; a p that is not an
    // Object[] throws ClassCastException.
    switch (kind) {
      case 0:
      case 1:
        return invoke((Object[]) p);
      case 2:
        return invoke((Object[]) p);
      case 3:
        // Kind 3 casts to the Class in target; null passes through, a value of another type throws
        // ClassCastException.
        return ((Class<?>) target).cast(p);
      case 4: {
        var response = (TemplateResponseTO) p;
        var titleId = ((IssueIdentifier) target).getTitleId();
        List<TemplateInfoTO> templates = response.getTemplates();
        ArrayList<TemplateInfo> templateInfos = new ArrayList<>();
        for (TemplateInfoTO template : templates) {
          // Null entries are dropped, so the result can be shorter than the response list; an
          // empty list maps to an empty result.
          if (template == null) {
            continue;
          }

          // The numeric id becomes its decimal string; every entry carries the title id of the
          // IssueIdentifier in target.
          var templateId = String.valueOf(template.getId());
          var templateName = template.getName();
          var checksum = template.getChecksum();
          var lastModified = template.getLastModified();
          templateInfos.add(new TemplateInfo(templateId, templateName, checksum, lastModified, titleId, false,
            32, null));
        }
        return templateInfos;
      }
      case 5: {
        var response = (MeTO) p;
        boolean loggedIn = response.isLoggedIn();
        Map<String, String> globalEventData = response.getGlobalEventData();
        FavoritesTO favoritesTO = response.getFavoritesTO();
        // getFavoritesTO() and getBasicUserInfo() are dereferenced without a check, so a response
        // lacking either throws here before anything is stored.
        Favorites favorites = new Favorites(favoritesTO.getTitleIds());
        BasicUserInfoTO basicUserInfo = response.getBasicUserInfo();
        String marketingCloudSubscriberKey = response.getMarketingCloudSubscriberKey();
        String userId = basicUserInfo.getUserId();
        String customerNumber = basicUserInfo.getCustomerNumber();
        String email = basicUserInfo.getEmail();
        String telephone = basicUserInfo.getTelephone();
        String firstname = basicUserInfo.getFirstname();
        String surname = basicUserInfo.getSurname();
        // userId, email, telephone, firstname and surname become "" when null; customerNumber and
        // marketingCloudSubscriberKey are passed on as they are and may be null.
        User user = new User(userId == null ? "" : userId, customerNumber, email == null ? "" : email,
          telephone == null ? "" : telephone, firstname == null ? "" : firstname,
          surname == null ? "" : surname, marketingCloudSubscriberKey);
        Me me = new Me(loggedIn, user, globalEventData, favorites);

        User meUser = me.getUser();
        Map<String, String> meGlobalEventData = me.getGlobalEventData();
        List<Integer> favoriteTitleIds = me.getFavorites().getTitleIds();
        // User, global event data, check date and cached version code reach storage before the
        // event bus post and the listener call, so anything those trigger reads the new values;
        // local favorites are written only after both notifications.
        final var repository = (PrenlyRepositoryImpl) this.target;
        repository.storageUtilsProvider.setUser(meUser);
        IssueDiskStore issueDiskStore = repository.storageUtilsProvider;
        issueDiskStore.setGlobalEventData(meGlobalEventData);
        issueDiskStore.setUserCheckDate();
        issueDiskStore.updateCachedUserInfoVersionCode();
        repository.eventBusProvider.postUserInfoUpdated(meUser);
        repository.notifyUserInfoChanged(meUser, me.isLoggedIn());
        repository.titleStorageUtilsProvider.setLocalFavorites(favoriteTitleIds);
        return w07.a;
      }
      default: {
        var appConfigTO = (AppConfigurationTO) p;
        final var configRepository = (ConfigRepository) this.target;
        // Cleared before any mapping, so the context token info stays cleared even when a later
        // step throws and no config is returned.
        configRepository.sessionHolder.clearContextTokenInfo();
        AppVariantConfiguration variantConfiguration = configRepository.variantConfiguration;

        String appBaseUrl = appConfigTO.getAppBaseUrl();
        String appName = appConfigTO.getAppName();
        Auth auth = appConfigTO.getAuth();
        se.synenia.prenly.domain.model.Auth domainAuth;
        // Each known auth subtype keeps its enabled and showLogin flags; a null auth maps to null,
        // and any other subtype throws x42.
        if (auth instanceof OAuth2AuthorizationCode) {
          OAuth2AuthorizationCode oauthCode = (OAuth2AuthorizationCode) auth;
          boolean enabled = oauthCode.getEnabled();
          boolean showLogin = oauthCode.getShowLogin();
          OAuth2AuthorizationCode.Config config = oauthCode.getConfig();
          se.synenia.prenly.domain.model.OAuth2AuthorizationCode.Config domainConfig;
          // A missing config maps to a null domain config; when present, getOauth2() is read
          // without a null check.
          if (config != null) {
            String externalLogoutUrl = config.getExternalLogoutUrl();
            String authorizationEndpoint = config.getOauth2().getAuthorizationEndpoint();
            String clientId = config.getOauth2().getClientId();
            String scope = config.getOauth2().getScope();

            se.synenia.prenly.domain.model.OAuth2AuthorizationCode.Oauth2 oauth = new se.synenia.prenly.domain.model.OAuth2AuthorizationCode.Oauth2
              (authorizationEndpoint, clientId, scope);

            domainConfig = new se.synenia.prenly.domain.model.OAuth2AuthorizationCode.Config
              (externalLogoutUrl, oauth);
          } else {
            domainConfig = null;
          }

          domainAuth = new se.synenia.prenly.domain.model.OAuth2AuthorizationCode
            (enabled, showLogin, domainConfig);
        } else if (auth instanceof Spid) {
          Spid spid = (Spid) auth;
          boolean enabled = spid.getEnabled();
          boolean showLogin = spid.getShowLogin();
          Spid.Config config = spid.getConfig();
          se.synenia.prenly.domain.model.Spid.Config domainConfig;
          // Same rule as the OAuth2 branch: a null config stays null, otherwise getOauth2() must
          // be present.
          if (config != null) {
            String apiEnvironment = config.getApiEnvironment();
            String publicClientId = config.getOauth2().getPublicClientId();
            String serverClientId = config.getOauth2().getServerClientId();

            se.synenia.prenly.domain.model.Spid.Oauth2 oauth = new se.synenia.prenly.domain.model.Spid.Oauth2
              (publicClientId, serverClientId);

            domainConfig = new se.synenia.prenly.domain.model.Spid.Config
              (apiEnvironment, oauth);
          } else {
            domainConfig = null;
          }

          domainAuth = new se.synenia.prenly.domain.model.Spid
            (enabled, showLogin, domainConfig);
        } else if (auth instanceof UserPass) {
          UserPass userPass = (UserPass) auth;
          boolean enabled = userPass.getEnabled();
          boolean showLogin = userPass.getShowLogin();

          domainAuth = new se.synenia.prenly.domain.model.UserPass
            (enabled, showLogin);
        } else if (auth instanceof NoAuthModule) {
          NoAuthModule noAuth = (NoAuthModule) auth;
          boolean enabled = noAuth.getEnabled();
          boolean showLogin = noAuth.getShowLogin();

          domainAuth = new se.synenia.prenly.domain.model.NoAuthModule
            (enabled, showLogin);
        } else if (auth == null) {
          domainAuth = null;
        } else {
          throw new x42(10, 0);
        }

        Cmp cmp;
        CmpTO cmpTO = appConfigTO.getCmp();
        // A false useCmp flag in the variant configuration wins over the server: the result is
        // NoCmp whatever cmpTO holds, and an unrecognised CMP type does not throw in that case.
        if (!variantConfiguration.getUseCmp()) {
          cmp = new NoCmp();
        } else if (cmpTO instanceof PrenlyCmp) {
          var prenlyCmp = (PrenlyCmp) cmpTO;

          FeatureByPurpose cmpFeaturePurposes = CmpMapper.toFeatureByPurpose(prenlyCmp.getFeatureByPurpose());
          var version = prenlyCmp.getVersionHash();
          var config = prenlyCmp.getConfig();
          var introduction = config.getTexts().getIntroduction();
          var introductionText = new se.synenia.prenly.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTextComponent(
            introduction.getHeading(), introduction.getDescriptionHtml());

          var customSettings = config.getTexts().getCustomSettings();
          var customSettingsText = new se.synenia.prenly.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTextComponent(
            customSettings.getHeading(), customSettings.getDescriptionHtml());

          var purposeTOs = config.getTexts().getPurposes();
          var purposes = new ArrayList<se.synenia.prenly.domain.consentmanagement.PrenlyCmp.Config.PrenlyPurposes>(
            fl0.C2(purposeTOs, 10));
          for (PrenlyCmp.Config.PrenlyPurposesTO purposeTO : purposeTOs) {
            purposes.add(new se.synenia.prenly.domain.consentmanagement.PrenlyCmp.Config.PrenlyPurposes(
              purposeTO.getId(), purposeTO.getHeading(), purposeTO.getDescriptionHtml(), false, false, 24,
              null));
          }

          var texts = new se.synenia.prenly.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTexts(
            introductionText, customSettingsText, purposes);

          int consentExpiresIn = config.getConsentExpiresIn();
          int fullyRejectedConsentExpiresIn = config.getFullyRejectedConsentExpiresIn();
          var prenlyConfig = new se.synenia.prenly.domain.consentmanagement.PrenlyCmp.Config(texts,
            consentExpiresIn, fullyRejectedConsentExpiresIn);
          cmp = new se.synenia.prenly.domain.consentmanagement.PrenlyCmp(cmpFeaturePurposes, version,
            prenlyConfig);

        } else if (cmpTO instanceof DidomiCmp) {
          var didomiCmp = (DidomiCmp) cmpTO;

          FeatureByPurpose purposeFeatures = CmpMapper.toFeatureByPurpose(didomiCmp.getFeatureByPurpose());
          var version = didomiCmp.getVersionHash();
          var config = didomiCmp.getConfig();

          String apiKey = config.getApiKey();
          String noticeId = config.getNoticeId();
          var idsByPurpose = new
            EnumMap<Cmp.Purpose, String>(Cmp.Purpose.class);

          // Every Purpose value is visited, but only FUNCTIONAL, ANALYTICAL and MARKETING can
          // yield an id; other values and null ids leave no key, so the map can lack purposes.
          for (var purpose : Cmp.Purpose.values()) {
            String purposeId = switch (purpose) {
              case FUNCTIONAL -> config.getPurposeIds().getFunctional();
              case ANALYTICAL -> config.getPurposeIds().getAnalytical();
              case MARKETING -> config.getPurposeIds().getMarketing();
              default -> null;
            };
            if (purposeId != null) {
              idsByPurpose.put(purpose, purposeId);
            }
          }
          Map vendorIds = CmpMapper.toIdsByFeature(config.getVendorIdsByFeature());

          var didomiConfig = new se.synenia.prenly.domain.consentmanagement.DidomiCmp.Config
            (apiKey, noticeId, idsByPurpose, vendorIds);

          cmp = new se.synenia.prenly.domain.consentmanagement.DidomiCmp
            (purposeFeatures, version, didomiConfig);

        } else if (cmpTO instanceof SourcepointCmp) {
          var sourcepointCmp = (SourcepointCmp) cmpTO;

          FeatureByPurpose purposeFeatures = CmpMapper.toFeatureByPurpose(sourcepointCmp.getFeatureByPurpose());
          var version = sourcepointCmp.getVersionHash();
          var config = sourcepointCmp.getConfig();

          var accountId = config.getAccountId();
          var propertyId = config.getPropertyId();
          var propertyName = config.getPropertyName();
          var privacyManagerId = config.getPrivacyManagerId();
          var idsByPurpose = new
            EnumMap<Cmp.Purpose, List<String>>(Cmp.Purpose.class);

          // Same rule as the Didomi branch with a list per purpose: a null list leaves no key, an
          // empty list is kept.
          for (var purpose : Cmp.Purpose.values()) {
            List<String> purposeIds = switch (purpose) {
              case FUNCTIONAL -> config.getPurposeIds().getFunctional();
              case ANALYTICAL -> config.getPurposeIds().getAnalytical();
              case MARKETING -> config.getPurposeIds().getMarketing();
              default -> null;
            };
            if (purposeIds != null) {
              idsByPurpose.put(purpose, purposeIds);
            }
          }

          var sourcepointConfig = new se.synenia.prenly.domain.consentmanagement.SourcepointCmp.Config
            (accountId, propertyId, propertyName, privacyManagerId, idsByPurpose);

          cmp = new se.synenia.prenly.domain.consentmanagement.SourcepointCmp
            (purposeFeatures, version, sourcepointConfig);

        } else if (cmpTO instanceof UsercentricsCmp) {
          var usercentricsCmp = (UsercentricsCmp) cmpTO;

          FeatureByPurpose purposeFeatures = CmpMapper.toFeatureByPurpose(usercentricsCmp.getFeatureByPurpose());
          var version = usercentricsCmp.getVersionHash();
          var config = usercentricsCmp.getConfig();

          var settingsId = config.getSettingsId();
          Map serviceIds = CmpMapper.toIdsByFeature(config.getServiceIdsByFeature());

          var usercentricsConfig = new se.synenia.prenly.domain.consentmanagement.UsercentricsCmp.Config
            (settingsId, serviceIds);

          cmp = new se.synenia.prenly.domain.consentmanagement.UsercentricsCmp
            (purposeFeatures, version, usercentricsConfig);

        } else if (cmpTO instanceof se.synenia.prenlyapi.api.model.appconfig.NoCmp || cmpTO == null) {
          cmp = new NoCmp();
        } else {
          throw new x42(10, 0);
        }

        // favorites, archive, settings, titlePage and contextToken are read without null checks,
        // unlike startPage, theme and statistics, so the config must carry them.
        final AppConfigFavorites favorites = new AppConfigFavorites(
          appConfigTO.getFavorites().getTitlesEnabled());
        final var datePickerEarliestDate = appConfigTO.getArchive().getDatepickerEarliestDate();
        final var searchEnabled = appConfigTO.getArchive().getSearchEnabled();
        final var archiveTitleSelectionMode = appConfigTO.getArchive().getTitleSingleSelect();

        final var startPageChecksum =
          appConfigTO.getStartPage() != null ? appConfigTO.getStartPage().getChecksum() : null;
        final var isSharingEnabled = appConfigTO.getSharingEnabled();
        // Each theme color is null when the theme, its definition or the relevant bar is missing.
        final var topbarBackgroundColor = appConfigTO.getTheme() != null &&
          appConfigTO.getTheme().getDefinition() != null &&
          appConfigTO.getTheme().getDefinition().getTopbar() != null
          ? appConfigTO.getTheme().getDefinition().getTopbar().getBackgroundColor()
          : null;
        final var topbarTextColor = appConfigTO.getTheme() != null &&
          appConfigTO.getTheme().getDefinition() != null &&
          appConfigTO.getTheme().getDefinition().getTopbar() != null
          ? appConfigTO.getTheme().getDefinition().getTopbar().getTextColor() : null;
        // The tab bar text color is taken from the selected text color.
        final var tabbarTextColor = appConfigTO.getTheme() != null &&
          appConfigTO.getTheme().getDefinition() != null &&
          appConfigTO.getTheme().getDefinition().getTabbar() != null
          ? appConfigTO.getTheme().getDefinition().getTabbar().getSelectedTextColor() : null;
        final var tabbarBackgroundColor = appConfigTO.getTheme() != null &&
          appConfigTO.getTheme().getDefinition() != null &&
          appConfigTO.getTheme().getDefinition().getTabbar() != null
          ? appConfigTO.getTheme().getDefinition().getTabbar().getBackgroundColor() : null;

        var tabPageTOs = appConfigTO.getTabPages();
        var tabPages = new ArrayList<se.synenia.prenly.domain.model.startpage.TabPage>(fl0.C2(tabPageTOs, 10));
        for (TabPage tabPageTO : tabPageTOs) {
          String name = tabPageTO.name;
          // A type without a matching case throws x42; a null type throws NullPointerException, as
          // any switch on a null enum does.
          TabPageType type = switch (tabPageTO.type) {
            case START -> TabPageType.START;
            case ARCHIVE -> TabPageType.ARCHIVE;
            case MY_CONTENT -> TabPageType.MY_CONTENT;
            case TITLE_PAGE -> TabPageType.TITLE_PAGE;
            case PODCASTS -> TabPageType.PODCASTS;
            case SETTINGS -> TabPageType.SETTINGS;
            case CUSTOM -> TabPageType.CUSTOM;
            case UNKNOWN -> TabPageType.UNKNOWN;
            default -> throw new x42(10, 0);
          };
          // Same rule for icons: each listed icon maps to the domain value of the same name,
          // anything else throws.
          TabPageIcon icon = switch (tabPageTO.icon) {
            case CALENDAR -> TabPageIcon.CALENDAR;
            case CART -> TabPageIcon.CART;
            case CHESS_HORSE -> TabPageIcon.CHESS_HORSE;
            case CLOCK -> TabPageIcon.CLOCK;
            case CONTACT -> TabPageIcon.CONTACT;
            case DOWNLOAD -> TabPageIcon.DOWNLOAD;
            case GALLERY -> TabPageIcon.GALLERY;
            case GEAR -> TabPageIcon.GEAR;
            case GRID -> TabPageIcon.GRID;
            case HEADPHONES -> TabPageIcon.HEADPHONES;
            case HEART -> TabPageIcon.HEART;
            case HEART_OUTLINE -> TabPageIcon.HEART_OUTLINE;
            case HOUSE -> TabPageIcon.HOUSE;
            case LINK -> TabPageIcon.LINK;
            case LIST -> TabPageIcon.LIST;
            case MAGNIFIER -> TabPageIcon.MAGNIFIER;
            case MICROPHONE -> TabPageIcon.MICROPHONE;
            case NEWS -> TabPageIcon.NEWS;
            case NEWSPAPER -> TabPageIcon.NEWSPAPER;
            case SEARCH -> TabPageIcon.SEARCH;
            case SUDOKU -> TabPageIcon.SUDOKU;
            case TOOLS -> TabPageIcon.TOOLS;
            case USER -> TabPageIcon.USER;
            case USER_WITH_PAPER -> TabPageIcon.USER_WITH_PAPER;
            case VIDEO -> TabPageIcon.VIDEO;
            case WEB -> TabPageIcon.WEB;
            case UNKNOWN -> TabPageIcon.UNKNOWN;
            default -> throw new x42(10, 0);
          };
          TabPage.CustomTabProperties customTabProperties = tabPageTO.customTabProperties;
          // Tab pages without custom properties keep null rather than an empty properties object.
          CustomTabProperties properties = customTabProperties != null ? new CustomTabProperties(
            customTabProperties.extraHttpHeaders, customTabProperties.url,
            customTabProperties.showBrowserNavigator,
            customTabProperties.enableJsBridge) : null;
          tabPages.add(new se.synenia.prenly.domain.model.startpage.TabPage(icon, name, type, properties));
        }

        var inAppProductTOs = appConfigTO.getInAppProducts();
        var products = new ArrayList<InAppProducts>(fl0.C2(inAppProductTOs, 10));
        for (InAppProduct product : inAppProductTOs) {
          products.add(new InAppProducts(product.packageName, product.productName, product.purchaseType,
            product.purchaseKind, product.titleIds, product.active));
        }
        final var inAppProducts = il0.w3(products);

        final var titlesWithAds = appConfigTO.getTitleIdsWithAds();

        StartPage startPage = appConfigTO.getStartPage();
        StartPageDefinition startPageDefinition;
        StartPageData startPageData;
        // Start page data needs both the start page and its definition; with either missing it is
        // null, while the checksum above is still read when only the start page exists.
        if (startPage != null && (startPageDefinition = startPage.getDefinition()) != null) {
          String startPageBackgroundColor = startPageDefinition.getBackgroundColor();
          String primaryColor = startPageDefinition.getPrimaryColor();
          String secondaryColor = startPageDefinition.getSecondaryColor();
          String backgroundImage = startPageDefinition.getBackgroundImage();
          // The top bar and the layout are dereferenced without checks once a definition exists.
          StartPageTopBar topBarTO = startPageDefinition.getTopBar();
          var topBar = new se.synenia.prenly.domain.model.startpage.StartPageTopBar(
            topBarTO.backgroundColor, topBarTO.image, topBarTO.textColor, topBarTO.hidden);
          StartPageLayout layoutTO = startPageDefinition.layout;
          String layoutType = layoutTO.getType();
          ArrayList parts = new ArrayList<>();
          for (StartPagePart startPagePart : layoutTO.getParts()) {
            Object domainPart;
            if (startPagePart instanceof StartPagePartArticles) {
              var articles = (StartPagePartArticles) startPagePart;
              ArticlesParams params = articles.params;
              var articlesParams = new se.synenia.prenly.domain.model.startpage.ArticlesParams(
                params.getHeader(), params.getDescription(), il0.w3(params.getTitles()),
                params.getIssueId(), params.getShowAudioPlayAll(), params.getShowAudioPlayAndQueue(),
                params.getBackgroundColor(), params.getArticleBackgroundColor(),
                params.getArticleImageBackgroundColor(), params.getHeaderTextColor(),
                params.getDescriptionTextColor(), params.getArticleLabelTextColor(),
                params.getArticleHeadingTextColor(), params.getArticleExcerptTextColor(),
                params.getPlayIconColor(), params.getQueueIconColor());
              domainPart = new se.synenia.prenly.domain.model.startpage.StartPagePartArticles(
                articles.id, articlesParams);
            } else if (startPagePart instanceof StartPagePartLatestIssueHeader) {
              LatestIssueParams params = ((StartPagePartLatestIssueHeader) startPagePart).params;
              var latestIssueParams = new se.synenia.prenly.domain.model.LatestIssueParams(
                params.getHeader(), params.getSubheader(), params.getTitles(), params.getIssueId(),
                params.getLogotype(), params.getBackgroundColor(),
                params.getDescriptionBackgroundColor(), params.getPrimaryTextColor(),
                params.mSecondaryTextColor, params.getButtonBackroundColor(),
                params.getButtonTextColor(), params.getButtonText(), params.showIssueDownloadButton);
              domainPart = new se.synenia.prenly.domain.model.startpage.StartPagePartLatestIssueHeader(
                latestIssueParams);
            } else if (startPagePart instanceof StartPagePartSingleIssue) {
              SingleIssueStartPageComponentParams params = ((StartPagePartSingleIssue) startPagePart).params;
              var singleIssueParams = new se.synenia.prenly.domain.model.startpage.SingleIssueStartPageComponentParams(
                params.titles, params.issueId, params.header, params.subHeader,
                params.backgroundColor, params.textColorHeader, params.textColorSubheader,
                params.textColorBody, params.buttonColor, params.showIssueDownloadButton);
              domainPart = new se.synenia.prenly.domain.model.startpage.StartPagePartSingleIssue(
                singleIssueParams);
            } else if (startPagePart instanceof StartPagePartBanner) {
              BannerParams params = ((StartPagePartBanner) startPagePart).params;
              List<BannerImage> imageTOs = params.images;
              var images = new ArrayList<se.synenia.prenly.domain.model.startpage.BannerImage>(
                fl0.C2(imageTOs, 10));
              for (BannerImage bannerImage : imageTOs) {
                images.add(new se.synenia.prenly.domain.model.startpage.BannerImage(
                  bannerImage.sizeClass, bannerImage.source));
              }
              var bannerImages = il0.w3(images);
              BannerTarget bannerTarget = params.target;
              se.synenia.prenly.domain.model.startpage.banner.BannerTarget domainTarget;
              if (bannerTarget instanceof BannerTargetIssue) {
                var issue = (BannerTargetIssue) bannerTarget;
                domainTarget = new se.synenia.prenly.domain.model.startpage.banner.BannerTargetIssue(
                  new BannerTargetIssueData(issue.data.title, issue.data.issue));
              } else if (bannerTarget instanceof BannerTargetLink) {
                domainTarget = new se.synenia.prenly.domain.model.startpage.banner.BannerTargetLink(
                  new BannerTargetLinkData(((BannerTargetLink) bannerTarget).data.url));
              } else if (bannerTarget instanceof BannerTargetLogin) {
                domainTarget = se.synenia.prenly.domain.model.startpage.banner.BannerTargetLogin.INSTANCE;
              } else if (bannerTarget instanceof BannerTargetApp) {
                domainTarget = new se.synenia.prenly.domain.model.startpage.banner.BannerTargetApp(
                  new BannerTargetAppData(((BannerTargetApp) bannerTarget).data.appId));
              } else {
                // Unknown banner target types become a null target rather than an exception,
                // unlike the auth and CMP mappings.
                domainTarget = bannerTarget instanceof BannerTargetEmpty
                  ? se.synenia.prenly.domain.model.startpage.banner.BannerTargetEmpty.INSTANCE
                  : null;
              }
              var bannerParams = new se.synenia.prenly.domain.model.startpage.banner.BannerParams(
                bannerImages, domainTarget, params.altText);
              domainPart = new se.synenia.prenly.domain.model.startpage.StartPagePartBanner(bannerParams);
            } else if (startPagePart instanceof StartPagePartText) {
              TextStartPageComponentParams params = ((StartPagePartText) startPagePart).params;
              var textParams = new se.synenia.prenly.domain.model.startpage.TextStartPageComponentParams(
                params.header, params.body, params.backgroundColor, params.textColorHeader,
                params.textColorBody, params.separatorColor);
              domainPart = new se.synenia.prenly.domain.model.startpage.StartPagePartText(textParams);
            } else if (startPagePart instanceof StartPagePartCarouselLarge) {
              CarouselStartPageComponentParams params = ((StartPagePartCarouselLarge) startPagePart).params;
              domainPart = new se.synenia.prenly.domain.model.startpage.StartPagePartCarouselLarge(
                CarouselParamsMapper.toDomain(params));
            } else if (startPagePart instanceof StartPagePartCarouselMedium) {
              CarouselStartPageComponentParams params = ((StartPagePartCarouselMedium) startPagePart).params;
              domainPart = new se.synenia.prenly.domain.model.startpage.StartPagePartCarouselMedium(
                CarouselParamsMapper.toDomain(params));
            } else if (startPagePart instanceof StartPagePartCarouselSmall) {
              CarouselStartPageComponentParams params = ((StartPagePartCarouselSmall) startPagePart).params;
              domainPart = new se.synenia.prenly.domain.model.startpage.StartPagePartCarouselSmall(
                CarouselParamsMapper.toDomain(params));
            } else if (startPagePart instanceof StartPagePartCarousel) {
              var carousel = (StartPagePartCarousel) startPagePart;
              CarouselStartPageComponentParams params = carousel.params;
              var carouselParams = CarouselParamsMapper.toDomain(params);
              domainPart = new se.synenia.prenly.domain.model.startpage.StartPagePartCarousel(
                carouselParams, carousel.id);
            } else if (startPagePart instanceof StartPagePartTitleGroup) {
              var group = (StartPagePartTitleGroup) startPagePart;
              int id = group.id;
              TitleGroupStartPageComponentParams params = group.params;
              ComponentHolder primaryComponent = params.primaryComponent;
              var primaryHolder = new se.synenia.prenly.domain.model.startpage.ComponentHolder(
                primaryComponent.name, primaryComponent.params);
              ComponentHolder secondaryComponent = params.secondaryComponent;
              var secondaryHolder = new se.synenia.prenly.domain.model.startpage.ComponentHolder(
                secondaryComponent.name, secondaryComponent.params);
              var typedParams = new se.synenia.prenly.domain.model.startpage.TitleGroupStartPageComponentParams(
                params.internalSpacing, params.externalSpacing, params._groupTypes, primaryHolder,
                secondaryHolder);
              domainPart = new se.synenia.prenly.domain.model.startpage.StartPagePartTitleGroup(
                id, typedParams);
            } else if (startPagePart instanceof StartPagePartHistorical) {
              CarouselStartPageComponentParams params = ((StartPagePartHistorical) startPagePart).params;
              domainPart = new se.synenia.prenly.domain.model.startpage.StartPagePartHistorical(
                CarouselParamsMapper.toDomain(params));
            } else if (startPagePart instanceof StartPagePartPodcast) {
              var podcast = (StartPagePartPodcast) startPagePart;
              int id = podcast.id;
              PodcastStartPageComponentParams params = podcast.params;
              var podcastParams = new se.synenia.prenly.domain.model.startpage.PodcastStartPageComponentParams(
                params.getHeader(), params.getDescription(), params.getPodcastChannelIds(),
                params.getSortOrder(), params.getEpisodesLimit(), params.getIncludeElements(),
                params.getBackgroundColor(), params.getHeaderTextColor(),
                params.getDescriptionTextColor(), params.getPlayIconColor(),
                params.getQueueIconColor(), params.getPodcastEpisodeBackgroundColor(),
                params.getPodcastImageBackgroundColor(), params.getTextLabelColor(),
                params.getEpisodeNameTextColor(), params.getPodcastsLinkTextColor());
              domainPart = new se.synenia.prenly.domain.model.startpage.StartPagePartPodcast(
                id, podcastParams);
            } else if (startPagePart instanceof StartPagePartEmpty) {
              CarouselStartPageComponentParams params = ((StartPagePartEmpty) startPagePart).params;
              domainPart = new se.synenia.prenly.domain.model.startpage.StartPagePartEmpty(
                CarouselParamsMapper.toDomain(params));
            } else {
              // Unknown part types are skipped
              domainPart = null;
            }
            if (domainPart != null) {
              parts.add(domainPart);
            }
          }
          // The layout gets its own copy of the collected parts.
          var layout = new se.synenia.prenly.domain.model.StartPageLayout(layoutType, new ArrayList(parts));
          startPageData = new StartPageData(startPageBackgroundColor, primaryColor, secondaryColor,
            backgroundImage, topBar, layout);
        } else {
          startPageData = null;
        }

        Statistics statisticsTO = appConfigTO.getStatistics();
        List statisticsModules;
        // Without statistics the module list is ll1.a; with statistics only Pulse modules are kept
        // and any other module type is dropped.
        if (statisticsTO != null) {
          var modules = new ArrayList<PulseStatisticsModule>();
          statisticsModules = modules;
          for (StatisticsModuleTO input : statisticsTO.getModules()) {
            if (input instanceof se.synenia.prenlyapi.api.model.appconfig.PulseStatisticsModule) {
              var config = ((se.synenia.prenlyapi.api.model.appconfig.PulseStatisticsModule) input).getConfig();
              PulseStatisticsModule.Config domainConfig;
              // A Pulse module with no config is still added, with a null domain config; a missing
              // consent purpose mapping likewise becomes null.
              if (config != null) {
                var consentPurposeMapping = config.getConsentPurposeMapping();
                PulseStatisticsModule.ConsentPurposeMapping mapping = consentPurposeMapping != null
                  ? new PulseStatisticsModule.ConsentPurposeMapping(
                  consentPurposeMapping.getAnalytics(),
                  consentPurposeMapping.getMarketing(),
                  consentPurposeMapping.getAdvertisement(),
                  consentPurposeMapping.getPersonalization())
                  : null;
                domainConfig = new PulseStatisticsModule.Config(config.getClientId(),
                  config.getSubscriptionName(), mapping);
              } else {
                domainConfig = null;
              }
              modules.add(new PulseStatisticsModule(domainConfig));
            }
          }
        } else {
          statisticsModules = ll1.a;
        }
        final var statistics = new se.synenia.prenly.domain.reporting.model.Statistics(statisticsModules);

        final var mediaHost = appConfigTO.getMediaHost();
        final var settings = new AppConfigSettings(appConfigTO.getSettings().getAccountDeleteUrl());
        final var appRating = appConfigTO.getAppRating();
        final var titlePage = new TitlePage(appConfigTO.getTitlePage().enabled);
        ContextToken contextTokenTO = appConfigTO.getContextToken();
        final var contextToken = new se.synenia.prenly.domain.model.ContextToken(contextTokenTO.getEnabled(),
          contextTokenTO.getApiUrl());
        AppConfig.CollectiveWorkMode collectiveWorkMode = null;
        // The first entry whose JSON value matches under f48.c is used; with no match the mode
        // stays null.
        for (AppConfig.CollectiveWorkMode mode : AppConfig.CollectiveWorkMode.getEntries()) {
          if (f48.c(mode.getJsonValue(), appConfigTO.getCollectiveWorkMode())) {
            collectiveWorkMode = mode;
            break;
          }
        }

        var appConfig = new AppConfig(appBaseUrl, appName, datePickerEarliestDate, domainAuth, cmp, favorites,
          searchEnabled, startPageChecksum, isSharingEnabled, topbarBackgroundColor, topbarTextColor,
          tabbarTextColor, tabbarBackgroundColor, tabPages, inAppProducts, titlesWithAds, startPageData,
          statistics, mediaHost, settings, archiveTitleSelectionMode, appRating, titlePage, contextToken,
          collectiveWorkMode, true);

        String str;
        // Save AppConfig to disk
        try {
          // Lets the checked exception be caught below.
          if (false) {
            throw (JsonProcessingException) null;
          }
          var appConfigurationStorage = AppConfigStorageMapper.toAppConfigurationStorage(appConfig);
          jx2 json = sy2.a(jx2.d);
          str = json.c(AppConfigurationStorage.Companion.serializer(), appConfigurationStorage);
        } catch (JsonProcessingException e) {
          // A serialization failure does not abort the update; str falls back to an empty string.
          hp6.f(new Object[0]);
          str = "";
        }

        var now = System.currentTimeMillis();
        var versionCode = variantConfiguration.getVersionCode();
        var diskStore = configRepository.diskStore;

        // Saved even when serialization failed, in which case the stored JSON is the empty string
        // from the catch block; the returned AppConfig is unaffected either way.
        diskStore.saveAppConfigJson(str, now, versionCode);

        var apiHolder = configRepository.apiHolder;
        var state = apiHolder.state;
        Object value;
        AppConfigApiConfiguration updatedConfiguration;
        // Swaps in the new API configuration atomically; a null value is compared as the flow's null marker.
        do {
          // Re-read on every attempt so j compares against the current value; a fresh
          // AppConfigApiConfiguration is built each time from the same appConfig, and the loop
          // ends only when j accepts the swap.
          value = state.getValue();
          updatedConfiguration = new AppConfigApiConfiguration(apiHolder.baseUrlProvider, appConfig);
          if (value == null) {
            value = qb2.h;
          }
        } while (!state.j(value, updatedConfiguration));
        // Read after the swap, so the factory gets the configuration in place at that point; this
        // replaces the session holder whose token info was cleared at the start.
        var apiConfiguration = (PrenlyApiConfiguration) apiHolder.configurationState.a.getValue();
        configRepository.sessionHolder =
          ((SessionHolderFactory) configRepository.sessionHolderFactory).create(apiConfiguration);
        // The sharing flag is stored last, after the swap and the new session holder.
        diskStore.setSharingEnabled(appConfig.isSharingEnabled());
        return appConfig;
      }
    }
  }

  /**
   * No-op for every kind.
   */
  @Override public void b(int i) {

  }

  @Override
  public ef7 c(View insetView, ef7 insets) {
    // Captured from the incoming insets before case 0 may replace them; cases 3 and 5 return
    // impl.c() from these original insets, not from anything rebuilt.
    cf7 impl = insets.a;
    switch (kind) {
      case 0: {
        var trustedPure = (ok) target;
        // Accessors as used here and in case 5: b() is left, d() top, c() right and a() bottom.
        var oldTop = insets.d();
        var newTop = trustedPure.L(null, insets);
        // Insets are rebuilt only when L changes the top value; left, right and bottom are copied
        // unchanged, and k77.n runs either way.
        if (oldTop != newTop) {
          var left = insets.b();
          var right = insets.c();
          var bottom = insets.a();
          var builder = new du3(insets);
          var updatedInsets = wo2.b(left, newTop, right, bottom);
          ((ve7) builder.b).g(updatedInsets);
          insets = builder.b();
        }
        return k77.n(insetView, insets);
      }
      case 1: {
        var coordinatorLayout = (CoordinatorLayout) target;
        // The equality guard skips relayout when the same insets arrive again; the insets are
        // returned unconsumed.
        if (!Objects.equals(coordinatorLayout.m, insets)) {
          coordinatorLayout.m = insets;
          var hasTopInset = insets.d() > 0;
          coordinatorLayout.n = hasTopInset;
          // Drawing is skipped only when there is no top inset and no background.
          coordinatorLayout.setWillNotDraw(!hasTopInset && coordinatorLayout.getBackground() == null);

          if (!impl.n()) {
            var childCount = coordinatorLayout.getChildCount();
            for (int index = 0; index < childCount; index++) {
              var view = coordinatorLayout.getChildAt(index);
              if (view.getFitsSystemWindows()
                && ((androidx.coordinatorlayout.widget.c) view.getLayoutParams()).a != null
                && impl.n()) {
                break;
              }
            }
          }
          coordinatorLayout.requestLayout();
        }
        return insets;
      }
      case 2: {
        AppBarLayout appBarLayout = (AppBarLayout) target;
        ef7 appliedInsets = null;
        // Insets are kept only when the app bar fits system windows, otherwise null is stored; a
        // change either way triggers relayout.
        if (appBarLayout.getFitsSystemWindows()) {
          appliedInsets = insets;
        }
        if (!Objects.equals(appBarLayout.g, appliedInsets)) {
          appBarLayout.g = appliedInsets;
          // Drawing is needed only with j0 set and a positive top inset.
          appBarLayout.setWillNotDraw(appBarLayout.j0 == null || appBarLayout.getTopInset() <= 0);
          appBarLayout.requestLayout();
        }
        return insets;
      }
      case 3: {
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) target;
        ef7 appliedInsets = insets;
        // Same rule as case 2, but the return value is impl.c() from the original insets.
        if (!collapsingToolbarLayout.getFitsSystemWindows()) {
          appliedInsets = null;
        }
        if (!Objects.equals(collapsingToolbarLayout.o0, appliedInsets)) {
          collapsingToolbarLayout.o0 = appliedInsets;
          collapsingToolbarLayout.requestLayout();
        }
        return impl.c();
      }
      case 4: {
        l40 dialog = (l40) target;
        k40 edgeToEdgeCallback = dialog.m;
        // The previous callback is removed before a new one is built from the current insets, so
        // the behavior list never keeps the old one; contains() keeps the new one from being added
        // twice.
        if (edgeToEdgeCallback != null) {
          dialog.f.I0.remove(edgeToEdgeCallback);
        }
        dialog.m = new k40(dialog.i, insets);
        dialog.m.e(dialog.getWindow());
        BottomSheetBehavior bottomSheetBehavior = dialog.f;
        k40 newCallback = dialog.m;
        ArrayList arrayList = bottomSheetBehavior.I0;
        if (!arrayList.contains(newCallback)) {
          arrayList.add(newCallback);
        }
        return insets;
      }
      case 5: {
        ScrimInsetsFrameLayout scrimInsetsFrameLayout = (ScrimInsetsFrameLayout) target;
        // The rectangle is created on the first call and then overwritten as left, top, right,
        // bottom.
        if (scrimInsetsFrameLayout.b == null) {
          scrimInsetsFrameLayout.b = new Rect();
        }
        scrimInsetsFrameLayout.b.set(insets.b(), insets.d(), insets.c(), insets.a());
        scrimInsetsFrameLayout.e(insets);
        scrimInsetsFrameLayout.setWillNotDraw(
          impl.k().equals(wo2.e) || scrimInsetsFrameLayout.a == null);
        scrimInsetsFrameLayout.postInvalidateOnAnimation();
        return impl.c();
      }
      default: {
        // Only bottom, left and right are stored; the top inset is ignored, and f() runs once all
        // three are set.
        var bottomBar = (c00) target;
        bottomBar.m = insets.a();
        bottomBar.n = insets.b();
        bottomBar.o = insets.c();
        bottomBar.f();
        return insets;
      }
    }
  }

  @Override public boolean d(iv3 menu, MenuItem item) {
    switch (kind) {
      case 1:
        ActionMenuView actionMenuView = (ActionMenuView) target;
        x5 itemClickListener = actionMenuView.o0;
        if (itemClickListener != null) {
          Toolbar toolbar = ((cr6) itemClickListener).a;
          er6 menuItemListener = toolbar.w0;
          // u0 gets the item first; the menu item listener is asked only when u0 returns false and
          // the listener is set; no click listener means false.
          return (toolbar.u0.a(item)
            || (menuItemListener != null && ((hr6) menuItemListener).a.b.onMenuItemSelected(0, item)));
        }
        break;
      default:
        // Every kind other than 1 treats target as a wr4; a null tab listener means the item is
        // not handled.
        cc6 tabListener = ((wr4) target).c;
        return tabListener != null && StartPageTabsController.onTabItemSelected(tabListener.a, item);
    }
    return false;
  }

  /**
   * No-op for every kind.
   */
  @Override public void e(int i) {

  }

  @Override public void f(cl6 task) {
    switch (kind) {
      // Counts down whatever the task's outcome: success, failure or cancellation.
      case 0:
        ((CountDownLatch) target).countDown();
        break;
      case 1: {
        OssLicensesActivity activity = (OssLicensesActivity) target;
        // No view or field is touched once the activity is finishing or destroyed.
        if (activity.isDestroyed() || activity.isFinishing()) {
          // Activity is being torn down.
          return;
        }
        String appPackageName = activity.getPackageName();

        // Resources come from the package in Z when present, else from the app's own package;
        // layout and view ids below are looked up by name in that package.
        activity.i0 = ab6.k(
          activity, activity.Z.h()
            ? (String) activity.Z.f() : appPackageName);

        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflate without attaching the view to a parent.
        bj5 layoutResources = activity.i0;
        Resources resources = (Resources) layoutResources.b;
        activity.setContentView(inflater.inflate(
          resources.getXml(resources.getIdentifier("libraries_social_licenses_license_activity", "layout",
            (String) layoutResources.c)),
          null,
          false));

        bj5 scrollViewResources = activity.i0;
        activity.M = (ScrollView)
          activity
            .findViewById(((Resources) scrollViewResources.b)
              .getIdentifier("license_activity_scrollview", "id", (String) scrollViewResources.c));

        bj5 textViewResources = activity.i0;
        activity.Q = (TextView)
          activity
            .findViewById(((Resources) textViewResources.b)
              .getIdentifier("license_activity_textview", "id", (String) textViewResources.c));

        // A value in Y takes precedence and becomes L before the null or empty check.
        if (activity.Y.h()) {
          final String fileOverride = (String) activity.Y.f();
          activity.L = fileOverride;
        }

        // Text is loaded only when L is still null or empty.
        if (activity.L == null || activity.L.isEmpty()) {
          final lw7 license = activity.H;
          final int identifier =
            w55.keep_third_party_licenses;
          final long offset = license.b;
          final int length = license.c;
          final String overridden = license.d;

          String licenseText;
          load:
          {
            if (!overridden.isEmpty()) {
              // The override is a file path to read the licenses from.
              try {
                licenseText =
                  y21.Y(
                    new BufferedInputStream(new FileInputStream(overridden)), offset, length);
                // A missing file and a null or empty read both reach the throw below; only
                // non-empty text leaves the block.
                if (licenseText != null && !licenseText.isEmpty()) {
                  break load;
                }
              } catch (FileNotFoundException e) {
              }
              throw new RuntimeException(overridden.concat(" does not contain res/raw/third_party_licenses"));
            }
            // Without an override path the text is read from the raw resource third_party_licenses
            // in the package owning keep_third_party_licenses, with the same offset and length.
            Resources appResources =
              activity.getApplicationContext().getResources();

            licenseText =
              y21.Y(
                appResources.openRawResource(
                  appResources.getIdentifier(
                    "third_party_licenses",
                    "raw",
                    appResources.getResourcePackageName(identifier))),
                offset,
                length);
          }

          activity.L = licenseText;
        }

        // Only a null text is replaced by the error string; an empty one is shown as it is.
        if (activity.L == null) {
          activity.L = activity.getString(
            c65.license_content_error);
        }

        activity.Q.setText(activity.L);

        // The scroll view post happens only when X is non-zero.
        if (activity.X != 0) {
          activity.M.post(new gr6(this, 29));
        }
        break;
      }
      case 2: {
        OssLicensesMenuActivity menuActivity = (OssLicensesMenuActivity) target;

        String menuPackageName = menuActivity.getPackageName();

        // The package name is read before this check, but no view work happens once the activity
        // is finishing.
        if (menuActivity.isDestroyed() || menuActivity.isFinishing()) {
          // Activity is being torn down.
          return;
        }
        // Resources come from the package in the task's result when present, else from the app's
        // own package.
        menuActivity.Q =
          ab6.k(
            menuActivity, task.h() ? (String) task.f() : menuPackageName);

        LayoutInflater menuInflater = menuActivity.getLayoutInflater();
        // Inflate without attaching the view to a parent.
        bj5 layoutResources = menuActivity.Q;
        Resources resources = (Resources) layoutResources.b;
        menuActivity.setContentView(
          menuInflater.inflate(
            resources.getXml(resources.getIdentifier("libraries_social_licenses_license_menu_activity",
              "layout", (String) layoutResources.c)), null, false));

        bj5 listResources = menuActivity.Q;
        menuActivity.H =
          (ListView) menuActivity.findViewById(
            ((Resources) listResources.b).getIdentifier("license_list", "id", (String) listResources.c));

        // The adapter is kept on the activity as L as well as set on the list.
        eh8 adapter = new eh8(menuActivity, menuActivity);
        menuActivity.L = adapter;
        menuActivity.H.setAdapter(adapter);
        menuActivity.H.setOnItemClickListener(new je8(this, 0));
        break;
      }
      default: {
        var exception = task.e();
        zb0 continuation = (zb0) target;
        // The exception is checked first, so a failed task resumes with f48.q(exception) whatever
        // d holds; a cancelled task without an exception calls s(null); otherwise the task result
        // resumes the continuation.
        if (exception == null) {
          boolean isCancelled = ((oj8) task).d;
          if (isCancelled) {
            continuation.s(null);
          } else {
            continuation.resumeWith(task.f());
          }
        } else {
          continuation.resumeWith(f48.q(exception));
        }
        break;
      }
    }
  }

  /**
   * No-op for every kind.
   */
  @Override public void g(int i, float v) {

  }

  @Override public void h(iv3 menu) {
    // Only kind 1 forwards to the ActionMenuView callback; other kinds ignore the call.
    switch (kind) {
      case 1:
        ActionMenuView actionMenuView = (ActionMenuView) target;
        gv3 menuCallback = actionMenuView.j0;
        if (menuCallback != null) {
          menuCallback.h(menu);
        }
        break;
      default:
        break;
    }
  }

  @Override public boolean i(iv3 menu) {
    var presenter = (androidx.appcompat.widget.a) target;
    // The presenter's own menu c is not forwarded and yields false; any other menu must be a zf6,
    // and its A.a is stored in j0 before the callback is asked.
    if (menu == presenter.c) {
      return false;
    }
    presenter.j0 = ((zf6) menu).A.a;
    bw3 callback = presenter.e;
    return callback != null && callback.i(menu);
  }

  /**
   * Arity depends on kind: 0 takes 2 arguments for l10, 1 takes 3 for h82, any other kind 4 for
   * j82; a wrong length throws IllegalArgumentException before target is cast.
   */
  public Object invoke(Object[] args) {
    switch (kind) {
      case 0:
        if (args.length != 2) {
          throw new IllegalArgumentException("Array of size 2 expected but got " + args.length);
        }
        return ((l10) (this.target)).apply_3(args[0], args[1]);
      case 1:
        if (args.length != 3) {
          throw new IllegalArgumentException("Array of size 3 expected but got " + args.length);
        }
        return ((h82) (this.target)).apply(args[0], args[1], args[2]);
      default:
        if (args.length != 4) {
          throw new IllegalArgumentException("Array of size 4 expected but got " + args.length);
        }
        return ((j82) (this.target)).apply(args[0], args[1], args[2], args[3]);
    }
  }

  /**
   * Returns the spec for the given index: one spec per index, one shared spring spec, or one
   * shared spec.
   */
  public fx1 k(int index) {
    if (kind == 0) {
      @SuppressWarnings("unchecked") List<nx1> listTarget =
        (List<nx1>) target;
      // An index outside the list throws IndexOutOfBoundsException.
      return listTarget.get(index);
    } else if (kind == 1) {
      return (nx1) target;
    } else {
      return (fx1) target;
    }
  }

  public DispatchingAdapter(float dampingRatio, float stiffness, wg thresholds) {
    this.kind = 0;
    // One nx1 per index from kp2.f2(0, thresholds.b()), each taking thresholds.a(index) as its
    // third argument instead of the fixed 0.01F of the two-float constructor.
    tp2 indices = kp2.f2(0, thresholds.b());
    ArrayList<nx1> list = new ArrayList<>(fl0.C2(indices, 10));
    Iterator iterator = indices.iterator();
    while (((up2) iterator).hasNext()) {
      int index = ((up2) iterator).nextInt();
      list.add(new nx1(dampingRatio, stiffness, thresholds.a(index)));
    }
    this.target = list;
  }

  /**
   * Kind 2: k() returns primary unchanged for any index.
   */
  public DispatchingAdapter(fx1 primary) {
    this.kind = 2;
    this.target = primary;
  }

  /**
   * The caller picks kind; target must have the type each called method casts to for that kind,
   * otherwise ClassCastException.
   */
  public DispatchingAdapter(Object primary, int kind) {
    this.kind = kind;
    this.target = primary;
  }
}
