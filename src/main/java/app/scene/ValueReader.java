/*
 * Declares reads for null, each primitive, strings and objects; beginObject and readIndex take a
 * JsonWriter2, and readObject takes a JsonReader2.
 */
package app.scene;

import codec.JsonReader2;
import format.JsonWriter2;

public interface ValueReader {
    boolean isNull();

    ObjectReader beginObject(JsonWriter2 jsonWriter) ;

    int readIndex(JsonWriter2 jsonWriter) ;

    Void readNull();

    boolean readBoolean();

    byte readByte();

    short readShort();

    char readChar();

    int readInt();

    long readLong();

    float readFloat();

    double readDouble();

    String readString();

    Object readObject(JsonReader2 jsonReader);
}
