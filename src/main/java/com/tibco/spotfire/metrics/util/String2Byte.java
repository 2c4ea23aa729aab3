/*
 * Converts a list of strings to bytes and back with DataOutputStream.writeUTF and
 * DataInputStream.readUTF. Each string becomes a two-byte length plus its modified UTF-8 bytes,
 * packed back to back with no count. A null argument gives a null result in both directions.
 */
package com.tibco.spotfire.metrics.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class String2Byte {

    public static byte[] stringList2ByteArray(List<String> pList) throws IOException {
        byte[] result;

        if(pList == null) {
            result = null;
        } else {
            ByteArrayOutputStream byteoutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(byteoutputStream);

            for (String element : pList) {
                // Null elements are stored as empty strings, so they come back as "" rather than
                // null.
                if (element == null) {
                    element = "";
                }
                dataOutput.writeUTF(element);
            }

            result = byteoutputStream.toByteArray();
        }

        return result;
    }

    public static List<String> byteArray2StringList(byte[] pBytes) throws IOException {
        List<String> result;

        if(pBytes == null) {
            result = null;
        } else {

            result  = new ArrayList<>();
            ByteArrayInputStream byteIn     = new ByteArrayInputStream(pBytes);
            DataInputStream      dataInput = new DataInputStream(byteIn);

            // available() is the number of unread bytes left in the array. A truncated record
            // makes readUTF throw EOFException.
            while (dataInput.available() > 0) {
                String element = dataInput.readUTF();
                result.add(element);
            }
        }

        return result;
    }

}
