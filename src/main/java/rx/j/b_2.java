/*
 * Holds a set of subscriptions and unsubscribes them together. The volatile flag b lets callers
 * skip the lock once it is set. Under the lock the set a is created lazily, swapped out or
 * cleared, and the held subscriptions are unsubscribed only after the lock is released. Once
 * unsubscribe has run, anything added is unsubscribed straight away instead of held.
 */
package rx.j;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;

/**
 * Subscription that holds a reference to a group of subscriptions
 */
public final class b_2 implements Subscription {
    private Set<Subscription> a;
    /**
     * Set once by unsubscribe and never cleared; it is read without the lock as a fast path and
     * rechecked inside it.
     */
    private volatile boolean b;

    public b_2() {
    }

    public b_2(Subscription... toHold) {
        a = new HashSet<>(Arrays.asList(toHold));
    }

    @Override
    public boolean isUnsubscribed() {
        return b;
    }

    public void a(Subscription subscription) {
        if (!subscription.isUnsubscribed()) {
            if (!b) {
                synchronized (this) {
                    if (!b) {
                        if (a == null) {
                            a = new HashSet<>(4);
                        }
                        a.add(subscription);
                        return;
                    }
                }
            }
            // Reached only when this composite was already unsubscribed, so the new subscription
            // is not left running unheld.
            subscription.unsubscribe();
        }
    }

    public void a(Subscription... toAdd) {
        if (!b) {
            synchronized (this) {
                if (!b) {
                    if (a == null) {
                        a = new HashSet<>(toAdd.length);
                    }
                    for (Subscription subscription : toAdd) {
                        if (!subscription.isUnsubscribed()) {
                            // Entries that are already unsubscribed are skipped, and the Set
                            // ignores duplicates.
                            a.add(subscription);
                        }
                    }
                    return;
                }
            }
        }
        for (Subscription subscription : toAdd) {
            subscription.unsubscribe();
        }
    }

    public void b(Subscription subscription) {
        if (!b) {
            boolean unsubsribe;
            synchronized (this) {
                if (b || a == null) {
                    return;
                }
                // Only a subscription that was actually held gets unsubscribed.
                unsubsribe = a.remove(subscription);
            }
            if (unsubsribe) {
                // if we removed successfully we then need to call unsubscribe on it (outside of the lock)
                subscription.unsubscribe();
            }
        }
    }

    /**
     * Unsubscribes and drops all held subscriptions but, unlike unsubscribe, leaves the composite
     * open for new ones.
     */
    public void a() {
        if (!b) {
            Set<Subscription> unsubscribe = null;
            synchronized (this) {
                if (b || a == null) {
                    return;
                } else {
                    unsubscribe = a;
                    a = null;
                }
            }
            a(unsubscribe);
        }
    }

    @Override
    public void unsubscribe() {
        if (!b) {
            Set<Subscription> unsubscribe = null;
            synchronized (this) {
                if (b) {
                    return;
                }
                b = true;
                unsubscribe = a;
                a = null;
            }

            // we will only get here once
            a(unsubscribe);
        }
    }

    private static void a(Collection<Subscription> subscriptions) {
        if (subscriptions != null) {
            List<Throwable> es = null;
            for (Subscription s : subscriptions) {
                // Each subscription is tried even if an earlier one throws; the throwables are
                // collected and passed, possibly as null, to rx.b.c_2.a.
                try {
                    s.unsubscribe();
                } catch (Throwable e) {
                    if (es == null) {
                        es = new ArrayList<Throwable>();
                    }
                    es.add(e);
                }
            }
            rx.b.c_2.a(es);
        }
    }

    /**
     * True only while the composite is open and holds at least one subscription.
     */
    public boolean b() {
        if (!b) {
            synchronized (this) {
                return !b && a != null && !a.isEmpty();
            }
        }
        return false;
    }
}
