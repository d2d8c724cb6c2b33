/*
 * Checked error wrapping any failure while building the base64 Firehose payload.
 */
package net.welvatia.gsit;

public class FirehoseEncodingException extends Throwable {
    public FirehoseEncodingException(final Throwable cause) {
        super("Cannot encode event into AWS Firehose format", cause);
    }
}
