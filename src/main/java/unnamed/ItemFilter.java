package unnamed;

/** Decides whether an item is kept. */
public interface ItemFilter<T> {
    /**
     * Returns true to keep the item, false to drop it.
     */
    boolean test(T item);
}
