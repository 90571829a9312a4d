/*
 * Reads the receiver entries of the app's own package archive through ManifestParser and builds
 * one merged IntentFilter per receiver, leaving out blocked actions. Each receiver is then created
 * and handed to an interceptor chain that decides whether it is registered. The receivers that
 * were registered are returned so they can be passed to unregisterAll(). setWhitelist() configures
 * the shared ReceiverWhitelist manager that the load consults.
 */
package net.fenrezo.android.common.receiver.compat;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ManifestReceivers {
    public interface ReceiverCallback {
        void onLoaded(List<BroadcastReceiver> receivers);
        void onError(Throwable e);
    }

    /**
     * 对于8.0以上版本处理静态广播
     *
     * @param application 当前 App 基类
     * @return 当前 App 包含的静态广播
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static List<BroadcastReceiver> loadManifestReceivers(final Application application, ReceiverInterceptor receiverInterceptor) {
        // The result is null when there is no parser, when parsing fails, or when there are no
        // entries. It is an empty list when any exception escapes. Otherwise it holds only the
        // receivers the interceptor accepted.
        List<BroadcastReceiver> receivers = null;

        try {
            receivers = null;
            ManifestParser parser = ManifestParser.Holder.getInstance();
            if (parser != null) {
                List<ManifestParser.ManifestEntry> entries = null;
                try {
                    entries = parser.parse(new File(application.getPackageResourcePath()));
                } catch (ManifestParser.ParseException e) {
                    return receivers;
                }

                if (entries != null && entries.size() != 0) {
                    // The whitelist check runs first, and the caller's interceptor becomes its
                    // delegate that performs the registration.
                    receiverInterceptor = new WhitelistInterceptor(receiverInterceptor);

                    receivers = new ArrayList<BroadcastReceiver>(entries.size());
                    ReceiverWhitelist.Manager whiteListManager = ReceiverWhitelist.Manager.getInstance();
                    for (ManifestParser.ManifestEntry entry : entries) {
                        // All filters of one entry are merged into this single filter. For
                        // example, two filters with actions A and B give one filter with both A
                        // and B.
                        IntentFilter receiverIntentFilter = new IntentFilter();

                        List<IntentFilter> filtersList = entry.filters;

                        for (IntentFilter filter : filtersList) {
                            for (int i = 0; i < filter.countActions(); i++) {
                                // A blocked action is dropped. If every action is dropped,
                                // countActions() is 0 and WhitelistInterceptor rejects the
                                // receiver.
                                if (whiteListManager.isBlocked(filter.getAction(i))) {
                                    // 这条不需要加进去
                                } else {
                                    receiverIntentFilter.addAction(filter.getAction(i));
                                }
                            }
                            for (int i = 0; i < filter.countCategories(); i++) {
                                receiverIntentFilter.addCategory(filter.getCategory(i));
                            }
                            for (int i = 0; i < filter.countDataSchemes(); i++) {
                                receiverIntentFilter.addDataScheme(filter.getDataScheme(i));
                            }
                            for (int i = 0; i < filter.countDataAuthorities(); i++) {
                                // The int port is turned into a string because addDataAuthority
                                // takes the port as a string.
                                receiverIntentFilter.addDataAuthority(filter.getDataAuthority(i).getHost(), filter.getDataAuthority(i).getPort() + "");
                            }
                            for (int i = 0; i < filter.countDataPaths(); i++) {
                                receiverIntentFilter.addDataPath(filter.getDataPath(i).getPath(), filter.getDataPath(i).getType());
                            }
                            for (int i = 0; i < filter.countDataSchemeSpecificParts(); i++) {
                                receiverIntentFilter.addDataSchemeSpecificPart(filter.getDataSchemeSpecificPart(i).getPath(), filter.getDataSchemeSpecificPart(i).getType());
                            }
                            // Each filter overwrites the priority, so the last one wins. For
                            // example, priorities 10 and then 0 give 0.
                            receiverIntentFilter.setPriority(filter.getPriority());
                        }
                        BroadcastReceiver receiver = entry.newReceiver();
                        // A null receiver from newReceiver() is skipped, and only receivers the
                        // interceptor reports as registered are added.
                        if (receiver != null && receiverInterceptor.register(application, receiver, receiverIntentFilter, entry.info)) {
                            receivers.add(receiver);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Receivers registered before the exception are not in this empty list.
            receivers = new ArrayList<BroadcastReceiver>();
        }
        return receivers;
    }

    /**
     * 移除所有Receiver
     */
    public static void unregisterAll(Context context, List<BroadcastReceiver> recivList) {
        if (context == null || recivList == null || recivList.size() <= 0) {
            return;
        }

        for (BroadcastReceiver rec : recivList) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was not
            // registered with this context.
            context.unregisterReceiver(rec);
        }
    }

    /**
     * 静态广播白名单
     */
    public static void setWhitelist(String... actions) {
        // The manager is consulted during loadManifestReceivers, so the whitelist only affects
        // loads made after it is set.
        ReceiverWhitelist.Manager.getInstance().setWhitelist(actions);
    }
}
