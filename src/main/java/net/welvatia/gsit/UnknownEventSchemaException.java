/*
 * Unchecked error raised when an assigned group has no schema entry.
 */
package net.welvatia.gsit;

public class UnknownEventSchemaException extends RuntimeException {
    public UnknownEventSchemaException(final EventGroup eventGroup) {
        super("Unknown event schema for event group '" + eventGroup + "'");
    }
}
