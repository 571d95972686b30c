package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.serialization.json.JsonBuilder;
import kotlinx.serialization.modules.SerializersModule;

/**
 * Merged lambdas of the Json ServiceFactory 6 builds: 12 configures it with ServiceFactory 5's
 * module; 13 is PolymorphicBase's default deserializer provider, which knows no subtype to fall
 * back to and so returns null.
 */
public final class SerializerEntry implements Function1 {
    public final int kind;

    public SerializerEntry(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object input) {
        if (this.kind != 12) {
            return null;
        }
        ((JsonBuilder) input).setSerializersModule((SerializersModule) new ServiceFactory(5).invoke());
        return Unit.INSTANCE;
    }
}
