/*
 * Adapts one target object to several Android, Material, Rx, Tasks and Compose interfaces, and the
 * integer kind chosen at construction decides, for each method, which branch runs and what type
 * target must have. Both fields are final, so an instance keeps one role for its whole life; a
 * mismatch between kind and target type fails with ClassCastException at the cast. The longest
 * path is apply(), which turns API transfer objects into domain models: a template response into a
 * TemplateInfo list, a user response into writes on a repository's stores, and an app
 * configuration into an AppConfig that is encoded as JSON, saved to disk and swapped into the API
 * holder. The other methods forward menu events to a presenter's callback, adjust drawing and
 * layout of inset-aware layouts, and complete latches or coroutine continuations from a finished
 * Task. They also supply float animation specs for each index.
 */
package unnamed;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.BaseMenuPresenter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.compose.animation.core.AnimationVector;
import androidx.compose.animation.core.Animations;
import androidx.compose.animation.core.FloatAnimationSpec;
import androidx.compose.animation.core.FloatSpringSpec;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.internal.ScrimInsetsFrameLayout;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.functions.Function4;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.Json;

import se.synenia.media.reader.utils.serialization.JsonKt;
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
  MenuPresenter.Callback,
  MenuBuilder.Callback,
  OnApplyWindowInsetsListener,
  OnCompleteListener,
  Function,
  Animations {

  /**
   * Selects the branch in every switching method, and the same number means different things in
   * different methods: 1 is the single spring spec in get() but a CoordinatorLayout in
   * onApplyWindowInsets().
   */
  public final int kind;

  /**
   * Holds the object that each method casts according to kind, for example a CountDownLatch for
   * onComplete kind 0, a CoordinatorLayout for onApplyWindowInsets kind 1, or a list of
   * FloatSpringSpec for get kind 0. Nothing checks the type at construction, so a mismatch only
   * shows up as a ClassCastException when a branch casts it.
   */
  public final Object target;

  /**
   * Kind 1 with a single FloatSpringSpec, so get() returns the same spec for every index.
   */
  public DispatchingAdapter(float dampingRatio, float stiffness) {
    // Kind 1 makes get() cast target to FloatSpringSpec directly instead of reading from a list.
    this.kind = 1;
    // The third FloatSpringSpec argument is its visibility threshold, fixed here and shared by
    // every component.
    this.target = new FloatSpringSpec(dampingRatio, stiffness, 0.01F);
  }

  /**
   * Runs the same for every kind, so target must be an ActionMenuPresenter; submenus get their
   * root menu closed before the close reaches the listener, and every menu is forwarded when a
   * listener exists.
   */
  @Override public void onCloseMenu(MenuBuilder menu, boolean closeAllMenus) {
    // Closing a submenu first closes its whole root menu, with closeAllMenus false for that inner
    // close; a root menu is not closed again here.
    if (menu instanceof SubMenuBuilder) {
      menu.getRootMenu().close(false);
    }

    // Needs target to be a BaseMenuPresenter or a subclass whatever kind is; with no callback set,
    // the close stops here and nothing is forwarded.
    var listener = ((BaseMenuPresenter) target).getCallback();
    if (listener != null) {
      listener.onCloseMenu(menu, closeAllMenus);
    }
  }

  @Override public Object apply(Object p) throws Exception {
    // Kind picks the mapping: 0 to 2 unpack an argument array, 3 casts to a class, 4 maps
    // templates, 5 stores user info, and every other value, negatives included, maps an app
    // configuration.
    switch (kind) {
      case 0:
      case 1:
        // p must be an Object[]; invoke then needs two elements and a BiFunction target for kind
        // 0, or three elements and a Function3 target for kind 1, and throws
        // IllegalArgumentException for any other length.
        return invoke((Object[]) p);
      case 2:
        // Kind 2 reaches invoke's default branch, so p must hold exactly four elements and target
        // must be a Function4.
        return invoke((Object[]) p);
      case 3:
        // Class.cast returns p unchanged when it is null or an instance of the class held in
        // target, and throws ClassCastException otherwise, which ends the Rx stream with that
        // error.
        return ((Class<?>) target).cast(p);
      case 4: {
        var response = (TemplateResponseTO) p;
        // Every TemplateInfo built below shares this one title id, taken from the IssueIdentifier
        // in target.
        var titleId = ((IssueIdentifier) target).getTitleId();
        List<TemplateInfoTO> templates = response.getTemplates();
        ArrayList<TemplateInfo> templateInfos = new ArrayList<>();
        for (TemplateInfoTO template : templates) {
          // Null entries are skipped, so the result keeps the order of the non-null templates and
          // may be shorter: [a, null, b] gives two TemplateInfo objects, for a and then b.
          if (template == null) {
            continue;
          }

          // The id is stored in its text form, so an id of 42 becomes the string "42".
          var templateId = String.valueOf(template.getId());
          var templateName = template.getName();
          var checksum = template.getChecksum();
          var lastModified = template.getLastModified();
          templateInfos.add(new TemplateInfo(templateId, templateName, checksum, lastModified, titleId));
        }
        // An empty template list yields an empty ArrayList, never null.
        return templateInfos;
      }
      case 5: {
        // Kind 5: target is the repository whose stores receive the user. The response must carry
        // favorites and basic user info, because both are dereferenced without null checks.
        var response = (MeTO) p;
        boolean loggedIn = response.isLoggedIn();
        Map<String, String> globalEventData = response.getGlobalEventData();
        FavoritesTO favoritesTO = response.getFavoritesTO();
        Favorites favorites = new Favorites(favoritesTO.getTitleIds());
        BasicUserInfoTO basicUserInfo = response.getBasicUserInfo();
        String marketingCloudSubscriberKey = response.getMarketingCloudSubscriberKey();
        String userId = basicUserInfo.getUserId();
        String customerNumber = basicUserInfo.getCustomerNumber();
        String email = basicUserInfo.getEmail();
        String telephone = basicUserInfo.getTelephone();
        String firstname = basicUserInfo.getFirstname();
        String surname = basicUserInfo.getSurname();
        // A null user id, email, telephone, first name or surname becomes an empty string, while
        // the customer number and the subscriber key pass through as given and may stay null; a
        // response with a null email and a null telephone gives a User holding "" for both.
        User user = new User(userId == null ? "" : userId, customerNumber, email == null ? "" : email,
          telephone == null ? "" : telephone, firstname == null ? "" : firstname,
          surname == null ? "" : surname, marketingCloudSubscriberKey);
        Me me = new Me(loggedIn, user, globalEventData, favorites);

        // The values written below are read back from the Me just built, so they are the
        // normalized ones from above.
        User meUser = me.getUser();
        Map<String, String> meGlobalEventData = me.getGlobalEventData();
        List<Integer> favoriteTitleIds = me.getFavorites().getTitleIds();
        final var repository = (PrenlyRepositoryImpl) this.target;
        // Order of side effects: the user, event data, check date and cached version code go to
        // the disk store first, then the update is posted on the event bus, then it is passed to
        // notifyUserInfoChanged with the logged-in flag, and the local favorites are written last.
        repository.storageUtilsProvider.setUser(meUser);
        IssueDiskStore issueDiskStore = repository.storageUtilsProvider;
        issueDiskStore.setGlobalEventData(meGlobalEventData);
        issueDiskStore.setUserCheckDate();
        issueDiskStore.updateCachedUserInfoVersionCode();
        repository.eventBusProvider.postUserInfoUpdated(meUser);
        repository.notifyUserInfoChanged(meUser, me.isLoggedIn());
        repository.titleStorageUtilsProvider.setLocalFavorites(favoriteTitleIds);
        // The mapping is done for its side effects; Unit is returned because Function must produce
        // a value.
        return Unit.INSTANCE;
      }
      default: {
        // Default kind: p is the API app configuration and target is the ConfigRepository whose
        // disk store, API holder and session holder are updated.
        var appConfigTO = (AppConfigurationTO) p;
        final var configRepository = (ConfigRepository) this.target;
        // Context token info is cleared before any mapping, so it stays cleared even when a later
        // mapping step throws and nothing else is saved.
        configRepository.sessionHolder.clearContextTokenInfo();
        // The variant configuration decides whether consent management is used at all, and it
        // supplies the version code saved with the JSON.
        AppVariantConfig variantConfiguration = configRepository.variantConfiguration;

        String appBaseUrl = appConfigTO.getAppBaseUrl();
        String appName = appConfigTO.getAppName();
        Auth auth = appConfigTO.getAuth();
        se.synenia.prenly.domain.model.Auth domainAuth;
        // Each known auth subtype keeps its enabled and showLogin flags; a null auth maps to null,
        // and any other subtype throws NoWhenBranchMatchedException.
        if (auth instanceof OAuth2AuthorizationCode) {
          OAuth2AuthorizationCode oauthCode = (OAuth2AuthorizationCode) auth;
          boolean enabled = oauthCode.getEnabled();
          boolean showLogin = oauthCode.getShowLogin();
          OAuth2AuthorizationCode.Config config = oauthCode.getConfig();
          se.synenia.prenly.domain.model.OAuth2AuthorizationCode.Config domainConfig;
          // A missing config gives a null domain config; a present config must have its oauth2
          // block, which is read without a null check.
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
          // Same rule as the OAuth2 branch: a null config maps to null, and a present config needs
          // its oauth2 block.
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

          // Password and no-auth modules carry only the two flags and no config.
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
          throw new NoWhenBranchMatchedException();
        }

        Cmp cmp;
        CmpTO cmpTO = appConfigTO.getCmp();
        // With consent management turned off for this variant the result is always NoCmp, so the
        // configured CMP, even an unrecognised subtype, is never inspected and cannot reach the
        // exception at the end of this chain.
        if (!variantConfiguration.getUseCmp()) {
          cmp = new NoCmp();
        } else if (cmpTO instanceof PrenlyCmp) {
          var prenlyCmp = (PrenlyCmp) cmpTO;

          // The feature-by-purpose table of each CMP subtype goes through
          // CmpMapper.toFeatureByPurpose before the subtype-specific config is copied.
          FeatureByPurpose cmpFeaturePurposes = CmpMapper.toFeatureByPurpose(prenlyCmp.getFeatureByPurpose());
          var version = prenlyCmp.getVersionHash();
          var config = prenlyCmp.getConfig();
          // Texts, introduction and custom settings are read without null checks, so the
          // configuration must send all of them for this CMP type.
          var introduction = config.getTexts().getIntroduction();
          var introductionText = new se.synenia.prenly.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTextComponent(
            introduction.getHeading(), introduction.getDescriptionHtml());

          var customSettings = config.getTexts().getCustomSettings();
          var customSettingsText = new se.synenia.prenly.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTextComponent(
            customSettings.getHeading(), customSettings.getDescriptionHtml());

          var purposeTOs = config.getTexts().getPurposes();
          // collectionSizeOrDefault uses the list size as the initial capacity, or 10 when the
          // argument is not a Collection.
          var purposes = new ArrayList<se.synenia.prenly.domain.consentmanagement.PrenlyCmp.Config.PrenlyPurposes>(
            CollectionsKt.collectionSizeOrDefault(purposeTOs, 10));
          // Purposes keep the server order, and each one copies its id, heading and description
          // HTML.
          for (PrenlyCmp.Config.PrenlyPurposesTO purposeTO : purposeTOs) {
            purposes.add(new se.synenia.prenly.domain.consentmanagement.PrenlyCmp.Config.PrenlyPurposes(
              purposeTO.getId(), purposeTO.getHeading(), purposeTO.getDescriptionHtml()));
          }

          var texts = new se.synenia.prenly.domain.consentmanagement.PrenlyCmp.Config.PrenlyCmpTexts(
            introductionText, customSettingsText, purposes);

          // Both consent lifetimes are copied unchanged as ints, with no unit conversion here.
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
          // EnumMap keeps its keys in Cmp.Purpose declaration order, whatever order they are put
          // in.
          var idsByPurpose = new
            EnumMap<Cmp.Purpose, String>(Cmp.Purpose.class);

          // Only FUNCTIONAL, ANALYTICAL and MARKETING can get an id, and a null id leaves the
          // purpose out: functional "f1", analytical null and marketing "m1" give {FUNCTIONAL=f1,
          // MARKETING=m1}.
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
          // Vendor ids by feature come back from CmpMapper.toIdsByFeature as a raw Map.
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

          // Same filtering as the previous branch, but each purpose maps to a list of ids; a null
          // list leaves the purpose out, while an empty list is kept.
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
          // This subtype has no purpose ids; only the settings id and the service ids by feature
          // are copied.
          Map serviceIds = CmpMapper.toIdsByFeature(config.getServiceIdsByFeature());

          var usercentricsConfig = new se.synenia.prenly.domain.consentmanagement.UsercentricsCmp.Config
            (settingsId, serviceIds);

          cmp = new se.synenia.prenly.domain.consentmanagement.UsercentricsCmp
            (purposeFeatures, version, usercentricsConfig);

        } else if (cmpTO instanceof se.synenia.prenlyapi.api.model.appconfig.NoCmp || cmpTO == null) {
          cmp = new NoCmp();
        } else {
          throw new NoWhenBranchMatchedException();
        }

        // Favorites, archive, settings, title page and context token are dereferenced without null
        // checks, unlike the start page and the theme, so the configuration must carry all of
        // them.
        final AppConfigFavorites favorites = new AppConfigFavorites(
          appConfigTO.getFavorites().getTitlesEnabled());
        final var datePickerEarliestDate = appConfigTO.getArchive().getDatepickerEarliestDate();
        final var searchEnabled = appConfigTO.getArchive().getSearchEnabled();
        final var archiveTitleSelectionMode = appConfigTO.getArchive().getTitleSingleSelect();

        // A missing start page gives a null checksum rather than an exception.
        final var startPageChecksum =
          appConfigTO.getStartPage() != null ? appConfigTO.getStartPage().getChecksum() : null;
        final var isSharingEnabled = appConfigTO.getSharingEnabled();
        // Each theme color is null when the theme, its definition or the bar it belongs to is
        // missing; the tab bar text color comes from its selected text color.
        final var topbarBackgroundColor = appConfigTO.getTheme() != null &&
          appConfigTO.getTheme().getDefinition() != null &&
          appConfigTO.getTheme().getDefinition().getTopbar() != null
          ? appConfigTO.getTheme().getDefinition().getTopbar().getBackgroundColor()
          : null;
        final var topbarTextColor = appConfigTO.getTheme() != null &&
          appConfigTO.getTheme().getDefinition() != null &&
          appConfigTO.getTheme().getDefinition().getTopbar() != null
          ? appConfigTO.getTheme().getDefinition().getTopbar().getTextColor() : null;
        final var tabbarTextColor = appConfigTO.getTheme() != null &&
          appConfigTO.getTheme().getDefinition() != null &&
          appConfigTO.getTheme().getDefinition().getTabbar() != null
          ? appConfigTO.getTheme().getDefinition().getTabbar().getSelectedTextColor() : null;
        final var tabbarBackgroundColor = appConfigTO.getTheme() != null &&
          appConfigTO.getTheme().getDefinition() != null &&
          appConfigTO.getTheme().getDefinition().getTabbar() != null
          ? appConfigTO.getTheme().getDefinition().getTabbar().getBackgroundColor() : null;

        var tabPageTOs = appConfigTO.getTabPages();
        // One domain tab page is built for each transfer object, in server order; an empty list
        // gives no tabs.
        var tabPages = new ArrayList<se.synenia.prenly.domain.model.startpage.TabPage>(CollectionsKt.collectionSizeOrDefault(tabPageTOs, 10));
        for (TabPage tabPageTO : tabPageTOs) {
          String name = tabPageTO.name;
          // A type without a matching case throws NoWhenBranchMatchedException; a null type throws
          // NullPointerException, as any switch on a null enum does.
          TabPageType type = switch (tabPageTO.type) {
            case START -> TabPageType.START;
            case ARCHIVE -> TabPageType.ARCHIVE;
            case MY_CONTENT -> TabPageType.MY_CONTENT;
            case TITLE_PAGE -> TabPageType.TITLE_PAGE;
            case PODCASTS -> TabPageType.PODCASTS;
            case SETTINGS -> TabPageType.SETTINGS;
            case CUSTOM -> TabPageType.CUSTOM;
            case UNKNOWN -> TabPageType.UNKNOWN;
            default -> throw new NoWhenBranchMatchedException();
          };
          // The icon follows the same rule as the type: an unmatched value throws
          // NoWhenBranchMatchedException and a null icon throws NullPointerException.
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
            default -> throw new NoWhenBranchMatchedException();
          };
          TabPage.CustomTabProperties customTabProperties = tabPageTO.customTabProperties;
          // Custom tab properties are optional: null stays null, otherwise the headers, URL,
          // navigator flag and JS bridge flag are copied.
          CustomTabProperties properties = customTabProperties != null ? new CustomTabProperties(
            customTabProperties.extraHttpHeaders, customTabProperties.url,
            customTabProperties.showBrowserNavigator,
            customTabProperties.enableJsBridge) : null;
          // The constructor order is icon, name, type, properties, which differs from the order
          // the fields are read above.
          tabPages.add(new se.synenia.prenly.domain.model.startpage.TabPage(icon, name, type, properties));
        }

        var inAppProductTOs = appConfigTO.getInAppProducts();
        var products = new ArrayList<InAppProducts>(CollectionsKt.collectionSizeOrDefault(inAppProductTOs, 10));
        // Each product's fields are copied as they are and none are filtered, so inactive products
        // stay in the list with their active flag.
        for (InAppProduct product : inAppProductTOs) {
          products.add(new InAppProducts(product.packageName, product.productName, product.purchaseType,
            product.purchaseKind, product.titleIds, product.active));
        }
        // toMutableList yields a separate mutable list to hand to AppConfig.
        final var inAppProducts = CollectionsKt.toMutableList(products);

        final var titlesWithAds = appConfigTO.getTitleIdsWithAds();

        StartPage startPage = appConfigTO.getStartPage();
        StartPageDefinition startPageDefinition;
        StartPageData startPageData;
        // The definition is assigned inside the condition; start page data exists only when both
        // the start page and its definition are present, and otherwise it stays null.
        if (startPage != null && (startPageDefinition = startPage.getDefinition()) != null) {
          String startPageBackgroundColor = startPageDefinition.getBackgroundColor();
          String primaryColor = startPageDefinition.getPrimaryColor();
          String secondaryColor = startPageDefinition.getSecondaryColor();
          String backgroundImage = startPageDefinition.getBackgroundImage();
          StartPageTopBar topBarTO = startPageDefinition.getTopBar();
          // The top bar is read without a null check, so a definition must include it.
          var topBar = new se.synenia.prenly.domain.model.startpage.StartPageTopBar(
            topBarTO.backgroundColor, topBarTO.image, topBarTO.textColor, topBarTO.hidden);
          StartPageLayout layoutTO = startPageDefinition.layout;
          String layoutType = layoutTO.getType();
          ArrayList parts = new ArrayList<>();
          // Parts are mapped in layout order, and each recognised transfer type produces exactly
          // one domain part.
          for (StartPagePart startPagePart : layoutTO.getParts()) {
            Object domainPart;
            if (startPagePart instanceof StartPagePartArticles) {
              var articles = (StartPagePartArticles) startPagePart;
              ArticlesParams params = articles.params;
              // The title list is copied into a new mutable list; all other article params pass
              // through unchanged.
              var articlesParams = new se.synenia.prenly.domain.model.startpage.ArticlesParams(
                params.getHeader(), params.getDescription(), CollectionsKt.toMutableList(params.getTitles()),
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
              // Unlike articles, this part keeps no id; only its params are mapped.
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
              // Banner images keep their order and copy the size class and source.
              var images = new ArrayList<se.synenia.prenly.domain.model.startpage.BannerImage>(
                CollectionsKt.collectionSizeOrDefault(imageTOs, 10));
              for (BannerImage bannerImage : imageTOs) {
                images.add(new se.synenia.prenly.domain.model.startpage.BannerImage(
                  bannerImage.sizeClass, bannerImage.source));
              }
              var bannerImages = CollectionsKt.toMutableList(images);
              BannerTarget bannerTarget = params.target;
              se.synenia.prenly.domain.model.startpage.banner.BannerTarget domainTarget;
              // Issue, link and app targets copy their data, login and empty targets map to shared
              // singletons, and any other target or a null target leaves the banner without a
              // target.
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
              // Both the primary and the secondary component are read without null checks and
              // copied as a name plus untyped params.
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
              // Podcast params are copied field by field, and the part keeps its id.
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
              // Empty parts are real parts carrying carousel params; they are mapped, not skipped
              // like unknown ones.
              CarouselStartPageComponentParams params = ((StartPagePartEmpty) startPagePart).params;
              domainPart = new se.synenia.prenly.domain.model.startpage.StartPagePartEmpty(
                CarouselParamsMapper.toDomain(params));
            } else {
              // Unknown part types are skipped
              domainPart = null;
            }
            // Unknown parts are dropped without leaving a gap: [articles, unknown, banner] becomes
            // two parts in that order.
            if (domainPart != null) {
              parts.add(domainPart);
            }
          }
          // The layout receives its own copy of the parts list.
          var layout = new se.synenia.prenly.domain.model.StartPageLayout(layoutType, new ArrayList(parts));
          startPageData = new StartPageData(startPageBackgroundColor, primaryColor, secondaryColor,
            backgroundImage, topBar, layout);
        } else {
          startPageData = null;
        }

        Statistics statisticsTO = appConfigTO.getStatistics();
        List statisticsModules;
        // Without statistics the module list is emptyList(); with statistics only Pulse modules are
        // kept and any other module type is dropped.
        if (statisticsTO != null) {
          var modules = new ArrayList<PulseStatisticsModule>();
          // The same list object is assigned before the loop, so modules added below land in
          // statisticsModules.
          statisticsModules = modules;
          for (StatisticsModuleTO input : statisticsTO.getModules()) {
            if (input instanceof se.synenia.prenlyapi.api.model.appconfig.PulseStatisticsModule) {
              var config = ((se.synenia.prenlyapi.api.model.appconfig.PulseStatisticsModule) input).getConfig();
              PulseStatisticsModule.Config domainConfig;
              // A module without config is still added with a null domain config, and a config
              // without a consent mapping gets a null mapping.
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
          statisticsModules = CollectionsKt.emptyList();
        }
        final var statistics = new se.synenia.prenly.domain.reporting.model.Statistics(statisticsModules);

        final var mediaHost = appConfigTO.getMediaHost();
        // Settings, title page and context token contribute only the account delete URL, the
        // enabled flag, and the enabled flag with its API URL.
        final var settings = new AppConfigSettings(appConfigTO.getSettings().getAccountDeleteUrl());
        final var appRating = appConfigTO.getAppRating();
        final var titlePage = new TitlePage(appConfigTO.getTitlePage().enabled);
        ContextToken contextTokenTO = appConfigTO.getContextToken();
        final var contextToken = new se.synenia.prenly.domain.model.ContextToken(contextTokenTO.getEnabled(),
          contextTokenTO.getApiUrl());
        AppConfig.CollectiveWorkMode collectiveWorkMode = null;
        // The first entry whose JSON value matches under Intrinsics.areEqual is used; with no match
        // the mode stays null.
        for (AppConfig.CollectiveWorkMode mode : AppConfig.CollectiveWorkMode.getEntries()) {
          if (Intrinsics.areEqual(mode.getJsonValue(), appConfigTO.getCollectiveWorkMode())) {
            collectiveWorkMode = mode;
            break;
          }
        }

        // Nothing has been saved or swapped yet, so any exception thrown above leaves the disk and
        // API state as they were, apart from the context token info cleared at the start.
        var appConfig = new AppConfig(appBaseUrl, appName, datePickerEarliestDate, domainAuth, cmp, favorites,
          searchEnabled, startPageChecksum, isSharingEnabled, topbarBackgroundColor, topbarTextColor,
          tabbarTextColor, tabbarBackgroundColor, tabPages, inAppProducts, titlesWithAds, startPageData,
          statistics, mediaHost, settings, archiveTitleSelectionMode, appRating, titlePage, contextToken,
          collectiveWorkMode, true);

        String appConfigJson;
        // Save AppConfig to disk
        try {
          // The domain config is mapped to its storage model and encoded with the storage JSON
          // settings derived from Json.Default.
          var appConfigurationStorage = AppConfigStorageMapper.toAppConfigurationStorage(appConfig);
          Json json = JsonKt.getStorageJson(Json.Default);
          appConfigJson = json.encodeToString(AppConfigurationStorage.Companion.serializer(), appConfigurationStorage);
        } catch (SerializationException e) {
          // A serialization failure does not abort the update; the JSON falls back to an empty string.
          ErrorLogger.logError(e);
          appConfigJson = "";
        }

        var now = System.currentTimeMillis();
        var versionCode = variantConfiguration.getVersionCode();
        var diskStore = configRepository.diskStore;

        // The JSON is written together with the current time in milliseconds and the variant
        // version code, and this happens after a serialization failure as well.
        diskStore.saveAppConfigJson(appConfigJson, now, versionCode);

        var apiHolder = configRepository.apiHolder;
        var state = apiHolder.state;
        PrenlyApiConfiguration value;
        AppConfigApiConfiguration updatedConfiguration;
        // Swaps in the new API configuration atomically.
        do {
          // Re-read on every attempt so compareAndSet compares against the current value; a fresh
          // AppConfigApiConfiguration is built each time from the same appConfig, and the loop
          // ends only when compareAndSet accepts the swap.
          value = state.getValue();
          updatedConfiguration = new AppConfigApiConfiguration(apiHolder.baseUrlProvider, appConfig);
        } while (!state.compareAndSet(value, updatedConfiguration));
        // The configuration is read from configurationState after the swap and handed to the
        // session holder factory; the new holder replaces the one whose context token info was
        // cleared at the start.
        var apiConfiguration = (PrenlyApiConfiguration) apiHolder.configurationState.getValue();
        configRepository.sessionHolder =
          ((SessionHolderFactory) configRepository.sessionHolderFactory).create(apiConfiguration);
        // The sharing flag is stored separately, after the session holder has been replaced.
        diskStore.setSharingEnabled(appConfig.isSharingEnabled());
        // The mapped AppConfig is the value the Rx chain receives.
        return appConfig;
      }
    }
  }

  public void b(int i) {

  }

  @Override
  public WindowInsetsCompat onApplyWindowInsets(View insetView, WindowInsetsCompat insets) {
    // Cases 3 and 5 return impl.consumeSystemWindowInsets() from the incoming insets.
    WindowInsetsCompat impl = insets;
    // Kind picks the layout held in target: 0 passes the insets through, 1 is a CoordinatorLayout,
    // 2 an AppBarLayout, 3 a CollapsingToolbarLayout, 5 a ScrimInsetsFrameLayout, and any other
    // kind returns the insets untouched.
    switch (kind) {
      case 0:
        // AppCompatDelegateImpl's status guard is not public: the insets go on unchanged.
        return ViewCompat.onApplyWindowInsets(insetView, insets);
      case 1: {
        var coordinatorLayout = (CoordinatorLayout) target;
        // Insets equal to the last ones are a no-op, with no change to the drawing flag and no
        // relayout.
        if (!Objects.equals(coordinatorLayout.getLastWindowInsets(), insets)) {
          var hasTopInset = insets.getSystemWindowInsetTop() > 0;
          // The layout draws when it has a top inset or a background: a top inset of 24 with no
          // background gives willNotDraw false, and a top inset of 0 with no background gives
          // true.
          coordinatorLayout.setWillNotDraw(!hasTopInset && coordinatorLayout.getBackground() == null);

          if (!impl.isConsumed()) {
            var childCount = coordinatorLayout.getChildCount();
            for (int index = 0; index < childCount; index++) {
              var view = coordinatorLayout.getChildAt(index);
              if (view.getFitsSystemWindows()
                && ((CoordinatorLayout.LayoutParams) view.getLayoutParams()).getBehavior() != null
                && impl.isConsumed()) {
                break;
              }
            }
          }
          // A relayout is requested whenever the insets changed, consumed or not.
          coordinatorLayout.requestLayout();
        }
        // The insets are returned as received, not consumed.
        return insets;
      }
      case 2: {
        // With a foreground, fitsSystemWindows true and a top inset of 24, willNotDraw becomes
        // false; with fitsSystemWindows false it becomes true whatever the inset.
        AppBarLayout appBarLayout = (AppBarLayout) target;
        WindowInsetsCompat appliedInsets = null;
        // Insets count only when the app bar fits system windows; the app bar's own last insets
        // are not public, so every call relayouts.
        if (appBarLayout.getFitsSystemWindows()) {
          appliedInsets = insets;
        }
        // Drawing is needed only with a status bar foreground and a positive top inset.
        appBarLayout.setWillNotDraw(appBarLayout.getStatusBarForeground() == null
          || appliedInsets == null || appliedInsets.getSystemWindowInsetTop() <= 0);
        appBarLayout.requestLayout();
        // Unlike cases 3 and 5, the insets go back unconsumed.
        return insets;
      }
      case 3: {
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) target;
        // Same rule as case 2 (its last insets are not public), but the return value is the
        // original insets consumed.
        collapsingToolbarLayout.requestLayout();
        return impl.consumeSystemWindowInsets();
      }
      case 5: {
        ScrimInsetsFrameLayout scrimInsetsFrameLayout = (ScrimInsetsFrameLayout) target;
        // Its insets rectangle and foreground are not public: only the drawing flag follows the
        // insets.
        scrimInsetsFrameLayout.setWillNotDraw(impl.getSystemWindowInsets().equals(Insets.NONE));
        // The redraw is scheduled for the next animation frame rather than done at once.
        scrimInsetsFrameLayout.postInvalidateOnAnimation();
        return impl.consumeSystemWindowInsets();
      }
      default:
        // Kind 4 (BottomSheetDialog's edge-to-edge callback) and the rest (BaseTransientBottomBar's
        // margins) keep their state in private members: the insets go back unchanged.
        return insets;
    }
  }

  /**
   * The item listeners of ActionMenuView (kind 1) and NavigationBarView (the other kinds) are not
   * public, so no kind handles the item.
   */
  @Override public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
    return false;
  }

  public void e(int i) {

  }

  @Override public void onComplete(Task task) {
    switch (kind) {
      case 0:
        ((CountDownLatch) target).countDown();
        break;
      // Kinds 1 and 2 (the oss-licenses screens' set-up) only touch those activities' private
      // members: they do nothing.
      case 1:
      case 2:
        break;
      default: {
        var exception = task.getException();
        // Any kind other than 0 to 2 needs target to be the coroutine continuation waiting on this
        // task.
        CancellableContinuation continuation = (CancellableContinuation) target;
        // The exception is checked first, so a failed task resumes with createFailure(exception)
        // whatever isCanceled() says; a cancelled task without an exception calls cancel(null);
        // otherwise the task result resumes the continuation.
        if (exception == null) {
          boolean isCancelled = task.isCanceled();
          if (isCancelled) {
            continuation.cancel(null);
          } else {
            // A plain value passed to resumeWith counts as a successful result, so the task's
            // result, even null, becomes the value of the suspended call.
            continuation.resumeWith(task.getResult());
          }
        } else {
          continuation.resumeWith(ResultKt.createFailure(exception));
        }
        break;
      }
    }
  }

  public void g(int i, float v) {

  }

  /**
   * Ignored by every kind: the ActionMenuView's menu callback (kind 1) is not public.
   */
  @Override public void onMenuModeChange(MenuBuilder menu) {
  }

  @Override public boolean onOpenSubMenu(MenuBuilder menu) {
    // Needs target to be a BaseMenuPresenter whatever kind is.
    var presenter = (BaseMenuPresenter) target;
    // The root menu is not forwarded and yields false; a submenu goes to the callback (the
    // presenter's open-submenu id has no public setter).
    if (menu == menu.getRootMenu()) {
      return false;
    }
    MenuPresenter.Callback callback = presenter.getCallback();
    // Without a callback the submenu open is refused and false is returned; otherwise the
    // callback's own answer is returned.
    return callback != null && callback.onOpenSubMenu(menu);
  }

  /**
   * Arity depends on kind: 0 takes 2 arguments for a BiFunction, 1 takes 3 for a Function3, any
   * other kind 4 for a Function4; a wrong length throws IllegalArgumentException before target is
   * cast.
   */
  public Object invoke(Object[] args) throws Exception {
    switch (kind) {
      case 0:
        if (args.length != 2) {
          throw new IllegalArgumentException("Array of size 2 expected but got " + args.length);
        }
        // Array elements are passed as arguments in index order, and exceptions from the target
        // function propagate unchanged out of invoke and apply.
        return ((BiFunction) (this.target)).apply(args[0], args[1]);
      case 1:
        if (args.length != 3) {
          throw new IllegalArgumentException("Array of size 3 expected but got " + args.length);
        }
        return ((Function3) (this.target)).apply(args[0], args[1], args[2]);
      default:
        if (args.length != 4) {
          throw new IllegalArgumentException("Array of size 4 expected but got " + args.length);
        }
        return ((Function4) (this.target)).apply(args[0], args[1], args[2], args[3]);
    }
  }

  /**
   * Returns the spec for the given index: one spec per index, one shared spring spec, or one
   * shared spec.
   */
  @Override public FloatAnimationSpec get(int index) {
    if (kind == 0) {
      @SuppressWarnings("unchecked") List<FloatSpringSpec> listTarget =
        (List<FloatSpringSpec>) target;
      // The index must lie from 0 up to, but not including, the threshold count used at
      // construction: with two thresholds, index 2 throws IndexOutOfBoundsException.
      return listTarget.get(index);
    } else if (kind == 1) {
      // Every index gets the same shared instance.
      return (FloatSpringSpec) target;
    } else {
      // Kind 2 and any other kind from the generic constructor cast target to FloatAnimationSpec.
      return (FloatAnimationSpec) target;
    }
  }

  /**
   * Kind 0 for get(): builds one spring spec for each vector component, all with the same damping
   * ratio and stiffness.
   */
  public DispatchingAdapter(float dampingRatio, float stiffness, AnimationVector thresholds) {
    this.kind = 0;
    // One FloatSpringSpec per index of thresholds, each taking the threshold at that index as its
    // third argument instead of the fixed 0.01F of the two-float constructor.
    IntRange indices = RangesKt.until(0, thresholds.getSize$animation_core_release());
    ArrayList<FloatSpringSpec> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
    Iterator iterator = indices.iterator();
    while (((IntIterator) iterator).hasNext()) {
      int index = ((IntIterator) iterator).nextInt();
      list.add(new FloatSpringSpec(dampingRatio, stiffness, thresholds.get$animation_core_release(index)));
    }
    // target is assigned once the list is complete; the list is stored as it is and stays mutable.
    this.target = list;
  }

  /**
   * Kind 2: get() returns primary unchanged for any index.
   */
  public DispatchingAdapter(FloatAnimationSpec primary) {
    this.kind = 2;
    this.target = primary;
  }

  /**
   * Generic constructor taking any kind with any target, so the caller must choose a target type
   * that matches the cast in every method it will call for that kind.
   */
  public DispatchingAdapter(Object primary, int kind) {
    this.kind = kind;
    this.target = primary;
  }
}
