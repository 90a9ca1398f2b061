/*
 * Declares one write method per value kind, and each may throw IOException. Apart from writeNull,
 * which takes only the writer, each takes a JsonWriter2, an int and the value. writeObject also
 * takes a ValueType alongside the object.
 */
package app.scene;

import java.io.IOException;

import codec.ValueType;
import format.JsonWriter2;

public interface ValueWriter {
    void writeNull(JsonWriter2 jsonWriter) throws IOException;

    void writeBoolean(JsonWriter2 jsonWriter, int i, boolean z) throws IOException;

    void writeByte(JsonWriter2 jsonWriter, int i, byte b) throws IOException;

    void writeShort(JsonWriter2 jsonWriter, int i, short s) throws IOException;

    void writeChar(JsonWriter2 jsonWriter, int i, char c) throws IOException;

    void writeInt(JsonWriter2 jsonWriter, int i, int i2) throws IOException;

    void writeLong(JsonWriter2 jsonWriter, int i, long j) throws IOException;

    void writeFloat(JsonWriter2 jsonWriter, int i, float f) throws IOException;

    void writeDouble(JsonWriter2 jsonWriter, int i, double d) throws IOException;

    void writeString(JsonWriter2 jsonWriter, int i, String str) throws IOException;

    void writeObject(JsonWriter2 jsonWriter, int i, ValueType valueType, Object obj) throws IOException;
}
