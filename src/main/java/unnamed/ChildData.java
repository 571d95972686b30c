package unnamed;

/**
 * Modifier element holding one flag. Equality and hash depend only on isTarget.
 */
public final class ChildData implements ComposeModifier {
   public boolean isTarget;

   @Override
   public final ModifierBase then(ModifierBase other) {
      return ModifierNodeUtils.chain(this, other);
   }

   @Override
   public final boolean any(LambdaFunction predicate) {
      // This is a single element, so any and fold apply their function to this element alone,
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
   public final Object fold(Object initial, ComposeScope operation) {
      return operation.invoke(initial, this);
   }

   @Override
   public final int hashCode() {
      // These are the same values as Boolean.hashCode, which keeps the hash consistent with
      // equals.
      return isTarget ? 1231 : 1237;
   }

   @Override
   public final String toString() {
      return TextBuilders.appendAndClose(new StringBuilder("ChildData(isTarget="), isTarget, ')');
   }
}
