package net.welvatia.gsit;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;

// Stands in for the function host (AWS Lambda), which no registry serves for Java handlers:
// reads one event JSON from the file named by its one argument, hands it to EventHandler.handle
// and prints the returned JSON.
public class LocalLambdaHost {
    public static void main(String[] args) throws
            IOException,
            UnknownEventGroupException,
            UnknownEventSchemaException,
            FirehoseEncodingException,
            MissingAttributeException,
            MalformedAttributeException {
        // args[0] must name a file whose top level is a JSON object. A missing argument throws
        // ArrayIndexOutOfBoundsException, and any other JSON fails with an IOException.
        final ObjectNode event = new ObjectMapper().readValue(new File(args[0]), ObjectNode.class);
        System.out.println(new EventHandler().handle(event));
    }
}
