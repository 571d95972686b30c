/*
 * A zero-argument function whose invoke result depends on the index fixed at construction, so one
 * class can back many lazily requested values. Some indices return existing singletons, the
 * results of lazyInit calls or ready-made serializers. Others build Json configurations,
 * serializer modules or a date formatter. Objects built inside a case are new on each call, so any
 * reuse is up to the caller.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.modules.SerialModuleImpl;
import kotlinx.serialization.modules.SerializersModuleBuilder;
import se.synenia.media.reader.audio.AudioMaxiPlayerView;
import se.synenia.media.reader.replica.screens.ReplicaActivity;
import se.synenia.media.reader.replica.screens.ReplicaPagerAdapter;
import se.synenia.media.reader.screens.titlepage.TitlePageFragment;
import se.synenia.media.reader.ui.theme.ThemeKt;
import se.synenia.media.reader.utils.serialization.JsonKt;
import se.synenia.media.reader.widget.startpage.ArticlesStartPageComponentViewModel;
import se.synenia.prenly.domain.model.ReplicaPageBoxTO;
import se.synenia.prenly.domain.model.startpage.banner.BannerTargetEmpty;
import se.synenia.prenly.domain.model.startpage.banner.BannerTargetGone;
import se.synenia.prenly.domain.model.startpage.banner.BannerTargetLogin;
import se.synenia.storage.model.appconfig.Auth;
import se.synenia.storage.model.appconfig.CmpStorageModel;
import se.synenia.storage.model.appconfig.StatisticsModule;
import se.synenia.storage.model.appconfig.UnknownStatisticsModule;
import se.synenia.storage.model.startpage.StartPagePart;
import se.synenia.storage.model.startpage.banner.BannerTarget;

public final class ServiceFactory implements Function0 {
    /**
     * Selects the branch of invoke and never changes after construction.
     */
    public final int index;

    public ServiceFactory(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        // Indices 0 to 4 return existing singleton instances.
        switch (this.index) {
            case 0:
                return EmptyHolder.INSTANCE;
            case 1:
                return ZeroHolder.INSTANCE;
            case 2:
                return StatisticsHolder.INSTANCE;
            case 3:
                return ArticleHolder.INSTANCE;
            case 4:
                return TitleHolder.INSTANCE;
            case 5: {
                // Five empty maps make up the module's tables; only the fifth, the
                // default-deserializer table named in the error text below, receives an entry.
                HashMap hashMap = new HashMap();
                HashMap hashMap2 = new HashMap();
                HashMap hashMap3 = new HashMap();
                HashMap hashMap4 = new HashMap();
                HashMap hashMap5 = new HashMap();
                KClass baseClass = Reflection.getOrCreateKotlinClass(PolymorphicBase.class);
                Object entry = new SerializerEntry(13);
                Intrinsics.checkNotNullParameter(baseClass, "baseClass");
                Function1 value = (Function1) hashMap5.get(baseClass);
                // hashMap5 is new and empty here, so the lookup returns null and the duplicate
                // check cannot throw.
                if (value != null && !Intrinsics.areEqual(value, entry)) {
                    throw new IllegalArgumentException("Default deserializers provider for " + baseClass + " is already registered: " + value);
                }
                hashMap5.put(baseClass, entry);
                return new SerialModuleImpl(hashMap, hashMap2, hashMap3, hashMap4, hashMap5, false);
            }
            case 6: {
                // Derives a Json from the base configuration, with SerializerEntry(12) as the
                // builder function.
                return kotlinx.serialization.json.JsonKt.Json(BaseJsonKt.getBaseJson(Json.Default), new SerializerEntry(12));
            }
            case 8:
                return AudioMaxiPlayerView.lazyInit();
            case 10:
                return ReplicaActivity.lazyInit();
            case 11:
                return ReplicaPagerAdapter.lazyInit();
            case 12:
                return TitlePageFragment.lazyInit();
            case 13:
                return ThemeKt.lazyInit();
            case 14:
                return JsonKt.getStorageJson(Json.Default);
            case 15:
                return ArticlesStartPageComponentViewModel.lazyInit();
            case 16:
                return ReplicaPageBoxTO.Kind.Companion.serializer();
            case 17:
                return BannerTargetEmpty.INSTANCE.serializer();
            case 18:
                return BannerTargetGone.INSTANCE.serializer();
            case 19:
                return BannerTargetLogin.INSTANCE.serializer();
            case 20:
                return se.synenia.prenly.domain.serialization.JsonKt.getSerializersModule();
            case 21:
                return se.synenia.prenly.domain.serialization.JsonKt.getDefaultJson(Json.Default);
            case 22: {
                // Cases 22 and 24 configure Json through DispatchingFunction builders, 22 starting
                // from Json.Default and 24 from the base configuration.
                return kotlinx.serialization.json.JsonKt.Json(Json.Default, new DispatchingFunction(6));
            }
            case 23: {
                // Fixed to US locale and UTC, so the day written does not shift with the device's
                // zone; a new formatter per call means callers never share one instance.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                return simpleDateFormat;
            }
            case 24: {
                return kotlinx.serialization.json.JsonKt.Json(BaseJsonKt.getBaseJson(Json.Default), new DispatchingFunction(20));
            }
            // Cases 25 to 28 return serializers from the storage model package; 26 to 28 share
            // simple names with the domain objects of 17 to 19 but are different classes.
            case 25:
                return UnknownStatisticsModule.INSTANCE.serializer();
            case 26:
                return se.synenia.storage.model.startpage.banner.BannerTargetEmpty.INSTANCE.serializer();
            case 27:
                return se.synenia.storage.model.startpage.banner.BannerTargetGone.INSTANCE.serializer();
            case 28:
                return se.synenia.storage.model.startpage.banner.BannerTargetLogin.INSTANCE.serializer();
            // Any other index, including 7, 9, negatives and values above 28, builds a module with
            // default deserializers for five polymorphic storage base classes, each delegating to
            // its own DispatchingFunction, indices 21 to 25.
            default: {
                SerializersModuleBuilder builder = new SerializersModuleBuilder();
                builder.polymorphicDefaultDeserializer(Reflection.getOrCreateKotlinClass(Auth.class), new DispatchingFunction(21));
                builder.polymorphicDefaultDeserializer(Reflection.getOrCreateKotlinClass(CmpStorageModel.class), new DispatchingFunction(22));
                builder.polymorphicDefaultDeserializer(Reflection.getOrCreateKotlinClass(StatisticsModule.class), new DispatchingFunction(23));
                builder.polymorphicDefaultDeserializer(Reflection.getOrCreateKotlinClass(StartPagePart.class), new DispatchingFunction(24));
                builder.polymorphicDefaultDeserializer(Reflection.getOrCreateKotlinClass(BannerTarget.class), new DispatchingFunction(25));
                return builder.build();
            }
        }
    }
}
