// Egg toss (game 0) data: part types, target types, twelve levels and the sprite sheet, in the
// little-endian layouts GameData reads (the .ani is big-endian, through Res.Ani).
// Written by ResourceGen, which calls write().

public final class EggTossData {
    public static void write() throws Exception {
        object();
        back();
        level();
        ani();
    }

    /** Sprite id of a score code: 40 + code for points (0..9), 50 + slot for bonus codes (10..19). */
    static int sprite(int code) {
        return code < 10 ? 40 + code : 50 + code - 10;
    }

    /**
     * Score codes per part type (Carriage stateIndex = the device cost). Code 15 is bonus slot 5
     * (three eggs), 13 slot 3 (clock stop), 14 slot 4 (long clock stop), 10 slot 0 (speed up);
     * a bonus shows only where the level permits it.
     */
    static final int[][] CODES = {
        {0, 1, 15}, {1, 2, 13}, {0, 1}, {0, 1, 2, 15}, {1, 2, 14}, {2, 3, 15},
        {0, 2, 13}, {2, 4, 15}, {1, 3, 14}, {0, 1, 2, 10}, {2, 3, 4, 15},
    };

    /** /data/et_object.dat: per part type a hit box, sprite ids, score codes, frame offsets. */
    static void object() throws Exception {
        Res.Buf b = new Res.Buf().u8(CODES.length);
        for (int t = 0; t < CODES.length; t++) {
            int s = t == 7 || t == 10 ? 20 : 24;         // movers are a little smaller
            b.le16(-s / 2).le16(-s / 2).le16(s).le16(s);
            int[] c = CODES[t];
            b.u8(c.length);
            for (int code : c) b.u8(sprite(code));
            b.u8(c.length);
            for (int code : c) b.u8(code);
            b.u8(c.length);
            for (int k = 0; k < c.length; k++) b.le16(0).le16(0);
        }
        b.save("/data/et_object.dat");
    }

    /**
     * Target types: part offsets (trigger points), target sprite id (first flag byte) and track
     * (move points, a closed path relative to the device origin).
     */
    static final int[][][] PARTS = {
        {{-60, 0}, {-20, 0}, {20, 0}, {60, 0}},   // 0: row of four
        {{-40, 0}, {0, 0}, {40, 0}},              // 1: row of three
        {{-20, 0}, {20, 0}},                      // 2: pair
        {{-40, 0}, {0, 0}, {40, 0}},              // 3: conveyor of three
        {{0, 0}, {0, 50}},                        // 4: column of two
        {},                                       // 5: single (device part count)
    };
    static final int[][][] TRACKS = {
        {},
        {{0, 0}, {60, 0}},
        {{-60, 0}, {60, 0}},
        {{0, 0}, {100, 0}},
        {{0, 0}, {0, 40}},
        {{0, 0}, {80, 0}, {80, 40}, {0, 40}},
    };
    static final int[] RAIL = {150, 110, 70, 110, 30, 30};   // target sprite width per type

    /** /data/et_back.dat: per target type spawn rects, trigger points, exits, timer, flags, moves. */
    static void back() throws Exception {
        Res.Buf b = new Res.Buf().u8(PARTS.length);
        for (int t = 0; t < PARTS.length; t++) {
            b.u8(0);                                           // spawn rects
            b.u8(PARTS[t].length);
            for (int[] p : PARTS[t]) b.le16(p[0]).le16(p[1]);
            b.u8(0);                                           // exit points
            b.le16(0);                                         // timer
            b.u8(1).u8(33 + t);                                // flags: target sprite id
            b.le16(TRACKS[t].length);
            for (int[] p : TRACKS[t]) b.le16(p[0]).le16(p[1]);
        }
        b.save("/data/et_back.dat");
    }

    /** One device: {type, cost, x, y, parts, delay, speed, maxUp, maxMissing, weight, skill, prop, spawn}. */
    static void device(Res.Buf b, int[] d) {
        b.u8(d[0]).u8(d[1]).le16(d[2]).le16(d[3]);
        b.u8(0).u8(d[4]);                       // status 0 (cycles), part count without triggers
        b.le16(d[5]).le16(d[6]);                // refill delay, time up (units of 20 frames)
        b.u8(d[7]).u8(d[8]);                    // max parts up, parts missing before a refill
        b.le32(d[9]).le16(d[10]);               // speed (4096 * 20 = 1 px per frame), start px
        b.u8(d[11]).u8(d[12]);                  // prop id, spawn type
        b.u8(0);                                // frame indices
    }

    static final int PX = 4096 * 20;            // device weight of one pixel per frame

    /**
     * Per level: par %, time s, unlock slot, permit slot, shots (>= 1000 unlimited), devices. Cost
     * 10 cycles on its own, so a prop on it keeps handing the round on; costs 1 and 8 take turns.
     */
    static final Object[][] LEVELS = {
        {30, 60, 5, 5, 15, new int[][] {
            {0, 0, 120, 110, 0, 1, 4, 3, 2, 0, 0, -1, -1},
            {1, 3, 90, 190, 0, 1, 4, -1, 2, PX / 2, 0, -1, -1}}},
        {30, 60, -1, 0, 15, new int[][] {
            {0, 9, 120, 100, 0, 1, 4, 3, 2, 0, 0, -1, -1},
            {3, 7, 70, 180, 0, 1, 5, -1, 2, PX / 2, 0, -1, -1}}},
        {35, 60, 10, 5, 15, new int[][] {
            {2, 10, 120, 90, 0, 1, 4, -1, -1, PX / 2, 60, -1, -1},
            {0, 3, 120, 170, 0, 1, 4, 3, 2, 0, 0, -1, -1}}},
        {35, 60, -1, 3, 15, new int[][] {
            {0, 0, 120, 100, 0, 2, 3, 3, 2, 0, 0, -1, -1},
            {5, 5, 70, 170, 1, 1, 4, -1, -1, PX, 0, -1, -1},
            {4, 6, 210, 140, 0, 1, 4, -1, -1, PX / 4, 0, -1, -1}}},
        {40, 75, 3, 5, 20, new int[][] {
            {2, 10, 120, 90, 0, 1, 4, -1, -1, PX, 0, 2, -1},
            {3, 7, 70, 170, 0, 1, 5, -1, 2, PX / 2, 0, -1, 2},
            {0, 3, 120, 240, 0, 1, 4, 3, 2, 0, 0, -1, -1}}},
        {30, 60, 11, 4, 1000, new int[][] {
            {0, 0, 120, 80, 0, 1, 3, 3, 2, 0, 0, -1, -1},
            {1, 4, 90, 150, 0, 1, 3, -1, 2, PX, 30, -1, -1},
            {2, 10, 120, 220, 0, 1, 3, -1, -1, -PX, 100, -1, -1}}},
        {40, 75, -1, 3, 20, new int[][] {
            {0, 1, 120, 80, 0, 1, 3, 3, 2, 0, 0, -1, -1},
            {1, 1, 90, 150, 0, 1, 3, -1, 2, PX / 2, 0, -1, -1},
            {2, 10, 120, 220, 0, 1, 3, -1, -1, PX, 0, -1, -1}}},
        {40, 75, 12, 4, 20, new int[][] {
            {0, 8, 120, 80, 0, 1, 3, 3, 2, 0, 0, -1, -1},
            {3, 7, 70, 150, 0, 1, 4, -1, 2, PX, 0, -1, -1},
            {4, 6, 30, 200, 0, 1, 3, -1, -1, PX / 2, 0, -1, -1},
            {5, 5, 140, 230, 1, 1, 3, -1, -1, PX, 20, -1, -1}}},
        {45, 90, 4, 5, 25, new int[][] {
            {2, 10, 120, 70, 0, 1, 3, -1, -1, PX, 0, 1, -1},
            {0, 0, 120, 140, 0, 1, 3, 3, 2, 0, 0, -1, 1},
            {3, 7, 70, 210, 0, 1, 4, -1, 2, PX, 0, -1, -1},
            {5, 9, 60, 250, 1, 1, 3, -1, -1, PX, 0, -1, -1}}},
        {45, 90, -1, 5, 25, new int[][] {
            {0, 0, 120, 70, 0, 1, 3, 3, 2, 0, 0, -1, -1},
            {1, 5, 90, 130, 0, 1, 3, -1, 2, -PX, 0, -1, -1},
            {2, 10, 120, 190, 0, 1, 3, -1, -1, PX * 3 / 2, 0, -1, -1},
            {3, 7, 70, 250, 0, 1, 4, -1, 2, PX, 0, -1, -1}}},
        {50, 90, 13, 3, 30, new int[][] {
            {0, 9, 120, 70, 0, 1, 2, 3, 2, 0, 0, -1, -1},
            {1, 1, 90, 130, 0, 1, 3, -1, 2, PX, 0, -1, -1},
            {1, 1, 90, 190, 0, 1, 3, -1, 2, -PX, 0, -1, -1},
            {2, 10, 120, 250, 0, 1, 3, -1, -1, PX * 3 / 2, 0, -1, -1}}},
        {50, 120, 14, 4, 1000, new int[][] {
            {0, 0, 120, 60, 0, 1, 2, 3, 2, 0, 0, -1, -1},
            {1, 8, 90, 110, 0, 1, 3, -1, 2, PX, 0, -1, -1},
            {3, 7, 70, 160, 0, 1, 4, -1, 2, PX, 0, -1, -1},
            {2, 10, 120, 210, 0, 1, 3, -1, -1, PX * 3 / 2, 0, -1, -1},
            {5, 4, 30, 250, 1, 1, 3, -1, -1, PX, 0, -1, -1}}},
    };

    /** /data/et_level.dat: target (replaced by the code), par, time, unlock, permit, shots, devices. */
    static void level() throws Exception {
        Res.Buf b = new Res.Buf().u8(LEVELS.length);
        for (Object[] l : LEVELS) {
            b.le32(0).u8((Integer) l[0]).le16((Integer) l[1]).u8((Integer) l[2]).u8((Integer) l[3]);
            b.le32((Integer) l[4]);
            int[][] d = (int[][]) l[5];
            b.u8(d.length);
            for (int[] e : d) device(b, e);
        }
        b.save("/data/et_level.dat");
    }

    /** /animation/egg_toss.ani: every id the egg toss classes and data ask for. */
    static void ani() throws Exception {
        Res.Ani a = new Res.Ani();
        a.anim(27, 1, 240, 40, 0x8A5A2A, 0, 280);               // Stage: the counter
        a.anim(28, 4, 8, 10, 0xF8F0E0);                           // Walker 0: the egg in flight
        a.anim(30, 1, 16, 24, 0x2050C0, -8, -24);                 // ScrollPanel: the thrower
        a.anim(31, 1, 12, 44, 0x303030, 0, -44);                  // the gauge tube
        a.anim(32, 1, 12, 44, 0xF08020, 0, -44);                  // the gauge fill (clipped)
        for (int t = 0; t < RAIL.length; t++)                     // targets: a rail under the parts,
            a.anim(33 + t, 2, RAIL[t], 6, 0x606060 + t * 0x100800, -RAIL[t] / 2, 14); // frame 1 when stopped
        int[] rgb = {0xFFFFFF, 0xFFE060, 0xFFA040, 0xFF6060, 0xE040E0};
        for (int c = 0; c < rgb.length; c++) part(a, sprite(c), rgb[c]);
        for (int s = 0; s < 10; s++) part(a, sprite(10 + s), 0x30C0F0);
        a.save("/animation/egg_toss.ani");
    }

    /** A part: four frames from open (full 24 px) to closed (a quarter), standing on its base. */
    static void part(Res.Ani a, int id, int rgb) {
        int[] f = new int[4];
        for (int k = 0; k < 4; k++) {
            int h = 24 - k * 6;
            f[k] = a.frame(new int[] {a.image(24, h, Res.Ani.shade(rgb, k)), -12, 12 - h});
        }
        a.sequence(id, 0, f);
    }
}
