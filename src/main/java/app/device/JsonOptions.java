/*
 * Reads one typed value from a JSONObject by key, giving null instead of throwing when the key is
 * missing or the value can't be read as that type. Each method captures the lookup in a Kotlin
 * Result and maps a failure to null, so callers get either the value or null and never learn the
 * cause.
 */
package app.device;

import kotlin.Result;
import kotlin.ResultKt;

import org.json.JSONObject;

public abstract class JsonOptions
{
    public static String optStringResult(String key, JSONObject json)
    {
        Object obj = null;
        Object result;
        try
        {

            Object value = json.get(key);

            // Only an actual String counts, so a number or boolean stored under the key also
            // yields null instead of its text.
            result = value instanceof String ? (String) value : null;
        }
        catch (Throwable th)
        {
            result = ResultKt.createFailure(th);
        }

        // On success the Result holds the value itself and can be returned directly as the String;
        // a failure leaves obj null.
        if (!(result instanceof Result.Failure))
        {
            obj = result;
        }

        return (String) obj;
    }

    public static Integer optIntResult(String key, JSONObject json)
    {
        Object result;
        try
        {
            // getInt throws for a missing key or for a value it can't read as an int, and the
            // catch below turns that throw into a failure Result.
            Integer value = json.getInt(key);

            result = value;
        }
        catch (Throwable th)
        {
            result = ResultKt.createFailure(th);
        }

        // For example, {"n":5} with key "n" gives 5, while the same object with key "m" gives
        // null.
        return result instanceof Result.Failure ? null : (Integer) result;
    }

    public static Long optLongResult(String key, JSONObject json)
    {
        Object result;
        try
        {
            // Same capture-and-null pattern as optIntResult, using getLong, so a missing or
            // unreadable key gives null.
            Long value = json.getLong(key);

            result = value;
        }
        catch (Throwable th)
        {
            result = ResultKt.createFailure(th);
        }

        return result instanceof Result.Failure ? null : (Long) result;
    }

    public static Boolean optBooleanResult(String key, JSONObject json)
    {
        Object result;
        try
        {
            // Same pattern again with getBoolean; any throw from the lookup ends as a null result.
            Boolean value = json.getBoolean(key);

            result = value;
        }
        catch (Throwable th)
        {
            result = ResultKt.createFailure(th);
        }

        return result instanceof Result.Failure ? null : (Boolean) result;
    }
}
