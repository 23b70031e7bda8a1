/*
 * Groups contacts into a HashList keyed by each contact's name_first_letter value, using the
 * KeySort callback to compute the key and falling back to "#" when that value is null.
 */
package com.cybezo.contacts.assort;

import com.cybezo.model.KeySort;
import com.cybezo.model.User;
import com.cybezo.utils.HashList;

/**
 * 拼音所管理名字分组的类
 */
public class AssortPinyinList<T extends User> {
    private HashList<String, T> list = new HashList<>(new KeySort<String, T>() {

        @Override
        public String getKey(T t) {
            return getFirstLetter(t);
        }
    });

    public HashList<String, T> getList() {
        return list;
    }

    /**
     * 获取一个联系人名字的首字母
     *
     * @param letter 联系人
     * @return 首字母
     */
    public String getFirstLetter(T letter) {
        return letter.getName_first_letter() != null ? letter.getName_first_letter() : "#";
    }
}
