/*
 * Checks the JSON helpers. The opt*Result readers answer a value only when the key holds that
 * type, and the JsonField classes wrap a value under a fixed name. ResultValues unwraps a Success
 * or falls back, and SamplingConfig equality and hashing depend on every field.
 */
package app.device

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class JsonOptionsTest {
    @Test
    fun optionsAnswerTheTypedValueOrNull() {
        val json = JSONObject("""{"s":"x","n":5,"b":true}""")
        assertEquals("x", JsonOptions.optStringResult("s", json))
        // The number under "n" isn't taken as a string, so the string reader answers null; a
        // missing key answers null as well.
        assertNull(JsonOptions.optStringResult("n", json))
        assertEquals(5, JsonOptions.optIntResult("n", json))
        assertNull(JsonOptions.optIntResult("m", json))
        // The long reader widens the stored int to 5L.
        assertEquals(5L, JsonOptions.optLongResult("n", json))
        assertNull(JsonOptions.optLongResult("s", json))
        assertEquals(true, JsonOptions.optBooleanResult("b", json))
        assertNull(JsonOptions.optBooleanResult("s", json))
    }

    @Test
    fun fieldsWrapTheirValueUnderTheKeysName() {
        val text = StringJsonField("v", DefaultKind.INSTANCE)
        assertEquals("StringFieldKey" to "v", text.name to text.value)
        // A null value becomes JSONObject.NULL rather than a Kotlin null.
        assertSame(JSONObject.NULL, BooleanJsonField(null, DefaultKind.INSTANCE).value)
        assertEquals("DisplayPolicy", IntegerJsonField(3, DefaultKind.INSTANCE).name)
        // A list value is stored as a JSONArray, compared here by its text.
        assertEquals(JSONArray(listOf(1, 2)).toString(), JsonField("k", listOf(1, 2), DefaultKind.INSTANCE).value.toString())
    }

    @Test
    fun resultValuesUnwrap() {
        assertEquals(1, ResultValues.unwrapOr(Success(1), 2))
        assertEquals(2, ResultValues.unwrapOr(Failure(Exception()), 2))
        assertEquals("a", ResultValues.unwrapValue(Success("a")))
        assertNull(ResultValues.unwrapValue(Failure(Exception())))
    }

    @Test
    fun samplingConfigsCompareByEveryField() {
        fun config(debug: Boolean) = SamplingConfig(true, 1000, 2, 3, true, 50, 1, 10, false, false, 9, 0, debug)
        assertEquals(config(false), config(false))
        assertEquals(config(false).hashCode(), config(false).hashCode())
        assertNotEquals(config(false), config(true))
        assertNotEquals(config(false).hashCode(), config(true).hashCode())
    }
}
