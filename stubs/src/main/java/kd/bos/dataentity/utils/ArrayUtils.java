// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.utils.ArrayUtils.
package kd.bos.dataentity.utils;

import java.util.Arrays;

public class ArrayUtils {
    @SafeVarargs
    public static <T> T[] addAll(T[] first, T... second) {
        if (first == null) {
            return second == null ? null : second.clone();
        }
        if (second == null) {
            return first.clone();
        }
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
