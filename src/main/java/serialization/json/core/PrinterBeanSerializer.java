package serialization.json.core;

import com.google.gson.Gson;

/**
 * JSON of beans under their declared field names, as the printers and the Flutter side read them.
 */
public class PrinterBeanSerializer {
    private final Gson gson = new Gson();

    public String serialize(Object object) {
        return gson.toJson(object);
    }

    public <T> T parse(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
