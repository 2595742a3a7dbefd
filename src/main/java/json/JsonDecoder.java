/*
 * Turns a JSON text into an instance of the asked class, translating Gson's unchecked parse
 * failures into the checked JsonDecodeException.
 */
package json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Decodes JSON texts (push bodies) with Gson, which reads the same key annotations as the API.
 */
public class JsonDecoder {

    public <T> T decode(String json, Class<T> type) throws JsonDecodeException {
        try {
            // A new Gson per call, so no state is shared between decodes.
            return new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            throw new JsonDecodeException(e.getMessage(), e);
        }
    }
}
