// Generator of placeholder resources: flat one-colour images, plain-tone sounds and the intro/UI
// data files, written in the byte layouts the game's loaders read. Output is deterministic.
// Build and run from the project root:
//   javac -d target/gen tools/gen/*.java && java -cp target/gen ResourceGen src/main/resources

import java.io.File;

public final class ResourceGen {
    public static void main(String[] a) throws Exception {
        Res.root = new File(a.length > 0 ? a[0] : "src/main/resources");
        intro();
        images();
        fonts();
        strings();
        bonuses();
        narrative();
        uiAni();
        sounds();
        EggTossData.write();
        RingTossData.write();
        BalloonPopData.write();
        BbGunData.write();
        DiskShootingData.write();
    }

    /** GameCanvas: logo, sound prompt sheet, logo animation, exit screen. */
    static void intro() throws Exception {
        Res.png("/star.png", 16, 16, 0xFFD800);
        Res.png("/gameLogo.png", 160, 60, 0xC02020);
        // Cells: buttons at x 0 and 21 (21x22), prompt at x 42 (71x11), strip at x 42, y 11 (64x6).
        Res.png("/asksound.png", 113, 33, 0x3060C0);
        Res.png("/bgline.png", 2, 320, 0x505050);
        Res.png("/gthumb.png", 80, 24, 0xE0E0E0);
        Res.png("/gpluslogo.png", 100, 40, 0x20A040);
        Res.png("/moreGame.png", 160, 120, 0x404080);
        Res.png("/exitConfirm.png", 78, 17, 0xA0A0A0);   // two 39x17 cells side by side

        // /gplogo.bin, big-endian ints: sprites, objects (one type-1 part), one sequence.
        Res.Buf b = new Res.Buf();
        b.be32(1).be32(40).be32(100).be32(0).be32(0);      // sprite 0: height, width, src x, src y
        b.be32(1).be32(0);                                 // object count, unused int
        b.be32(0).be32(0).be32(0).be32(0).be32(0).be32(0).be32(0).be32(0).be32(1); // int 8: parts
        b.be32(1).be32(0).be32(0).be32(0).be32(-50).be32(-20).be32(0); // type 1, x/y at 4/5, sprite
        b.be32(1).be32(10);                                // one sequence of 10 frames
        for (int i = 0; i < 10; i++) b.be32(i).be32(1).be32(0);   // column 2: object 0
        b.be32(0).be32(0).be32(0).be32(0).be32(0);         // 5 trailing ints
        b.save("/gplogo.bin");
    }

    /** MainCanvas.loadImage ("/image" + name), for a 240x320 screen. */
    static void images() throws Exception {
        Res.png("/image/menu_bg.png", 100, 320, 0x602080);
        Res.png("/image/title.png", 200, 60, 0xE04030);
        Res.png("/image/main_menu2.png", 200, 200, 0x8A5A2A);  // slot offsets reach x 132, y 164
        Res.png("/image/arrow_ver.png", 32, 10, 0xFFFF00);     // two 16x10 frames
        Res.png("/image/arrow_hor.png", 20, 16, 0xFFFF00);     // two 10x16 frames
        Res.png("/image/roof.png", 60, 40, 0xC03030);
        Res.png("/image/curtain.png", 40, 320, 0x900020);
        Res.png("/image/ticket.png", 30, 25, 0xF0C040);
        Res.png("/image/neon_light.png", 40, 21, 0x30D0D0);
        Res.png("/image/et_bg_bar.png", 64, 320, 0x4A8A3A);
        Res.png("/image/rt_bg_bar.png", 64, 320, 0x3A6A9A);
        Res.png("/image/Frm_enorbus.png", 200, 100, 0x2040A0);
        Res.png("/image/disney.png", 160, 120, 0x102060);
        Res.png("/image/lingdong_cmcc_60.png", 176, 60, 0x208040);
    }

    /** BitmapFont.load: 91 glyph widths and a one-row atlas as high as a line. */
    static void fonts() throws Exception {
        String[] names = {"font_big-1", "font_big-0", "font_big-2", "font_small", "font_number-1", "font_number-0"};
        int[] w = {10, 10, 10, 7, 9, 9};
        int[] h = {17, 17, 17, 12, 15, 15};
        int[] rgb = {0xFFFFFF, 0xFFE060, 0xFFA040, 0xFFFFFF, 0xFFFFFF, 0xFF4040};
        for (int i = 0; i < names.length; i++) {
            byte[] chw = new byte[91];
            java.util.Arrays.fill(chw, (byte) w[i]);
            Res.save("/fonts/" + names[i] + ".chw", chw);
            Res.png("/fonts/" + names[i] + ".png", 91 * w[i], h[i], rgb[i]);
        }
    }

    /** /data/StrDef.str: signed byte count, then LE-length UTF-8 strings (see labels.md). */
    static final String[] LABELS = {
        /* 0 */ "清除记录", "载入中", "\n感谢您的游玩！", "", "次数",
        /* 5 */ "挑战", "%", "总计", "", "道具",
        /* 10 */ "命中率", "试玩结束", "方向键移动，5键或确定键选择。玩小游戏得分赢取奖券，用奖券在商店兑换道具和奖品。", "", "",
        /* 15 */ "", "", "", "", "",
        /* 20 */ "", "", "按任意键", "奖券不足", "得星，无奖品",
        /* 25 */ "次数用完", "", "", "没有得星", "是否",
        /* 30 */ "开启音效？", "", "剩余", "帮助", "本轮完成",
        /* 35 */ "", "返回", "再玩一次？", "暂停", "",
        /* 40 */ "离开游戏？", "退出", "购买吗？", "目标", "退出游戏？",
        /* 45 */ "获得奖品：", "清除记录？", "版本", "未解锁", "试玩版",
        /* 50 */ "时间", "目标分数", "子弹用完", "得分", "命中率要求",
        /* 55 */ "", "试玩时间到", "音效：关", "时间到", "购买",
        /* 60 */ "", "", "第", "得星，获奖品", "按0键装弹",
        /* 65 */ "", "关", "得星", "", "奖品",
        /* 70 */ "继续", "选择游戏", "确定", "奖励关卡", "最高分",
        /* 75 */ "", "继续游戏", "返回", "", "",
        /* 80 */ "奖励关", "开始", "", "", "菜单",
        /* 85 */ "通关后解锁", "无限", "主菜单", "没有得星", "",
        /* 90 */ "音效：开",
    };

    static void strings() throws Exception {
        Res.Buf b = new Res.Buf().u8(LABELS.length);
        for (String s : LABELS) b.str(s);
        b.save("/data/StrDef.str");
    }

    /** /data/bonus.dat: 20 records: name, pop-up text ("no" = none), detail, cost, flag, 5 chances. */
    static void bonuses() throws Exception {
        String[][] r = {
            {"加速一", "加速！", "目标移动加快"},
            {"加速二", "再加速！", "目标移动更快"},
            {"加速三", "超级加速！", "目标飞快移动"},
            {"停表", "时间停止！", "计时暂停片刻"},
            {"长停表", "时间停止！", "计时暂停更久"},
            {"三连投", "三连投！", "掷蛋一次投三个"},
            {"幸运星", "no", "带来好运气"},
            {"准星吸附", "自动瞄准！", "气球准星自动对准"},
            {"纪念章", "no", "嘉年华纪念"},
            {"飞碟召唤", "飞碟来了！", "射碟时召唤飞碟"},
            {"玩具熊", "no", "可爱的玩具熊"},
            {"彩色气球", "no", "一串彩色气球"},
            {"风车", "no", "会转的小风车"},
            {"小丑帽", "no", "滑稽的小丑帽"},
            {"徽章", "no", "闪亮的徽章"},
            {"棒棒糖", "no", "甜甜的棒棒糖"},
            {"小汽车", "no", "玩具小汽车"},
            {"口哨", "no", "响亮的口哨"},
            {"水枪", "no", "夏日水枪"},
            {"奖杯", "no", "嘉年华冠军奖杯"},
        };
        Res.Buf b = new Res.Buf().u8(r.length);
        for (int i = 0; i < r.length; i++) {
            b.str(r[i][0]).str(r[i][1]).str(r[i][2]);
            b.le16(10 + (i % 10) * 10);          // cost 10..100
            b.u8(i < 10 ? 1 : 0);                // flag: power-up / prize
            for (int g = 0; g < 5; g++) b.u8(20 + ((i + g) % 5) * 10);   // chance % per game
        }
        b.save("/data/bonus.dat");
    }

    /** /data/narrative.dat: header byte, LE int offset per id 0..38, records (stage, rate %, lines). */
    static void narrative() throws Exception {
        int n = 39;
        Res.Buf recs = new Res.Buf();
        int[] off = new int[n];
        for (int id = 0; id < n; id++) {
            off[id] = 1 + n * 4 + recs.size();
            int stage = id < 4 ? 0 : Math.min(5, (id - 4) / 7 + 1);
            // The ids GameController loads always show; the others never do.
            int rate = id < 4 || (id - 4) % 7 < 2 ? 100 : 0;
            recs.u8(stage).u8(rate).u8(1).str("提示" + id);
        }
        Res.Buf b = new Res.Buf().u8(n);
        for (int o : off) b.le32(o);
        b.bytes(recs.get()).save("/data/narrative.dat");
    }

    /** /animation/ui.ani: ids 0..25 asked for by MenuScreen.loadAnimations and Narrative. */
    static void uiAni() throws Exception {
        Res.Ani a = new Res.Ani();
        for (int i = 0; i <= 5; i++) a.anim(i, 4, 14, 14, 0x40C040);     // list/choice items
        a.anim(6, 6, 4, 12, 0xFFFFFF);                                    // scroll bar
        a.anim(7, 2, 8, 8, 0xFF2020, -20, -4);                            // cursor, left of item
        for (int i = 8; i <= 12; i++) a.anim(i, 2, 30, 30, 0x2080E0 + i * 0x100000, -59, -22); // icons
        a.anim(13, 1, 130, 35, 0xB03040, -65, 0);                         // list banner
        a.anim(14, 1, 140, 170, 0x705030, -70, -5);                       // dialog panel back
        a.anim(15, 1, 30, 16, 0xF0C040, 29, 0);                           // ticket on text panel
        int[] card = {0x305080, 0x308050, 0x805030, 0x803080, 0x308080, 0x606060};
        for (int i = 16; i <= 21; i++) a.anim(i, 1, 240, 320, card[i - 16], 0, 0); // choice screens
        a.anim(22, 2, 40, 36, 0xFFE040, 0, 0);                            // menu card marker
        int[] t = new int[22];                                            // 20 faces, locked, unknown
        for (int i = 0; i < 22; i++)
            t[i] = a.frame(new int[] {a.image(100, 130, i < 20 ? 0x804000 + i * 0x0A0A : i == 20 ? 0x404040 : 0x808080), -50, -65});
        a.sequence(23, 0, t);
        a.anim(24, 4, 20, 20, 0xFFFF80);                                  // shake
        a.anim(25, 2, 40, 40, 0x7030A0, 0, 0);                            // background tile
        a.save("/animation/ui.ani");
    }

    /** MainCanvas.playSound names (wav per game, mid for menu/win/lose), GameCanvas /sound1.mid. */
    static void sounds() throws Exception {
        String[] wav = {"egg_toss", "ring_toss", "balloon_pop", "shoot_plate", "shoot_disk"};
        for (int i = 0; i < wav.length; i++) Res.save("/sound/" + wav[i] + ".wav", Res.wav(400 + 100 * i, 200));
        Res.save("/sound/menu.mid", Res.midi(60, 64, 67, 72));
        Res.save("/sound/win.mid", Res.midi(67, 72, 76, 79));
        Res.save("/sound/lose.mid", Res.midi(67, 63, 60));
        Res.save("/sound1.mid", Res.midi(72, 67, 64, 60));
    }
}
