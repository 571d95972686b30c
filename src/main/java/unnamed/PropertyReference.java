package unnamed;

public final class PropertyReference extends PropertyReferenceBase implements Reflective {
    public PropertyReference(DeclarationContainer kDeclarationContainer, String str, String str2) {
        // The final argument is 1 when the container is not a KotlinClass and 0 when it is.
        super(CallableRef.NO_RECEIVER, ((ClassBasedContainer) kDeclarationContainer).getJClass(), str, str2, !(kDeclarationContainer instanceof KotlinClass) ? 1 : 0);
    }

    @Override
    public final KReflection computeReflected() {
        return Reflection.factory.property(this);
    }

    @Override
    public final Object invoke(Object obj) {
        // Reads the property on obj through the reflected getter, passing the receiver as the only
        // call argument.
        Getter getter = getGetter();
        Object[] objArr = {obj};
        return ((Caller) getter).call(objArr);
    }

    @Override
    public final Getter getGetter() {
        // Resolves the reflected property on every call via getReflected.
        return ((Reflective) getReflected()).getGetter();
    }
}
