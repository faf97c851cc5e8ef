// Ring toss (game 1) data: part types, target types and twelve levels, plus the placeholder
// sprite sheet, in the little-endian layouts GameData reads (the .ani is big-endian, see Res.Ani).
// Written by ResourceGen, which calls write().

public final class RingTossData {
    public static void write() throws Exception {
        object();
        back();
        level();
        ani();
    }

    // Sprite ids of the Hopper figures (ids asked for by the code itself are written in ani()).
    static final int LEG = 60, FRONT = 61, FLASH = 62, RING = 63;
    // One set per figure look: rise (5 frames), up (4 frames), knocked (7 frames) at 64 + 3 * set.
    static final int[] SET_RGB = {
        0xC04040, 0x4060D0, 0xE08020, 0x9040C0, 0xF0D020, 0xF0F080, 0xFFFFFF, // kind 0 items 0..6
        0x40B040,                                                             // kind 1
        0xE0A060,                                                             // kind 2
        0x40C0C0, 0xC060A0,                                                   // kinds 3 and 4 (airborne)
    };

    static int rise(int set) { return 64 + 3 * set; }

    /** Six sprite ids per item: leg, rise, up, knocked, hit flash, ring on the figure. */
    static byte[] zones(int... sets) {
        byte[] z = new byte[sets.length * 6];
        for (int i = 0; i < sets.length; i++) {
            int r = rise(sets[i]);
            byte[] item = {LEG, (byte) r, (byte) (r + 1), (byte) (r + 2), FLASH, RING};
            System.arraycopy(item, 0, z, i * 6, 6);
        }
        return z;
    }

    /**
     * /data/rt_object.dat, per part type (kind): hit box x, y, w, h (the height is the hit point
     * above the base), sprite ids, score codes (below 10: (code+1)*100 points; 13, 14, 16: bonus
     * slots 3, 4, 6), no frame offsets. Kind 0 item 2 takes 2 hits and turns into kind 2, item 3
     * takes 3; kind 1 goes back down when hit; kinds 3 and 4 fly in from above and from the side.
     */
    static void object() throws Exception {
        Object[][] kinds = {
            {new int[] {-10, -40, 20, 40}, zones(0, 1, 2, 3, 4, 5, 6), new int[] {0, 1, 4, 6, 13, 14, 16}},
            {new int[] {-10, -40, 20, 40}, zones(7, 7, 7, 7), new int[] {0, 2, 3, 5}},
            {new int[] {-10, -40, 20, 40}, zones(8, 8), new int[] {3, 7}},
            {new int[] {-12, -30, 24, 30}, zones(9, 9), new int[] {2, 4}},
            {new int[] {-12, -30, 24, 30}, zones(10, 10), new int[] {3, 5}},
        };
        Res.Buf b = new Res.Buf().u8(kinds.length);
        for (Object[] k : kinds) {
            for (int v : (int[]) k[0]) b.le16(v);
            byte[] z = (byte[]) k[1];
            b.u8(z.length).bytes(z);
            int[] codes = (int[]) k[2];
            b.u8(codes.length);
            for (int c : codes) b.u8(c);
            b.u8(0);
        }
        b.save("/data/rt_object.dat");
    }

    /**
     * /data/rt_back.dat, per target type: no spawn rects, the holes (part offsets from the device
     * origin), no exits, timer 0, the front piece drawn at each hole, no track.
     */
    static void back() throws Exception {
        int[][][] holes = {
            {{-70, 0}, {0, 0}, {70, 0}},   // 0: row of three
            {{-45, 0}, {45, 0}},           // 1: row of two
            {{0, 0}},                      // 2: one
        };
        Res.Buf b = new Res.Buf().u8(holes.length);
        for (int[][] h : holes) {
            b.u8(0).u8(h.length);
            for (int[] p : h) b.le16(p[0]).le16(p[1]);
            b.u8(0).le16(0).u8(h.length);
            for (int i = 0; i < h.length; i++) b.u8(FRONT);
            b.le16(0);
        }
        b.save("/data/rt_back.dat");
    }

    // Devices: {target type, kind, x, y, delay s, up s, max targets, prop id, spawn type}.
    static final int[] FRONT3_K0 = {0, 0, 120, 215, 1, 6, 1, -1, -1};
    static final int[] FRONT3_K1 = {0, 1, 120, 215, 1, 6, 1, -1, -1};
    static final int[] MID2_K1 = {1, 1, 120, 160, 1, 6, -1, -1, -1};
    static final int[] MID2_K0 = {1, 0, 120, 160, 1, 6, -1, -1, -1};
    static final int[] BACK3_K0 = {0, 0, 120, 110, 2, 6, 1, -1, -1};
    static final int[] BACK3_K1 = {0, 1, 120, 110, 2, 6, 1, -1, -1};

    static int[] dev(int[] d, int upSeconds, int prop, int spawn) {
        int[] c = d.clone();
        c[5] = upSeconds;
        c[7] = prop;
        c[8] = spawn;
        return c;
    }

    static int[] fly(int kind, int x, int y, int upSeconds, int prop, int spawn) {
        return new int[] {2, kind, x, y, 1, upSeconds, -1, prop, spawn};
    }

    /**
     * /data/rt_level.dat: 12 levels: target (the code sets its own), par %, time s, unlock slot,
     * permit slot, shots (1000 = unlimited), devices. Prop targets hand the round on: a hit on a
     * target with prop id p starts the targets whose spawn type is p, and that target stops.
     */
    static void level() throws Exception {
        int[] par = {30, 30, 30, 30, 35, 0, 35, 35, 40, 40, 40, 0};
        int[] time = {60, 60, 60, 60, 70, 45, 80, 80, 90, 90, 100, 90};
        int[] unlock = {3, -1, 11, -1, 4, 12, -1, 13, -1, 15, -1, 17};
        int[] permit = {3, 3, 4, 3, 4, 6, 3, 4, 3, 4, 3, 6};
        int[] shots = {15, 15, 15, 18, 18, 1000, 22, 24, 28, 30, 34, 1000};
        int[][][] devices = {
            {FRONT3_K0, MID2_K1},
            {FRONT3_K0, dev(MID2_K1, 6, 0, -1), fly(3, 60, 80, 6, -1, 0)},
            {FRONT3_K1, BACK3_K0, fly(4, 190, 70, 6, -1, -1)},
            {FRONT3_K1, dev(MID2_K0, 6, 1, -1), fly(3, 60, 80, 6, 0, 1), fly(4, 190, 70, 6, -1, 0)},
            {FRONT3_K0, MID2_K1, dev(BACK3_K1, 6, 0, -1), fly(4, 190, 70, 5, -1, 0)},
            {FRONT3_K1, MID2_K0, BACK3_K1, fly(3, 60, 80, 5, -1, -1)},
            {dev(FRONT3_K0, 5, -1, -1), dev(MID2_K1, 5, 0, -1), dev(BACK3_K1, 5, -1, 0), fly(3, 60, 80, 5, -1, -1)},
            {dev(FRONT3_K1, 5, -1, -1), dev(MID2_K0, 5, -1, -1), dev(BACK3_K1, 5, 1, -1), fly(4, 190, 70, 5, 2, 1), fly(3, 60, 80, 5, 1, 2)},
            {dev(FRONT3_K0, 5, -1, -1), dev(MID2_K1, 5, -1, -1), dev(BACK3_K1, 5, -1, -1), fly(3, 60, 80, 5, -1, -1), fly(4, 190, 70, 5, -1, -1)},
            {dev(FRONT3_K1, 4, -1, -1), dev(MID2_K1, 4, 0, -1), dev(BACK3_K0, 4, -1, -1), fly(4, 190, 70, 4, 1, 0), fly(3, 60, 80, 4, 0, 1)},
            {dev(FRONT3_K1, 4, -1, -1), dev(MID2_K0, 4, -1, -1), dev(BACK3_K1, 4, -1, -1), fly(3, 60, 80, 4, -1, -1), fly(4, 190, 70, 4, -1, -1)},
            {dev(FRONT3_K0, 4, -1, -1), dev(MID2_K1, 4, -1, -1), dev(BACK3_K1, 4, -1, -1), fly(3, 60, 80, 4, -1, -1), fly(4, 190, 70, 4, -1, -1)},
        };
        Res.Buf b = new Res.Buf().u8(12);
        for (int l = 0; l < 12; l++) {
            b.le32(0).u8(par[l]).le16(time[l]).u8(unlock[l]).u8(permit[l]).le32(shots[l]);
            b.u8(devices[l].length);
            for (int[] d : devices[l]) {
                b.u8(d[0]).u8(d[1]).le16(d[2]).le16(d[3]);
                b.u8(0).u8(0);                     // status 0: the target cycles; count from the holes
                b.le16(d[4]).le16(d[5]);           // delay before refilling, time a figure stays up
                b.u8(-1).u8(d[6]);                 // max parts up (all), max targets
                b.le32(0).le16(0);                 // no track
                b.u8(d[7]).u8(d[8]);               // prop id, spawn type
                b.u8(0);                           // no frame indices
            }
        }
        b.save("/data/rt_level.dat");
    }

    /** /animation/ring_toss.ani: flat rectangles; rising frames only move the rectangle. */
    static void ani() throws Exception {
        Res.Ani a = new Res.Ani();
        a.anim(0, 3, 36, 4, 0x303030, -18, 0);             // Hopper: front lip of the hole
        a.anim(1, 1, 36, 10, 0x101010, -18, -5);           // Hopper: the hole
        int[] idle = {5, 49, 51, 53};                      // Hopper kind 1 idle, items 0..3
        for (int i = 0; i < 4; i++) a.anim(idle[i], 3, 20, 40, 0x60D060 + i * 0x100010, -10, -40);
        a.anim(8, 2, 20, 40, 0xA0F0A0, -10, -40);          // Hopper kind 1 hit
        a.anim(18, 8, 16, 6, 0xFFE000);                    // Walker 1: the ring in flight
        a.anim(23, 1, 95, 20, 0xFF6020, -115, 35);         // AimScreen power bar (clipped)
        a.anim(24, 4, 30, 20, 0x20C020, 25, 35);           // AimScreen fire button
        a.anim(25, 1, 30, 20, 0x806040, -15, 18);          // AimScreen thrower base
        a.anim(26, 1, 44, 8, 0x202020, -22, 34);           // AimScreen base shadow
        a.anim(35, 1, 240, 14, 0xC02020, 0, 20);           // Stage level 1 backdrop: awning
        a.anim(54, 1, 12, 12, 0xF0F0F0, 0, 0);             // Stage level 1 drifting scroller
        int[] bubble = new int[6];                         // Stage level 1 bubble, rising
        for (int k = 0; k < 6; k++) bubble[k] = a.frame(new int[] {a.image(6, 6, Res.Ani.shade(0xA0E0FF, k)), -3, -3 - 4 * k});
        a.sequence(55, 0, bubble);
        int[] leg = new int[5];                            // pole under a ground figure, rising
        for (int k = 0; k < 5; k++) leg[k] = a.frame(new int[] {a.image(6, 40, 0x707070), -3, 25 - 55 * k / 4});
        a.sequence(LEG, 0, leg);
        a.anim(FRONT, 1, 44, 12, 0x8A5A2A, -22, 3);        // counter front at each hole
        a.anim(FLASH, 4, 32, 48, 0xFFFF80, -16, -44);      // hit flash behind the figure
        a.anim(RING, 3, 24, 6, 0xFFE000, -12, -43);        // the ring caught on the figure
        for (int s = 0; s < SET_RGB.length; s++) {
            boolean air = s >= 9;
            int w = air ? 24 : 20, h = air ? 30 : 40;
            int[] f = new int[5];
            for (int k = 0; k < 5; k++) {
                // Ground figures rise from below the hole (hidden by the clip) to standing.
                int dy = air ? -h : 15 - (15 + h) * k / 4;
                f[k] = a.frame(new int[] {a.image(w, h, Res.Ani.shade(SET_RGB[s], k)), -w / 2, dy});
            }
            a.sequence(rise(s), 0, f);
            a.anim(rise(s) + 1, 4, w, h, SET_RGB[s], -w / 2, -h);
            a.anim(rise(s) + 2, 7, w, h, SET_RGB[s], -w / 2, -h);
        }
        a.save("/animation/ring_toss.ani");
    }
}
