/*
 * Unchecked error for an attribute value that cannot be transformed, carrying the definition and
 * the cause's message.
 */
package net.welvatia.gsit;

public class MalformedAttributeException extends RuntimeException {
    public MalformedAttributeException(EventAttributeDefinition attribute, Throwable reason) {
        super("Malformed attribute '" + attribute + "'. Reason: " + reason.getMessage(), reason);
    }
}
