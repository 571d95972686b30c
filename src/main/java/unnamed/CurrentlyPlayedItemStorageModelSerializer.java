/*
 * Serializes and deserializes a CurrentlyPlayedItemStorageModel with kotlinx.serialization as a
 * five-element structure: recentlyPlayedIndex, state, mediaUri, audioItem and duration at indices
 * 0 to 4. The static block builds one shared descriptor, and serialize, childSerializers and
 * deserialize all address elements by those same indices, so reordering one place means reordering
 * all of them. State and audioItem use the model's serializers array, mediaUri uses UriSerializer,
 * and the two numbers use the built-in int and long serializers.
 */
package unnamed;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import org.jetbrains.annotations.NotNull;
import se.synenia.media.reader.pushmessages.entity.UriSerializer;

public final class CurrentlyPlayedItemStorageModelSerializer implements GeneratedSerializer {
    /**
     * Single shared instance, created in the static block before the descriptor that references
     * it.
     */
    public static final CurrentlyPlayedItemStorageModelSerializer INSTANCE;
    @NotNull
    private static final SerialDescriptor descriptor;

    @Override
    public final void serialize(@NotNull Encoder encoder, @NotNull Object value) {
        CurrentlyPlayedItemStorageModel model = (CurrentlyPlayedItemStorageModel) value;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(model, "value");
        final SerialDescriptor descriptor = CurrentlyPlayedItemStorageModelSerializer.descriptor;
        final CompositeEncoder out = encoder.beginStructure(descriptor);
        // Written in index order; the three object elements are nullable, so a null state, URI or
        // audio item is encoded as null.
        out.encodeIntElement(descriptor, 0, model.recentlyPlayedIndex);
        out.encodeNullableSerializableElement(descriptor, 1, CurrentlyPlayedItemStorageModel.serializers[1], model.state);
        out.encodeNullableSerializableElement(descriptor, 2, UriSerializer.INSTANCE, model.mediaUri);
        out.encodeNullableSerializableElement(descriptor, 3, CurrentlyPlayedItemStorageModel.serializers[3], model.audioItem);
        out.encodeLongElement(descriptor, 4, model.duration);
        out.endStructure(descriptor);
    }

    @Override
    @NotNull
    public final KSerializer[] childSerializers() {
        return new KSerializer[]{IntSerializer.INSTANCE,
                BuiltinSerializersKt.getNullable(CurrentlyPlayedItemStorageModel.serializers[1]),
                BuiltinSerializersKt.getNullable(UriSerializer.INSTANCE),
                BuiltinSerializersKt.getNullable(CurrentlyPlayedItemStorageModel.serializers[3]),
                LongSerializer.INSTANCE};
    }

    @Override
    @NotNull
    public final KSerializer[] typeParametersSerializers() {
        return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
    }

    @Override
    public final Object deserialize(@NotNull Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        final SerialDescriptor descriptor = CurrentlyPlayedItemStorageModelSerializer.descriptor;
        final CompositeDecoder input = decoder.beginStructure(descriptor);
        long duration = 0L;
        Object audioItem = null;
        Object mediaUri = null;
        // Bitmask with bit n set once element n is read; reading only recentlyPlayedIndex and
        // duration leaves 0x01 | 0x10 = 0x11.
        int seen0 = 0;
        Object state = null;
        int index = 0;
        final CompositeDecoder inv = input;
        inv.decodeSequentially();
        int loop = 1;
        while (loop != 0) {
            // Elements may arrive in any order; a repeated index overwrites the earlier value, and
            // the nullable elements receive the previous object as their old value.
            final int decodedIndex = inv.decodeElementIndex(descriptor);
            switch (decodedIndex) {
                case 0:
                    index = inv.decodeIntElement(descriptor, 0);
                    seen0 = seen0 | 0x01;
                    continue;
                case 1:
                    state = inv.decodeNullableSerializableElement(descriptor, 1,
                            CurrentlyPlayedItemStorageModel.serializers[1], state);
                    seen0 = seen0 | 0x02;
                    continue;
                case 2:
                    mediaUri = inv.decodeNullableSerializableElement(descriptor, 2, UriSerializer.INSTANCE, mediaUri);
                    seen0 = seen0 | 0x04;
                    continue;
                case 3:
                    audioItem = inv.decodeNullableSerializableElement(descriptor, 3,
                            CurrentlyPlayedItemStorageModel.serializers[3], audioItem);
                    seen0 = seen0 | 0x08;
                    continue;
                case 4:
                    duration = inv.decodeLongElement(descriptor, 4);
                    seen0 = seen0 | 0x10;
                    continue;
                // -1 signals that the structure has no more elements.
                case -1:
                    loop = 0;
                    continue;
                // Any other index is outside this descriptor and fails the whole decode.
                default:
                    throw new UnknownFieldException(decodedIndex);
            }
        }
        inv.endStructure(descriptor);
        // Elements never read keep 0, null or 0L, and the seen0 mask is passed along to say which
        // ones arrived.
        return new CurrentlyPlayedItemStorageModel(seen0, index, (QueueItemStatus) state,
                (Uri) mediaUri, (AudioItem) audioItem, duration);
    }

    @Override
    @NotNull
    public final SerialDescriptor getDescriptor() {
        return CurrentlyPlayedItemStorageModelSerializer.descriptor;
    }

    static {
        INSTANCE = new CurrentlyPlayedItemStorageModelSerializer();
        // Created with the model's serial name, this serializer and an element count of 5,
        // matching the five addElement calls.
        final PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor(
                "se.synenia.media.audio.service.AudioQueuePersistentStorage" +
                        ".CurrentlyPlayedItemStorageModel", INSTANCE, 5);
        final PluginGeneratedSerialDescriptor surrogate = serialDescriptor;
        // The false argument marks each element as not optional.
        surrogate.addElement("recentlyPlayedIndex", false);
        surrogate.addElement("state", false);
        surrogate.addElement("mediaUri", false);
        surrogate.addElement("audioItem", false);
        // pushAnnotation applies to the most recently added element, so these annotations belong
        // to audioItem and must stay before duration is added.
        surrogate.pushAnnotation(CurrentlyPlayedItemStorageModel.audioItemNames);
        surrogate.addElement("duration", false);
        descriptor = (SerialDescriptor) surrogate;
    }
}
