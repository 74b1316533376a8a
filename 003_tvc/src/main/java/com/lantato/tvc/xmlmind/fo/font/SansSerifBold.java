/*
 * Supplies a fixed table of per-character metrics for a bold sans-serif face to the FontMetrics
 * base class. A static initializer fills one CharMetrics entry for every code from 0 to 255 when
 * the class loads. The constructor then passes that table to super, along with three font-wide
 * values and a fallback entry. Because the table is static and filled before any instance can
 * exist, every instance is built from the same array, and a lookup by any code in 0..255 finds a
 * non-null entry.
 */
package com.lantato.tvc.xmlmind.fo.font;

/**
 * Adds no methods of its own, so all behaviour comes from FontMetrics, which gets every piece of
 * data through the constructor call below.
 */
public class SansSerifBold extends FontMetrics {
    public SansSerifBold() {
        // The 718 passed here equals the top value of most capitals (H at code 72 ends in 718),
        // and -207 equals the low value of p and q at codes 112 and 113. The fallback entry's
        // fourth value, -228, is the lowest fourth value in the table (codes 155, 158, 184, 199,
        // 231). Its sixth, written 718+244 = 962, equals the highest sixth value, at code 197. Its
        // third and fifth values, -170 and 1003, lie beyond the table's own span of -50 to 954.
        super(false, 718, -207,
                new CharMetrics(0, 0, -170, -228,
                        1003, 718+244), metrics);
    }

    /**
     * Indexed directly by character code, so it holds exactly 256 entries and has no slot for
     * codes above 255. The static block below runs once, when the class is initialised and before
     * the constructor can read this field, so the array handed to super is already full.
     */
    public static final CharMetrics[] metrics = new CharMetrics[256];
    static {
        // Codes without a glyph of their own get the default width.
        for (int i = 0; i < 32; i++)
            metrics[i] = new CharMetrics(278, 0, 0, 0, 0, 0);
        // From 32 to 126 each entry names its character in a trailing comment. The first value is
        // the width, as the comment above implies, and every entry in this table passes 0 as its
        // second value.
        metrics[32] = new CharMetrics(278, 0, 0, 0, 0, 0); // ' '
        metrics[33] = new CharMetrics(333, 0, 90, 0, 244, 718); // !
        metrics[34] = new CharMetrics(474, 0, 98, 447, 376, 718); // "
        metrics[35] = new CharMetrics(556, 0, 18, 0, 538, 698); // #
        metrics[36] = new CharMetrics(556, 0, 30, -115, 523, 775); // $
        metrics[37] = new CharMetrics(889, 0, 28, -19, 861, 710); // %
        metrics[38] = new CharMetrics(722, 0, 54, -19, 701, 718); // &
        metrics[39] = new CharMetrics(278, 0, 69, 445, 209, 718); // '
        metrics[40] = new CharMetrics(333, 0, 35, -208, 314, 734); // (
        metrics[41] = new CharMetrics(333, 0, 19, -208, 298, 734); // )
        metrics[42] = new CharMetrics(389, 0, 27, 387, 362, 718); // *
        metrics[43] = new CharMetrics(584, 0, 40, 0, 544, 506); // +
        metrics[44] = new CharMetrics(278, 0, 64, -168, 214, 146); // ,
        metrics[45] = new CharMetrics(333, 0, 27, 215, 306, 345); // -
        metrics[46] = new CharMetrics(278, 0, 64, 0, 214, 146); // .
        metrics[47] = new CharMetrics(278, 0, -33, -19, 311, 737); // /
        metrics[48] = new CharMetrics(556, 0, 32, -19, 524, 710); // 0
        metrics[49] = new CharMetrics(556, 0, 69, 0, 378, 710); // 1
        metrics[50] = new CharMetrics(556, 0, 26, 0, 511, 710); // 2
        metrics[51] = new CharMetrics(556, 0, 27, -19, 516, 710); // 3
        metrics[52] = new CharMetrics(556, 0, 27, 0, 526, 710); // 4
        metrics[53] = new CharMetrics(556, 0, 27, -19, 516, 698); // 5
        metrics[54] = new CharMetrics(556, 0, 31, -19, 520, 710); // 6
        metrics[55] = new CharMetrics(556, 0, 25, 0, 528, 698); // 7
        metrics[56] = new CharMetrics(556, 0, 32, -19, 524, 710); // 8
        metrics[57] = new CharMetrics(556, 0, 30, -19, 522, 710); // 9
        metrics[58] = new CharMetrics(333, 0, 92, 0, 242, 512); // :
        metrics[59] = new CharMetrics(333, 0, 92, -168, 242, 512); // ;
        // '<' and '>' at 60 and 62 carry identical values, as do '/' and the backslash at 47 and
        // 92.
        metrics[60] = new CharMetrics(584, 0, 38, -8, 546, 514); // <
        metrics[61] = new CharMetrics(584, 0, 40, 87, 544, 419); // =
        metrics[62] = new CharMetrics(584, 0, 38, -8, 546, 514); // >
        metrics[63] = new CharMetrics(611, 0, 60, 0, 556, 727); // ?
        metrics[64] = new CharMetrics(975, 0, 118, -19, 856, 737); // @
        metrics[65] = new CharMetrics(722, 0, 20, 0, 702, 718); // A
        metrics[66] = new CharMetrics(722, 0, 76, 0, 669, 718); // B
        metrics[67] = new CharMetrics(722, 0, 44, -19, 684, 737); // C
        metrics[68] = new CharMetrics(722, 0, 76, 0, 685, 718); // D
        metrics[69] = new CharMetrics(667, 0, 76, 0, 621, 718); // E
        metrics[70] = new CharMetrics(611, 0, 76, 0, 587, 718); // F
        metrics[71] = new CharMetrics(778, 0, 44, -19, 713, 737); // G
        metrics[72] = new CharMetrics(722, 0, 71, 0, 651, 718); // H
        metrics[73] = new CharMetrics(278, 0, 64, 0, 214, 718); // I
        metrics[74] = new CharMetrics(556, 0, 22, -18, 484, 718); // J
        metrics[75] = new CharMetrics(722, 0, 87, 0, 722, 718); // K
        metrics[76] = new CharMetrics(611, 0, 76, 0, 583, 718); // L
        metrics[77] = new CharMetrics(833, 0, 69, 0, 765, 718); // M
        metrics[78] = new CharMetrics(722, 0, 69, 0, 654, 718); // N
        metrics[79] = new CharMetrics(778, 0, 44, -19, 734, 737); // O
        metrics[80] = new CharMetrics(667, 0, 76, 0, 627, 718); // P
        metrics[81] = new CharMetrics(778, 0, 44, -52, 737, 737); // Q
        metrics[82] = new CharMetrics(722, 0, 76, 0, 677, 718); // R
        metrics[83] = new CharMetrics(667, 0, 39, -19, 629, 737); // S
        metrics[84] = new CharMetrics(611, 0, 14, 0, 598, 718); // T
        metrics[85] = new CharMetrics(722, 0, 72, -19, 651, 718); // U
        metrics[86] = new CharMetrics(667, 0, 19, 0, 648, 718); // V
        metrics[87] = new CharMetrics(944, 0, 16, 0, 929, 718); // W
        metrics[88] = new CharMetrics(667, 0, 14, 0, 653, 718); // X
        metrics[89] = new CharMetrics(667, 0, 15, 0, 653, 718); // Y
        metrics[90] = new CharMetrics(611, 0, 25, 0, 586, 718); // Z
        metrics[91] = new CharMetrics(333, 0, 63, -196, 309, 722); // [
        metrics[92] = new CharMetrics(278, 0, -33, -19, 311, 737); // \
        metrics[93] = new CharMetrics(333, 0, 24, -196, 270, 722); // ]
        metrics[94] = new CharMetrics(584, 0, 62, 323, 522, 698); // ^
        // Both vertical values of '_' are negative (-125 and -75). It is the only entry in the
        // table whose sixth value is below zero, so that value is not always at or above zero.
        metrics[95] = new CharMetrics(556, 0, 0, -125, 556, -75); // _
        metrics[96] = new CharMetrics(278, 0, 69, 454, 209, 727); // `
        metrics[97] = new CharMetrics(556, 0, 29, -14, 527, 546); // a
        metrics[98] = new CharMetrics(611, 0, 61, -14, 578, 718); // b
        metrics[99] = new CharMetrics(556, 0, 34, -14, 524, 546); // c
        metrics[100] = new CharMetrics(611, 0, 34, -14, 551, 718); // d
        metrics[101] = new CharMetrics(556, 0, 23, -14, 528, 546); // e
        metrics[102] = new CharMetrics(333, 0, 10, 0, 318, 727); // f
        metrics[103] = new CharMetrics(611, 0, 40, -217, 553, 546); // g
        metrics[104] = new CharMetrics(611, 0, 65, 0, 546, 718); // h
        metrics[105] = new CharMetrics(278, 0, 69, 0, 209, 725); // i
        metrics[106] = new CharMetrics(278, 0, 3, -214, 209, 725); // j
        metrics[107] = new CharMetrics(556, 0, 69, 0, 562, 718); // k
        metrics[108] = new CharMetrics(278, 0, 69, 0, 209, 718); // l
        metrics[109] = new CharMetrics(889, 0, 64, 0, 826, 546); // m
        metrics[110] = new CharMetrics(611, 0, 65, 0, 546, 546); // n
        metrics[111] = new CharMetrics(611, 0, 34, -14, 578, 546); // o
        metrics[112] = new CharMetrics(611, 0, 62, -207, 578, 546); // p
        metrics[113] = new CharMetrics(611, 0, 34, -207, 552, 546); // q
        metrics[114] = new CharMetrics(389, 0, 64, 0, 373, 546); // r
        metrics[115] = new CharMetrics(556, 0, 30, -14, 519, 546); // s
        metrics[116] = new CharMetrics(333, 0, 10, -6, 309, 676); // t
        metrics[117] = new CharMetrics(611, 0, 66, -14, 545, 532); // u
        metrics[118] = new CharMetrics(556, 0, 13, 0, 543, 532); // v
        metrics[119] = new CharMetrics(778, 0, 10, 0, 769, 532); // w
        metrics[120] = new CharMetrics(556, 0, 15, 0, 541, 532); // x
        metrics[121] = new CharMetrics(556, 0, 10, -214, 539, 532); // y
        metrics[122] = new CharMetrics(500, 0, 20, 0, 480, 532); // z
        metrics[123] = new CharMetrics(389, 0, 48, -196, 365, 722); // {
        // '|' is 280 wide rather than 278, and code 166 repeats these values exactly.
        metrics[124] = new CharMetrics(280, 0, 84, -19, 196, 737); // |
        metrics[125] = new CharMetrics(389, 0, 24, -196, 341, 722); // }
        metrics[126] = new CharMetrics(584, 0, 61, 163, 523, 343); // ~
        // Codes 127 to 143 get the same all-zero default as the control codes 0 to 31. They
        // measure 278 wide, with all four trailing values zero.
        for (int i = 127; i <= 143; i++)
            metrics[i] = new CharMetrics(278, 0, 0, 0, 0, 0);
        // From here on the entries carry no character comments, and several repeat earlier ones:
        // 173 matches '-' at 45, and 177 matches '+' at 43. A change to one of these shapes may
        // need to be mirrored in its copy.
        metrics[144] = new CharMetrics(278, 0, 69, 0, 209, 532);
        metrics[145] = new CharMetrics(333, 0, -23, 604, 225, 750);
        metrics[146] = new CharMetrics(333, 0, 108, 604, 356, 750);
        metrics[147] = new CharMetrics(333, 0, -10, 604, 343, 750);
        metrics[148] = new CharMetrics(333, 0, -17, 610, 350, 737);
        metrics[149] = new CharMetrics(333, 0, -6, 604, 339, 678);
        metrics[150] = new CharMetrics(333, 0, -2, 604, 335, 750);
        metrics[151] = new CharMetrics(333, 0, 104, 614, 230, 729);
        metrics[152] = new CharMetrics(333, 0, 6, 614, 327, 729);
        // Like 156 and 160 below, 153 falls back to the all-zero default entry inside an otherwise
        // filled range.
        metrics[153] = new CharMetrics(278, 0, 0, 0, 0, 0);
        metrics[154] = new CharMetrics(333, 0, 59, 568, 275, 776);
        metrics[155] = new CharMetrics(333, 0, 6, -228, 245, 0);
        metrics[156] = new CharMetrics(278, 0, 0, 0, 0, 0);
        metrics[157] = new CharMetrics(333, 0, 9, 604, 486, 750);
        metrics[158] = new CharMetrics(333, 0, 71, -228, 304, 0);
        metrics[159] = new CharMetrics(333, 0, -10, 604, 343, 750);
        // Has the same values as the space at 32.
        metrics[160] = new CharMetrics(278, 0, 0, 0, 0, 0);
        metrics[161] = new CharMetrics(333, 0, 90, -186, 244, 532);
        metrics[162] = new CharMetrics(556, 0, 34, -118, 524, 628);
        metrics[163] = new CharMetrics(556, 0, 28, -16, 541, 718);
        metrics[164] = new CharMetrics(556, 0, -3, 76, 559, 636);
        metrics[165] = new CharMetrics(556, 0, -9, 0, 565, 698);
        metrics[166] = new CharMetrics(280, 0, 84, -19, 196, 737);
        metrics[167] = new CharMetrics(556, 0, 34, -184, 522, 727);
        metrics[168] = new CharMetrics(333, 0, 6, 614, 327, 729);
        metrics[169] = new CharMetrics(737, 0, -11, -19, 749, 737);
        metrics[170] = new CharMetrics(370, 0, 22, 276, 347, 737);
        metrics[171] = new CharMetrics(556, 0, 88, 76, 468, 484);
        metrics[172] = new CharMetrics(584, 0, 40, 108, 544, 419);
        metrics[173] = new CharMetrics(333, 0, 27, 215, 306, 345);
        metrics[174] = new CharMetrics(737, 0, -11, -19, 748, 737);
        metrics[175] = new CharMetrics(333, 0, -6, 604, 339, 678);
        metrics[176] = new CharMetrics(400, 0, 57, 426, 343, 712);
        metrics[177] = new CharMetrics(584, 0, 40, 0, 544, 506);
        metrics[178] = new CharMetrics(333, 0, 9, 283, 324, 710);
        metrics[179] = new CharMetrics(333, 0, 8, 271, 326, 710);
        metrics[180] = new CharMetrics(333, 0, 108, 604, 356, 750);
        // Keeps the width and horizontal values of 'u' at 117 (611, 66, 545) but drops its low
        // value to -207, the same as 'p'.
        metrics[181] = new CharMetrics(611, 0, 66, -207, 545, 532);
        metrics[182] = new CharMetrics(556, 0, -8, -191, 539, 700);
        metrics[183] = new CharMetrics(278, 0, 58, 172, 220, 334);
        metrics[184] = new CharMetrics(333, 0, 6, -228, 245, 0);
        metrics[185] = new CharMetrics(333, 0, 26, 283, 237, 710);
        metrics[186] = new CharMetrics(365, 0, 6, 276, 360, 737);
        metrics[187] = new CharMetrics(556, 0, 88, 76, 468, 484);
        metrics[188] = new CharMetrics(834, 0, 26, -19, 766, 710);
        metrics[189] = new CharMetrics(834, 0, 26, -19, 794, 710);
        metrics[190] = new CharMetrics(834, 0, 16, -19, 799, 710);
        metrics[191] = new CharMetrics(611, 0, 55, -195, 551, 532);
        // 192 to 197 keep the width and horizontal values of 'A' (722, 20, 702) and raise only the
        // top, from 718 to between 915 and 962. The same holds for 200 to 203 against 'E', 210 to
        // 214 against 'O', and 217 to 220 against 'U'.
        metrics[192] = new CharMetrics(722, 0, 20, 0, 702, 936);
        metrics[193] = new CharMetrics(722, 0, 20, 0, 702, 936);
        metrics[194] = new CharMetrics(722, 0, 20, 0, 702, 936);
        metrics[195] = new CharMetrics(722, 0, 20, 0, 702, 923);
        metrics[196] = new CharMetrics(722, 0, 20, 0, 702, 915);
        metrics[197] = new CharMetrics(722, 0, 20, 0, 702, 962);
        // 198 is the widest entry in the table at 1000, and its fifth value, 954, is the largest.
        metrics[198] = new CharMetrics(1000, 0, 5, 0, 954, 718);
        // Repeats 'C' at 67 except for the low value, which goes from -19 to -228.
        metrics[199] = new CharMetrics(722, 0, 44, -228, 684, 737);
        metrics[200] = new CharMetrics(667, 0, 76, 0, 621, 936);
        metrics[201] = new CharMetrics(667, 0, 76, 0, 621, 936);
        metrics[202] = new CharMetrics(667, 0, 76, 0, 621, 936);
        metrics[203] = new CharMetrics(667, 0, 76, 0, 621, 915);
        // 204 to 207 keep the 278 width of 'I', but their horizontal values reach past it: -50 at
        // 204 and 329 at 205. So these values can fall outside 0..width.
        metrics[204] = new CharMetrics(278, 0, -50, 0, 214, 936);
        metrics[205] = new CharMetrics(278, 0, 64, 0, 329, 936);
        metrics[206] = new CharMetrics(278, 0, -37, 0, 316, 936);
        metrics[207] = new CharMetrics(278, 0, -21, 0, 300, 915);
        metrics[208] = new CharMetrics(722, 0, -5, 0, 685, 718);
        metrics[209] = new CharMetrics(722, 0, 69, 0, 654, 923);
        metrics[210] = new CharMetrics(778, 0, 44, -19, 734, 936);
        metrics[211] = new CharMetrics(778, 0, 44, -19, 734, 936);
        metrics[212] = new CharMetrics(778, 0, 44, -19, 734, 936);
        metrics[213] = new CharMetrics(778, 0, 44, -19, 734, 923);
        metrics[214] = new CharMetrics(778, 0, 44, -19, 734, 915);
        metrics[215] = new CharMetrics(584, 0, 40, 1, 545, 505);
        metrics[216] = new CharMetrics(778, 0, 33, -27, 744, 745);
        metrics[217] = new CharMetrics(722, 0, 72, -19, 651, 936);
        metrics[218] = new CharMetrics(722, 0, 72, -19, 651, 936);
        metrics[219] = new CharMetrics(722, 0, 72, -19, 651, 936);
        metrics[220] = new CharMetrics(722, 0, 72, -19, 651, 915);
        metrics[221] = new CharMetrics(667, 0, 15, 0, 653, 936);
        metrics[222] = new CharMetrics(667, 0, 76, 0, 627, 718);
        metrics[223] = new CharMetrics(611, 0, 69, -14, 579, 731);
        // 224 to 229 repeat 'a' (556, 29, -14, 527) with higher tops of 729 to 776. 232 to 235,
        // 242 to 246 and 249 to 252 do the same for 'e', 'o' and 'u'.
        metrics[224] = new CharMetrics(556, 0, 29, -14, 527, 750);
        metrics[225] = new CharMetrics(556, 0, 29, -14, 527, 750);
        metrics[226] = new CharMetrics(556, 0, 29, -14, 527, 750);
        metrics[227] = new CharMetrics(556, 0, 29, -14, 527, 737);
        metrics[228] = new CharMetrics(556, 0, 29, -14, 527, 729);
        metrics[229] = new CharMetrics(556, 0, 29, -14, 527, 776);
        metrics[230] = new CharMetrics(889, 0, 29, -14, 858, 546);
        metrics[231] = new CharMetrics(556, 0, 34, -228, 524, 546);
        metrics[232] = new CharMetrics(556, 0, 23, -14, 528, 750);
        metrics[233] = new CharMetrics(556, 0, 23, -14, 528, 750);
        metrics[234] = new CharMetrics(556, 0, 23, -14, 528, 750);
        metrics[235] = new CharMetrics(556, 0, 23, -14, 528, 729);
        // 236 to 239 reuse the horizontal values of 204 to 207, with two exceptions: 236 ends at
        // 209 instead of 214, and 237 starts at 69 instead of 64.
        metrics[236] = new CharMetrics(278, 0, -50, 0, 209, 750);
        metrics[237] = new CharMetrics(278, 0, 69, 0, 329, 750);
        metrics[238] = new CharMetrics(278, 0, -37, 0, 316, 750);
        metrics[239] = new CharMetrics(278, 0, -21, 0, 300, 729);
        metrics[240] = new CharMetrics(611, 0, 34, -14, 578, 737);
        metrics[241] = new CharMetrics(611, 0, 65, 0, 546, 737);
        metrics[242] = new CharMetrics(611, 0, 34, -14, 578, 750);
        metrics[243] = new CharMetrics(611, 0, 34, -14, 578, 750);
        metrics[244] = new CharMetrics(611, 0, 34, -14, 578, 750);
        metrics[245] = new CharMetrics(611, 0, 34, -14, 578, 737);
        metrics[246] = new CharMetrics(611, 0, 34, -14, 578, 729);
        metrics[247] = new CharMetrics(584, 0, 40, -42, 544, 548);
        metrics[248] = new CharMetrics(611, 0, 22, -29, 589, 560);
        metrics[249] = new CharMetrics(611, 0, 66, -14, 545, 750);
        metrics[250] = new CharMetrics(611, 0, 66, -14, 545, 750);
        metrics[251] = new CharMetrics(611, 0, 66, -14, 545, 750);
        metrics[252] = new CharMetrics(611, 0, 66, -14, 545, 729);
        // 253 and 255 repeat 'y' at 121 except for the top value, which is 750 and 729 instead of
        // 532.
        metrics[253] = new CharMetrics(556, 0, 10, -214, 539, 750);
        metrics[254] = new CharMetrics(611, 0, 62, -208, 578, 718);
        // This is the last slot, so with it all 256 indexes, from 0 through 255, have been
        // assigned and no entry is left null.
        metrics[255] = new CharMetrics(556, 0, 10, -214, 539, 729);
    }
}
