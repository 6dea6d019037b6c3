/*
 * Decodes a relight JPEG by mapping the file read-only, reading the trailer table through
 * RelightJpegCodec and filling DecodeOptions with the depth bytes, relight parameters and blurred
 * bitmap it finds. It then decodes the main image with BitmapFactory from the same file
 * descriptor. isRelightJpeg runs the same path with headerOnly set, so only the trailer magic is
 * checked and no bitmap is decoded. DecodeOptions carries the caller's decode settings in and the
 * parsed layers out. The mapping is released in a finally block after parsing.
 */
package app.relight;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.cloud.util.CloudUtils3;

import app.relight.RelightJpegCodec.RefinedDepthParser;
import app.relight.RelightJpegCodec.RelightParser;
import app.upload.crypto.AppContext;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class RelightJpegDecoder
{
    private RelightJpegDecoder() {
    }

    /**
     * Public view of a parsed relight packet, built by copying a RelightInfo.
     */
    public static class RelightResult extends RelightParser.RelightInfo {
        RelightResult(RelightParser.RelightInfo info) {
            super(info);
        }
    }

    /**
     * The input settings mirror BitmapFactory.Options; blurredBitmap, refinedDepthBytes,
     * relightResult and isRelightJpeg are outputs written by parseSegments.
     */
    public static class DecodeOptions {
        public boolean mutable = false;
        /**
         * Skips only the refined depth and blurred packets; the relight packet is still parsed.
         */
        public boolean skipAuxiliaryLayers = false;
        public boolean justDecodeBounds = false;
        public int sampleSize = 1;
        public Bitmap reuseBitmap = null;
        public Bitmap.Config preferredConfig = Bitmap.Config.ARGB_8888;
        public byte[] tempStorage = null;

        public Bitmap blurredBitmap = null;
        public byte[] refinedDepthBytes = null;
        public RelightResult relightResult = null;

        public boolean isRelightJpeg = false;
        /**
         * Stops after the trailer magic check and makes decodeFileDescriptor return null.
         */
        public boolean headerOnly = false;
    }

    /**
     * Scans every table entry. If a tag appears twice the last entry wins, and a failing later
     * entry resets that result to null. Outputs are written to options only at the end, so the
     * early returns leave the caller's earlier values in place.
     */
    private void parseSegments(
            final ByteBuffer bytes, final DecodeOptions options
    ) {
        boolean isRelightJpeg = RelightJpegCodec.hasRelightMarker(bytes);
        options.isRelightJpeg = isRelightJpeg;
        if (options.headerOnly) {
            return;
        }
        if (!isRelightJpeg) {
            return;
        }
        RelightResult relightResult = null;
        byte[] refinedDepthBytes = null;
        Bitmap blurredBitmap = null;
        // A null table, caused by a bad marker or size, still reaches the end and sets all three
        // outputs to null.
        RelightJpegCodec.RelightSegment[] table = RelightJpegCodec.readRelightTable(bytes);
        if (table != null) {
            for (int i = 0; i < table.length; i++) {
                RelightJpegCodec.RelightSegment seg = table[i];
                byte[] magic = seg.getTag();
                int offset = seg.getOffset();
                int length = seg.getLength();
                int version = seg.getVersion();
                // Tags are compared as two-byte arrays against the codec's markers, and entries
                // with unknown tags are ignored.
                if (RelightJpegCodec.bytesEqual(magic, RelightJpegCodec.refinedDepthMarker)) {
                    if (options.skipAuxiliaryLayers) {
                        refinedDepthBytes = null;
                        continue;
                    }
                    // fitsInBuffer checks against the buffer limit, so offsets from a corrupt
                    // table cannot copy from outside the mapping.
                    if (length > 0 && fitsInBuffer(bytes, offset, length)) {
                        RefinedDepthParser decoder = RelightJpegCodec.createRefinedDepthParser(version);
                        if (decoder != null) {
                            byte[] refinedDepth = new byte[length];
                            bytes.rewind();
                            bytes.position(offset);
                            bytes.get(refinedDepth);
                            refinedDepthBytes = refinedDepth;
                        } else {
                            refinedDepthBytes = null;
                        }
                    } else {
                        Log.w("RelightJpegDecoder", new StringBuilder().append("decodeRefinedDepth, offset = ").append(offset).append(", length = ").append(length).append(", version = ").append(version).toString());
                        refinedDepthBytes = null;
                    }
                } else if (RelightJpegCodec.bytesEqual(magic, RelightJpegCodec.relightMarker)) {
                    // Length only decides whether the packet is read; the reads then follow the
                    // packet's own layout rather than stopping at offset plus length.
                    if (length > 0 && fitsInBuffer(bytes, offset, length)) {
                        RelightParser decoder = RelightJpegCodec.createRelightParser(version);
                        if (decoder != null) {
                            bytes.rewind();
                            bytes.position(offset);
                            // Packet layout in read order: orientation, version, rect count,
                            // rects, indices, point count, points, then sixteen fixed values.
                            final int imageOrientation = bytes.getInt();
                            int relightVersion = bytes.getInt();
                            // positive values are stored shifted by 99
                            if (relightVersion > 0) {
                                relightVersion += 99;
                            }

                            final int rectCount = bytes.getInt();
                            // Each rect costs 20 bytes, 16 for its four ints and 4 for its index,
                            // so with 100 bytes remaining at most 5 rects are accepted.
                            if (rectCount > bytes.remaining() / 20) {
                                Log.w("RelightJpegDecoder", "decodeRelight, rectCount = " + rectCount);
                                relightResult = null;
                                continue;
                            }
                            final int pointCount;
                            RectF[] rects = null;
                            final int[] rectMapIndex;
                            final float[][] regionPoints;
                            // A negative count skips all region data: rects, indices and points
                            // stay null and pointCount becomes 0.
                            if (rectCount >= 0) {
                                rects = new RectF[rectCount];
                                rectMapIndex = new int[rectCount];
                                regionPoints = new float[rectCount][];

                                for (int index = 0; index < rectCount; index++) {
                                    int x = bytes.getInt();
                                    int y = bytes.getInt();
                                    int cw = bytes.getInt();
                                    int ch = bytes.getInt();
                                    // Stored as origin plus size and converted to edges, so x 10,
                                    // y 20, w 30, h 40 gives RectF(10, 20, 40, 60).
                                    rects[index] = new RectF(x, y, x + cw, y + ch);
                                }
                                for (int index = 0; index < rectCount; index++) {
                                    rectMapIndex[index] = bytes.getInt();
                                }

                                final int srcCount = bytes.getInt();
                                // Every rect carries srcCount points of three 4-byte floats, so
                                // rectCount 2 with srcCount 4 needs 96 bytes. The long cast keeps
                                // the product from wrapping.
                                if (srcCount > 0 && (long) rectCount * srcCount * 12 > bytes.remaining()) {
                                    Log.w("RelightJpegDecoder", "decodeRelight, pointCount = " + srcCount);
                                    relightResult = null;
                                    continue;
                                }
                                pointCount = srcCount;
                                // When srcCount is zero or negative, every regionPoints slot stays
                                // null and pointCount keeps the raw value.
                                if (srcCount > 0) {
                                    for (int index = 0; index < rectCount; index++) {
                                        // Points are flattened as x, y, z triples, so point k sits
                                        // at indices 3k to 3k+2.
                                        float[] points = new float[srcCount * 3];
                                        for (int k = 0; k < srcCount; k++) {
                                            float x = bytes.getFloat();
                                            float y = bytes.getFloat();
                                            float z = bytes.getFloat();
                                            int pointBase = k * 3;
                                            points[pointBase + 0] = x;
                                            points[pointBase + 1] = y;
                                            points[pointBase + 2] = z;
                                        }
                                        regionPoints[index] = points;
                                    }
                                }
                            } else {
                                pointCount = 0;
                                rectMapIndex = null;
                                regionPoints = null;
                            }

                            // These sixteen values have no bounds check of their own; reading past
                            // the limit throws BufferUnderflowException out of parseSegments.
                            final int imageWidth = bytes.getInt();
                            final int imageHeight = bytes.getInt();

                            final int cx = bytes.getInt();
                            final int cy = bytes.getInt();
                            final int cw = bytes.getInt();
                            final int ch = bytes.getInt();

                            final int rotate = bytes.getInt();
                            final int mir = bytes.getInt();
                            final int quality = bytes.getInt();
                            final int reversed = bytes.getInt();

                            final float minDepth = bytes.getFloat();
                            final float maxDepth = bytes.getFloat();
                            final float focusX = bytes.getFloat();
                            final float focusY = bytes.getFloat();

                            RelightParser.RelightInfo info = new RelightParser.RelightInfo(
                                    imageOrientation, relightVersion,
                                    // regions
                                    rectCount, pointCount,
                                    // image
                                    imageWidth, imageHeight,
                                    // crop
                                    cx, cy, cw, ch,
                                    // rotate
                                    rotate, mir, quality, reversed,
                                    // light info
                                    minDepth, maxDepth, focusX, focusY,
                                    rects, rectMapIndex, regionPoints
                            );
                            relightResult = new RelightResult(info);
                        } else {
                            relightResult = null;
                        }
                    } else {
                        Log.w("RelightJpegDecoder", new StringBuilder().append("decodeRelight, offset = ").append(offset).append(", length = ").append(length).append(", version = ").append(version).toString());
                        relightResult = null;
                    }
                } else if (RelightJpegCodec.bytesEqual(magic, RelightJpegCodec.blurredJpegMarker)) {
                    if (options.skipAuxiliaryLayers) {
                        blurredBitmap = null;
                        continue;
                    }
                    if (length > 0 && fitsInBuffer(bytes, offset, length)) {
                        RelightJpegCodec.BlurredJpegParser decoder = RelightJpegCodec.createBlurredParser(version);
                        if (decoder != null) {
                            byte[] blurredJpeg = new byte[length];
                            bytes.rewind();
                            bytes.position(offset);
                            bytes.get(blurredJpeg);
                            // decodeByteArray returns null for bytes it cannot decode, which
                            // leaves blurredBitmap null.
                            blurredBitmap = BitmapFactory.decodeByteArray(blurredJpeg, 0, blurredJpeg.length);
                        } else {
                            blurredBitmap = null;
                        }
                    } else {
                        Log.w("RelightJpegDecoder", new StringBuilder().append("decodeBlurredJpeg, offset = ").append(offset).append(", length = ").append(length).append(", version = ").append(version).toString());
                        blurredBitmap = null;
                    }
                }
            }
        }
        options.relightResult = relightResult;
        options.blurredBitmap = blurredBitmap;
        options.refinedDepthBytes = refinedDepthBytes;
    }

    /**
     * The long sum avoids int overflow: offset 2,000,000,000 plus length 500,000,000 would wrap
     * negative as an int and pass the check.
     */
    private static boolean fitsInBuffer(final ByteBuffer buffer, final int offset, final int length) {
        return offset >= 0 && length >= 0 && (long) offset + length <= buffer.limit();
    }

    /**
     * Returns false for an empty path, a missing file or a path that is not a regular file,
     * because decodeFile then returns before anything sets the flag.
     */
    public static boolean isRelightJpeg(final String pathname) throws IOException
    {
        RelightJpegDecoder decoder = new RelightJpegDecoder();
        DecodeOptions options = new DecodeOptions();
        options.headerOnly = true;
        // IllegalArgumentException comes from Buffer.position when the file is shorter than the
        // eight-byte trailer.
        try {
            decoder.decodeFile(pathname, options);
        } catch (IllegalArgumentException e) {
            // unreadable layout: treat as not a relight jpeg
            options.isRelightJpeg = false;
        }
        return options.isRelightJpeg;
    }

    /**
     * Synchronized on the decoder instance. With null options no trailer is parsed and the image
     * is decoded with platform defaults. Otherwise the file is mapped and parsed first, and
     * justDecodeBounds or headerOnly then return null before any full decode.
     */
    private synchronized Bitmap decodeFileDescriptor(
            final FileDescriptor fd, final DecodeOptions options
    ) throws IOException {
        if (options != null) {
            MappedByteBuffer mapBuffer = null;
            try {
                try (FileInputStream fis = new FileInputStream(fd)) {
                    mapBuffer = mapByteBuffer(fis);
                    if (mapBuffer != null) {
                        // The trailer and packet values are read as big-endian.
                        mapBuffer.order(ByteOrder.BIG_ENDIAN);
                        parseSegments(mapBuffer, options);
                    } else {
                        Log.e("RelightJpegDecoder", "decodeFileDescriptorImpl, mapByteBuffer is null");
                    }
                }
            } finally {
                // Runs even when parseSegments throws, so the mapping is passed for release
                // whether or not parsing succeeds.
                unmapByteBuffer(mapBuffer);
            }
        }
        if (options == null) {
            return BitmapFactory.decodeFileDescriptor(fd);
        }
        // Queries only the bounds through BitmapFactory and returns null, so callers get no bitmap
        // in this mode.
        if (options.justDecodeBounds) {
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, decodeOptions);
            int imageWidth = decodeOptions.outWidth;
            int imageHeight = decodeOptions.outHeight;
            String imageType = decodeOptions.outMimeType;
            if (CloudUtils3.isAndroidOreoOrLater()) {
                Bitmap.Config actualConfig = decodeOptions.outConfig;
            }
            return null;
        }
        if (options.headerOnly) {
            return null;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // The reuse bitmap, sample size, mutability, config and temp buffer go straight to
        // BitmapFactory; a null reuseBitmap or tempStorage lets BitmapFactory allocate its own.
        decodeOptions.inBitmap = options.reuseBitmap;

        decodeOptions.inSampleSize = options.sampleSize;
        decodeOptions.inMutable = options.mutable;
        decodeOptions.inPreferredConfig = options.preferredConfig;
        decodeOptions.inTempStorage = options.tempStorage;
        Bitmap bm = BitmapFactory.decodeFileDescriptor(fd, null, decodeOptions);
        int imageWidth = decodeOptions.outWidth;
        int imageHeight = decodeOptions.outHeight;
        String imageType = decodeOptions.outMimeType;
        if (CloudUtils3.isAndroidOreoOrLater()) {
            Bitmap.Config actualConfig = decodeOptions.outConfig;
        }
        return bm;
    }

    /**
     * Returns null without touching options for an empty path or anything that is not an existing
     * regular file.
     */
    private synchronized Bitmap decodeFile(final String pathname, final DecodeOptions options) throws IOException
    {
        if (TextUtils.isEmpty(pathname)) {
            return null;
        }
        File file = new File(pathname);
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        try (FileInputStream is = new FileInputStream(file)) {
            return decodeFileDescriptor(is.getFD(), options);
        }
    }

    /**
     * Maps from byte 0 for available() bytes, which for a freshly opened file stream is the file
     * length. A mapping failure is logged and returns null, and the caller then skips parsing.
     */
    private static MappedByteBuffer mapByteBuffer(final FileInputStream is) throws IOException {
        MappedByteBuffer mappedByteBuffer = null;
        FileChannel fileChannel = is.getChannel();
        long available = is.available();
        try {
            mappedByteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, available);
        } catch (Exception e) {
            Log.e("RelightJpegDecoder", "[mapByteBuffer] Exception:", e);
        }
        return mappedByteBuffer;
    }

    /**
     * A null buffer is only logged, and any reflection failure is logged without being rethrown.
     */
    private static void unmapByteBuffer(MappedByteBuffer buffer) {
        if (buffer != null) {
            ClassLoader cl = AppContext.getContext().getClassLoader();
            try {
                // release the mapping through the hidden FileChannelImpl.unmap
                Class<?> fileChannelImplClazz = cl.loadClass("sun.nio.ch.FileChannelImpl");
                Method unmap = fileChannelImplClazz.getDeclaredMethod("unmap", MappedByteBuffer.class);
                unmap.setAccessible(true);
                unmap.invoke(fileChannelImplClazz, buffer);
                cl.clearAssertionStatus();
            } catch (Exception e) {
                Log.e("RelightJpegDecoder", "[unmapByteBuffer] Exception:", e);
            }
        } else {
            Log.w("RelightJpegDecoder", "[unmapByteBuffer] buffer is null");
        }
    }
}
