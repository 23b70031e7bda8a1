/*
 * Orders contact names for display: "#" sorts last, the R.string.group text sorts first, and other
 * names are compared character by character. Characters that pinyin4j can read are ordered by
 * their first pinyin reading, and identical readings move the comparison on to the next character.
 * Any other differing characters fall back to char code order.
 */
package com.cybezo.contacts.assort;

import android.content.res.Resources;

import com.cybezo.zsyp.R;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;

public class LanguageComparator_Sort_CN implements Comparator {

    private Resources resources;

    public LanguageComparator_Sort_CN(Resources resources) {
        this.resources = resources;
    }

    /**
     * Returns pinyin4j's first reading of the character, or null when the library has none for it.
     */
    private String getPinyinInitial(char si) {
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(si);
        return pinyin == null ? null : pinyin[0];
    }

    public int compareNames(String o1, String o2) {
        if (o1.equals(o2)) {
            return 0;
        }
        if (o1.equals("#")) {
            return 1;

        }
        if (o2.equals("#")) {
            return -1;

        }
        if (o1.equals(resources.getString(R.string.group))) {
            return -1;
        }
        if (o2.equals(resources.getString(R.string.group))) {
            return 1;
        }
        // Example: if the first characters of two Chinese names read "li3" and "zhang1", the
        // result is negative, so the first name sorts ahead. When one name is a prefix of the
        // other, it sorts first through the length difference below.
        for (int i = 0; i < o1.length() && i < o2.length(); i++) {
            char s1 = o1.charAt(i);
            char s2 = o2.charAt(i);
            if (Character.isSupplementaryCodePoint(s1) || Character.isSupplementaryCodePoint(s2)) {
                i++;
            }
            if (s1 != s2) {
                if (Character.isSupplementaryCodePoint(s1) || Character.isSupplementaryCodePoint(s2)) {
                    return s1 - s2;
                }
                String si1 = getPinyinInitial(s1);
                String si2 = getPinyinInitial(s2);
                if (si1 == null || si2 == null) {
                    return s1 - s2;
                }
                if (si1.equals(si2)) {
                    continue;
                }
                return si1.compareTo(si2);
            }
        }
        return o1.length() - o2.length();
    }

    public int compare(Object o1, Object o2) {
        return compareNames((String) o1, (String) o2);
    }

}
