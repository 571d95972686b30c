package unnamed;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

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

/**
 * One Producer serves many factories, and the index fixed at construction picks what invoke
 * returns.
 */
public final class ServiceFactory implements Producer {
    public final int index;

    public ServiceFactory(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        // Indices 7 and 9, negatives and anything above 28 all reach the default branch.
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
                KProperty kProperty = ConverterModules.property;
                HashMap hashMap = new HashMap();
                HashMap hashMap2 = new HashMap();
                HashMap hashMap3 = new HashMap();
                HashMap hashMap4 = new HashMap();
                HashMap hashMap5 = new HashMap();
                // Registers the default deserializer provider for PolymorphicBase in a fresh map.
                KotlinClass baseClass = Reflection.factory.classOf(PolymorphicBase.class);
                Object entry = new SerializerEntry(13);
                Intrinsics.checkNotNullParameter(baseClass, "baseClass");
                LambdaFunction value = (LambdaFunction) hashMap5.get(baseClass);
                // A second, different provider for the same base class is rejected. Registering
                // the same one again is allowed. hashMap5 is new here, so this check cannot fire
                // on this path.
                if (value != null && !Intrinsics.areEqual(value, entry)) {
                    throw new IllegalArgumentException("Default deserializers provider for " + baseClass + " is already registered: " + value);
                }
                hashMap5.put(baseClass, entry);
                return new PolymorphicRegistry(hashMap, hashMap2, hashMap3, hashMap4, hashMap5, false);
            }
            case 6: {
                KProperty kProperty = ConverterModules.property;
                return SerializerFactory.create(JsonDefaults.build(JsonFormat.DEFAULT), new SerializerEntry(12));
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
                return JsonKt.lazyInit();
            case 15:
                return ArticlesStartPageComponentViewModel.lazyInit();
            case 16:
                return ReplicaPageBoxTO.Kind.createSerializer();
            // Cases 17 to 19 build serializers for the domain-model banner targets. Cases 26 to 28
            // build them for the storage-model classes of the same simple names, so the two sets
            // are not interchangeable.
            case 17:
                return BannerTargetEmpty.createSerializer();
            case 18:
                return BannerTargetGone.createSerializer();
            case 19:
                return BannerTargetLogin.createSerializer();
            case 20:
                return se.synenia.prenly.domain.serialization.JsonKt.createSerializersModule();
            case 21:
                return se.synenia.prenly.domain.serialization.JsonKt.createDefaultJson();
            case 22: {
                KProperty kProperty = JsonDefaults.property;
                DispatchingFunction dispatchingFunction = new DispatchingFunction(6);
                return SerializerFactory.create(JsonFormat.DEFAULT, dispatchingFunction);
            }
            case 23: {
                DateFormats dateFormats = DateFormats.INSTANCE;
                // Locale.US keeps the digits ASCII whatever the device locale. UTC stops date-only
                // values from shifting by the device time zone. Each call returns a new instance.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                return simpleDateFormat;
            }
            case 24: {
                KProperty kProperty = JsonFactory.property;
                return SerializerFactory.create(JsonDefaults.build(JsonFormat.DEFAULT), new DispatchingFunction(20));
            }
            case 25:
                return UnknownStatisticsModule.createSerializer();
            case 26:
                return se.synenia.storage.model.startpage.banner.BannerTargetEmpty.createSerializer();
            case 27:
                return se.synenia.storage.model.startpage.banner.BannerTargetGone.createSerializer();
            case 28:
                return se.synenia.storage.model.startpage.banner.BannerTargetLogin.createSerializer();
            default: {
                KProperty kProperty = AppModules.property;
                // Registers five polymorphic base classes, each bound to its own
                // DispatchingFunction index, 21 to 25 in order.
                PolymorphicModuleBuilder builder = new PolymorphicModuleBuilder();
                ReflectionFactory reflectionFactory = Reflection.factory;
                builder.register(reflectionFactory.classOf(Auth.class), new DispatchingFunction(21));
                builder.register(reflectionFactory.classOf(CmpStorageModel.class), new DispatchingFunction(22));
                builder.register(reflectionFactory.classOf(StatisticsModule.class), new DispatchingFunction(23));
                builder.register(reflectionFactory.classOf(StartPagePart.class), new DispatchingFunction(24));
                builder.register(reflectionFactory.classOf(BannerTarget.class), new DispatchingFunction(25));
                return builder.build();
            }
        }
    }
}
