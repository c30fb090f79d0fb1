/*
 * Tests that SajParser reports a JSON text as a flat stream of listener callbacks in the order the
 * text is read, and that bad syntax surfaces as InvalidSyntaxException. Recorder turns each
 * callback into a short string, so that a whole parse can be compared against one list.
 */
package argo

import argo.saj.InvalidSyntaxException
import argo.saj.SajParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.Reader

class SajParserTest {
    private class Recorder : JsonListener {
        val events = ArrayList<String>()
        override fun startDocument() { events.add("doc") }
        override fun endDocument() { events.add("/doc") }
        override fun startArray() { events.add("[") }
        override fun endArray() { events.add("]") }
        override fun startObject() { events.add("{") }
        override fun endObject() { events.add("}") }
        /**
         * Field names, strings and numbers arrive as Readers; readText drains each one so the
         * event carries the raw text, such as f:order or n:2.
         */
        override fun startField(inputReader: Reader) { events.add("f:" + inputReader.readText()) }
        override fun endField() { events.add("/f") }
        override fun stringValue(inputReader: Reader) { events.add("s:" + inputReader.readText()) }
        override fun numberValue(inputReader: Reader) { events.add("n:" + inputReader.readText()) }
        override fun trueValue() { events.add("true") }
        override fun falseValue() { events.add("false") }
        override fun nullValue() { events.add("null") }
    }

    @Test
    fun parseFiresEventsInDocumentOrder() {
        val recorder = Recorder()
        // Each field is bracketed by f:name and /f, and the array's three values arrive between [
        // and ].
        SajParser().parse("""{"order":"A1","qty":[2,false,null]}""", recorder)
        assertEquals(
            listOf("doc", "{", "f:order", "s:A1", "/f", "f:qty", "[", "n:2", "false", "null", "]", "/f", "}", "/doc"),
            recorder.events
        )
    }

    @Test
    fun syntaxErrorComesBackAsSajException() {
        // runCatching keeps the exception so its type can be checked; a parse that threw nothing
        // would give null and fail the assertTrue.
        val error = runCatching { SajParser().parse("""{"order": }""", Recorder()) }.exceptionOrNull()
        assertTrue(error is InvalidSyntaxException)
    }
}
