package argo.saj;

import argo.JsonListener;
import argo.JsonParser;

import java.io.IOException;
import java.io.Reader;

/**
 * Deprecated in favour of
 * {@link argo.JsonParser}.<br>
 * Parses JSON text and exposes the structural information in that text by firing events on a {@link argo.JsonListener}.
 *
 * @see argo.JsonParser
 */
@Deprecated
public final class SajParser {

    private static final JsonParser JSON_PARSER = new JsonParser();

    /**
     * Parses a String containing JSON text and exposes the structural information in that text by firing events on a {@link JsonListener}.
     *
     * @param json A String containing JSON text.
     * @param jsonListener A {@link JsonListener} which the structural information will be exposed on.
     * @throws InvalidSyntaxException if the JSON text contains a syntax error.
     */
    public void parse(final String json, final JsonListener jsonListener)
            throws InvalidSyntaxException {
        try {
            JSON_PARSER.parseStreaming(json, jsonListener);
        } catch (argo.InvalidSyntaxException jsonSyntaxException) {
            throw InvalidSyntaxException.from(jsonSyntaxException);
        }
    }

    /**
     * Parses JSON text available from a {@link java.io.Reader} and exposes the structural information in that text by firing events on a {@link JsonListener}.
     *
     * @param reader A {@link java.io.Reader} from which the JSON text may be read.
     * @param jsonListener A {@link JsonListener} which the structural information will be exposed on.
     * @throws InvalidSyntaxException if the JSON text contains a syntax error.
     */
    public void parse(final Reader reader, final JsonListener jsonListener)
            throws InvalidSyntaxException, IOException {
        try {
            JSON_PARSER.parseStreaming(reader, jsonListener);
        } catch (argo.InvalidSyntaxException jsonSyntaxException) {
            throw InvalidSyntaxException.from(jsonSyntaxException);
        }
    }

}
