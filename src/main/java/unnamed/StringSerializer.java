/*
 * A kotlinx.serialization serializer for plain strings. Values go straight to encodeString and
 * come back from decodeString. One shared primitive descriptor of kind STRING, with the serial
 * name "kotlin.String", describes them.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.PrimitiveSerialDescriptor;

public final class StringSerializer implements KSerializer {
   public static final StringSerializer INSTANCE = new StringSerializer();
   public static final PrimitiveSerialDescriptor descriptor;

   static {
      descriptor = new PrimitiveSerialDescriptor("kotlin.String", PrimitiveKind.STRING.INSTANCE);
   }

   @Override
   public final void serialize(Encoder encoder, Object value) {
      String text = (String) value;
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      // A null value or encoder is rejected with an exception before anything is written.
      Intrinsics.checkNotNullParameter(text, "value");
      encoder.encodeString(text);
   }

   @Override
   public final Object deserialize(Decoder decoder) {
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      return decoder.decodeString();
   }

   @Override
   public final SerialDescriptor getDescriptor() {
      return descriptor;
   }
}
