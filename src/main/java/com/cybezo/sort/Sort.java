/*
 * Generic sorting policy: the two enums pick a field and a direction, compare dispatches on the
 * type, and comparator() hands that logic to standard sort calls. Subclasses supply field values
 * through getKey, getTime and getSize. Here those default to null and 0, so an unextended Sort
 * treats every pair as equal. Text is compared character by character with locale collators shared
 * by all instances.
 */
package com.cybezo.sort;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Sort<T> {
    private static final Collator englishCollator = Collator.getInstance(Locale.ENGLISH);
    private static final Collator chineseCollator = Collator.getInstance(Locale.CHINESE);

    public static enum Type {
        name, time, size
    }

    public static enum Order {
        asc, desc;
    }

    /**
     * These fields are public and left null by the no-argument constructor; with a null type,
     * compare returns 0 for every pair.
     */
    public Order order;
    public Type type;

    public Sort() {
    }

    public Sort(Type type, Order order) {
        this.order = order;
        this.type = type;
    }

    /**
     * compareStrings applies this pattern to single characters, so a match means that character
     * lies in the range.
     */
    private static final Pattern chineseCharPattern = Pattern.compile("[\\u4E00-\\u9FA5]+");

    protected static boolean containsChinese(String str) {
        Matcher m = chineseCharPattern.matcher(str);
        return m.find();
    }

    // Compares character by character; two Chinese characters use the Chinese collator, anything else the English one.
    protected static int compareStrings(String str1, String str2) {
        int compare = 0;
        // Null and empty count as equal and sort before any text.
        if (str1 == null || str1.equals("")) {
            if (str2 == null || str2.equals("")) {
                compare = 0;
            } else {
                compare = -1;
            }
        } else if (str2 == null || str2.equals("")) {
            compare = 1;
        } else {
            // Only the first differing character decides the result; equal characters are skipped
            // without collation.
            for (int index = 0; index < str1.length() && index < str2.length(); index++) {
                String s1 = str1.substring(index, index + 1);
                String s2 = str2.substring(index, index + 1);

                if (!s1.equals(s2)) {
                    boolean chs1 = containsChinese(s1);
                    boolean chs2 = containsChinese(s2);
                    if (chs1 && chs2) {
                        compare = chineseCollator.compare(s1, s2);
                    } else {
                        compare = englishCollator.compare(s1, s2);
                    }
                    if (compare != 0) {
                        break;
                    }
                }
            }
            if (compare == 0) {
                // When no character decides, the shorter string sorts first: "ab" against "abc"
                // gives 2 - 3 = -1.
                compare = str1.length() - str2.length();
            }
        }
        return compare;
    }

    protected int compare(T item1, T item2) {
        if (Type.name.equals(type)) {
            return compareByKey(item1, item2, order);
        } else if (Type.size.equals(type)) {
            return compareSizes(item1, item2, order);
        } else if (Type.time.equals(type)) {
            return compareTimes(item1, item2, order);
        }
        return 0;
    }

    protected int compareByKey(T item1, T item2, Order order) {
        int compare = 0;
        if (item1 != null && item2 != null) {
            compare = compareStrings(getKey(item1), getKey(item2));
            // Descending order only negates the ascending result, and a null item leaves the pair
            // equal.
            compare = (Order.asc.equals(order) ? 1 : -1) * compare;
        }
        return compare;
    }


    protected String getKey(T item) {
        return null;
    }

    public Comparator<T> comparator() {
        return new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                // Delegates to the enclosing instance, so later changes to type or order also
                // affect comparators already handed out.
                return Sort.this.compare(o1, o2);
            }
        };
    }

    protected int compareTimes(T item1, T item2, Order order) {
        int compare = 0;
        if (item1 != null && item2 != null) {
            long compareTime = getTime(item1) - getTime(item2);
            // Long.signum reduces the long difference to -1, 0 or 1 before the direction is
            // applied. Times 100 and 40 in descending order give 1 * -1 = -1, so the newer item
            // comes first.
            compare = Long.signum(compareTime) * (Order.asc.equals(order) ? 1 : -1);
        }
        return compare;
    }


    protected long getSize(T item) {
        return 0;

    }

    protected int compareSizes(T item1, T item2, Order order) {
        int compare = 0;

        if (item1 != null && item2 != null) {
            long size1 = getSize(item1);
            long size2 = getSize(item2);
            long compareSize = size1 - size2;
            compare = Long.signum(compareSize) * (Order.asc.equals(order) ? 1 : -1);
        }
        return compare;
    }


    protected long getTime(T item) {
        return 0;
    }
}
