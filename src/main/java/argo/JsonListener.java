package argo;

import java.io.Reader;

/**
 * Field names, strings and numbers arrive as a Reader of their text rather than as a String.
 */
public interface JsonListener {

    void endArray();

    void endDocument();

    /**
     * Called at the end of a field of an object.
     */
    void endField();

    void endObject();

    void falseValue();

    void nullValue();

    /**
     * The reader supplies the text of the number literal.
     */
    void numberValue(Reader inputReader);

    void startArray();

    void startDocument();

    /**
     * The input reader being used by the parser should contain the field name.
     */
    void startField(Reader inputReader);

    void startObject();

    /**
     * The reader supplies the text of the string value.
     */
    void stringValue(Reader inputReader);

    void trueValue();

}
