package unnamed;

import androidx.collection.ArrayMap;

/**
 * androidx.collection's ArrayMap under the name BundleStore gives it.
 */
public class CompactMap<K, V> extends ArrayMap<K, V> {
}
