package com.cybezo.contacts.assort;

/**
 * Told which letter of the AssortView is touched, and when the touch ends or leaves the letters.
 */
public interface AssortView$OnTouchAssortListener {
    void onTouchAssort(String item);

    /**
     * Called when the touch ends or leaves the letters; no letter is passed.
     */
    void onTouchAssortUp();
}
