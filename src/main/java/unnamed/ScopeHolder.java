package unnamed;

public final class ScopeHolder implements ContextProvider {
    /**
     * Set once at construction and never replaced.
     */
    public final CoroutineContext context;

    public ScopeHolder(CoroutineContext coroutineContext) {
        this.context = coroutineContext;
    }
}
