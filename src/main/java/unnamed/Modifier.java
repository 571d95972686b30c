package unnamed;

/**
 * Empty modifier. then returns the other modifier unchanged, all holds for any predicate, and
 * foldIn passes the accumulator through.
 */
public final class Modifier implements ModifierBase {

    public static final Modifier INSTANCE;

    static {
        Modifier modifier = new Modifier();
        INSTANCE = modifier;
    }

    @Override
    public final ModifierBase then(ModifierBase other) {
        return other;
    }

    @Override
    public final boolean all(LambdaFunction predicate) {
        return true;
    }

    @Override
    public final Object foldIn(Object obj, ComposeScope composeScope) {
        return obj;
    }

    @Override
    public final String toString() {
        return "Modifier";
    }
}
