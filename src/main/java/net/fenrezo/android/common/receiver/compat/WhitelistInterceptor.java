/*
 * Heads the interceptor chain used by ManifestReceivers: it filters receivers by the whitelist and
 * by action count before the caller's interceptor sees them.
 */
package net.fenrezo.android.common.receiver.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

public class WhitelistInterceptor implements ReceiverInterceptor{
    private ReceiverInterceptor delegate;

    public WhitelistInterceptor(ReceiverInterceptor delegate){
        this.delegate = delegate;
    }

    @Override
    public boolean register(Context context, BroadcastReceiver receiver, IntentFilter filter, ActivityInfo info) {
        // 仅注册允许且含有 action 的广播，有下一级拦截器时交给它处理
        if(ReceiverWhitelist.Manager.getInstance().isAllowed(info) && filter.countActions() != 0) {
            if(delegate != null) {
                // The delegate's answer is returned as is, so it can still refuse a whitelisted
                // receiver.
                return delegate.register(context, receiver, filter, info);
            }
            // Without a delegate, the receiver is registered here with the given context.
            context.registerReceiver(receiver,filter);
            return true;
        }
        return false;
    }
}
