/*
 * Reads the index that a relight JPEG keeps at the end of its bytes, and defines the tags and
 * per-version parser factories for the packets that index points to. The last eight bytes hold a
 * four-byte magic followed by a 32-bit distance from the end of the buffer back to the table.
 * hasRelightMarker checks only that magic. readRelightTable follows the distance, checks the start
 * and end markers and turns each 14-byte entry into a RelightSegment. Both methods move the
 * caller's buffer position and read ints in the buffer's own byte order, which RelightJpegDecoder
 * sets before calling them.
 */
package app.relight;

import android.graphics.RectF;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class RelightJpegCodec
{
    /**
     * Must match the four bytes at bufferSize - 8, which sit just before the int holding the table
     * distance.
     */
    public static final byte[] trailerMagic = new byte[] {'r', 'e', 'l', 'g'};

    /**
     * Two-byte markers that must sit right before the entry count and right after the last entry.
     */
    public static final byte[] tableStartMarker = new byte[] {(byte)0xff, (byte)0xf0};
    public static final byte[] tableEndMarker = new byte[] {(byte)0xff, (byte)0xf1};

    /**
     * One table entry, filled by readRelightTable with its offset already turned into an absolute
     * buffer position.
     */
    static class RelightSegment
    {
        private byte[] tag;
        private int offset;
        private int length;
        private int version;

        public int getVersion() {
            return version;
        }

        public int getOffset() {
            return offset;
        }

        public byte[] getTag() {
            return tag;
        }

        public int getLength() {
            return length;
        }
    }

    /**
     * Returns the entries, or null when the magic, a marker or a size check fails. A buffer
     * shorter than eight bytes makes the first position call throw IllegalArgumentException
     * instead of returning null.
     */
    static RelightSegment[] readRelightTable(ByteBuffer buffer) {
        buffer.rewind();

        final int bufferSize = buffer.remaining();

        byte[] trailerMagicCheck = new byte[4];
        byte[] startMarkerCheck = new byte[2];
        byte[] endMarkerCheck = new byte[2];

        final int trailerMagicLen = 4;
        final int endTableLen = 4;
        // Example: a 1000-byte buffer gives tableOffset 992, so the magic is bytes 992 to 995 and
        // the int at 996 is the distance; a stored 100 places the table at 900.
        final int tableOffset = bufferSize - trailerMagicLen - endTableLen;//ptr
        buffer.position(tableOffset);
        buffer.get(trailerMagicCheck);
        int tableStart = buffer.getInt();
        tableStart = bufferSize - tableStart;
        // tableStart must leave room for the two-byte start marker and the four-byte count, so
        // with 1000 bytes it may be at most 994.
        if (!bytesEqual(trailerMagicCheck, trailerMagic) ||
                tableStart < 0 || tableStart > bufferSize - tableStartMarker.length - 4) {
            return null;
        }

        buffer.rewind();
        buffer.position(tableStart);
        buffer.get(startMarkerCheck);
        if (!bytesEqual(startMarkerCheck, tableStartMarker)) {
            return null;
        }

        final int tableLen = buffer.getInt();
        // Each entry is 14 bytes: a two-byte tag, then offset, length and version as ints.
        int table_len = tableLen * 14;
        // The long casts keep a huge count from wrapping. The entries plus the end marker must
        // also fit in what is left: a table at 900 with count 3 leaves 94 bytes after the count
        // and needs 42 plus 2.
        if (tableLen <= 0 || (long) tableLen * 14 >= tableOffset
                || (long) tableLen * 14 + tableEndMarker.length > buffer.remaining()) {
           Log.e("RelightJpegCodec", "readRelightJpegTable table size error, tableSize = " + tableLen + ", contentEndPos = " + tableOffset);
           return null;
        }
        RelightSegment[] tables = new RelightSegment[tableLen];

        byte[] table = new byte[table_len];
        buffer.get(table);
        // wrap gives a big-endian view of the copied entries, whatever order the source buffer
        // uses.
        ByteBuffer bags = ByteBuffer.wrap(table);
        for(int i = 0; i < tableLen; i++) {
            RelightSegment segment = new RelightSegment();
            segment.tag = new byte[2];
            segment.offset = 0;
            segment.length = 0;
            segment.version = 0;
            bags.get(segment.tag);
            segment.offset = bags.getInt();
            // Stored offsets are relative to the table start, so a stored 0 with the table at 900
            // points at byte 900.
            segment.offset += tableStart;
            segment.length = bags.getInt();
            segment.version = bags.getInt();
            tables[i] = segment;
        }
        // The end marker is only checked after every entry has been parsed, so a bad marker
        // discards the whole table.
        buffer.get(endMarkerCheck);
        if (!bytesEqual(endMarkerCheck, tableEndMarker)) {
            Log.e("RelightJpegCodec", "readRelightJpegTable end error.");
            return null;
        }
        return tables;
    }

    /**
     * Compares every byte without stopping early; arrays of different lengths are unequal.
     */
    static boolean bytesEqual(byte[] a, byte[] b) {
        if (a.length != b.length) return false;
        boolean isEqual = true;
        for (int i = 0; i < a.length; i++) {
            isEqual &= (a[i] == b[i]);
        }
        return isEqual;
    }

    /**
     * Passing this check does not mean readRelightTable will succeed, because it sees only the
     * magic. It leaves the position at bufferSize - 4.
     */
    public static boolean hasRelightMarker(final ByteBuffer buffer) {
        buffer.rewind();

        final int bufferSize = buffer.remaining();

        byte[] trailerMagicCheck = new byte[4];

        final int trailerMagicLen = 4;
        final int endTableLen = 4;
        final int tableOffset = bufferSize - trailerMagicLen - endTableLen;//ptr
        buffer.position(tableOffset);
        buffer.get(trailerMagicCheck);
        return bytesEqual(trailerMagicCheck, trailerMagic);
    }

    /**
     * Table tag of the refined depth packet, whose bytes the decoder copies out without
     * interpreting them.
     */
    public static final byte[] refinedDepthMarker = new byte[] {(byte)0xaa, 1};
    static class RefinedDepthParser implements SegmentParser {
    }

    static class RefinedDepthParserImpl extends RefinedDepthParser {
    }

    /**
     * Versions 0 and 1 get the same implementation and any other version gives null, which the
     * decoder treats as unsupported and skips the packet.
     */
    static RefinedDepthParser createRefinedDepthParser(final int version) {
        if (version == 1) {
            return new RefinedDepthParserImpl();
        }
        if (version == 0) {
            return new RefinedDepthParserImpl();
        }
        return null;
    }

    public static final byte[] relightMarker = new byte[] {(byte)0xaa, 2};
    public static class RelightParser implements SegmentParser {
        /**
         * Immutable holder for the values the decoder reads from a relight packet; RelightResult
         * exposes it through the copy constructor.
         */
        public static class RelightInfo {
            private final int version;
            private final int flags;
            // regions
            private final int rectCount;
            private final int pointCount;
            // image
            private final int imageWidth;
            private final int imageHeight;
            // crop
            private final int cropX;
            private final int cropY;
            private final int cropWidth;
            private final int cropHeight;
            // rotate
            private final int rotation;
            private final int mirror;
            private final int quality;
            private final int reserved;
            // lightInfo
            private final float minDepth;
            private final float maxDepth;
            private final float focusX;
            private final float focusY;

            private final RectF[] regions;
            private final int[] regionIndices;
            private final float[][] regionPoints;

            /**
             * Copies the field values but shares the regions, regionIndices and regionPoints
             * arrays with the source instead of cloning them.
             */
            protected RelightInfo(final RelightInfo info) {
                this(
                        info.version, info.flags,
                        // regions
                        info.rectCount, info.pointCount,
                        // image
                        info.imageWidth, info.imageHeight,
                        // crop
                        info.cropX, info.cropY, info.cropWidth, info.cropHeight,
                        // rotate
                        info.rotation, info.mirror, info.quality, info.reserved,
                        // lightInfo
                        info.minDepth, info.maxDepth, info.focusX, info.focusY,
                        info.regions, info.regionIndices, info.regionPoints
                );
            }

            /**
             * Stores the arguments as given with no range checks. The three array arguments are
             * null when the packet had a negative rect count.
             */
            protected RelightInfo(
                    final int version, final int flags,
                    // regions
                    final int rectCount, final int pointCount,
                    // image
                    final int imageWidth, final int imageHeight,
                    // crop
                    final int cropX, final int cropY, final int cropWidth, final int cropHeight,
                    // rotate
                    final int rotation, final int mirror, final int quality, final int reserved,
                    // light info
                    final float minDepth, final float maxDepth, final float focusX, final float focusY,
                    final RectF[] regions, final int[] regionIndices, final float[][] regionPoints
            ){
                this.version = version;
                this.flags = flags;

                this.rectCount = rectCount;
                this.pointCount = pointCount;

                this.imageWidth = imageWidth;
                this.imageHeight = imageHeight;

                this.cropX = cropX;
                this.cropY = cropY;
                this.cropWidth = cropWidth;
                this.cropHeight = cropHeight;

                this.rotation = rotation;
                this.mirror = mirror;
                this.quality = quality;
                this.reserved = reserved;

                this.minDepth = minDepth;
                this.maxDepth = maxDepth;
                this.focusX = focusX;
                this.focusY = focusY;

                this.regions = regions;
                this.regionIndices = regionIndices;
                this.regionPoints = regionPoints;
            }
        }
    }

    static class RelightParserImpl extends RelightParser {
    }

    // Create parser for relight packet with specific
    // version when parse relight jpeg.
    static RelightParser createRelightParser(final int version) {
        // Only a non-null parser lets the decoder read the relight packet.
        if (version == 1) {
            return new RelightParserImpl();
        }
        if (version == 0) {
            return new RelightParserImpl();
        }
        return null;
    }

    // saved blurred Jpeg packet.
    public static final byte[] blurredJpegMarker = new byte[] {(byte)0xaa, 3};
    static class BlurredJpegParser implements SegmentParser {
    }

    static class BlurredJpegParserImpl extends BlurredJpegParser {
    }

    /**
     * Follows the same version rule as the other factories: 0 or 1 is accepted, anything else
     * gives null.
     */
    static BlurredJpegParser createBlurredParser(final int version) {
        if (version == 1) {
            return new BlurredJpegParserImpl();
        }
        if (version == 0) {
            return new BlurredJpegParserImpl();
        }
        return null;
    }
}
