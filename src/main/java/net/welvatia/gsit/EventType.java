/*
 * Wraps an event type name as an immutable value whose equality, hash and string form all come
 * from that single field.
 */
package net.welvatia.gsit;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

@Immutable
public class EventType {
    private final String name;

    public EventType(final String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        EventType that = (EventType) o;
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // A null name gives a fixed hash rather than an exception.
        return Objects.hash(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
