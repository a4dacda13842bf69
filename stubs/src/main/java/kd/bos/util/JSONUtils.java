// Stand-in for the Kingdee Cosmic platform class kd.bos.util.JSONUtils.
package kd.bos.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/** JSON through Jackson. */
public class JSONUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    public static String toString(Object value) throws IOException {
        return MAPPER.writeValueAsString(value);
    }
}
