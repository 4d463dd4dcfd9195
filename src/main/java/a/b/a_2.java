package a.b;

import org.json.JSONArray;

/**
 * A JSON array shared between threads; the platform's org.json does the work.
 */
public class a_2 {
    private final JSONArray array = new JSONArray();

    public synchronized int a() {
        return array.length();
    }

    /** The value at index, or null when there is none. */
    public synchronized Object a(int index) {
        return array.opt(index);
    }

    public synchronized a_2 a(Object value) {
        array.put(value);
        return this;
    }

    public synchronized Object b(int index) {
        return array.remove(index);
    }
}
