package util.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object whose puts throw nothing; the platform's org.json does the work.
 */
public class JsonMap extends JSONObject {

    public JsonMap() {
    }

    public JsonMap(String json) throws JSONException {
        super(json);
    }

    /** Puts a value; a null value removes the name. */
    @Override
    public JsonMap put(String name, Object value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public JsonMap put(String name, boolean value) {
        return put(name, Boolean.valueOf(value));
    }

    @Override
    public JsonMap put(String name, int value) {
        return put(name, Integer.valueOf(value));
    }
}
