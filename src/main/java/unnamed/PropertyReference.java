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
    public PropertyReference(KDeclarationContainer kDeclarationContainer, String str, String str2) {
        // The final argument is 1 when the container is not a KotlinClass and 0 when it is.
        super(CallableReference.NO_RECEIVER, ((ClassBasedDeclarationContainer) kDeclarationContainer).getJClass(), str, str2, !(kDeclarationContainer instanceof KClass) ? 1 : 0);
    }

    @Override
    public final KCallable computeReflected() {
        return Reflection.property1(this);
    }

    @Override
    public final Object invoke(Object obj) {
        // Reads the property on obj through the reflected getter, passing the receiver as the only
        // call argument.
        KProperty1.Getter getter = getGetter();
        Object[] objArr = {obj};
        return getter.call(objArr);
    }

    @Override
    public final Object get(Object obj) {
        return invoke(obj);
    }

    @Override
    public final KProperty1.Getter getGetter() {
        // Resolves the reflected property on every call via getReflected.
        return ((KProperty1) getReflected()).getGetter();
    }
}
