/*
 * Stateless helpers behind event cleaning: dotted-path reads and writes on Jackson object trees, a
 * map lookup that throws a caller-supplied exception, and MD5 and base64 text encodings.
 * getAttributeAccordingToDefinition ties them together by reading a path with deepGet, enforcing
 * the required flag and hashing when asked.
 */
package net.welvatia.gsit;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.google.common.base.Optional;
import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.function.Supplier;

public class Utils {
    public static String md5(String input, String encoding) throws UnsupportedEncodingException {
        final byte[] inputBytes = input.getBytes(encoding);
        final byte[] outputBytes = Hashing.md5().hashBytes(inputBytes).asBytes();
        // Returns the 16-byte digest as 32 lowercase hex characters.
        return BaseEncoding.base16().encode(outputBytes).toLowerCase();
    }

    public static String base64(String input, String encoding) {
        try {
            final byte[] inputBytes = input.getBytes(encoding);
            return BaseEncoding.base64().encode(inputBytes);
        } catch (UnsupportedEncodingException e) {
            // Rethrown unchecked so callers need not declare it; with the UTF-8 name passed by all
            // shown callers, a charset Java must support, this branch is not reached.
            throw new RuntimeException(e);
        }
    }

    public static JsonNode parseJson(String jsonString, final ObjectMapper objectMapper) throws IOException {
        return objectMapper.readTree(jsonString);
    }

    public static <K, V, T extends Throwable> V getOrThrow(Map<K, V> map, K key, Supplier<T> exception) throws T {
        final V result = map.get(key);

        // A key mapped to null is treated the same as a missing key.
        if (result == null) {
            throw exception.get();
        }

        return result;
    }

    public static Optional<JsonNode> getAttributeAccordingToDefinition(ObjectNode node, EventAttributeDefinition definition) throws
            MissingAttributeException,
            MalformedAttributeException {
        // Absent flags default to false, so a definition with neither flag set returns the value
        // unchanged, or absent, without throwing.
        final boolean attributeRequired = definition.isRequired().or(false);
        Optional<JsonNode> maybeAttribute = deepGet(node, definition.getPath());
        final boolean attributeNeedsToBeHashed = definition.isHashed().or(false);

        if (attributeRequired && !maybeAttribute.isPresent()) {
            throw new MissingAttributeException(definition);
        } else if (maybeAttribute.isPresent()) {
            final JsonNode value = maybeAttribute.get();

            if (attributeNeedsToBeHashed) {
                try {
                    // Hashing uses the value's text form, so a number 42 is hashed as the string
                    // 42, and the digest replaces the original node as a text node.
                    return Optional.of(TextNode.valueOf(md5(value.asText(), "UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    throw new MalformedAttributeException(definition, e);
                }
            } else {
                return Optional.of(value);
            }
        }

        return Optional.absent();
    }

    public static Optional<JsonNode> deepGet(ObjectNode node, String pathString) {
        // Segments are split on literal dots. For example a.b on {"a":{"b":1}} yields 1, while
        // {"a":5} or {"a":{"b":null}} yields absent, because a non-object step or a JSON null leaf
        // counts as missing.
        final String[] pathSplit = pathString.split("\\.");
        JsonNode currentNode = node;

        for (int pathIndex = 0; pathIndex < pathSplit.length; ++pathIndex) {
            final String pathSegment = pathSplit[pathIndex];
            if (!currentNode.has(pathSegment)) {
                return Optional.absent();
            }

            currentNode = currentNode.get(pathSegment);

            if (pathIndex == pathSplit.length - 1) {
                if (currentNode.isNull()) {
                    return Optional.absent();
                } else {
                    return Optional.of(currentNode);
                }
            } else if (!currentNode.isObject()) {
                return Optional.absent();
            }
        }

        // Reached only when the path splits into no segments.
        return Optional.absent();
    }

    public static ObjectNode deepSet(ObjectNode object, String pathString, JsonNode value, final ObjectMapper objectMapper) {
        final String[] pathSplit = pathString.split("\\.");
        ObjectNode currentNode = object;

        for (int pathIndex = 0; pathIndex < pathSplit.length; ++pathIndex) {
            final String pathSegment = pathSplit[pathIndex];

            if (pathIndex == pathSplit.length - 1) {
                currentNode.set(pathSegment, value);
            } else if (currentNode.has(pathSegment) && currentNode.get(pathSegment).isObject()) {
                currentNode = ((ObjectNode) currentNode.get(pathSegment));
            } else {
                final ObjectNode newNode = objectMapper.createObjectNode();
                currentNode.set(pathSegment, newNode);
                currentNode = newNode;
            }
        }

        return object;
    }
}
