/*
 * A single Function1 in which kind, fixed at construction, selects one of many unrelated small
 * operations. They include configuring a JsonBuilder, returning a placeholder serializer, calling
 * a REST API method, decoding the string data of a SuccessResponse, and mapping an adapter item.
 * Each kind casts the input to its own expected type, so a mismatched input fails with
 * ClassCastException.
 */
package unnamed;

import java.util.List;

import io.reactivex.Single;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonBuilder;
import kotlinx.serialization.modules.SerializersModule;
import se.synenia.media.reader.screens.replicaoverview.adapter.ReplicaOverviewAdapter;
import se.synenia.media.reader.screens.replicaoverview.adapter.items.InterstitialAdItem;
import se.synenia.media.reader.utils.serialization.JsonKt;
import se.synenia.prenly.domain.model.Article;
import se.synenia.prenly.domain.model.BundleResponse;
import se.synenia.prenly.domain.model.SupportCodeResponse;
import se.synenia.prenlyapi.api.ContextTokenAwarePrenlyRestApi;
import se.synenia.prenlyapi.api.PrenlyRestApi;
import se.synenia.storage.model.appconfig.NoAuthModule;
import se.synenia.storage.model.appconfig.NoCmp;
import se.synenia.storage.model.appconfig.UnknownStatisticsModule;
import se.synenia.storage.model.startpage.StartPagePartEmpty;
import se.synenia.storage.model.startpage.banner.BannerTargetGone;

public final class DispatchingFunction implements Function1 {
   public final int kind;

   public DispatchingFunction(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke(Object input) {
      // Kinds that assign nothing return Unit.INSTANCE.
      Object result = Unit.INSTANCE;
      switch (this.kind) {
      case 0:
         // Kind 0 hands the interstitial ad item to the adapter's static mapper.
         result = ReplicaOverviewAdapter.mapInterstitialAdItem((InterstitialAdItem) input);
         break;
      // Kinds 1, 2 and 20 install a serializers module on the builder. Kinds 1 and 20 copy the
      // storage Json's module, and kind 2 uses the domain module.
      case 1:
         ((JsonBuilder) input).setSerializersModule(JsonKt.getStorageJson(Json.Default).getSerializersModule());
         break;
      case 2:
         ((JsonBuilder) input).setSerializersModule(se.synenia.prenly.domain.serialization.JsonKt.getSerializersModule());
         break;
      // Kinds 3, 4 and 21 up to the default return serializers for empty, gone or unknown
      // placeholder types. From kind 21 on, the String input is cast but not otherwise used.
      case 3:
         result = se.synenia.prenly.domain.model.startpage.banner.BannerTargetEmpty.INSTANCE.serializer();
         break;
      case 4:
         result = se.synenia.prenly.domain.model.startpage.StartPagePartEmpty.Companion.serializer();
         break;
      case 5:
         // Kind 5 only checks its receiver for null and returns Unit.
         Intrinsics.checkNotNullParameter((EventData) input, "$this$sendEventWithGlobalEventData");
         break;
      case 6: {
         JsonBuilder settings = (JsonBuilder) input;
         Intrinsics.checkNotNullParameter(settings, "$this$Json");
         // Lenient parsing and ignored unknown keys let this Json accept loosely formatted input
         // and extra fields without failing.
         settings.setLenient(true);
         settings.setIgnoreUnknownKeys(true);
         break;
      }
      // Kinds 7 to 13 call a method on the API passed as input and return that call's reactive
      // result unchanged.
      case 7:
         result = ((ContextTokenAwarePrenlyRestApi) input).getPodcasts();
         break;
      case 8:
         result = ((PrenlyRestApi) input).userDataJwt();
         break;
      case 9:
         // Kinds 9 and 13 follow the call with a Single that emits Unit, so subscribers get a
         // value once the call completes.
         result = ((PrenlyRestApi) input).authenticateToken().andThen(Single.just(Unit.INSTANCE));
         break;
      case 10:
         result = ((PrenlyRestApi) input).me();
         break;
      case 11:
         result = ((PrenlyRestApi) input).transferFavorites();
         break;
      case 12:
         result = ((PrenlyRestApi) input).getTitleTransferList();
         break;
      case 13:
         result = ((PrenlyRestApi) input).logout().andThen(Single.just(Unit.INSTANCE));
         break;
      case 14: {
         SuccessResponse response = (SuccessResponse) input;
         Intrinsics.checkNotNullParameter(response, "successResponse");
         String data = (String) response.data;
         Json json = se.synenia.prenly.domain.serialization.JsonKt.getDefaultJson(Json.Default);
         // checkNotNull throws if the response carries no data, before any decoding is tried.
         Intrinsics.checkNotNull(data);
         // Kinds 14 and 17 decode the same Article list with the shared default Json.
         result = (List) json.decodeFromString(BuiltinSerializersKt.ListSerializer(Article.Companion.serializer()), data);
         break;
      }
      case 15: {
         SuccessResponse response = (SuccessResponse) input;
         Intrinsics.checkNotNullParameter(response, "successResponse");
         Json json = se.synenia.prenly.domain.serialization.JsonKt.getDefaultJson(Json.Default);
         Object data = response.data;
         // Kinds 15 and 18 reject null data in the same way, then decode one object from the text.
         Intrinsics.checkNotNullExpressionValue(data, "data");
         String text = (String) data;
         result = (BundleResponse) json.decodeFromString(BundleResponse.Companion.serializer(), text);
         break;
      }
      case 16: {
         SuccessResponse response = (SuccessResponse) input;
         // Kinds 16 and 19 only check the response for null and return Unit.
         Intrinsics.checkNotNullParameter(response, "it");
         break;
      }
      case 17: {
         SuccessResponse response = (SuccessResponse) input;
         Intrinsics.checkNotNullParameter(response, "successResponse");
         String data = (String) response.data;
         Json json = se.synenia.prenly.domain.serialization.JsonKt.getDefaultJson(Json.Default);
         Intrinsics.checkNotNull(data);
         result = (List) json.decodeFromString(BuiltinSerializersKt.ListSerializer(Article.Companion.serializer()), data);
         break;
      }
      case 18: {
         SuccessResponse response = (SuccessResponse) input;
         Intrinsics.checkNotNullParameter(response, "successResponse");
         Json json = se.synenia.prenly.domain.serialization.JsonKt.getDefaultJson(Json.Default);
         Object data = response.data;
         Intrinsics.checkNotNullExpressionValue(data, "data");
         String text = (String) data;
         result = (SupportCodeResponse) json.decodeFromString(SupportCodeResponse.Companion.serializer(), text);
         break;
      }
      case 19: {
         SuccessResponse response = (SuccessResponse) input;
         Intrinsics.checkNotNullParameter(response, "successResponse");
         break;
      }
      case 20: {
         JsonBuilder settings = (JsonBuilder) input;
         Intrinsics.checkNotNullParameter(settings, "$this$Json");
         SerializersModule module = JsonKt.getStorageJson(Json.Default).getSerializersModule();
         Intrinsics.checkNotNullParameter(module, "<set-?>");
         settings.setSerializersModule(module);
         break;
      }
      case 21: {
         String name = (String) input;
         result = NoAuthModule.Companion.serializer();
         break;
      }
      case 22: {
         String name = (String) input;
         result = NoCmp.Companion.serializer();
         break;
      }
      case 23: {
         String name = (String) input;
         result = UnknownStatisticsModule.INSTANCE.serializer();
         break;
      }
      case 24: {
         String name = (String) input;
         result = StartPagePartEmpty.Companion.serializer();
         break;
      }
      // Every kind above 24, and any negative kind, ends up here.
      default: {
         String name = (String) input;
         result = BannerTargetGone.INSTANCE.serializer();
      }
      }

      return result;
   }
}
