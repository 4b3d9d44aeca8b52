/*
 * Finds an APK's channel in one of two places, and can also report the app's version name. The
 * first is the APK Signing Block: the code scans back from the end of the file for the zip End of
 * Central Directory record, reads the Central Directory offset from it, and checks the 24-byte
 * block footer just before that offset. parseIdValues then splits the block's pairs into buffers
 * keyed by ID, which share the block's bytes. The second place is the trimmed zip comment, which
 * readZipCommentChannel returns. The static channel field is shared state; AppTest clears it
 * before each launch.
 */
package apk;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipFile;

import signature.MissingSignatureException;

/** Reads the channel (the start URL) that an APK carries in its signing block or its zip comment. */
public final class ChannelUtil {
    public static String channel;

    /** The ID-value pairs of the APK Signing Block that stands before the Central Directory. */
    public static ByteBuffer findSigningBlock(File apk) throws IOException, MissingSignatureException {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            // The End of Central Directory record is 22 fixed bytes plus a comment of at most
            // 0xffff bytes, so this tail always covers it; a 100-byte file is read whole.
            int tailSize = (int) Math.min(file.length(), 22 + 0xffff);
            ByteBuffer tail = read(file, file.length() - tailSize, tailSize);
            // The scan starts at the last offset where a record with an empty comment still fits.
            int eocd = tailSize - 22;
            // A candidate counts only if its comment-length field equals the bytes after the
            // record, so a signature that happens to sit inside the comment is passed over; with
            // tailSize 40, offset 0 needs a length of 18.
            while (eocd >= 0 && (tail.getInt(eocd) != 0x06054b50
                    || (tail.getShort(eocd + 20) & 0xffff) != tailSize - 22 - eocd)) {
                eocd--;
            }
            if (eocd < 0) {
                throw new IOException("no End of Central Directory record");
            }
            // The Central Directory offset sits at byte 16 of the record and is read unsigned.
            long centralDirectory = tail.getInt(eocd + 16) & 0xffffffffL;
            // The footer is the 8-byte size plus the 16-byte magic; max keeps the seek
            // non-negative for tiny files, whose magic check then fails.
            ByteBuffer footer = read(file, Math.max(centralDirectory - 24, 0), 24);
            if (footer.getLong(8) != 0x20676953204b5041L || footer.getLong(16) != 0x3234206b636f6c42L) {
                throw new MissingSignatureException("no APK Signing Block magic");
            }
            // The size counts every byte after this leading size field, so the whole block takes
            // blockSize + 8 bytes; anything under 24 could not hold the footer, and anything
            // larger would start before the file does.
            long blockSize = footer.getLong(0);
            if (blockSize < 24 || blockSize + 8 > centralDirectory) {
                throw new IOException("APK Signing Block size out of range: " + blockSize);
            }
            // Skips the leading size and stops before the footer: with blockSize 45 and the
            // Central Directory at 53, it reads 21 bytes from offset 8.
            return read(file, centralDirectory - blockSize, (int) blockSize - 24);
        }
    }

    /** Each pair: a uint64 length, a uint32 ID, then length - 4 bytes of value. */
    public static Map<Integer, ByteBuffer> parseIdValues(ByteBuffer pairs) throws IOException {
        Map<Integer, ByteBuffer> idValues = new LinkedHashMap<>();
        // Pair fields are little-endian; this also changes the byte order of the caller's buffer.
        pairs.order(ByteOrder.LITTLE_ENDIAN);
        // Fewer than 8 trailing bytes cannot hold a length and are ignored.
        while (pairs.remaining() >= 8) {
            long length = pairs.getLong();
            // The length covers the 4-byte ID plus the value, so it must be at least 4 and fit in
            // what remains.
            if (length < 4 || length > pairs.remaining()) {
                throw new IOException("ID-value pair length out of range: " + length);
            }
            int id = pairs.getInt();
            // A length of 13 leaves a 9-byte value after the ID.
            int end = pairs.position() + (int) length - 4;
            // The value shares the block's bytes; it starts at the value and is limited at its
            // end, while the pair buffer jumps past it.
            ByteBuffer value = pairs.duplicate();
            value.limit(end);
            // For a repeated ID the later value wins, but it keeps the first one's place in the
            // iteration order.
            idValues.put(id, value);
            pairs.position(end);
        }
        return idValues;
    }

    /** The zip comment, the V1 channel. */
    public static String readZipCommentChannel(File apk) throws IOException {
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            // A zip without a comment gives an empty string; surrounding whitespace is stripped.
            return comment == null ? "" : comment.trim();
        }
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        // readFully fails unless exactly size bytes exist from offset onward.
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
