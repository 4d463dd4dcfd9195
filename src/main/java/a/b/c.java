package a.b;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object; the platform's org.json does the work. Puts and reads throw nothing.
 */
public class c extends JSONObject {

    public c() {
    }

    public c(String json) throws JSONException {
        super(json);
    }

    /** Puts a value; a null value removes the name. */
    public c a(String name, Object value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public boolean c(String name) {
        return has(name);
    }

    /** The value as a string, or "" when it is missing. */
    public String b(String name) {
        return optString(name);
    }

    /** The value as a boolean, or false when it is missing. */
    public boolean a(String name) {
        return optBoolean(name);
    }
}
