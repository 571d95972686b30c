package unnamed;

/**
 * The base AbstractSingleItemBase extends; the first commit gives it no members.
 */
public abstract class ItemBase {
}
