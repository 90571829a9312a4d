/*
 * The operations of the shared red-node store that observers register with.
 */
package net.fenrezo.android.common.redpoint;

public interface RedPointRegistry {

    void addObserver(RedPointObserver observer);

    void removeObserver(RedPointObserver observer);

    void notifyObservers();

    void refreshRedNodes();

}
