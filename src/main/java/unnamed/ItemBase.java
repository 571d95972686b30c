package unnamed;

/**
 * The base AbstractSingleItemBase extends; it has no members.
 */
public abstract class ItemBase {
}
