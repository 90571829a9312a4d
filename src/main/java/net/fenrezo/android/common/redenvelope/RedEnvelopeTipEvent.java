package net.fenrezo.android.common.redenvelope;

/**
 * Posted on RxBus when a red envelope waits in the wallet.
 */
public class RedEnvelopeTipEvent {
}
