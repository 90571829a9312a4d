package io.rong.imlib.model;

/**
 * Stand-in for RongCloud IM Conversation (no registry serves it): the conversation types and their
 * names.
 */
public class Conversation {
    public enum ConversationType {
        PRIVATE("private");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
