/*
 * Raw Comparator that orders Message objects newest first, by the date Utils.toDate builds from
 * each modified_at value.
 */
package com.cybezo.sort;

import com.cybezo.model.Message;
import com.cybezo.utils.Utils;

import java.util.Comparator;
import java.util.Date;

public class ComparatorMessageByDate implements Comparator {
    public int compareDates(Message message1, Message message2) {

        Date d1 = Utils.toDate(message1.getModified_at());
        Date d2 = Utils.toDate(message2.getModified_at());
        long diffsec = d1.getTime() - d2.getTime();
        // A positive difference means message1 is later, so it returns -1 and sorts first.
        return diffsec > 0 ? -1 : (diffsec < 0 ? 1 : 0);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareDates((Message) o1, (Message) o2);
    }

}
