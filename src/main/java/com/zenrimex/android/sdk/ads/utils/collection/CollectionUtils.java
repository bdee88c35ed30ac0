/*
 * Null-tolerant emptiness checks for collections, maps and strings, with null counted as empty.
 * Every isNotEmpty form except the map one just negates the matching isEmpty.
 */
package com.zenrimex.android.sdk.ads.utils.collection;

import java.util.Collection;
import java.util.Map;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean isNotEmpty(Map<?, ?> m) {
        return m != null && !m.isEmpty();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** True when the string holds at least one non-whitespace character. */
    public static boolean hasText(String s) {
        // Trimming makes "  " false here, while isNotEmpty("  ") is true.
        return s != null && s.trim().length() > 0;
    }
}
