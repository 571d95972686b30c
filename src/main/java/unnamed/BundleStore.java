/*
 * Holds four untyped fields that each method casts to its own types, so an instance suits only the
 * methods that match how it was built. Built with an AppContext and a key, it persists a Bundle in
 * SharedPreferences as a JSON array of name, type and value entries. saveBundle writes that array
 * and keeps the bundle in cache. loadBundle parses it once and then serves cache. The other
 * methods reuse the fields as a process-info builder, cached permission checks, a channel sender
 * that starts one collecting coroutine, a three-way listener registry, colour extras for a Bundle,
 * and a provider of WorkInitializer objects.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer_Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.channels.ClosedSendChannelException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BundleStore implements Provider {
    /**
     * Shared instance created by getInstance; built with argument 0, it holds only an ArrayDeque
     * in storage.
     */
    public static BundleStore sInstance;
    public Object flags;
    public Object primary;
    public Object cache;
    public Object storage;

    /**
     * Stores the arguments in the order primary, flags, cache, storage; get() casts all four to
     * Provider, so they must supply the executor, event store, work scheduler and synchronization
     * guard in that order.
     */
    public BundleStore(Object o, Object o2, Object o3, Object o4) {
        primary = o;
        flags = o2;
        cache = o3;
        storage = o4;
    }

    /**
     * Chooses field types by mode: 3 gives a CompactMap, a SparseArray, a LongKeyedArray and
     * another CompactMap; 5 gives four ArrayLists; 8 leaves every field null; any other value
     * leaves the first three null with an ArrayDeque in storage.
     */
    public BundleStore(int i) {
        if (i != 3) {
            if (i != 5) {
                if (i != 8) {
                    primary = null;
                    flags = null;
                    cache = null;
                    storage = new ArrayDeque();
                }
                return;
            }
            primary = new ArrayList();
            flags = new ArrayList();
            cache = new ArrayList();
            storage = new ArrayList();
            return;
        }
        primary = new CompactMap();
        flags = new SparseArray();
        cache = new LongKeyedArray();
        storage = new CompactMap();
    }

    /**
     * Binds persistence to a preferences key; checkNotEmpty throws on an empty key, and the empty
     * Bundle in flags is what loadBundle falls back to when nothing usable is stored.
     */
    public BundleStore(AppContext appContext, String key) {
        storage = appContext;
        Preconditions.checkNotEmpty(key);
        primary = key;
        flags = new Bundle();
    }

    /**
     * Leaves every field null, ready for build() once the four process properties are set
     * directly.
     */
    public BundleStore() {
    }

    /**
     * Synchronized, so threads racing on the first call still share one instance.
     */
    public static synchronized BundleStore getInstance() {
        if (sInstance == null) {
            sInstance = new BundleStore(0);
        }
        return sInstance;
    }

    public final ProcessInfo build() {
        // Reads primary as processName, cache as pid, storage as importance and flags as
        // defaultProcess, appending the name of each null one; the ProcessInfo is built only when
        // none is missing.
        String string = (((String) primary) == null) ? " processName" : "";
        if ((((Integer) cache) == null)) string += " pid";
        if ((((Integer) storage) == null)) string += " importance";
        if ((((Boolean) flags) == null)) string += " defaultProcess";
        if (string.isEmpty()) return new ProcessInfo((String) primary, (Integer) cache, (Integer) storage, (Boolean) flags);
        // For example, with primary and storage null the message is "Missing required properties:
        // processName importance".
        throw new IllegalStateException("Missing required properties:".concat(string));
    }

    /**
     * Offers item to the channel held in cache without suspending, then makes sure one collector
     * coroutine runs in the scope held in primary, counted by the AtomicInteger in storage.
     */
    public final void collectFlow(Object item) {

        try {
            Object n = ((ChannelSender) this.cache).trySend(item);
            CloseCause closeCause;
            // A closed channel rethrows its close cause, or a ClosedSendChannelException when it
            // closed without one.
            if (n instanceof CloseCause) {
                if (n instanceof CloseCause) {
                    closeCause = (CloseCause) n;
                } else {
                    closeCause = null;
                }
                final Throwable cause;
                if (closeCause != null) {
                    cause = closeCause.cause;
                } else {
                    cause = null;
                }
                throw (cause == null) ? new ClosedSendChannelException("Channel was closed normally") : cause;
            }

            if (!(n instanceof FailedState)) {
                // Only the call that moves the counter from 0 launches CollectJob; later
                // successful sends just raise the count, so the third send sees 2 and returns.
                if (((AtomicInteger) this.storage).getAndIncrement() != 0) {
                    return;
                }
                BuildersKt.launch((CoroutineScope) this.primary, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CollectJob(this, null));
                return;
            }


            // A failed send on a channel that is not closed ends in IllegalStateException.
            throw new IllegalStateException("Check failed.".toString());
        } catch (final Throwable t) {
            // Everything thrown above, including a checked close cause, passes on unchanged
            // through rethrow$.
            throw rethrow$(t);
        }

    }

    /**
     * Rethrows any Throwable, checked or not, without declaring it: the cast to T is unchecked, so
     * the original object is thrown, and the RuntimeException return type only lets callers write
     * throw.
     */
    private static <T extends Throwable> RuntimeException rethrow$(final Throwable t) throws T {
        throw (T)t;
    }

    /**
     * Checks ACCESS_NETWORK_STATE once and caches the Boolean in cache; a result of 0 is
     * PERMISSION_GRANTED.
     */
    public final boolean hasAccessNetworkStatePermission(Context context) {
        if ((Boolean) cache == null) {
            boolean b;
            if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == 0) {
                b = true;
            } else {
                b = false;
            }
            cache=b;
        }
        // The debug message repeats on every call while the permission is missing and debug
        // logging is enabled for the tag.
        if (!(Boolean) cache && Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d("FirebaseMessaging", "Missing Permission: android.permission.ACCESS_NETWORK_STATE this should normally be included by the manifest merger, but may needed to be manually added to your manifest");
        }
        return (Boolean) cache;
    }

    /**
     * Same caching scheme as the network check, using flags for WAKE_LOCK; a stored Boolean is
     * never rechecked, so a later grant is not seen by this instance.
     */
    public final boolean hasWakeLockPermission(Context context) {
        if ((Boolean) flags == null) {
            boolean b;
            if (context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == 0) {
                b = true;
            } else {
                b = false;
            }
            flags=b;
        }
        if (!(Boolean) flags && Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d("FirebaseMessaging", "Missing Permission: android.permission.WAKE_LOCK this should normally be included by the manifest merger, but may needed to be manually added to your manifest");
        }
        return (Boolean) flags;
    }

    /**
     * Files value under one of three collections by the key's first character, after cutting the
     * key at its first colon. A '?' key goes to the list for the rest of the key in the primary
     * map. A '*' key goes to the flags list. Any other key goes to the list for the whole key in
     * the cache map.
     */
    public final void register(Object value, String key) {
        int i = key.indexOf(':');
        if (i >= 0) key = key.substring(0, i);
        // An empty key, or one starting with a colon, is empty here and charAt(0) throws
        // StringIndexOutOfBoundsException; for example "?id:x" adds to primary["id"], "*:x" to
        // flags and "name" to cache["name"].
        if (key.charAt(0) == '?') {
            key = key.substring(1);
            List list = (List) ((Map) this.primary).get(key);
            // Lists are created on first use, so repeated values accumulate in registration order.
            if (list == null) {
                list = new ArrayList<>();
                ((Map) this.primary).put(key, list);
            }
            list.add(value);
        } else if (key.charAt(0) == '*') {
            ((List) this.flags).add(value);
        } else {
            List list2 = (List) ((Map) this.cache).get(key);
            if (list2 == null) {
                list2 = new ArrayList<>();
                ((Map) this.cache).put(key, list2);
            }
            list2.add(value);
        }
    }

    /**
     * Copies each non-null Integer field into its colour extra: primary to the toolbar, flags to
     * the secondary toolbar, cache to the navigation bar and storage to its divider; a null field
     * leaves its extra absent.
     */
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        Object o = this.primary;
        if ((Integer) o != null) {
            bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", (Integer) o);
        }
        Object o2 = this.flags;
        if ((Integer) o2 != null) {
            bundle.putInt("android.support.customtabs.extra.SECONDARY_TOOLBAR_COLOR", (Integer) o2);
        }
        Object o3 = this.cache;
        if ((Integer) o3 != null) {
            bundle.putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR", (Integer) o3);
        }
        Object o4 = this.storage;
        if ((Integer) o4 != null) {
            bundle.putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_DIVIDER_COLOR", (Integer) o4);
        }
        return bundle;
    }

    /**
     * Each field must be a Provider of the type it is cast to, or the call fails with
     * ClassCastException.
     */
    @Override
    public final Object get() {
        // All four providers are queried on every call, and a new WorkInitializer is built each
        // time.
        return WorkInitializer_Factory.newInstance((Executor) ((Provider) primary).get(), (EventStore) ((Provider) flags).get(), (WorkScheduler) ((Provider) cache).get(), (SynchronizationGuard) ((Provider) storage).get());
    }

    /**
     * Parses the stored JSON only while cache is null; after a success or a fallback to flags,
     * later calls return the same Bundle without reading preferences again.
     */
    public final Bundle loadBundle() {
        if ((Bundle) cache == null) {
            // A missing preference gives null and skips parsing, which leads to the fallback
            // below.
            String string = ((AppContext) storage).getPreferences().getString((String) this.primary, null);
            if (string != null) {
                // A malformed top-level array logs one warning and drops everything, leaving cache
                // null for the fallback.
                try {
                    Bundle cache = new Bundle();
                    JSONArray jsonArray = new JSONArray(string);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Errors inside one entry, such as a missing field or an unparsable
                        // number, drop only that entry.
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String string2 = jsonObject.getString("n");
                            String string3 = jsonObject.getString("t");
                            int n = -1;
                            // Switches on String.hashCode of the type tag, then confirms with
                            // equals; "la" hashes to 108*31+97 = 3445 and "ia" to 105*31+97 =
                            // 3352, while one-letter tags hash to their char code.
                            switch (string3.hashCode()) {
                                case 3445:
                                    if (string3.equals("la")) {
                                        n = 4;
                                    }
                                    break;
                                case 3352:
                                    if (string3.equals("ia")) {
                                        n = 3;
                                    }
                                    break;
                                case 115:
                                    if (string3.equals("s")) {
                                        n = 0;
                                    }
                                    break;
                                case 108:
                                    if (string3.equals("l")) {
                                        n = 2;
                                    }
                                    break;
                                case 100:
                                    if (string3.equals("d")) {
                                        n = 1;
                                    }
                                    break;
                            }
                            // n becomes 0 to 4 for s, d, l, ia and la; any other tag keeps -1 and
                            // reaches the warning in default.
                            switch (n) {
                                case 0: {
                                    cache.putString(string2, jsonObject.getString("v"));
                                    continue;
                                }
                                case 3: {
                                    FeatureCheck.prepare();
                                    // Integer arrays are read only while the array flag is
                                    // enabled; otherwise the entry is skipped without a warning,
                                    // and long arrays below follow the same rule.
                                    if (((AppContext) storage).getConfig().isEnabled(null, FeatureFlags.BUNDLE_ARRAY_SUPPORT)) {
                                        JSONArray jsonArray2 = new JSONArray(jsonObject.getString("v"));
                                        int length = jsonArray2.length();
                                        int[] array = new int[length];
                                        for (int j = 0; j < length; ++j) {
                                            array[j] = jsonArray2.optInt(j);
                                        }
                                        cache.putIntArray(string2, array);
                                        continue;
                                    }
                                    continue;
                                }
                                case 4: {
                                    FeatureCheck.prepare();
                                    if (((AppContext) storage).getConfig().isEnabled(null, FeatureFlags.BUNDLE_ARRAY_SUPPORT)) {
                                        JSONArray jsonArray3 = new JSONArray(jsonObject.getString("v"));
                                        int length2 = jsonArray3.length();
                                        long[] array2 = new long[length2];
                                        for (int k = 0; k < length2; ++k) {
                                            array2[k] = jsonArray3.optLong(k);
                                        }
                                        cache.putLongArray(string2, array2);
                                        continue;
                                    }
                                    continue;
                                }
                                case 1: {
                                    // Every value is stored as text, so doubles and longs are
                                    // parsed back here; a malformed number throws
                                    // NumberFormatException, which is caught per entry.
                                    cache.putDouble(string2, Double.parseDouble(jsonObject.getString("v")));
                                    continue;
                                }
                                case 2: {
                                    cache.putLong(string2, Long.parseLong(jsonObject.getString("v")));
                                    continue;
                                }
                                default: {
                                    ((AppContext) storage).getLogger().warn.logValue(string3, "Unrecognized persisted bundle type. Type");
                                    continue;
                                }
                            }
                        } catch (JSONException | NumberFormatException ex) {
                            ((AppContext) storage).getLogger().warn.logMessage("Error reading value from SharedPreferences. Value dropped");
                        }
                    }
                    // Replaces the field only after the whole array is read, so a top-level parse
                    // error leaves cache unchanged.
                    this.cache = cache;
                } catch (JSONException ex) {
                    ((AppContext) storage).getLogger().warn.logMessage("Error loading bundle from SharedPreferences. Values will be lost");
                }
            }
            // Falls back to the empty default Bundle from flags; because it is non-null, later
            // calls stop retrying preferences.
            if (cache == null) {
                cache = (Bundle) flags;
            }
        }

        return (Bundle) cache;
    }

    /**
     * Writes the bundle under the primary key and keeps it as cache, so a following loadBundle
     * returns this same object instead of reparsing.
     */
    public final void saveBundle(Bundle cache) {
        // A null argument is treated as an empty bundle, which removes the stored key.
        if (cache == null) {
            cache = new Bundle();
        }
        final SharedPreferences.Editor edit = ((AppContext) storage).getPreferences().edit();
        if (cache.size() == 0) {
            edit.remove((String) this.primary);
        } else {
            final String s = (String) this.primary;
            final JSONArray jsonArray = new JSONArray();
            // Each non-null value becomes an object with n for the key, t for the type tag and v
            // for the text; null values are left out.
            for (final String s2 : cache.keySet()) {
                final Object value = cache.get(s2);
                if (value == null) {
                    continue;
                }
                // A JSONException for one key logs a warning and skips only that key.
                try {
                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("n", s2);
                    FeatureCheck.prepare();
                    LogWriter logWriter;
                    Class<?> class1;
                    // With the array flag off, only String, Long and Double are written; v is set
                    // before the type is known, but an unsupported value's object is never added
                    // to the array.
                    if (!((AppContext) storage).getConfig().isEnabled(null, FeatureFlags.BUNDLE_ARRAY_SUPPORT)) {
                        jsonObject.put("v", String.valueOf(value));
                        if (value instanceof String) {
                            jsonObject.put("t", "s");
                            jsonArray.put(jsonObject);
                            continue;
                        }
                        if (value instanceof Long) {
                            jsonObject.put("t", "l");
                            jsonArray.put(jsonObject);
                            continue;
                        }
                        if (value instanceof Double) {
                            jsonObject.put("t", "d");
                            jsonArray.put(jsonObject);
                            continue;
                        }
                        logWriter = ((AppContext) storage).getLogger().warn;
                        class1 = value.getClass();
                    } else {
                        if (value instanceof String) {
                            jsonObject.put("v", String.valueOf(value));
                            jsonObject.put("t", "s");
                            jsonArray.put(jsonObject);
                            continue;
                        }
                        if (value instanceof Long) {
                            jsonObject.put("v", String.valueOf(value));
                            jsonObject.put("t", "l");
                            jsonArray.put(jsonObject);
                            continue;
                        }
                        // Arrays are written as Arrays.toString text, such as [1, 2, 3], which
                        // loadBundle parses back with JSONArray.
                        if (value instanceof int[]) {
                            jsonObject.put("v", Arrays.toString((int[]) value));
                            jsonObject.put("t", "ia");
                            jsonArray.put(jsonObject);
                            continue;
                        }
                        if (value instanceof long[]) {
                            jsonObject.put("v", Arrays.toString((long[]) value));
                            jsonObject.put("t", "la");
                            jsonArray.put(jsonObject);
                            continue;
                        }
                        if (value instanceof Double) {
                            jsonObject.put("v", String.valueOf(value));
                            jsonObject.put("t", "d");
                            jsonArray.put(jsonObject);
                            continue;
                        }
                        logWriter = ((AppContext) storage).getLogger().warn;
                        class1 = value.getClass();
                    }
                    // Any other type, such as Integer or Boolean, is logged by class and dropped.
                    logWriter.logValue(class1, "Cannot serialize bundle value to SharedPreferences. Type");
                }
                catch (JSONException cause) {
                    ((AppContext) storage).getLogger().warn.logValue(cause, "Cannot serialize bundle value to SharedPreferences");
                }
            }
            // The new array replaces the previous value; if every value was dropped, this stores
            // "[]" instead of removing the key.
            edit.putString(s, jsonArray.toString());
        }
        // apply() commits asynchronously, but cache is updated right away, so reads see the new
        // bundle.
        edit.apply();
        this.cache = cache;
    }
}
