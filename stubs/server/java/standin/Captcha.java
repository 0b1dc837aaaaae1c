// Stand-in for the company's server (the app's own server can't be had): the login captcha image, and the
// one-colour pictures the data file lists under "media".
// Draws the code's digits in a 5x7 dot font into a PNG (no AWT, so it also runs inside test JVMs).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Captcha {
    private Captcha() {
    }

    /** Rows of each digit, five bits a row, the high bit leftmost. */
    private static final int[][] FONT = {
            {14, 17, 19, 21, 25, 17, 14}, {4, 12, 4, 4, 4, 4, 14}, {14, 17, 1, 2, 4, 8, 31}, {31, 2, 4, 2, 1, 17, 14},
            {2, 6, 10, 18, 31, 2, 2}, {31, 16, 30, 1, 1, 17, 14}, {6, 8, 16, 30, 17, 17, 14}, {31, 1, 2, 4, 8, 8, 8},
            {14, 17, 17, 14, 17, 17, 14}, {14, 17, 17, 15, 1, 2, 12}};

    private static final int SCALE = 4;

    static byte[] png(String code) {
        int cw = 6 * SCALE;
        int w = code.length() * cw + 2 * SCALE;
        int h = 9 * SCALE;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            int row = y * (1 + w * 3);
            raw[row] = 0;
            for (int x = 0; x < w; x++) {
                boolean ink = false;
                int gx = (x - SCALE) / SCALE;
                int gy = (y - SCALE) / SCALE;
                if (x >= SCALE && y >= SCALE && gy < 7) {
                    int ci = gx / 6;
                    int col = gx % 6;
                    if (ci < code.length() && col < 5) {
                        int d = code.charAt(ci) - '0';
                        ink = d >= 0 && d <= 9 && ((FONT[d][gy] >> (4 - col)) & 1) == 1;
                    }
                }
                int p = row + 1 + x * 3;
                raw[p] = (byte) (ink ? 0x20 : 0xf0);
                raw[p + 1] = (byte) (ink ? 0x40 : 0xf0);
                raw[p + 2] = (byte) (ink ? 0x90 : 0xf0);
            }
        }
        return encode(raw, w, h);
    }

    /** A picture of one colour (0xRRGGBB), w x h: the pictures the data file lists. */
    static byte[] solid(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = y * (1 + w * 3) + 1 + x * 3;
                raw[p] = (byte) (rgb >> 16);
                raw[p + 1] = (byte) (rgb >> 8);
                raw[p + 2] = (byte) rgb;
            }
        }
        return encode(raw, w, h);
    }

    /** PNG of raw RGB rows, each led by filter byte 0. */
    private static byte[] encode(byte[] raw, int w, int h) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            Deflater def = new Deflater();
            def.setInput(raw);
            def.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!def.finished()) z.write(buf, 0, def.deflate(buf));
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
