package a.b;

import org.json.JSONException;

/**
 * Thrown where a JSON value is missing or malformed.
 */
public class b extends JSONException {
    public b(String message) {
        super(message);
    }
}
