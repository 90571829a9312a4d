package rx.j;

import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;

/**
 * Subscription, which executes an action when unsubscribed. The action is
 * executed at most once, and always on the thread, which called unsubscribe.
 */
public final class a_2 implements Subscription {
    /**
     * Sentinel stored once unsubscribed; identity with it, not what it does, marks the
     * unsubscribed state.
     */
    static final rx.c.b_2 b = new rx.c.b_2() {
        @Override
        public void call() {

        }
    };

    final AtomicReference<rx.c.b_2> a;

    public a_2() {
        a = new AtomicReference<rx.c.b_2>();
    }

    private a_2(rx.c.b_2 cancellationAction) {
        a = new AtomicReference<rx.c.b_2>(cancellationAction);
    }

    public static a_2 a() {
        return new a_2();
    }

    public static a_2 a(rx.c.b_2 cancellationAction) {
        return new a_2(cancellationAction);
    }

    @Override
    public boolean isUnsubscribed() {
        return a.get() == b;
    }

    @Override
    public void unsubscribe() {
        // getAndSet lets only one of several racing callers obtain the stored action, so it runs
        // at most once.
        if (a.get() != b) {
            final rx.c.b_2 action = a.getAndSet(b);

            // Null when created without an action; the sentinel when another caller won the swap.
            if (action != null && action != b) {
                action.call();
            }
        }
    }
}
