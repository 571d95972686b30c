/*
 * Reference to a property with one receiver whose reflected form comes from Reflection.property1;
 * reading it through get or invoke calls the reflected getter with the receiver.
 */
package unnamed;

import kotlin.jvm.internal.CallableReference;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.PropertyReference1;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KCallable;
import kotlin.reflect.KClass;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KProperty1;

public final class PropertyReference extends PropertyReference1 {
    public PropertyReference(KDeclarationContainer owner, String name, String signature) {
        // The owner must be a ClassBasedDeclarationContainer for getJClass; the last argument is 1
        // when the owner is not a KClass, such as a file-level container, and 0 for a class.
        super(CallableReference.NO_RECEIVER, ((ClassBasedDeclarationContainer) owner).getJClass(), name, signature, !(owner instanceof KClass) ? 1 : 0);
    }

    @Override
    public final KCallable computeReflected() {
        return Reflection.property1(this);
    }

    @Override
    public final Object invoke(Object receiver) {
        // Reads the property through the reflected getter, passing the receiver as the only
        // call argument.
        KProperty1.Getter getter = getGetter();
        return getter.call(receiver);
    }

    @Override
    public final Object get(Object receiver) {
        return invoke(receiver);
    }

    @Override
    public final KProperty1.Getter getGetter() {
        return ((KProperty1) getReflected()).getGetter();
    }
}
