/*
 * Empty class with no fields or methods; an instance carries only its type.
 */
package net.fenrezo.android.common.model2;

public class LimitSyncEvent {
}
