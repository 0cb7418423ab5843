/*
 * Treats null and empty collections alike, so callers need no separate null check.
 */
package com.bradavia.rnsp.utils.text;

import java.util.Collection;

public class ArrayUtil {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
