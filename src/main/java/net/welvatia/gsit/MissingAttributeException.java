/*
 * Unchecked error raised when a required attribute is absent or JSON null.
 */
package net.welvatia.gsit;

public class MissingAttributeException extends RuntimeException {
    public MissingAttributeException(EventAttributeDefinition attribute) {
        super("Missing attribute '" + attribute + "'");
    }
}
