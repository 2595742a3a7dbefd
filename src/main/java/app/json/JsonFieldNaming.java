package app.json;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;

/**
 * Names each field by its {@link JsonField} annotation; a field without one keeps its Java name.
 */
public final class JsonFieldNaming implements FieldNamingStrategy {

    /**
     * The one Gson of the app: the API converter and json.JsonDecoder both use it.
     */
    public static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(new JsonFieldNaming()).create();

    @Override
    public String translateName(Field f) {
        JsonField field = f.getAnnotation(JsonField.class);
        return field != null ? field.name() : f.getName();
    }
}
