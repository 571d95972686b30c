package unnamed;

import se.synenia.media.reader.utils.ArrayUtils;
import se.synenia.prenly.domain.model.InsertIssue;

/**
 * One converter class whose kind picks the conversion. Only kind 14 is used: an InsertIssue to its
 * IssueIdentifier.
 */
public final class ItemConverter implements ArrayUtils.Converter {
    public final int kind;

    public ItemConverter(int kind) {
        this.kind = kind;
    }

    /**
     * kind is not read: any item that is not an InsertIssue throws ClassCastException.
     */
    @Override
    public final Object convert(Object item) {
        return ((InsertIssue) item).getIssueIdentifier();
    }
}
