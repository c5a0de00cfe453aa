package app.device

import app.model.InvalidDataError
import app.model.NoDataError
import app.model.ParsedData
import app.model.TimeoutError
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SensorReaderTest {
    private fun read(url: String, timeout: Int?, enabled: Boolean = true) =
            SensorReader(HttpJsonClient(HttpSettings(), null), enabled)
                    .readSensor(HttpJsonRequest(url, GetMethod, emptyMap(), emptyMap()), timeout, {}, {})

    private fun error(snapshot: BaseSnapshot) = (snapshot as Failure).error

    @Test
    fun readsThroughTheClientAndParsesTheReply() = LocalHttps(200, "{\"t\":21}".toByteArray()).use { server ->
        val data = (read(server.url, 5000) as Success).value as ParsedData
        assertEquals(21, data.json.getInt("t"))
    }

    @Test
    fun noBodyIsNoDataUntilTheDeadlineHasPassed() {
        // A URL that can't be opened answers no body, long before a deadline of a minute.
        assertTrue(error(read("no url", 60_000)) is NoDataError)
        assertTrue(error(read("no url", null)) is NoDataError)
        // A negative timeout fails the fetch, and its deadline lies before the start.
        assertTrue(error(read("no url", -1)) is TimeoutError)
    }

    @Test
    fun unusableReplyGivesTheParsersErrorOrInvalidData() = LocalHttps(200, "not json".toByteArray()).use { server ->
        val parserError = error(read(server.url, 5000))
        assertTrue(parserError is InvalidDataError && parserError.cause is JSONException)
        // A disabled parser gives neither data nor error.
        val invalid = error(read(server.url, 5000, enabled = false))
        assertTrue(invalid is InvalidDataError)
        assertNull(invalid.cause)
    }
}
