package io.rong.imkit;

/**
 * Stand-in for RongCloud IM RongContext (no registry serves it). The IM service is not here, so
 * there is no context: getInstance returns null, which callers treat as "chat unavailable".
 */
public class RongContext {
    public static RongContext getInstance() {
        return null;
    }
}
