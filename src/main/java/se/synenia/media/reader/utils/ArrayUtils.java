package se.synenia.media.reader.utils;

import java.util.ArrayList;
import java.util.List;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    /**
     * Called once per item, in list order.
     */
    public interface Converter<T, R> {
        R convert(T item);
    }

    /** Returns a new list holding each item of list converted, in the same order. */
    public static <T, R> List<R> convert(List<T> list, Converter<T, R> converter) {
        // Sized to the input, since the result has exactly one item per input item.
        List<R> result = new ArrayList<>(list.size());
        for (T item : list) {
            result.add(converter.convert(item));
        }
        return result;
    }
}
