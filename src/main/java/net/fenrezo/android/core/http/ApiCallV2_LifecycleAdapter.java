/*
 * Ends an ApiCallV2 when its lifecycle owner is destroyed: ON_DESTROY invokes destroy() on the
 * target, and all other events do nothing.
 */
package net.fenrezo.android.core.http;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class ApiCallV2_LifecycleAdapter implements GeneratedAdapter {
  final ApiCallV2 target;

  ApiCallV2_LifecycleAdapter(ApiCallV2 receiver) {
    this.target = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny,
                          MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_DESTROY) {
      // A missing logger means destroy() runs directly; a present one must approve the call first.
      if (!hasLogger || logger.approveCall("destroy", 1)) {
        target.destroy();
      }
      return;
    }
  }
}
