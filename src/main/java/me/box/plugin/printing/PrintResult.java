package me.box.plugin.printing;

import com.google.gson.Gson;

/**
 * The reply to a print call: its toString() is the JSON {"code":..,"message":..} sent to Dart.
 */
public class PrintResult {
    private final int code;
    private final String message;

    public PrintResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
