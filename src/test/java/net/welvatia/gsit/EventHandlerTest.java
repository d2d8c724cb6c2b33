/*
 * Tests cleaning through EventHandler.handle and, for a missing schema, through
 * EventProcessor.cleanData. The result's base64 payload holds one line per group, and each line is
 * a group name, a comma and the base64 cleaned event. The decode helper unwraps both layers.
 */
package net.welvatia.gsit;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class EventHandlerTest {
    private final ObjectMapper objectMapper = new ObjectMapper();

    private ObjectNode json(final String singleQuoted) throws IOException {
        // Every single quote becomes a double quote, so test strings cannot contain a literal
        // apostrophe.
        return (ObjectNode) objectMapper.readTree(singleQuoted.replace('\'', '"'));
    }

    private static String decode(final String base64) {
        return new String(Base64.getDecoder().decode(base64), UTF_8);
    }

    @Test
    void cleansEventOncePerGroupInLookupOrder() throws Throwable {
        final ObjectNode result = new EventHandler().handle(json(
                "{'sourceName':'web','type':'page_view','page':{'url':'https://example.com/','title':'Home'},'user':{'id':'u-42','ip':'192.0.2.1'}}"));

        // Two lines mean the web page_view reached exactly two groups, each cleaned once.
        final String[] lines = decode(result.get("payload").asText()).split("\n");
        assertEquals(2, lines.length);
        assertEquals("page_views", lines[0].split(",")[0]);
        // The page_views record keeps url, drops title and user, and adds a null referrer that the
        // input lacked.
        assertEquals(json("{'type':'page_view','page':{'url':'https://example.com/','referrer':null}}"),
                objectMapper.readTree(decode(lines[0].split(",")[1])));
        assertEquals("user_activity", lines[1].split(",")[0]);
        // In user_activity, the id is replaced by a different fixed string and ip is dropped.
        assertEquals(json("{'type':'page_view','user':{'id':'7158d61cfc49fe506398fbbb569b418d'}}"),
                objectMapper.readTree(decode(lines[1].split(",")[1])));
    }

    @Test
    void rejectsEventsItCannotClean() throws IOException {
        final EventHandler handler = new EventHandler();

        assertThrows(MissingAttributeException.class, () -> handler.handle(json("{'sourceName':'web'}")));
        assertThrows(MissingAttributeException.class, () -> handler.handle(json("{'type':'page_view'}")));
        // An unknown source and an unknown type under a known source both fail as an unknown
        // group.
        assertThrows(UnknownEventGroupException.class, () -> handler.handle(json("{'sourceName':'tv','type':'page_view'}")));
        assertThrows(UnknownEventGroupException.class, () -> handler.handle(json("{'sourceName':'web','type':'scroll'}")));
        // A click needs a user object with a non-null id. A missing user, a null id or a plain
        // string all count as missing.
        assertThrows(MissingAttributeException.class, () -> handler.handle(json("{'sourceName':'web','type':'click'}")));
        assertThrows(MissingAttributeException.class, () -> handler.handle(json("{'sourceName':'web','type':'click','user':{'id':null}}")));
        assertThrows(MissingAttributeException.class, () -> handler.handle(json("{'sourceName':'web','type':'click','user':'u-42'}")));
    }

    @Test
    void rejectsGroupWithoutSchema() {
        // Routes click to clicks but passes an empty schema map, so the group resolves without a
        // schema.
        final EventProcessor processor = new EventProcessor(
                ImmutableMap.of(new EventSourceName("web"), ImmutableMap.of(new EventType("click"), ImmutableList.of(new EventGroup("clicks")))),
                ImmutableMap.of(),
                objectMapper);

        assertThrows(UnknownEventSchemaException.class, () -> processor.cleanData(json("{'sourceName':'web','type':'click'}")));
    }
}
