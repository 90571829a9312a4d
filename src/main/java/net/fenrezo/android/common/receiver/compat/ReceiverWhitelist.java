package net.fenrezo.android.common.receiver.compat;

import android.content.pm.ActivityInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 静态广播白名单: which manifest receivers {@link ManifestReceivers} registers at runtime.
 */
public final class ReceiverWhitelist {

    private ReceiverWhitelist() {
    }

    public static final class Manager {
        private static final Manager INSTANCE = new Manager();

        private final Set<String> actions = new HashSet<>();

        public static Manager getInstance() {
            return INSTANCE;
        }

        /**
         * Only these actions are registered from then on; an empty whitelist lets every action
         * through.
         */
        public synchronized void setWhitelist(String... whitelist) {
            actions.clear();
            if (whitelist != null) {
                actions.addAll(Arrays.asList(whitelist));
            }
        }

        public synchronized boolean isBlocked(String action) {
            return !actions.isEmpty() && !actions.contains(action);
        }

        /**
         * A receiver is registered only when the manifest leaves it enabled.
         */
        public boolean isAllowed(ActivityInfo info) {
            return info != null && info.enabled;
        }
    }
}
