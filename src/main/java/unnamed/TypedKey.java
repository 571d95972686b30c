/*
 * One interval of lazy-layout content. It gives the lazy layout its key and type functions and
 * also holds a four-argument scope function. Within this class, only the two getters read the
 * fields.
 */
package unnamed;

import androidx.compose.foundation.lazy.layout.LazyLayoutIntervalContent;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

public final class TypedKey implements LazyLayoutIntervalContent.Interval {
   public final LambdaFunction key;
   public final LambdaFunction type;
   public final Function4 scope;

   public TypedKey(LambdaFunction key, LambdaFunction type, Function4 scope) {
      this.key = key;
      this.type = type;
      this.scope = scope;
   }

   @Override
   public final Function1 getKey() {
      return key;
   }

   @Override
   public final Function1 getType() {
      return type;
   }
}
