/*
 * Turns one raw event into a Firehose-ready record. It finds the groups assigned to the event's
 * source name and type, projects the event onto each group's schema, and packs all projections
 * into one base64 payload. Both lookup tables and the ObjectMapper are read-only state given at
 * construction. Any failure aborts the whole event, so no partial payload is returned.
 */
package net.welvatia.gsit;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;

public class EventProcessor {
    private final Map<EventSourceName, Map<EventType, List<EventGroup>>> eventGroupAssignment;
    private final Map<EventGroup, EventSchema> eventSchemas;
    private final ObjectMapper objectMapper;

    public EventProcessor(
            final Map<EventSourceName, Map<EventType, List<EventGroup>>> eventGroupAssignment,
            final Map<EventGroup, EventSchema> eventSchemas,
            final ObjectMapper objectMapper) {
        this.eventGroupAssignment = eventGroupAssignment;
        this.eventSchemas = eventSchemas;
        this.objectMapper = objectMapper;
    }

    public ObjectNode cleanData(ObjectNode input) throws
            UnknownEventGroupException,
            UnknownEventSchemaException,
            FirehoseEncodingException,
            MissingAttributeException,
            MalformedAttributeException {
        final Iterable<EventGroup> eventGroups = assignEventGroups(input, eventGroupAssignment);

        // ImmutableList.copyOf forces the lazy transform here, so every group is cleaned before
        // encoding starts. Otherwise schema and attribute errors would be raised inside
        // encodeForFirehose and rewrapped by its catch; they can leave the lambda only because
        // they are unchecked.
        return encodeForFirehose(
                ImmutableList.copyOf(Iterables.transform(eventGroups, eventGroup -> {
                    final EventSchema eventSchema = lookupEventSchema(eventGroup, eventSchemas);
                    return ImmutablePair.of(cleanEvent(input, eventSchema, objectMapper), eventGroup);
                })),
                objectMapper);
    }

    private static List<EventGroup> assignEventGroups(
            ObjectNode input, final Map<EventSourceName, Map<EventType, List<EventGroup>>> eventGroupAssignment)
    throws
            UnknownEventGroupException,
            MissingAttributeException,
            MalformedAttributeException {
        // Both keys are marked required, so a missing or null value throws
        // MissingAttributeException and get() never meets an absent Optional. asText turns a
        // non-text value such as a number into its text form.
        final EventType eventType = new EventType(
                Utils.getAttributeAccordingToDefinition(input, new EventAttributeDefinition("type", Optional.of(true), Optional.of(false)))
                        .get()
                        .asText());
        final EventSourceName eventSourceName = new EventSourceName(
                Utils.getAttributeAccordingToDefinition(input, new EventAttributeDefinition("sourceName", Optional.of(true), Optional.of(false)))
                        .get()
                        .asText());
        // Lookup is two-level, source first, then type; failure at either level raises the same
        // exception naming both keys.
        final Map<EventType, List<EventGroup>> eventTypeEventGroupsMapping = Utils.getOrThrow(
                eventGroupAssignment, eventSourceName, () -> new UnknownEventGroupException(eventSourceName, eventType));
        return Utils.getOrThrow(eventTypeEventGroupsMapping, eventType, () -> new UnknownEventGroupException(eventSourceName, eventType));
    }

    private static EventSchema lookupEventSchema(final EventGroup eventGroup, final Map<EventGroup, EventSchema> eventSchemas) throws
            UnknownEventSchemaException {
        return Utils.getOrThrow(eventSchemas, eventGroup, () -> new UnknownEventSchemaException(eventGroup));
    }

    private static ObjectNode cleanEvent(ObjectNode event, EventSchema schema, final ObjectMapper objectMapper) throws
            MissingAttributeException,
            MalformedAttributeException {
        // Builds a fresh object holding only schema attributes, each written under its own path.
        // An optional attribute that is missing or null is written as JSON null, so for example a
        // path user.id absent from the input yields {"user":{"id":null}}.
        final ObjectNode result = objectMapper.createObjectNode();
        for (EventAttributeDefinition definition : schema.getAttributes()) {
            final Optional<JsonNode> attribute = Utils.getAttributeAccordingToDefinition(event, definition);
            Utils.deepSet(result, definition.getPath(), attribute.or(NullNode.getInstance()), objectMapper);
        }
        return result;
    }

    private static ObjectNode encodeForFirehose(
            Iterable<ImmutablePair<ObjectNode, EventGroup>> eventsAndGroups,
            final ObjectMapper objectMapper)
    throws
            FirehoseEncodingException {
        try {
            final StringBuilder rawPayload = new StringBuilder();
            eventsAndGroups.forEach(eventAndGroup -> {
                final ObjectNode event = eventAndGroup.left;
                final EventGroup eventGroup = eventAndGroup.right;
                // Each group yields one line of the form group,base64(json) plus a newline; for
                // example an event {"a":1} in group G becomes G,eyJhIjoxfQ== where G is the
                // group's toString text.
                final String base64EncodedEvent = Utils.base64(event.toString(), "UTF-8");
                final String base64EncodedEventAndGroup = eventGroup + "," + base64EncodedEvent + "\n";
                rawPayload.append(base64EncodedEventAndGroup);
            });

            final ObjectNode result = objectMapper.createObjectNode();
            // The whole multi-line text is base64-encoded again, so a reader decodes the payload,
            // splits on newlines, then decodes the part after the comma.
            result.put("payload", Utils.base64(rawPayload.toString(), "UTF-8"));

            return result;
        } catch (Exception e) {
            throw new FirehoseEncodingException(e);
        }
    }
}
