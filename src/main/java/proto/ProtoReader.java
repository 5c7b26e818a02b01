/*
 * Reads protocol buffer wire data from a byte array through one cursor, position, which every read
 * advances; a read that would pass the array's end throws IllegalArgumentException instead of an
 * index error.
 */
package proto;

import java.util.Arrays;

/** Reads protocol buffer wire data: varints, length-prefixed bytes, and skipped fields. */
public final class ProtoReader {
    public final byte[] data;
    public int position;

    public ProtoReader(final byte[] data) {
        this.data = data;
    }

    /**
     * Seven bits per byte, lowest first, while the high bit is set: bytes 0x96 0x01 give 0x16 plus
     * 1 shifted by 7, that is 150. Ten bytes use up the shift range; an eleventh continuation byte
     * is malformed.
     */
    public long readVarint() {
        long value = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (position >= data.length) {
                throw new IllegalArgumentException("Truncated varint");
            }
            byte b = data[position++];
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalArgumentException("Malformed varint");
    }

    /** A varint length, then that many bytes. */
    public byte[] readBytes() {
        long length = readVarint();
        // A length with its top bit set reads as negative, and one beyond the remaining bytes is
        // too long; both throw before the int cast could wrap.
        if (length < 0 || length > data.length - position) {
            throw new IllegalArgumentException("Truncated field");
        }
        byte[] bytes = Arrays.copyOfRange(data, position, position + (int) length);
        position += (int) length;
        return bytes;
    }

    /**
     * Wire types 0, 1, 2 and 5 are a varint, 8 fixed bytes, length-prefixed bytes and 4 fixed
     * bytes; the group types and any other value throw.
     */
    public void skipField(final int wireType) {
        switch (wireType) {
            case 0:
                readVarint();
                break;
            case 1:
                skip(8);
                break;
            case 2:
                readBytes();
                break;
            case 5:
                skip(4);
                break;
            default:
                throw new IllegalArgumentException("Unsupported wire type " + wireType);
        }
    }

    private void skip(final int count) {
        if (count > data.length - position) {
            throw new IllegalArgumentException("Truncated field");
        }
        position += count;
    }
}
