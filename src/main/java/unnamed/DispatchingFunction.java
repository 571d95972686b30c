package unnamed;

import java.util.List;

import se.synenia.media.reader.screens.replicaoverview.adapter.ReplicaOverviewAdapter;
import se.synenia.media.reader.screens.replicaoverview.adapter.items.InterstitialAdItem;
import se.synenia.media.reader.utils.serialization.JsonKt;
import se.synenia.prenly.domain.model.Article;
import se.synenia.prenly.domain.model.BundleResponse;
import se.synenia.prenly.domain.model.SupportCodeResponse;
import se.synenia.prenlyapi.api.ContextTokenAwarePrenlyRestApi;
import se.synenia.prenlyapi.api.PrenlyRestApi;
import se.synenia.prenlyapi.api.PrenlyRestApiImpl;
import se.synenia.storage.model.appconfig.NoAuthModule;
import se.synenia.storage.model.appconfig.NoCmp;
import se.synenia.storage.model.appconfig.UnknownStatisticsModule;
import se.synenia.storage.model.startpage.StartPagePartEmpty;
import se.synenia.storage.model.startpage.banner.BannerTargetGone;

/**
 * One function class covers many bodies, and kind picks which one runs. The input is cast to the
 * type that body expects, so a mismatched input throws ClassCastException.
 */
public final class DispatchingFunction implements LambdaFunction {
   public final int kind;

   public DispatchingFunction(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke(Object input) {
      UnitObject unit = UnitObject.INSTANCE;
      // Kinds that assign nothing return UnitObject.INSTANCE.
      Object result = unit;
      switch (this.kind) {
      case 0:
         result = ReplicaOverviewAdapter.mapInterstitialAdItem((InterstitialAdItem) input);
         break;
      case 1:
         result = JsonKt.configureJson((JsonSettings) input);
         break;
      case 2:
         result = se.synenia.prenly.domain.serialization.JsonKt.configureJson((JsonSettings) input);
         break;
      case 3:
         result = se.synenia.prenly.domain.serialization.JsonKt.polymorphicDefault((String) input);
         break;
      case 4:
         result = se.synenia.prenly.domain.serialization.JsonKt.polymorphicFallback((String) input);
         break;
      case 5:
         // Kinds 5, 16 and 19 only reject a null input and then return Unit.
         Intrinsics.checkNotNullParameter((EventData) input, "$this$sendEventWithGlobalEventData");
         break;
      case 6: {
         JsonSettings settings = (JsonSettings) input;
         LazyValue defaults = JsonDefaults.lazyJson;
         Intrinsics.checkNotNullParameter(settings, "$this$Json");
         // Lenient parsing and ignoring unknown keys let payloads with extra or loosely formatted
         // fields still decode.
         settings.lenient = true;
         settings.ignoreUnknownKeys = true;
         break;
      }
      case 7:
         result = PrenlyRestApiImpl.createPodcastsRequest((ContextTokenAwarePrenlyRestApi) input);
         break;
      case 8:
         result = PrenlyRestApiImpl.createUserDataJwtRequest((PrenlyRestApi) input);
         break;
      case 9:
         result = PrenlyRestApiImpl.createAuthenticateTokenRequest((PrenlyRestApi) input);
         break;
      case 10:
         result = PrenlyRestApiImpl.createUserDetailsRequest((PrenlyRestApi) input);
         break;
      case 11:
         result = PrenlyRestApiImpl.createTransferFavoritesRequest((PrenlyRestApi) input);
         break;
      case 12:
         result = PrenlyRestApiImpl.createTitleTransferListRequest((PrenlyRestApi) input);
         break;
      case 13:
         result = PrenlyRestApiImpl.createLogoutRequest((PrenlyRestApi) input);
         break;
      case 14: {
         SuccessResponse response = (SuccessResponse) input;
         RepositoryCompanion companion = PrenlyRepositoryImpl.Companion;
         Intrinsics.checkNotNullParameter(response, "successResponse");
         // The cast accepts null. The checkNotNull below then throws before any decoding happens.
         String data = (String) response.data;
         JsonFormat json = JsonFactory.create(JsonFormat.DEFAULT);
         Intrinsics.checkNotNull(data);
         // Kinds 14 and 17 decode the same Article list, and each call builds a fresh JsonFormat.
         result = (List) json.decodeFromString(new ElementListSerializer(Article.Companion.serializer(), 0), data);
         break;
      }
      case 15: {
         SuccessResponse response = (SuccessResponse) input;
         RepositoryCompanion companion = PrenlyRepositoryImpl.Companion;
         Intrinsics.checkNotNullParameter(response, "successResponse");
         JsonFormat json = JsonFactory.create(JsonFormat.DEFAULT);
         Object data = response.data;
         // Throws if the response carries no data, before the cast to String.
         Intrinsics.checkNotNullExpressionValue(data, "data");
         String text = (String) data;
         result = (BundleResponse) json.decodeFromString(BundleResponse.Companion.serializer(), text);
         break;
      }
      case 16: {
         SuccessResponse response = (SuccessResponse) input;
         RepositoryCompanion companion = PrenlyRepositoryImpl.Companion;
         Intrinsics.checkNotNullParameter(response, "it");
         break;
      }
      case 17: {
         SuccessResponse response = (SuccessResponse) input;
         RepositoryCompanion companion = PrenlyRepositoryImpl.Companion;
         Intrinsics.checkNotNullParameter(response, "successResponse");
         String data = (String) response.data;
         JsonFormat json = JsonFactory.create(JsonFormat.DEFAULT);
         Intrinsics.checkNotNull(data);
         result = (List) json.decodeFromString(new ElementListSerializer(Article.Companion.serializer(), 0), data);
         break;
      }
      case 18: {
         SuccessResponse response = (SuccessResponse) input;
         RepositoryCompanion companion = PrenlyRepositoryImpl.Companion;
         Intrinsics.checkNotNullParameter(response, "successResponse");
         JsonFormat json = JsonFactory.create(JsonFormat.DEFAULT);
         Object data = response.data;
         Intrinsics.checkNotNullExpressionValue(data, "data");
         String text = (String) data;
         result = (SupportCodeResponse) json.decodeFromString(SupportCodeResponse.Companion.serializer(), text);
         break;
      }
      case 19: {
         SuccessResponse response = (SuccessResponse) input;
         RepositoryCompanion companion = PrenlyRepositoryImpl.Companion;
         Intrinsics.checkNotNullParameter(response, "successResponse");
         break;
      }
      case 20: {
         JsonSettings settings = (JsonSettings) input;
         LazyValue factoryJson = JsonFactory.lazyJson;
         Intrinsics.checkNotNullParameter(settings, "$this$Json");
         // Reading the lazy value creates it on first use.
         JsonMode mode = (JsonMode) AppModules.lazyJsonMode.getValue();
         Intrinsics.checkNotNullParameter(mode, "<set-?>");
         settings.mode = mode;
         break;
      }
      case 21: {
         String name = (String) input;
         LazyValue modules = AppModules.lazyJsonMode;
         // Kinds 21 to 24 and the default ignore the incoming name and always return one fixed
         // serializer.
         result = NoAuthModule.Companion.serializer();
         break;
      }
      case 22: {
         String name = (String) input;
         LazyValue modules = AppModules.lazyJsonMode;
         result = NoCmp.Companion.serializer();
         break;
      }
      case 23: {
         String name = (String) input;
         LazyValue modules = AppModules.lazyJsonMode;
         result = UnknownStatisticsModule.INSTANCE.serializer();
         break;
      }
      case 24: {
         String name = (String) input;
         LazyValue modules = AppModules.lazyJsonMode;
         result = StartPagePartEmpty.Companion.serializer();
         break;
      }
      // Any kind outside 0 to 24, negatives included, ends up here.
      default: {
         String name = (String) input;
         LazyValue modules = AppModules.lazyJsonMode;
         result = BannerTargetGone.INSTANCE.serializer();
      }
      }

      return result;
   }
}
