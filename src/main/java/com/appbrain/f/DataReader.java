/*
 * Wraps a DataInputStream. readString() reads the two-byte length and modified UTF-8 that writeUTF
 * produces, matching DataWriter.writeString().
 */
package com.appbrain.f;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the strings and longs that DataWriter wrote.
 */
public final class DataReader extends DataInputStream {

    private DataReader(InputStream in) {
        super(in);
    }

    public static DataReader create(InputStream in) {
        return new DataReader(in);
    }

    public final String readString() throws IOException {
        return readUTF();
    }
}
