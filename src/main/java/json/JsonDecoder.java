package json;

import app.json.JsonFieldNaming;

import com.google.gson.JsonParseException;

/**
 * Decodes JSON texts (push bodies) with the app's Gson, so keys follow the same naming as the API.
 */
public class JsonDecoder {

    public <T> T decode(String json, Class<T> type) throws JsonDecodeException {
        try {
            return JsonFieldNaming.GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new JsonDecodeException(e.getMessage(), e);
        }
    }
}
