/*
 * An empty modifier singleton: chaining returns the other modifier itself, all is true with no
 * elements to test, and folding returns the initial value without calling the operation.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class Modifier implements androidx.compose.ui.Modifier {

    /**
     * Built once in the static block; instances carry no state, so one shared object serves every
     * use.
     */
    public static final Modifier INSTANCE;

    static {
        Modifier modifier = new Modifier();
        INSTANCE = modifier;
    }

    @Override
    public final androidx.compose.ui.Modifier then(androidx.compose.ui.Modifier other) {
        return other;
    }

    @Override
    public final boolean all(Function1 predicate) {
        return true;
    }

    @Override
    public final Object foldIn(Object initial, Function2 operation) {
        return initial;
    }

    /**
     * Nothing to match, so any is false; foldOut passes the accumulator through, as foldIn does.
     */
    @Override
    public final boolean any(Function1 predicate) {
        return false;
    }

    @Override
    public final Object foldOut(Object initial, Function2 operation) {
        return initial;
    }

    @Override
    public final String toString() {
        return "Modifier";
    }
}
