package unnamed;

/**
 * Pairs a key function and a type function with a scope. Only key and type have getters.
 */
public final class TypedKey implements KeyedType {
   public final LambdaFunction key;
   public final LambdaFunction type;
   public final Scope scope;

   public TypedKey(KeyFunction key, LambdaFunction type, DefaultScope scope) {
      this.key = key;
      this.type = type;
      this.scope = scope;
   }

   @Override
   public final LambdaFunction getKey() {
      return key;
   }

   @Override
   public final LambdaFunction getType() {
      return type;
   }
}
