/*
 * Abstract ItemBase subclass with no members of its own, usable only through subclasses.
 */
package unnamed;

public abstract class AbstractSingleItemBase extends ItemBase {
}
