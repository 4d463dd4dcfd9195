package util.json;

import a.b.c;

import org.json.JSONException;

/**
 * The JSON object under the names the upload code uses.
 */
public class JsonMap extends c {

    public JsonMap() {
    }

    public JsonMap(String json) throws JSONException {
        super(json);
    }

    @Override
    public JsonMap put(String name, Object value) {
        a(name, value);
        return this;
    }

    @Override
    public JsonMap put(String name, boolean value) {
        a(name, value);
        return this;
    }
}
