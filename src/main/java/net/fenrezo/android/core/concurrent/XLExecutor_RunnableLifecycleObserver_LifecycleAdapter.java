/*
 * Forwards lifecycle events to an XLExecutor.RunnableLifecycleObserver: only ON_DESTROY is acted
 * on, and it calls the observer's onDestroy with the owner that sent the event.
 */
package net.fenrezo.android.core.concurrent;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class XLExecutor_RunnableLifecycleObserver_LifecycleAdapter implements GeneratedAdapter {
  final XLExecutor.RunnableLifecycleObserver target;

  XLExecutor_RunnableLifecycleObserver_LifecycleAdapter(XLExecutor.RunnableLifecycleObserver receiver) {
    this.target = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // Calls flagged onAny are dropped at once, because the target reacts to one specific event
    // only.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_DESTROY) {
      // With no logger the call always runs; with one, it runs only when the logger approves it.
      if (!hasLogger || logger.approveCall("onDestroy", 2)) {
        target.onDestroy(source);
      }
      return;
    }
  }
}
