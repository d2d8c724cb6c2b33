/*
 * Immutable value describing one event attribute: a dot-separated path into the event JSON plus
 * optional required and hashed flags, which Utils reads as false when absent. Equality, hashing
 * and the text form cover all three fields, so two definitions with the same path but different
 * flags are distinct.
 */
package net.welvatia.gsit;

import com.google.common.base.Optional;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

@Immutable
public class EventAttributeDefinition {
    private final String             path;
    /**
     * Absent means not stated; Utils then treats the attribute as optional.
     */
    private final Optional<Boolean>  isRequired;
    /**
     * When true, Utils replaces the value with the lowercase hex MD5 of its text.
     */
    private final Optional<Boolean>  isHashed;

    public EventAttributeDefinition(
            final String path,
            final Optional<Boolean> isRequired,
            final Optional<Boolean> isHashed) {
        this.path = path;
        this.isRequired = isRequired;
        this.isHashed = isHashed;
    }

    public String getPath() {
        return path;
    }

    public Optional<Boolean> isRequired() {
        return isRequired;
    }

    public Optional<Boolean> isHashed() {
        return isHashed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        EventAttributeDefinition that = (EventAttributeDefinition) o;
        return Objects.equals(path, that.path) && Objects.equals(isRequired, that.isRequired) && Objects.equals(isHashed, that.isHashed);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, isRequired, isHashed);
    }

    @Override
    public String toString() {
        return "EventAttributeDefinition{" + "path='" + path + '\'' + ", isRequired=" + isRequired
                + ", isHashed=" + isHashed + '}';
    }
}
