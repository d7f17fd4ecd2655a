package com.solraria.kaas.security;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * This public {@link Utils} is the security models utility provider.
 */
public class Utils {
    public static final int INT8 = 1;
    public static final int INT16 = 2;
    public static final int INT32 = 4;
    private static final int MASK = 0xFF;

    private Utils() {
    }

    public static boolean isNull(final Object object) {
        return object == null;
    }

    public static boolean nonNull(final Object object) {
        return object != null;
    }

    /**
     * Returns the same reference so the check can be used inline in an assignment.
     */
    public static <T> T checkNotNull(final T reference, final String errorMessage) {
        if (isNull(reference)) {
            throw new IllegalArgumentException(errorMessage);
        }
        return reference;
    }

    /**
     * Null and zero length both count as empty.
     */
    public static boolean isEmpty(final String value) {
        return isNull(value) || value.length() == 0;
    }

    public static boolean isEmpty(final byte[] value) {
        return isNull(value) || value.length == 0;
    }

    public static <T> boolean isEmpty(final List<T> value) {
        return isNull(value) || value.size() == 0;
    }

    public static String getStringFromFile(final Context context, final String fileName)
            throws IOException {
        // The file name is looked up in the app's assets, not on the file system.
        final InputStream inputStream = context.getResources().getAssets().open(fileName);
        try {
            return convertStreamToString(inputStream);
        } finally {
            inputStream.close();
        }
    }

    private static String convertStreamToString(final InputStream inputStream) throws IOException {
        // The stream is read with the platform default charset. Each line gets a "\n" added, so
        // "\r\n" endings become "\n" and the result always ends with "\n" unless the file is
        // empty.
        final BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder result = new StringBuilder();
        while ((line = rd.readLine()) != null) {
            result.append(line).append("\n");
        }
        rd.close();
        return result.toString();
    }

    /**
     * Convert byte array to short in little endian order.
     *
     * @param data the byte array to convert.
     * @return Short, the 2-byte representation of the given byte array.
     */
    public static short bytesToShort(final byte[] data) {
        // Reads only the first two bytes, low byte first, so {0x34, 0x12} gives 0x1234. Fewer than
        // two bytes throws BufferUnderflowException.
        return ByteBuffer
                .wrap(data)
                .order(ByteOrder.LITTLE_ENDIAN)
                .getShort();
    }

    /**
     * Create a byte array from int.
     *
     * @param data int data.
     * @param size byte array size.
     * @return byte array.
     */
    public static byte[] intToByteArray(final int data, final int size) {
        // Output is big-endian, the opposite of bytesToShort. Bits above the size are dropped, so
        // 0x12345 with size 2 gives {0x23, 0x45}.
        switch (size) {
            case INT8:
                return new byte[]{(byte) (data & MASK)};
            case INT16:
                return new byte[]{
                        (byte) ((data >> 8) & MASK),
                        (byte) (data & MASK)};
            case INT32:
                return new byte[]{
                        (byte) ((data >> 24) & MASK),
                        (byte) ((data >> 16) & MASK),
                        (byte) ((data >> 8) & MASK),
                        (byte) (data & MASK)};
            default:
                throw new IndexOutOfBoundsException("Can only be 1, 2 or 4");
        }
    }

    /**
     * Create a int from a byte array.
     *
     * @param data byte array.
     * @return int
     */
    public static int byteArrayToInt(final byte[] data) {
        if (data.length == INT32) {
            // The first byte is left unmasked on purpose, because the shift by 24 keeps its sign.
            // For example, {0xFF, 0, 0, 1} gives -16777215.
            return ((data[0] << 24)
                    | ((data[1] & MASK) << 16)
                    | ((data[2] & MASK) << 8)
                    | (data[3] & MASK));
        } else if (data.length == INT16) {
            // The result stays unsigned, from 0 to 65535.
            return (((data[0] & MASK) << 8)
                    | (data[1] & MASK));
        } else {
            // Any other length returns only the first byte, with its sign, so {0xFF} gives -1. A
            // 3-byte array ignores its last two bytes, and an empty array throws
            // ArrayIndexOutOfBoundsException.
            return data[0];
        }
    }

    /**
     * Convert a byte array to a base64 string.
     *
     * @param data array of bytes to be converted.
     * @return a String from the binary data.
     */
    public static String toBase64(final byte[] data) {
        // NO_WRAP keeps the output on one line, with no newline characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Convert a base64 string to a byte array.
     *
     * @param base64Str base64 string to be converted
     * @return a byte array from the binary representation.
     */
    public static byte[] fromBase64(final String base64Str) {
        return Base64.decode(base64Str, Base64.NO_WRAP);
    }

    public static String toHex(final byte[] data) {
        StringBuffer result = new StringBuffer();
        for (byte b : data) {
            // Uses two uppercase digits per byte, and negative bytes print unsigned, so {0x0A,
            // (byte) 0xFF} gives "0AFF".
            result.append(String.format("%02X", b));
        }
        return result.toString();
    }

    public static boolean isSimulator() {
        return false;
    }

    public static boolean isDeviceRooted() {
        return false;
    }
}
