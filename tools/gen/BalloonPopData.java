// Balloon pop (game 2) data: part types, target types, twelve levels and the sprite sheet, in the
// layouts GameData and SpriteSheet read. Placeholder art only: flat one-colour rectangles.
// Written by ResourceGen, which calls write().

public final class BalloonPopData {
    public static void write() throws Exception {
        Res.Ani ani = new Res.Ani();
        ani.anim(0, 3, 4, 10, 0xF0F0F0);            // Walker type 2: the dart
        ani.anim(7, 3, 30, 12, 0x8A6A3A);           // critter 5: the box under the lid
        ani.anim(16, 1, 8, 8, 0x606060);            // critter 7: the hub of the group
        ani.anim(18, 4, 24, 28, 0x8040C0);          // critter 9: appear and active
        ani.anim(19, 1, 30, 6, 0x402060);           // critter 9 once hit
        ani.anim(20, 1, 10, 10, 0xFF2020);          // PlayScreen crosshair (the shot's hit box)
        int pop = 21;
        ani.anim(pop, 3, 16, 8, 0xFFFFFF);          // every hit animation
        next = 22;

        // Part types (stateIndex 0..9): hit box, per item {appear, active, hit} ids, score codes
        // (10 + slot = bonus), phase timings in frames {claim, hold the slot, wait}.
        Res.Buf o = new Res.Buf().u8(10);
        int[][] slow = {{10, 30}, {60, 140}, {10, 40}};
        part(o, ani, pop, 20, 24, new int[] {0xE03030, 0x3050E0, 0x30B040, 0xF0C020, 0x20D0D0},
                new int[] {0, 1, 2, 17, 13}, slow);                                   // 0 edge walker; item 2 splits
        part(o, ani, pop, 12, 14, new int[] {0x90E090}, new int[] {1}, slow);         // 1 child of 0 item 2
        part(o, ani, pop, 18, 22, new int[] {0xF08020, 0xF060B0}, new int[] {0, 1}, slow); // 2 faller
        part(o, ani, pop, 20, 24, new int[] {0xE0E040, 0xE0E0E0}, new int[] {2, 3}, slow); // 3 on the row
        part(o, ani, pop, 20, 24, new int[] {0xA040E0, 0x20A0A0, 0xF0C020, 0x20D0D0},
                new int[] {2, 4, 17, 13}, slow);                                      // 4 edge walker
        part(o, ani, pop, 26, 16, new int[] {0xC0A070}, new int[] {3}, slow);         // 5 lid of a box
        part(o, ani, pop, 16, 20, new int[] {0x60B0F0, 0xB0F040}, new int[] {4, 5}, slow); // 6 riser
        part(o, ani, pop, 22, 26, new int[] {0xD020D0}, new int[] {2}, slow);         // 7 group
        part(o, ani, pop, 12, 14, new int[] {0xF0A0C0}, new int[] {1}, slow);         // 8 child of 7
        o.le16(-12).le16(-14).le16(24).le16(28);                                      // 9 dropper
        o.u8(3).u8(18).u8(18).u8(pop).u8(1).u8(5);
        timings(o, slow);
        o.save("/data/bp_object.dat");

        // Target types: trigger points (part offsets) and move points (the track), relative to
        // the device origin. 0 free (critters place themselves), 1 row, 2 group loop, 3 dropper,
        // 4 box row.
        Res.Buf b = new Res.Buf().u8(5);
        type(b, new int[0], new int[0]);
        type(b, new int[] {-60, 0, -20, 0, 20, 0, 60, 0}, new int[] {-25, 0, 25, 0});
        type(b, new int[] {0, 0}, new int[] {-50, -20, 50, -20, 50, 20, -50, 20});
        type(b, new int[] {0, 0}, new int[0]);
        type(b, new int[] {-50, 0, 50, 0}, new int[] {-20, 0, 20, 0});
        b.save("/data/bp_back.dat");

        int[] target = {800, 800, 900, 800, 1000, 1000, 2000, 2000, 3500, 3500, 4500, 5500};
        int[] par = {20, 25, 25, 30, 30, 20, 35, 35, 40, 40, 45, 25};
        int[] time = {60, 60, 60, 60, 70, 40, 70, 75, 80, 80, 90, 60};
        int[] unlock = {-1, 7, -1, 3, -1, 11, -1, 4, -1, 12, -1, 19};
        int[] shots = {20, 25, 25, 30, 30, 1000, 30, 35, 35, 40, 40, 1000};
        Res.Buf l = new Res.Buf().u8(12);
        for (int i = 0; i < 12; i++) {
            l.le32(target[i]).u8(par[i]).le16(time[i]).u8(unlock[i]).u8(i % 2 == 0 ? 7 : 3).le32(shots[i]);
            int delay = Math.max(1, 3 - i / 4), track = 40960 + i * 8192, kids = 3 + i / 6;
            l.u8(7);
            // type, cost, origin, sizeY, delay, max parts up, track speed, prop id, spawn type, shorts
            device(l, 0, 0, 0, 0, 0, delay, 3, 0, -1, -1, 4);          // edge walkers, cycling
            device(l, 2, 7, 120, 190, 0, delay + 1, -1, track, -1, -1, kids); // group on a loop
            device(l, 0, 4, 0, 0, 0, delay, -1, 0, -1, 9);              // walkers after a group
            device(l, 1, 3, 120, 90, 0, delay, -1, -track, -1, 9);      // row after a split group
            device(l, 0, 2, 0, 0, 0, delay, 4, 0, -1, 1);               // fallers: row cleared or prop 1
            device(l, 4, 5, 120, 270, 0, delay + 2, -1, track, -1, -1); // boxes with risers
            device(l, 3, 9, 40 + (i % 3) * 80, 50, 0, delay, -1, 0, 1, -1); // dropper, prop 1
        }
        l.save("/data/bp_level.dat");
        ani.save("/animation/balloon_pop.ani");
    }

    private static int next;

    /** One part type whose items are w x h rectangles: appear 3 frames, active 4, shared hit. */
    private static void part(Res.Buf o, Res.Ani ani, int pop, int w, int h, int[] rgb, int[] codes, int[][] t) {
        o.le16(-w / 2).le16(-h / 2).le16(w).le16(h);
        o.u8(rgb.length * 3);
        for (int c : rgb) {
            ani.anim(next, 3, w, h, c);
            ani.anim(next + 1, 4, w, h, c);
            o.u8(next).u8(next + 1).u8(pop);
            next += 2;
        }
        o.u8(codes.length);
        for (int c : codes) o.u8(c);
        timings(o, t);
    }

    private static void timings(Res.Buf o, int[][] t) {
        o.u8(t.length);
        for (int[] p : t) o.le16(p[0]).le16(p[1]);
    }

    private static void type(Res.Buf b, int[] triggers, int[] moves) {
        b.u8(0).u8(triggers.length / 2);
        for (int v : triggers) b.le16(v);
        b.u8(0).le16(0).u8(0).le16(moves.length / 2);
        for (int v : moves) b.le16(v);
    }

    private static void device(Res.Buf l, int type, int cost, int x, int y, int sizeY, int delay, int maxUp,
            int weight, int prop, int spawn, int... shorts) {
        l.u8(type).u8(cost).le16(x).le16(y).u8(0).u8(sizeY).le16(delay).le16(0).u8(maxUp).u8(-1);
        l.le32(weight).le16(0).u8(prop).u8(spawn).u8(shorts.length);
        for (int s : shorts) l.le16(s);
    }
}
