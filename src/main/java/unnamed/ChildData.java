/*
 * A Compose parent-data modifier element that carries one flag, isTarget, which a parent layout
 * can read from a child. modifyParentData returns the element itself, so the parent sees this
 * object and its flag. Equality compares isTarget alone.
 */
package unnamed;

import androidx.compose.ui.CombinedModifier;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.ParentDataModifier;
import androidx.compose.ui.unit.Density;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ChildData implements ParentDataModifier {
   public boolean isTarget;

   @Override
   public final Modifier then(Modifier other) {
      // Chaining onto the empty Modifier companion returns this element unchanged instead of
      // wrapping it in a CombinedModifier.
      return other == Modifier.Companion ? this : new CombinedModifier(this, other);
   }

   /**
    * The element is its own parent data.
    */
   @Override
   public final Object modifyParentData(Density density, Object parentData) {
      return this;
   }

   @Override
   public final boolean any(Function1 predicate) {
      // As a single element, any and foldIn each apply the given function to this element exactly
      // once.
      return (Boolean) predicate.invoke(this);
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof ChildData)) {
         return false;
      }
      ChildData that = (ChildData) other;
      return isTarget == that.isTarget;
   }

   @Override
   public final Object foldIn(Object initial, Function2 operation) {
      return operation.invoke(initial, this);
   }

   @Override
   public final int hashCode() {
      // These are the same values Boolean.hashCode gives, which keeps hashCode consistent with
      // equals comparing only isTarget.
      return isTarget ? 1231 : 1237;
   }

   @Override
   public final String toString() {
      return "ChildData(isTarget=" + isTarget + ')';
   }
}
