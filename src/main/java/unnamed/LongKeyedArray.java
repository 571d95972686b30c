package unnamed;

import androidx.collection.LongSparseArray;

/**
 * androidx.collection's LongSparseArray under the name BundleStore gives it.
 */
public class LongKeyedArray<E> extends LongSparseArray<E> {
}
