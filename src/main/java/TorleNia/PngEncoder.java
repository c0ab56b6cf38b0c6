/*
 * encode works in three stages. It turns row-major ARGB ints into unfiltered RGBA scanlines, wraps
 * them in a zlib stream with an Adler-32 trailer, and then writes the PNG signature and the IHDR,
 * IDAT and IEND chunks, each with a CRC-32. The CRC table is built on first use and kept in a
 * static field.
 */
package TorleNia;

import java.io.ByteArrayOutputStream;

// Writes ARGB pixels as an RGBA PNG; the image data is zlib with stored (uncompressed) deflate blocks
public final class PngEncoder
{
    private static int[] crcTable;

    public static byte[] encode(int width, int height, int[] argb)
    {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++)
        {
            // Filter type 0 starts every scanline, so each row takes 1 + 4 * width bytes; a 1x1
            // image gives 5 bytes.
            raw.write(0);
            for (int x = 0; x < width; x++)
            {
                int p = argb[y * width + x];
                // ByteArrayOutputStream.write keeps only the low eight bits, so the shifts need no
                // masking. For example, 0xff102030 is written as 0x10, 0x20, 0x30, 0xff.
                raw.write(p >> 16);
                raw.write(p >> 8);
                raw.write(p);
                raw.write(p >>> 24);
            }
        }
        byte[] data = raw.toByteArray();

        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        zlib.write(0x78);
        zlib.write(0x01);
        int pos = 0;
        do
        {
            // A stored block holds at most 65535 bytes, and only the last block sets the final
            // bit. Because the loop is do-while, an image with no pixels still gets one empty
            // final block.
            int len = Math.min(65535, data.length - pos);
            zlib.write(pos + len == data.length ? 1 : 0);
            zlib.write(len);
            zlib.write(len >> 8);
            // LEN is followed by NLEN, its ones' complement, and both are written low byte first.
            zlib.write(~len);
            zlib.write(~len >> 8);
            zlib.write(data, pos, len);
            pos += len;
        }
        while (pos < data.length);
        // The Adler-32 of the uncompressed scanlines ends the zlib stream, written big-endian.
        writeInt(zlib, adler32(data));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(0x89);
        png.write('P');
        png.write('N');
        png.write('G');
        png.write('\r');
        png.write('\n');
        png.write(0x1a);
        png.write('\n');
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        header.write(8);
        // Colour type 6 is RGBA at 8 bits per channel; the three zeros are compression method,
        // filter method and no interlace.
        header.write(6);
        header.write(0);
        header.write(0);
        header.write(0);
        writeChunk(png, "IHDR", header.toByteArray());
        writeChunk(png, "IDAT", zlib.toByteArray());
        writeChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data)
    {
        byte[] typeBytes = type.getBytes();
        writeInt(out, data.length);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        // The CRC covers the chunk type and data but not the length. It starts from all ones and
        // is inverted when written.
        int crc = crc32(0xffffffff, typeBytes);
        writeInt(out, ~crc32(crc, data));
    }

    private static void writeInt(ByteArrayOutputStream out, int value)
    {
        out.write(value >>> 24);
        out.write(value >> 16);
        out.write(value >> 8);
        out.write(value);
    }

    private static int crc32(int crc, byte[] data)
    {
        if (crcTable == null)
        {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++)
            {
                int c = n;
                for (int k = 0; k < 8; k++)
                {
                    // Reflected CRC-32 polynomial, giving one table entry per byte value.
                    c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
                }
                crcTable[n] = c;
            }
        }
        for (int i = 0; i < data.length; i++)
        {
            crc = crcTable[(crc ^ data[i]) & 0xff] ^ (crc >>> 8);
        }
        return crc;
    }

    private static int adler32(byte[] data)
    {
        int a = 1;
        int b = 0;
        for (int i = 0; i < data.length; i++)
        {
            a = (a + (data[i] & 0xff)) % 65521;
            b = (b + a) % 65521;
        }
        // Both sums stay below 65521, so b fills the high 16 bits and a the low 16 bits without
        // overlap.
        return (b << 16) | a;
    }
}
