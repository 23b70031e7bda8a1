/*
 * Sorts Contact objects keyed by name in the base class, adding a pinyin rule for ascending name
 * order.
 */
package com.cybezo.sort;

import android.text.TextUtils;

import com.cybezo.model.Contact;

public class ContactSort extends Sort<Contact> {
    public ContactSort(final Type type, final Order order) {
        super(type, order);
    }

    @Override
    protected String getKey(Contact item) {
        return item.getName();
    }

    @Override
    protected int compare(Contact obj1, Contact obj2) {
        int compare = 0;
        if (Type.name.equals(type)) {
            // Only ascending name order uses pinyin. A contact without full_name_pinyin comes
            // before one that has it, and two with pinyin compare through compareStrings. Every
            // other case, including descending order, falls through to the base comparison on
            // getName.
            if (Order.asc.equals(order)) {
                if (obj1 != null && obj2 != null) {
                    if (TextUtils.isEmpty(obj1.getFull_name_pinyin()) && !TextUtils.isEmpty(obj2.getFull_name_pinyin())) {
                        compare = -1;
                    } else if (!TextUtils.isEmpty(obj1.getFull_name_pinyin()) && TextUtils.isEmpty(obj2.getFull_name_pinyin())) {
                        compare = 1;
                    } else if (!TextUtils.isEmpty(obj1.getFull_name_pinyin()) && !TextUtils.isEmpty(obj2.getFull_name_pinyin())) {
                        compare = compareStrings(obj1.getFull_name_pinyin(), obj2.getFull_name_pinyin());
                    }
                }
            }

        }
        return compare == 0 ? super.compare(obj1, obj2) : compare;
    }
}
