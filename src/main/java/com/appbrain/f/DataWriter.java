/*
 * Wraps a DataOutputStream. writeString() uses writeUTF, which writes a two-byte length first, so
 * strings encoding to more than 65535 bytes throw UTFDataFormatException.
 */
package com.appbrain.f;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes strings and longs in the format that DataReader reads.
 */
public final class DataWriter extends DataOutputStream {

    private DataWriter(OutputStream out) {
        super(out);
    }

    public static DataWriter create(OutputStream out) {
        return new DataWriter(out);
    }

    public final void writeString(String s) throws IOException {
        writeUTF(s);
    }
}
