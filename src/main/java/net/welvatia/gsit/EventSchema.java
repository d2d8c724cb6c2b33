/*
 * Immutable wrapper around the attribute definitions that cleanEvent walks to build one group's
 * output object. It keeps the iterable exactly as passed, so its contents and equality follow that
 * collection; EventHandler passes a lazy map view.
 */
package net.welvatia.gsit;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

@Immutable
public class EventSchema {
    private final Iterable<EventAttributeDefinition> attributes;

    public EventSchema(final Iterable<EventAttributeDefinition> attributes) {
        this.attributes = attributes;
    }

    public Iterable<EventAttributeDefinition> getAttributes() {
        return attributes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        EventSchema that = (EventSchema) o;
        return Objects.equals(attributes, that.attributes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(attributes);
    }

    @Override
    public String toString() {
        return "EventSchema{" + "attributes=" + attributes + '}';
    }
}
