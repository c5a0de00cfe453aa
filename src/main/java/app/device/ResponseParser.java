/*
 * Parses a sensor reply as a JSON object into data, or sets error when it is not one. When not
 * enabled, or without bytes, nothing is parsed and both stay null.
 */
package app.device;

import app.model.InvalidDataError;
import app.model.ParsedData;
import app.model.ReadError;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {
    public final ParsedData data;
    public final ReadError error;

    public ResponseParser(byte[] bytes, boolean enabled, ParserConfig config) {
        ParsedData parsed = null;
        ReadError failure = null;
        if (enabled && bytes != null) {
            try {
                parsed = new ParsedData(new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                failure = new InvalidDataError("reply is not a JSON object", e);
            }
        }
        this.data = parsed;
        this.error = failure;
    }
}
