/*
 * The JSON object of a sensor reply.
 */
package app.model;

import org.json.JSONObject;

public final class ParsedData {
    public final JSONObject json;

    public ParsedData(JSONObject json) {
        this.json = json;
    }
}
