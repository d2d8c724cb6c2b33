/*
 * Loads two JSON resources from the classpath once, turns them into immutable lookup tables, and
 * hands them with one shared ObjectMapper to an EventProcessor that does all per-event work. The
 * group table maps a source name and an event type to a list of group names. The schema table maps
 * each group name to its attribute definitions. Construction fails if either resource is missing
 * or is not valid JSON.
 */
package net.welvatia.gsit;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Charsets;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.io.Resources;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

public class EventHandler {
    private EventProcessor eventProcessor;

    public EventHandler() throws IOException {
        final ObjectMapper objectMapper = new ObjectMapper();
        final Map<EventSourceName, Map<EventType, List<EventGroup>>> eventGroupAssignment = readEventGroupAssignment(objectMapper);
        final Map<EventGroup, EventSchema> eventSchemas = readEventSchemas(objectMapper);

        eventProcessor = new EventProcessor(eventGroupAssignment, eventSchemas, objectMapper);
    }

    public ObjectNode handle(ObjectNode input) throws
            UnknownEventGroupException,
            UnknownEventSchemaException,
            FirehoseEncodingException,
            MissingAttributeException,
            MalformedAttributeException {
        return eventProcessor.cleanData(input);
    }

    private static Map<EventSourceName, Map<EventType, List<EventGroup>>> readEventGroupAssignment(ObjectMapper objectMapper) throws IOException {
        final String eventGroupsLookupJson = Resources.toString(Resources.getResource("event_groups_lookup.json"), Charsets.UTF_8);
        final JsonNode eventGroupsLookup = Utils.parseJson(eventGroupsLookupJson, objectMapper);
        // Expects a JSON object shaped {sourceName: {eventType: [groupName, ...]}}; convertValue
        // yields plain nested maps and lists, and the generic types rest only on the unchecked
        // cast.
        final Map<String, Map<String, Iterable<String>>> eventGroupsSourceNameMap = objectMapper.convertValue(eventGroupsLookup, Map.class);

        // Copying into immutable maps and lists forces the lazy Iterables.transform views, so each
        // name is wrapped once here rather than on every lookup.
        return ImmutableMap.copyOf(Iterables.transform(eventGroupsSourceNameMap.entrySet(), outerEntry -> {
            final EventSourceName eventSourceName = new EventSourceName(outerEntry.getKey());
            final Map<EventType, List<EventGroup>> eventGroupMap = ImmutableMap.copyOf(Iterables.transform(outerEntry.getValue().entrySet(), innerEntry -> {
                final EventType eventType = new EventType(innerEntry.getKey());
                final Iterable<EventGroup> eventGroups = Iterables.transform(innerEntry.getValue(), group -> new EventGroup(group));

                return new AbstractMap.SimpleEntry<>(eventType, ImmutableList.copyOf(eventGroups));
            }));

            return new AbstractMap.SimpleEntry<>(eventSourceName, eventGroupMap);
        }));
    }

    private static Map<EventGroup, EventSchema> readEventSchemas(ObjectMapper objectMapper) throws IOException {
        final String eventSchemasJson = Resources.toString(Resources.getResource("input_schema.json"), Charsets.UTF_8);
        final JsonNode eventSchemas = Utils.parseJson(eventSchemasJson, objectMapper);
        // Expects {groupName: {attributeName: {path, isRequired, isHashed}}}; the inner attribute
        // names are dropped and only the definitions are kept.
        final Map<String, Map<String, Map<String, Object>>> eventSchemasRawMap = objectMapper.convertValue(eventSchemas, Map.class);

        final Iterable<Map.Entry<EventGroup, EventSchema>> eventSchemasEntries = Iterables.transform(eventSchemasRawMap.entrySet(), entry -> {
            final EventGroup eventGroup = new EventGroup(entry.getKey());
            // Maps.transformValues is a lazy view, so these definitions are rebuilt each time a
            // schema's attributes are iterated. A flag that is not a JSON boolean therefore fails
            // with a ClassCastException only at that point, not at load time.
            final Map<String, EventAttributeDefinition> attributes = Maps.transformValues(entry.getValue(), jsonMap -> {
                final String path = (String) jsonMap.get("path");
                // A missing or null flag becomes an absent Optional.
                final Optional<Boolean> isRequired = Optional.fromNullable((Boolean) jsonMap.get("isRequired"));
                final Optional<Boolean> isHashed = Optional.fromNullable((Boolean) jsonMap.get("isHashed"));

                return new EventAttributeDefinition(path, isRequired, isHashed);
            });
            final EventSchema eventSchema = new EventSchema(attributes.values());
            return new AbstractMap.SimpleEntry<>(eventGroup, eventSchema);
        });

        return ImmutableMap.copyOf(eventSchemasEntries);
    }
}
