/*
 * Wraps one mutable int so callers can share and update a count by reference.
 */
package net.fenrezo.xuelec2.words.holder;

public class CountHolder {
    public int count;

    public CountHolder(int count) {
        this.count = count;
    }
}
