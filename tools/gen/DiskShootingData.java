// Generator of the disk shooting (game 4) data: part types, target (group) shapes, twelve levels
// and the sprite sheet, in the layouts GameData and SpriteSheet read. Placeholder art: flat
// rectangles.
// Written by ResourceGen, which calls write().

public final class DiskShootingData {
    public static void write() throws Exception {
        objects();
        backs();
        levels();
        ani();
    }

    // Actor types (stateIndex): score codes. Codes 0..4 score 100..500 (hit radius 20, 17, 17, 12,
    // 12 px); 13 = bonus slot 3 (clock stop), 19 = bonus slot 9 (brings the floating target).
    // Type 0 is also every stacked child's type (its first code is the child's). Type 5 stands up
    // from the start; 4 and 8 play their stick sprite while falling. Type 9 is the floating ringed
    // target: its rings score codes 0, 1, 2 (outer to inner).
    static final int[][] CODES = {{0, 1}, {1, 2}, {3, 4}, {0, 1, 2, 19}, {2, 3}, {4}, {0, 2, 4}, {1, 3, 13}, {2, 4}, {0, 1, 2}};
    static final int STICK = 20, STICK_ANIMATED = 21, RING = 24;
    // A disk pops up 36 px above its lane's line and rests 62 px lower, under the next lane's strip.
    // After a fall it climbs back in 5 px steps until it reaches the rest depth.
    static final int POP_Y = -36, REST = 62;

    /** /data/sd_object.dat: per type: box (x, y, w, h = rest depth), sprite ids, codes, no pairs. */
    static void objects() throws Exception {
        Res.Buf b = new Res.Buf().u8(CODES.length);
        for (int t = 0; t < CODES.length; t++) {
            if (t == 9) b.le16(-75).le16(-75).le16(150).le16(0);
            else b.le16(-20).le16(-20).le16(40).le16(REST);
            int sprite = t == 9 ? RING : t == 4 || t == 8 ? STICK_ANIMATED : STICK;
            b.u8(CODES[t].length);
            for (int c : CODES[t]) b.u8(sprite);
            b.u8(CODES[t].length);
            for (int c : CODES[t]) b.u8(c);
            b.u8(0);
        }
        b.save("/data/sd_object.dat");
    }

    // Group shapes (typeId 0..13): disk count and the Actor types its disks are drawn from. Shape 10
    // draws its disks in front of its stand and never draws children, so it runs on lanes 0 and 4
    // only. Shape 14 holds the floating target (its part is made by ShootingGallery).
    static final int[][] SHAPES = {{1, 0}, {2, 0, 1}, {3, 0, 1, 2}, {1, 3}, {2, 1, 4}, {3, 2, 5}, {1, 6},
        {2, 7}, {3, 8, 3}, {2, 1, 2, 3}, {3, 0, 1, 2, 3, 4}, {1, 4}, {2, 5, 6}, {3, 7, 8, 3}};

    /** /data/sd_back.dat: 15 group shapes: width (first spawn rect), disk spots, child spots, flags. */
    static void backs() throws Exception {
        Res.Buf b = new Res.Buf().u8(SHAPES.length + 1);
        for (int s = 0; s <= SHAPES.length; s++) {
            int n = s < SHAPES.length ? SHAPES[s][0] : 0;
            int w = 10 + 40 * n;
            b.u8(1).le16(0).le16(-56).le16(s < SHAPES.length ? w : 0).le16(56);
            b.u8(n);                                        // trigger points: the disks' spots
            for (int k = 0; k < n; k++) b.le16(25 + 40 * k).le16(POP_Y);
            b.u8(n);                                        // exit points: the stacked child's spot
            for (int k = 0; k < n; k++) b.le16(25 + 40 * k).le16(POP_Y);
            b.le16(0);
            if (s < SHAPES.length) {                        // stand sprite, then 100 + Actor types
                b.u8(SHAPES[s].length).u8(s == 10 ? 13 : 9 + n);
                for (int k = 1; k < SHAPES[s].length; k++) b.u8(100 + SHAPES[s][k]);
            } else {
                b.u8(1).u8(14);
            }
            b.le16(0);
        }
        b.save("/data/sd_back.dat");
    }

    // Per level: target (overridden by the code), par %, time s, unlock slot, permit slot, shots.
    static final int[] PAR = {30, 30, 35, 35, 40, 40, 45, 45, 50, 50, 55, 60};
    static final int[] TIME = {60, 60, 60, 60, 70, 70, 70, 70, 80, 80, 90, 90};
    static final int[] UNLOCK = {-1, 9, -1, 3, -1, 14, -1, -1, 4, -1, -1, 19};
    static final int[] PERMIT = {9, 3, 9, 3, 9, 3, 9, 3, 9, 3, 9, 9};
    static final int[] SHOTS = {20, 20, 22, 22, 25, 25, 30, 30, 35, 35, 40, 45};
    // Per level and lane 0..4: lane speed in tenths of a px per frame, then the shapes it draws.
    static final int[][][] LANES = {
        {{8, 0, 1}, {10, 0, 1}, {8, 1, 3}, {10, 0, 2}, {8, 0, 10}},
        {{10, 0, 1, 3}, {8, 1, 2}, {10, 3, 4}, {8, 0, 7}, {10, 2, 10}},
        {{10, 1, 3, 6}, {12, 2, 4}, {10, 3, 6}, {12, 1, 7}, {10, 10, 11}},
        {{12, 3, 4, 6}, {10, 4, 5}, {12, 6, 7}, {10, 2, 9}, {12, 10, 6}},
        {{12, 4, 7, 10}, {14, 5, 8}, {12, 7, 9}, {14, 4, 11}, {12, 10, 8}},
        {{14, 5, 9, 10}, {12, 8, 9}, {14, 9, 12}, {12, 5, 13}, {14, 10, 12}},
        {{14, 6, 10, 11}, {16, 9, 12}, {14, 11, 13}, {16, 8, 12}, {14, 10, 13}},
        {{16, 7, 11, 12}, {14, 12, 13}, {16, 13, 2}, {14, 9, 11}, {16, 10, 11}},
        {{16, 8, 12, 13}, {18, 13, 5}, {16, 2, 8}, {18, 12, 13}, {16, 10, 5}},
        {{18, 9, 13, 10}, {16, 5, 8}, {18, 8, 12}, {16, 13, 2}, {18, 10, 13}},
        {{18, 10, 12, 13}, {20, 8, 13}, {18, 12, 5}, {20, 5, 9}, {18, 10, 12}},
        {{20, 10, 13, 5}, {20, 13, 12}, {20, 5, 8}, {20, 12, 13}, {20, 10, 8}},
    };

    /** /data/sd_level.dat: 12 levels; devices 0..4 are the lanes, device 5 the floating target. */
    static void levels() throws Exception {
        Res.Buf b = new Res.Buf().u8(12);
        for (int l = 0; l < 12; l++) {
            b.le32(0).u8(PAR[l]).le16(TIME[l]).u8(UNLOCK[l]).u8(PERMIT[l]).le32(SHOTS[l]).u8(6);
            int delay = l < 4 ? 3 : l < 8 ? 2 : 1;          // x20 frames: mean wait before a pop
            int up = l < 6 ? 3 : 2;                          // x20 frames a popped disk stays up
            for (int j = 0; j <= 5; j++) {
                int[] lane = j < 5 ? LANES[l][j] : new int[] {0, 14};
                int gap = 30 + 10 * ((l + j) % 3);
                b.u8(lane[1]).u8(-1).le16(j < 5 ? 0 : 120).le16(j < 5 ? 64 * (j + 1) : -150);
                b.u8(0).u8(0).le16(delay).le16(up).u8(-1).u8(-1);
                b.le32(lane[0] * 4096 * 2).le16(0).u8(-1).u8(-1);   // weight: /20 per frame
                b.u8(lane.length).le16(gap);                 // frame indices: gap, then shapes
                for (int k = 1; k < lane.length; k++) b.le16(lane[k]);
            }
        }
        b.save("/data/sd_level.dat");
    }

    /** /animation/shoot_disks.ani. */
    static void ani() throws Exception {
        Res.Ani a = new Res.Ani();
        int[] size = {40, 34, 24};                           // disks: 2 x hit radius
        int[] rgb = {0xFF8000, 0xE03030, 0xC020C0};
        for (int i = 0; i < 3; i++) {                        // frames = rising phases 0, 1, 2
            int s = size[i];
            a.sequence(i, 0, a.frame(new int[] {a.image(s, 4, rgb[i]), -s / 2, -2}),
                a.frame(new int[] {a.image(s, s / 2, rgb[i]), -s / 2, -s / 4}),
                a.frame(new int[] {a.image(s, s, rgb[i]), -s / 2, -s / 2}));
        }
        for (int i = 3; i <= 7; i++) a.anim(i, 1, 10, 10, 0x202020 + (i - 3) * 0x303000);  // code marks
        a.anim(9, 3, 6, 6, 0x303030);                        // shot
        for (int n = 1; n <= 3; n++) a.anim(9 + n, 1, 10 + 40 * n, 12, 0x806040, 0, -12);  // stands
        a.anim(13, 1, 130, 12, 0x406080, 0, -12);            // shape 10's stand
        a.anim(14, 1, 2, 40, 0x404040, -1, -115);            // floating target's string
        a.anim(STICK, 1, 4, 40, 0x604020, -2, 0);
        a.anim(STICK_ANIMATED, 4, 4, 40, 0x604020, -2, 0);
        a.anim(RING, 4, 150, 150, 0xFFFFFF);                 // frame = ring hit (0 none)
        a.anim(28, 2, 8, 8, 0xFF0000);                       // crosshair
        int[] prize = {29, 30, 31, 34, 35};                  // bonus codes 10..14 marks
        for (int i = 0; i < prize.length; i++) a.anim(prize[i], 1, 12, 12, 0xFFD800);
        a.anim(33, 1, 8, 8, 0xFFD800);
        a.save("/animation/shoot_disks.ani");
    }
}
