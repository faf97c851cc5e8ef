// Generator of the BB gun (game 3) data: part types, target types, twelve levels and the sprite
// sheet, in the layouts GameData and SpriteSheet read. Placeholder art: flat rectangles.
// Written by ResourceGen, which calls write().

public final class BbGunData {
    public static void write() throws Exception {
        objects();
        backs();
        levels();
        ani();
    }

    // Part kinds (ScrollingTarget.stateIndex): sprite ids, score codes, icon (and hit) offsets, one per state.
    // Codes 0..4 score 100..500; 13 = bonus slot 3 (clock stop), 18 = slot 8, 26 = slot 16 (its hit
    // on kind 6 spawns a kind 3 special). Codes 5..9 and other bonus codes are not in the tier table.
    static final int[][] SPRITES = {{3}, {4}, {5}, {6}, {}, {}, {7, 8, 9}, {10}, {11}};
    static final int[][] CODES = {{0, 1, 2}, {1, 2, 13}, {4}, {3}, {2, 3, 13}, {0, 1}, {0, 2, 26}, {1, 3, 18}, {0, 1, 2}};
    static final int[] STATES = {1, 1, 1, 1, 1, 1, 3, 3, 4};

    /** /data/bb_object.dat: per part kind: hit box, sprite ids, score codes, icon offsets. */
    static void objects() throws Exception {
        Res.Buf b = new Res.Buf().u8(SPRITES.length);
        for (int k = 0; k < SPRITES.length; k++) {
            b.le16(-10).le16(-10).le16(20).le16(20);
            b.u8(SPRITES[k].length);
            for (int s : SPRITES[k]) b.u8(s);
            b.u8(CODES[k].length);
            for (int c : CODES[k]) b.u8(c);
            b.u8(STATES[k]);
            for (int i = 0; i < STATES[k]; i++) b.le16(0).le16(SPRITES[k].length > 0 ? -14 : 0);   // face above the part's sprite
        }
        b.save("/data/bb_object.dat");
    }

    /** /data/bb_back.dat: 14 target types; only the move points (tracks) and flag bytes are used; 13 is the timer. */
    static void backs() throws Exception {
        int[][] tracks = new int[14][];
        tracks[0] = new int[] {-20, 0, 40, 45, 100, 0, 160, 25, 200, 0, 260, 0};      // hills: kinds 0, 8
        tracks[1] = new int[] {-20, -40, 260, -40};                                     // flat, 40 px up
        tracks[3] = new int[] {-20, 0, 40, -30, 80, -30, 140, 10, 200, 10, 260, 0};    // slopes: kinds 6, 7
        tracks[10] = tracks[1];
        byte[][] flags = new byte[14][];
        flags[10] = new byte[] {0, 0, 1, 2};   // kind 4: [1 + part] = index into its score codes
        flags[1] = flags[10];
        flags[13] = new byte[] {12};           // the timer target's sprite
        Res.Buf b = new Res.Buf().u8(14);
        for (int t = 0; t < 14; t++) {
            b.u8(0).u8(0).u8(0).le16(0);        // spawn rects, trigger points, exit points, timer
            byte[] f = flags[t] == null ? new byte[0] : flags[t];
            b.u8(f.length).bytes(f);
            int[] p = tracks[t] == null ? new int[0] : tracks[t];
            b.le16(p.length / 2);
            for (int v : p) b.le16(v);
        }
        b.save("/data/bb_back.dat");
    }

    /** A device: {type, kind, x, y, parts, delay, up time, max targets, speed (px/frame x 4096 x 20), spawn type, value}. */
    static void device(Res.Buf b, int type, int kind, int x, int y, int parts, int delay, int up,
                       int maxTargets, int weight, int spawnType, int value) {
        b.u8(type).u8(kind).le16(x).le16(y).u8(0).u8(parts).le16(delay).le16(up);
        b.u8(-1).u8(maxTargets).le32(weight).le16(0).u8(-1).u8(spawnType);
        b.u8(1).le16(value);
    }

    /** /data/bb_level.dat: 12 levels; device 4 always holds the kind 2 specials (its y bounds their drop). */
    static void levels() throws Exception {
        int[] par = {30, 30, 35, 35, 40, 40, 40, 45, 45, 50, 50, 50};
        int[] time = {60, 60, 60, 60, 60, 75, 60, 60, 60, 60, 60, 90};
        int[] unlock = {0, 1, 2, -1, 3, 4, 5, 6, -1, 7, 8, 9};
        int[] permit = {3, 16, 3, 8, 16, 3, 3, 16, 8, 3, 16, 3};
        int[] coins = {30, 30, 30, 30, 40, 1000, 30, 30, 40, 40, 40, 1000};
        Res.Buf b = new Res.Buf().u8(12);
        for (int l = 0; l < 12; l++) {
            int v = 20 * 4096 * (4 + l / 3) / 4;   // 1 px/frame, faster every three levels
            int dir = l % 2 == 0 ? 1 : -1;
            b.le32(800).u8(par[l]).le16(time[l]).u8(unlock[l]).u8(permit[l]).le32(coins[l]);
            b.u8(7);
            device(b, 0, 0, 0, 120, 4, 1, 5, 1, v * dir, -1, 2);                 // hills, kind 0
            if (l % 2 == 0) {
                device(b, 10, 4, 0, 90, 3, 2, 4, 1, -v / 2, -1, 2);              // pulled up, bonus sprite
                device(b, 3, 6, 0, 230, 3, 1, 5, 1, v, -1, 1);                    // slopes, kind 6
                device(b, 1, 1, 0, 280, 3, 1, 5, 1, -v, -1, 3);                   // bouncing
            } else {
                device(b, 1, 5, 0, 90, 3, 2, 4, 1, v / 2, -1, 1);                 // launched
                device(b, 3, 7, 0, 230, 3, 1, 5, 1, -v, -1, 1);                   // slopes, kind 7
                device(b, 0, 8, 0, 250, 3, 1, 5, 1, v, -1, 3);                    // tiered by height
            }
            device(b, 2, 2, 0, 120, 2, 1, 5, -1, 0, 9, 4);                        // specials of kind 0
            device(b, 2, 3, 0, 230, 2, 1, 5, -1, 0, 9, 2);                        // specials of kind 6
            device(b, 13, -1, 200, 40, 0, 0, 0, -1, 0, 9, 0);                     // timer, restarted by kind 0 hits
        }
        b.save("/data/bb_level.dat");
    }

    /** /animation/bb_gun.ani: every id Stage, ScrollingTarget, Walker, ContinuePrompt and the data ask for. */
    static void ani() throws Exception {
        Res.Ani a = new Res.Ani();
        a.anim(2, 1, 240, 16, 0x5A3A1A, 0, 296);                   // counter along the bottom
        a.anim(3, 1, 24, 16, 0xE0E040);                             // kind 0
        a.anim(4, 4, 20, 20, 0x40C0E0);                             // kind 1 (animated)
        a.anim(5, 1, 18, 18, 0xFF8000);                             // kind 2 special
        a.anim(6, 1, 18, 18, 0xFF40A0);                             // kind 3 special
        for (int i = 7; i <= 9; i++) a.anim(i, 3, 22, 14, 0x30A030 + (i - 7) * 0x202000); // kind 6 items: 3 slope frames
        a.anim(10, 3, 22, 14, 0x2060C0);                            // kind 7: 3 slope frames
        a.anim(11, 4, 20, 20, 0xA0A0A0);                            // kind 8: 4 tiers
        a.anim(12, 20, 24, 24, 0x20E020);                           // timer target: plays once when restarted
        a.anim(16, 6, 22, 22, 0xFFFFFF);                            // cursor: 6 tiers
        int[] icon = {0xD02020, 0x2020D0, 0x20A020, 0xD0A020, 0x802080};
        for (int i = 17; i <= 21; i++) a.anim(i, 6, 12, 12, icon[i - 17]); // score faces: 6 tiers
        for (int i = 22; i <= 24; i++) a.anim(i, 6, 30 - (i - 22) * 6, 4, 0xFFFF00, -15 + (i - 22) * 3, -16); // tier markers: exactly 6 frames
        int cross = a.frame(new int[] {a.image(20, 2, 0xFF0000), -10, -1}, new int[] {a.image(2, 20, 0xFF0000), -1, -10});
        a.sequence(25, 0, cross);                                   // crosshair
        int[] bonus = {0x00E0E0, 0x00C0C0, 0x00A0A0, 0x008080, 0x006060};
        int[] ids = {31, 30, 29, 27, 28};
        for (int i = 0; i < 5; i++) a.anim(ids[i], 1, 14, 14, bonus[i]);  // bonus icons, slots 0..4
        a.anim(33, 6, 16, 16, 0xFFD800, -8, -20);                   // bonus sprite of type 10
        a.anim(35, 1, 14, 14, 0xC0C0C0);                            // bonus icon, slots 5..9
        a.anim(38, 4, 6, 10, 0xE0C060);                             // BB: shot in flight, shots left
        a.save("/animation/bb_gun.ani");
    }
}
