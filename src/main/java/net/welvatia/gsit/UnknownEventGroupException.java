/*
 * Checked error raised when no group list exists for an event's source name and type.
 */
package net.welvatia.gsit;

public class UnknownEventGroupException extends Throwable {
    public UnknownEventGroupException(final EventSourceName eventSourceName, final EventType eventType) {
        super("Unknown event group for event of type '" + eventType + "' from source '" + eventSourceName + "'");
    }
}
