/*
 * Null-tolerant emptiness checks for collections and arrays; an array holding only null elements
 * still counts as non-empty.
 */
package com.garmevel.android.utilities;

import java.util.Collection;

public class CommonUtils {

    /**
     * True for null or empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * True for null or empty.
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
