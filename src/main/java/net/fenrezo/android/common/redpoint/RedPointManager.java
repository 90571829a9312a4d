/*
 * Keeps the app-wide list of red nodes and pushes it to the registered observers. refreshRedNodes
 * cancels any earlier query, asks the server, replaces the list in place and calls
 * notifyObservers. disableRedNode switches one node off on the server and then always refreshes,
 * whether that call succeeds or fails. Views register and unregister themselves through
 * RedPointTracker, and the list and the observer set are shared across all of them through the
 * singleton.
 */
package net.fenrezo.android.common.redpoint;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fenrezo.android.core.http.RE_Result;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.HttpCallBack;

public class RedPointManager implements android.arch.lifecycle.LifecycleObserver, RedPointRegistry {

    private static RedPointManager instance;

    /**
     * Creates the single instance lazily. The second null check inside the lock stops two threads
     * that both passed the first check from each creating an instance.
     */
    public static RedPointManager getInstance() {
        if (instance == null) {
            synchronized (RedPointManager.class) {
                if (instance == null) {
                    instance = new RedPointManager();
                }
            }
        }
        return instance;
    }

    /**
     * Being a set, registering the same observer twice leaves one entry. This matters because
     * views register both in setRedNodeTypes and on attach.
     */
    private Set<RedPointObserver> observers = new HashSet<>();

    private List<RE_FindRedNodes.RedNodeItem> redNodes = new ArrayList<>();

    private XLCall redNodesCall;

    private RedPointManager() {

    }

    @Override
    public void addObserver(RedPointObserver observer) {
        observers.add(observer);
    }

    @Override
    public void removeObserver(RedPointObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void notifyObservers() {
        // Every observer receives the same shared list. RedPointTracker copies it, so observers do
        // not keep a reference to it.
        for (RedPointObserver observer : observers) {
            observer.onRedNodesChanged(redNodes);
        }
    }

    @Override
    public void refreshRedNodes() {

        // Any earlier query that is still active is cancelled before the new one is started.
        cancelPendingRequest();

        redNodesCall = RedPointApi.api
                .findRedNodes()
                .enqueue(new HttpCallBack<RE_FindRedNodes>() {
                    @Override
                    public void onReqSuccess(RE_FindRedNodes result) {
                        onNodesLoaded(result);
                    }

                    @Override
                    public void onReqFailed(String errorMessage, String errorCode) {

                    }

                    public void onNodesLoaded(RE_FindRedNodes result) {
                        // A response without a list goes to onReqFailed, which does nothing, so
                        // the previous nodes stay in place and observers are not notified.
                        if (result.wrapper == null) {
                            onReqFailed("", DEFAULT_ERROR_CODE);
                        } else {
                            updateRedNodes(result.wrapper);
                        }
                    }
                });
    }

    /**
     * Refreshing in both callbacks keeps the points in step with the server even when disabling
     * fails.
     */
    public void disableRedNode(final String redId) {
        RedPointApi.api.disableRedNode(redId)
                .enqueue(new HttpCallBack<RE_Result>() {
                    @Override
                    public void onReqSuccess(RE_Result result) {
                        onDisableResult(result);
                    }

                    @Override
                    public void onReqFailed(String errorMessage, String errorCode) {
                        //失败时也去更新红点
                        refreshRedNodes();
                    }

                    public void onDisableResult(RE_Result result) {
                        refreshRedNodes();
                    }
                });
    }

    private void updateRedNodes(@NonNull List<RE_FindRedNodes.RedNodeItem> nodes) {
        // The list is cleared and refilled instead of being replaced, so the object handed out to
        // observers stays the same.
        redNodes.clear();
        redNodes.addAll(nodes);
        notifyObservers();
    }

    private void cancelPendingRequest() {
        if (redNodesCall != null && !redNodesCall.isCanceled()) {
            redNodesCall.cancel();
        }
    }
}
