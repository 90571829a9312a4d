/*
 * Relays ON_DESTROY from a lifecycle owner to XLTaskProxy.onDestroy, which takes no arguments;
 * every other event, and any onAny call, is ignored.
 */
package net.fenrezo.android.core.concurrent;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class XLTaskProxy_LifecycleAdapter implements GeneratedAdapter {
  final XLTaskProxy target;

  XLTaskProxy_LifecycleAdapter(XLTaskProxy receiver) {
    this.target = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_DESTROY) {
      // A null logger lets the call through unconditionally; otherwise the logger's approval
      // decides whether onDestroy runs.
      if (!hasLogger || logger.approveCall("onDestroy", 1)) {
        target.onDestroy();
      }
      return;
    }
  }
}
