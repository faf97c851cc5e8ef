// Generator of placeholder resources: shared writers (byte buffers, flat-colour PNG, plain-tone
// WAV, tiny MIDI, .ani sprite sheets). Plain Java SE, no dependencies beyond the JDK.

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;

final class Res {
    /** Output root (src/main/resources); paths passed to save start with "/". */
    static File root = new File(".");

    static void save(String path, byte[] data) throws IOException {
        File f = new File(root, path.substring(1));
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    /**
     * Byte buffer. le* are little-endian as StreamUtil reads them (str = LE short byte length,
     * then UTF-8 bytes); be* are big-endian as DataInputStream reads them.
     */
    static final class Buf {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();

        Buf u8(int v) { b.write(v); return this; }
        Buf le16(int v) { return u8(v).u8(v >> 8); }
        Buf le32(int v) { return le16(v).le16(v >> 16); }
        Buf be16(int v) { return u8(v >> 8).u8(v); }
        Buf be32(int v) { return be16(v >> 16).be16(v); }
        Buf bytes(byte[] d) { b.write(d, 0, d.length); return this; }
        Buf str(String s) {
            byte[] d = s.getBytes(StandardCharsets.UTF_8);
            return le16(d.length).bytes(d);
        }
        int size() { return b.size(); }
        byte[] get() { return b.toByteArray(); }
        void save(String path) throws IOException { Res.save(path, get()); }
    }

    /** A w x h PNG filled with one opaque colour (0xRRGGBB). */
    static byte[] png(int w, int h, int rgb) {
        try {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    img.setRGB(x, y, rgb);
            // Written without metadata (no time stamp), so the bytes are the same every run.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName("png");
            ImageWriter wr = it.next();
            wr.setOutput(ImageIO.createImageOutputStream(out));
            wr.write(new IIOImage(img, null, null));
            wr.dispose();
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static void png(String path, int w, int h, int rgb) throws IOException {
        save(path, png(w, h, rgb));
    }

    /** Mono 8 kHz 8-bit PCM WAV holding a square-wave tone of hz for ms milliseconds. */
    static byte[] wav(int hz, int ms) {
        int rate = 8000, n = rate * ms / 1000;
        Buf w = new Buf();
        w.bytes("RIFF".getBytes()).le32(36 + n).bytes("WAVEfmt ".getBytes());
        w.le32(16).le16(1).le16(1).le32(rate).le32(rate).le16(1).le16(8);
        w.bytes("data".getBytes()).le32(n);
        for (int i = 0; i < n; i++)
            w.u8((i * hz * 2 / rate) % 2 == 0 ? 128 + 40 : 128 - 40);
        return w.get();
    }

    /** Format-0 Standard MIDI file: one track, piano, the given notes, a quarter note each. */
    static byte[] midi(int... notes) {
        Buf t = new Buf();
        t.u8(0).u8(0xFF).u8(0x51).u8(3).u8(0x07).u8(0xA1).u8(0x20); // tempo 500000 us/quarter
        t.u8(0).u8(0xC0).u8(0);                                      // program 0
        for (int n : notes) {
            t.u8(0).u8(0x90).u8(n).u8(96);                           // note on
            t.u8(0x60).u8(0x80).u8(n).u8(0);                         // 96 ticks later, note off
        }
        t.u8(0).u8(0xFF).u8(0x2F).u8(0);                             // end of track
        Buf m = new Buf();
        m.bytes("MThd".getBytes()).be32(6).be16(0).be16(1).be16(96);
        m.bytes("MTrk".getBytes()).be32(t.size()).bytes(t.get());
        return m.get();
    }

    /**
     * Writer of the .ani sprite-sheet format read by SpriteSheet (big-endian). The file holds
     * image entries (one flat PNG each, one sub-frame rectangle covering it), frames (lists of
     * parts: image entry, sub-frame 0, transform, x, y) and animations (lists of frames with a
     * hold count). Usage:
     *   Ani a = new Ani();
     *   a.anim(0, 3, 20, 10, 0xFF0000);            // id 0: 3 frames of a 20x10 rectangle, centred
     *   a.anim(1, 1, 240, 40, 0x00FF00, 0, 0);     // id 1: 1 frame, top-left at the draw point
     *   a.save("/animation/x.ani");
     * Frame k of an animation is drawn in a slightly different shade so animation is visible;
     * anim() holds each frame one tick (use sequence() for longer holds).
     * Ids left out between 0 and the highest id get a 1-frame 2x2 grey placeholder.
     */
    static final class Ani {
        private final List<int[]> images = new ArrayList<>();      // {w, h, rgb}
        private final List<int[][]> frames = new ArrayList<>();    // parts {image, x, y}
        private final List<int[][]> anims = new ArrayList<>();     // {frame, hold} per step

        /** Index of the image entry for a w x h rectangle of colour rgb (shared when repeated). */
        int image(int w, int h, int rgb) {
            for (int i = 0; i < images.size(); i++) {
                int[] e = images.get(i);
                if (e[0] == w && e[1] == h && e[2] == rgb) return i;
            }
            images.add(new int[] {w, h, rgb});
            return images.size() - 1;
        }

        /** Adds a frame of parts {imageIndex, x, y} or {imageIndex, x, y, transform}; returns its index. */
        int frame(int[]... parts) {
            frames.add(parts);
            return frames.size() - 1;
        }

        /** Sets animation id to the given frame indices, each held for hold+1 ticks. */
        void sequence(int id, int hold, int... frameIds) {
            while (anims.size() <= id) anims.add(null);
            int[][] steps = new int[frameIds.length][];
            for (int i = 0; i < frameIds.length; i++) steps[i] = new int[] {frameIds[i], hold};
            anims.set(id, steps);
        }

        /** Id with n frames of one w x h rectangle whose top-left sits at (dx, dy). */
        void anim(int id, int n, int w, int h, int rgb, int dx, int dy) {
            int[] f = new int[n];
            for (int k = 0; k < n; k++)
                f[k] = frame(new int[] {image(w, h, shade(rgb, k)), dx, dy});
            sequence(id, 0, f);
        }

        /** Id with n frames of one w x h rectangle centred on the draw point. */
        void anim(int id, int n, int w, int h, int rgb) {
            anim(id, n, w, h, rgb, -w / 2, -h / 2);
        }

        static int shade(int rgb, int k) {
            int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
            int d = (k % 4) * 24 * (r + g + b > 384 ? -1 : 1);
            return clamp(r + d) << 16 | clamp(g + d) << 8 | clamp(b + d);
        }

        private static int clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

        byte[] bytes() {
            for (int i = 0; i < anims.size(); i++)
                if (anims.get(i) == null) sequence(i, 0, frame(new int[] {image(2, 2, 0x808080), 0, 0}));
            Buf o = new Buf();
            o.bytes(new byte[8]).be16(frames.size()).be16(anims.size()).be16(images.size()).be16(0);
            for (int[][] parts : frames) {
                o.be16(parts.length);
                for (int[] p : parts)   // image entry, sub-frame 0, transform (0..3), x, y
                    o.be16(p[0]).u8(0).u8(p.length > 3 ? p[3] : 0).be16(p[1]).be16(p[2]);
            }
            for (int[][] steps : anims) {
                o.be16(steps.length);
                for (int[] s : steps) o.be16(s[0]).be16(s[1]);
            }
            o.bytes(new byte[images.size() * 4]);
            for (int[] e : images) {
                byte[] png = png(e[0], e[1], e[2]);
                o.bytes(new byte[10]).be16(1).bytes(new byte[8]).be32(png.length).bytes(png);
                o.be32(0x54434552).bytes(new byte[4]);   // frame type: explicit rectangles
                o.be16(0).be16(0).be16(e[0]).be16(e[1]);
            }
            return o.get();
        }

        void save(String path) throws IOException { Res.save(path, bytes()); }
    }
}
