package com.lantato.tvc.xmlmind.fo.font;

/**
 * Sans-Serif Bold Italic font metrics.
 */
public
class SansSerifBoldItalic extends FontMetrics {
    /**
     * Table of per-character metrics, indexed directly by character code from 0x0000 to 0x00FF, so
     * the array must keep exactly 256 entries in code order. The hex comment on each row is its
     * index, and the trailing name says which glyph it holds. Inserting or removing a row shifts
     * every later character onto the wrong metrics.
     */
    public static final CharMetrics metrics[] = {
	/* 0x0000 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0001 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0002 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0003 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0004 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0005 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0006 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0007 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0008 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0009 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x000A */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x000B */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x000C */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x000D */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x000E */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x000F */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0010 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0011 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0012 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0013 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0014 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0015 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0016 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0017 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0018 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0019 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x001A */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x001B */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x001C */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x001D */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x001E */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x001F */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0020 */ new CharMetrics(278,      0,     0,   0,    0,  0), // space
	/* 0x0021 */ new CharMetrics(333,      0,    94,   0,  397,718), // exclam
	/* 0x0022 */ new CharMetrics(474,      0,   193, 447,  529,718), // quotedbl
	/* 0x0023 */ new CharMetrics(556,      0,    60,   0,  644,698), // numbersign
	/* 0x0024 */ new CharMetrics(556,      0,    67,-115,  622,775), // dollar
	/* 0x0025 */ new CharMetrics(889,      0,   136, -19,  901,710), // percent
	/* 0x0026 */ new CharMetrics(722,      0,    89, -19,  732,718), // ampersand
	/* 0x0027 */ new CharMetrics(278,      0,   167, 445,  362,718), // quoteright
	/* 0x0028 */ new CharMetrics(333,      0,    76,-208,  470,734), // parenleft
	/* 0x0029 */ new CharMetrics(333,      0,   -25,-208,  369,734), // parenright
	/* 0x002A */ new CharMetrics(389,      0,   146, 387,  481,718), // asterisk
	/* 0x002B */ new CharMetrics(584,      0,    82,   0,  610,506), // plus
	/* 0x002C */ new CharMetrics(278,      0,    28,-168,  245,146), // comma
	/* 0x002D */ new CharMetrics(333,      0,    73, 215,  379,345), // hyphen
	/* 0x002E */ new CharMetrics(278,      0,    64,   0,  245,146), // period
	/* 0x002F */ new CharMetrics(278,      0,   -37, -19,  468,737), // slash
	/* 0x0030 */ new CharMetrics(556,      0,    86, -19,  617,710), // zero
	/* 0x0031 */ new CharMetrics(556,      0,   173,   0,  529,710), // one
	/* 0x0032 */ new CharMetrics(556,      0,    26,   0,  619,710), // two
	/* 0x0033 */ new CharMetrics(556,      0,    65, -19,  608,710), // three
	/* 0x0034 */ new CharMetrics(556,      0,    60,   0,  598,710), // four
	/* 0x0035 */ new CharMetrics(556,      0,    64, -19,  636,698), // five
	/* 0x0036 */ new CharMetrics(556,      0,    85, -19,  619,710), // six
	/* 0x0037 */ new CharMetrics(556,      0,   125,   0,  676,698), // seven
	/* 0x0038 */ new CharMetrics(556,      0,    69, -19,  616,710), // eight
	/* 0x0039 */ new CharMetrics(556,      0,    78, -19,  615,710), // nine
	/* 0x003A */ new CharMetrics(333,      0,    92,   0,  351,512), // colon
	/* 0x003B */ new CharMetrics(333,      0,    56,-168,  351,512), // semicolon
	/* 0x003C */ new CharMetrics(584,      0,    82,  -8,  655,514), // less
	/* 0x003D */ new CharMetrics(584,      0,    58,  87,  633,419), // equal
	/* 0x003E */ new CharMetrics(584,      0,    36,  -8,  609,514), // greater
	/* 0x003F */ new CharMetrics(611,      0,   165,   0,  671,727), // question
	/* 0x0040 */ new CharMetrics(975,      0,   186, -19,  954,737), // at
	/* 0x0041 */ new CharMetrics(722,      0,    20,   0,  702,718), // A
	/* 0x0042 */ new CharMetrics(722,      0,    76,   0,  764,718), // B
	/* 0x0043 */ new CharMetrics(722,      0,   107, -19,  789,737), // C
	/* 0x0044 */ new CharMetrics(722,      0,    76,   0,  777,718), // D
	/* 0x0045 */ new CharMetrics(667,      0,    76,   0,  757,718), // E
	/* 0x0046 */ new CharMetrics(611,      0,    76,   0,  740,718), // F
	/* 0x0047 */ new CharMetrics(778,      0,   108, -19,  817,737), // G
	/* 0x0048 */ new CharMetrics(722,      0,    71,   0,  804,718), // H
	/* 0x0049 */ new CharMetrics(278,      0,    64,   0,  367,718), // I
	/* 0x004A */ new CharMetrics(556,      0,    60, -18,  637,718), // J
	/* 0x004B */ new CharMetrics(722,      0,    87,   0,  858,718), // K
	/* 0x004C */ new CharMetrics(611,      0,    76,   0,  611,718), // L
	/* 0x004D */ new CharMetrics(833,      0,    69,   0,  918,718), // M
	/* 0x004E */ new CharMetrics(722,      0,    69,   0,  807,718), // N
	/* 0x004F */ new CharMetrics(778,      0,   107, -19,  823,737), // O
	/* 0x0050 */ new CharMetrics(667,      0,    76,   0,  738,718), // P
	/* 0x0051 */ new CharMetrics(778,      0,   107, -52,  823,737), // Q
	/* 0x0052 */ new CharMetrics(722,      0,    76,   0,  778,718), // R
	/* 0x0053 */ new CharMetrics(667,      0,    81, -19,  718,737), // S
	/* 0x0054 */ new CharMetrics(611,      0,   140,   0,  751,718), // T
	/* 0x0055 */ new CharMetrics(722,      0,   116, -19,  804,718), // U
	/* 0x0056 */ new CharMetrics(667,      0,   172,   0,  801,718), // V
	/* 0x0057 */ new CharMetrics(944,      0,   169,   0, 1082,718), // W
	/* 0x0058 */ new CharMetrics(667,      0,    14,   0,  791,718), // X
	/* 0x0059 */ new CharMetrics(667,      0,   168,   0,  806,718), // Y
	/* 0x005A */ new CharMetrics(611,      0,    25,   0,  737,718), // Z
	/* 0x005B */ new CharMetrics(333,      0,    21,-196,  462,722), // bracketleft
	/* 0x005C */ new CharMetrics(278,      0,   124, -19,  307,737), // backslash
	/* 0x005D */ new CharMetrics(333,      0,   -18,-196,  423,722), // bracketright
	/* 0x005E */ new CharMetrics(584,      0,   131, 323,  591,698), // asciicircum
	/* 0x005F */ new CharMetrics(556,      0,   -27,-125,  540,-75), // underscore
	/* 0x0060 */ new CharMetrics(278,      0,   165, 454,  361,727), // quoteleft
	/* 0x0061 */ new CharMetrics(556,      0,    55, -14,  583,546), // a
	/* 0x0062 */ new CharMetrics(611,      0,    61, -14,  645,718), // b
	/* 0x0063 */ new CharMetrics(556,      0,    79, -14,  599,546), // c
	/* 0x0064 */ new CharMetrics(611,      0,    82, -14,  704,718), // d
	/* 0x0065 */ new CharMetrics(556,      0,    70, -14,  593,546), // e
	/* 0x0066 */ new CharMetrics(333,      0,    87,   0,  469,727), // f
	/* 0x0067 */ new CharMetrics(611,      0,    38,-217,  666,546), // g
	/* 0x0068 */ new CharMetrics(611,      0,    65,   0,  629,718), // h
	/* 0x0069 */ new CharMetrics(278,      0,    69,   0,  363,725), // i
	/* 0x006A */ new CharMetrics(278,      0,   -42,-214,  363,725), // j
	/* 0x006B */ new CharMetrics(556,      0,    69,   0,  670,718), // k
	/* 0x006C */ new CharMetrics(278,      0,    69,   0,  362,718), // l
	/* 0x006D */ new CharMetrics(889,      0,    64,   0,  909,546), // m
	/* 0x006E */ new CharMetrics(611,      0,    65,   0,  629,546), // n
	/* 0x006F */ new CharMetrics(611,      0,    82, -14,  643,546), // o
	/* 0x0070 */ new CharMetrics(611,      0,    18,-207,  645,546), // p
	/* 0x0071 */ new CharMetrics(611,      0,    80,-207,  665,546), // q
	/* 0x0072 */ new CharMetrics(389,      0,    64,   0,  489,546), // r
	/* 0x0073 */ new CharMetrics(556,      0,    63, -14,  584,546), // s
	/* 0x0074 */ new CharMetrics(333,      0,   100,  -6,  422,676), // t
	/* 0x0075 */ new CharMetrics(611,      0,    98, -14,  658,532), // u
	/* 0x0076 */ new CharMetrics(556,      0,   126,   0,  656,532), // v
	/* 0x0077 */ new CharMetrics(778,      0,   123,   0,  882,532), // w
	/* 0x0078 */ new CharMetrics(556,      0,    15,   0,  648,532), // x
	/* 0x0079 */ new CharMetrics(556,      0,    42,-214,  652,532), // y
	/* 0x007A */ new CharMetrics(500,      0,    20,   0,  583,532), // z
	/* 0x007B */ new CharMetrics(389,      0,    94,-196,  518,722), // braceleft
	/* 0x007C */ new CharMetrics(280,      0,    80, -19,  353,737), // bar
	/* 0x007D */ new CharMetrics(389,      0,   -18,-196,  407,722), // braceright
	/* 0x007E */ new CharMetrics(584,      0,   115, 163,  577,343), // asciitilde
	/* 0x007F */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0080 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0081 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0082 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0083 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0084 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0085 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0086 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0087 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0088 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0089 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x008A */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x008B */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x008C */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x008D */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x008E */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x008F */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x0090 */ new CharMetrics(278,      0,    69,   0,  322,532), // dotlessi
	/* 0x0091 */ new CharMetrics(333,      0,   136, 604,  353,750), // grave
	/* 0x0092 */ new CharMetrics(333,      0,   236, 604,  515,750), // acute
	/* 0x0093 */ new CharMetrics(333,      0,   118, 604,  471,750), // circumflex
	/* 0x0094 */ new CharMetrics(333,      0,   113, 610,  507,737), // tilde
	/* 0x0095 */ new CharMetrics(333,      0,   122, 604,  483,678), // macron
	/* 0x0096 */ new CharMetrics(333,      0,   156, 604,  494,750), // breve
	/* 0x0097 */ new CharMetrics(333,      0,   235, 614,  385,729), // dotaccent
	/* 0x0098 */ new CharMetrics(333,      0,   137, 614,  482,729), // dieresis
	/* 0x0099 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x009A */ new CharMetrics(333,      0,   200, 568,  420,776), // ring
	/* 0x009B */ new CharMetrics(333,      0,   -37,-228,  220,  0), // cedilla
	/* 0x009C */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x009D */ new CharMetrics(333,      0,   137, 604,  645,750), // hungarumlaut
	/* 0x009E */ new CharMetrics(333,      0,    41,-228,  264,  0), // ogonek
	/* 0x009F */ new CharMetrics(333,      0,   149, 604,  502,750), // caron
	/* 0x00A0 */ new CharMetrics(278,      0,     0,   0,    0,  0),
	/* 0x00A1 */ new CharMetrics(333,      0,    50,-186,  353,532), // exclamdown
	/* 0x00A2 */ new CharMetrics(556,      0,    79,-118,  599,628), // cent
	/* 0x00A3 */ new CharMetrics(556,      0,    50, -16,  635,718), // sterling
	/* 0x00A4 */ new CharMetrics(556,      0,    27,  76,  680,636), // currency
	/* 0x00A5 */ new CharMetrics(556,      0,    60,   0,  713,698), // yen
	/* 0x00A6 */ new CharMetrics(280,      0,    80, -19,  353,737), // brokenbar
	/* 0x00A7 */ new CharMetrics(556,      0,    61,-184,  598,727), // section
	/* 0x00A8 */ new CharMetrics(333,      0,   137, 614,  482,729), // dieresis
	/* 0x00A9 */ new CharMetrics(737,      0,    56, -19,  835,737), // copyright
	/* 0x00AA */ new CharMetrics(370,      0,    92, 276,  465,737), // ordfeminine
	/* 0x00AB */ new CharMetrics(556,      0,   135,  76,  571,484), // guillemotleft
	/* 0x00AC */ new CharMetrics(584,      0,   105, 108,  633,419), // logicalnot
	/* 0x00AD */ new CharMetrics(333,      0,    73, 215,  379,345), // hyphen
	/* 0x00AE */ new CharMetrics(737,      0,    55, -19,  834,737), // registered
	/* 0x00AF */ new CharMetrics(333,      0,   122, 604,  483,678), // macron
	/* 0x00B0 */ new CharMetrics(400,      0,   175, 426,  467,712), // degree
	/* 0x00B1 */ new CharMetrics(584,      0,    40,   0,  625,506), // plusminus
	/* 0x00B2 */ new CharMetrics(333,      0,    69, 283,  449,710), // twosuperior
	/* 0x00B3 */ new CharMetrics(333,      0,    91, 271,  441,710), // threesuperior
	/* 0x00B4 */ new CharMetrics(333,      0,   236, 604,  515,750), // acute
	/* 0x00B5 */ new CharMetrics(611,      0,    22,-207,  658,532), // mu
	/* 0x00B6 */ new CharMetrics(556,      0,    98,-191,  688,700), // paragraph
	/* 0x00B7 */ new CharMetrics(278,      0,   110, 172,  276,334), // periodcentered
	/* 0x00B8 */ new CharMetrics(333,      0,   -37,-228,  220,  0), // cedilla
	/* 0x00B9 */ new CharMetrics(333,      0,   148, 283,  388,710), // onesuperior
	/* 0x00BA */ new CharMetrics(365,      0,    92, 276,  485,737), // ordmasculine
	/* 0x00BB */ new CharMetrics(556,      0,   104,  76,  540,484), // guillemotright
	/* 0x00BC */ new CharMetrics(834,      0,   132, -19,  806,710), // onequarter
	/* 0x00BD */ new CharMetrics(834,      0,   132, -19,  858,710), // onehalf
	/* 0x00BE */ new CharMetrics(834,      0,    99, -19,  839,710), // threequarters
	/* 0x00BF */ new CharMetrics(611,      0,    53,-195,  559,532), // questiondown
	/* 0x00C0 */ new CharMetrics(722,      0,    20,   0,  702,936), // Agrave
	/* 0x00C1 */ new CharMetrics(722,      0,    20,   0,  750,936), // Aacute
	/* 0x00C2 */ new CharMetrics(722,      0,    20,   0,  706,936), // Acircumflex
	/* 0x00C3 */ new CharMetrics(722,      0,    20,   0,  741,923), // Atilde
	/* 0x00C4 */ new CharMetrics(722,      0,    20,   0,  716,915), // Adieresis
	/* 0x00C5 */ new CharMetrics(722,      0,    20,   0,  702,962), // Aring
	/* 0x00C6 */ new CharMetrics(1000,     0,     5,   0, 1100,718), // AE
	/* 0x00C7 */ new CharMetrics(722,      0,   107,-228,  789,737), // Ccedilla
	/* 0x00C8 */ new CharMetrics(667,      0,    76,   0,  757,936), // Egrave
	/* 0x00C9 */ new CharMetrics(667,      0,    76,   0,  757,936), // Eacute
	/* 0x00CA */ new CharMetrics(667,      0,    76,   0,  757,936), // Ecircumflex
	/* 0x00CB */ new CharMetrics(667,      0,    76,   0,  757,915), // Edieresis
	/* 0x00CC */ new CharMetrics(278,      0,    64,   0,  367,936), // Igrave
	/* 0x00CD */ new CharMetrics(278,      0,    64,   0,  528,936), // Iacute
	/* 0x00CE */ new CharMetrics(278,      0,    64,   0,  484,936), // Icircumflex
	/* 0x00CF */ new CharMetrics(278,      0,    64,   0,  494,915), // Idieresis
	/* 0x00D0 */ new CharMetrics(722,      0,    62,   0,  777,718), // Eth
	/* 0x00D1 */ new CharMetrics(722,      0,    69,   0,  807,923), // Ntilde
	/* 0x00D2 */ new CharMetrics(778,      0,   107, -19,  823,936), // Ograve
	/* 0x00D3 */ new CharMetrics(778,      0,   107, -19,  823,936), // Oacute
	/* 0x00D4 */ new CharMetrics(778,      0,   107, -19,  823,936), // Ocircumflex
	/* 0x00D5 */ new CharMetrics(778,      0,   107, -19,  823,923), // Otilde
	/* 0x00D6 */ new CharMetrics(778,      0,   107, -19,  823,915), // Odieresis
	/* 0x00D7 */ new CharMetrics(584,      0,    57,   1,  635,505), // multiply
	/* 0x00D8 */ new CharMetrics(778,      0,    35, -27,  894,745), // Oslash
	/* 0x00D9 */ new CharMetrics(722,      0,   116, -19,  804,936), // Ugrave
	/* 0x00DA */ new CharMetrics(722,      0,   116, -19,  804,936), // Uacute
	/* 0x00DB */ new CharMetrics(722,      0,   116, -19,  804,936), // Ucircumflex
	/* 0x00DC */ new CharMetrics(722,      0,   116, -19,  804,915), // Udieresis
	/* 0x00DD */ new CharMetrics(667,      0,   168,   0,  806,936), // Yacute
	/* 0x00DE */ new CharMetrics(667,      0,    76,   0,  716,718), // Thorn
	/* 0x00DF */ new CharMetrics(611,      0,    69, -14,  657,731), // germandbls
	/* 0x00E0 */ new CharMetrics(556,      0,    55, -14,  583,750), // agrave
	/* 0x00E1 */ new CharMetrics(556,      0,    55, -14,  627,750), // aacute
	/* 0x00E2 */ new CharMetrics(556,      0,    55, -14,  583,750), // acircumflex
	/* 0x00E3 */ new CharMetrics(556,      0,    55, -14,  619,737), // atilde
	/* 0x00E4 */ new CharMetrics(556,      0,    55, -14,  594,729), // adieresis
	/* 0x00E5 */ new CharMetrics(556,      0,    55, -14,  583,776), // aring
	/* 0x00E6 */ new CharMetrics(889,      0,    56, -14,  923,546), // ae
	/* 0x00E7 */ new CharMetrics(556,      0,    79,-228,  599,546), // ccedilla
	/* 0x00E8 */ new CharMetrics(556,      0,    70, -14,  593,750), // egrave
	/* 0x00E9 */ new CharMetrics(556,      0,    70, -14,  627,750), // eacute
	/* 0x00EA */ new CharMetrics(556,      0,    70, -14,  593,750), // ecircumflex
	/* 0x00EB */ new CharMetrics(556,      0,    70, -14,  594,729), // edieresis
	/* 0x00EC */ new CharMetrics(278,      0,    69,   0,  326,750), // igrave
	/* 0x00ED */ new CharMetrics(278,      0,    69,   0,  488,750), // iacute
	/* 0x00EE */ new CharMetrics(278,      0,    69,   0,  444,750), // icircumflex
	/* 0x00EF */ new CharMetrics(278,      0,    69,   0,  455,729), // idieresis
	/* 0x00F0 */ new CharMetrics(611,      0,    82, -14,  670,737), // eth
	/* 0x00F1 */ new CharMetrics(611,      0,    65,   0,  646,737), // ntilde
	/* 0x00F2 */ new CharMetrics(611,      0,    82, -14,  643,750), // ograve
	/* 0x00F3 */ new CharMetrics(611,      0,    82, -14,  654,750), // oacute
	/* 0x00F4 */ new CharMetrics(611,      0,    82, -14,  643,750), // ocircumflex
	/* 0x00F5 */ new CharMetrics(611,      0,    82, -14,  646,737), // otilde
	/* 0x00F6 */ new CharMetrics(611,      0,    82, -14,  643,729), // odieresis
	/* 0x00F7 */ new CharMetrics(584,      0,    82, -42,  610,548), // divide
	/* 0x00F8 */ new CharMetrics(611,      0,    22, -29,  701,560), // oslash
	/* 0x00F9 */ new CharMetrics(611,      0,    98, -14,  658,750), // ugrave
	/* 0x00FA */ new CharMetrics(611,      0,    98, -14,  658,750), // uacute
	/* 0x00FB */ new CharMetrics(611,      0,    98, -14,  658,750), // ucircumflex
	/* 0x00FC */ new CharMetrics(611,      0,    98, -14,  658,729), // udieresis
	/* 0x00FD */ new CharMetrics(556,      0,    42,-214,  652,750), // yacute
	/* 0x00FE */ new CharMetrics(611,      0,    18,-208,  645,718), // thorn
	/* 0x00FF */ new CharMetrics(556,      0,    42,-214,  652,729), // ydieresis
    };

    /**
     * Builds the metrics for this face by passing fixed font-wide values and the shared table to
     * FontMetrics. The first argument is false, and the next two are 718 and -207. In the table,
     * 718 matches the top value of capitals such as H and d, and -207 matches the bottom value of
     * p and q.
     */
    public SansSerifBoldItalic() {
        // The extra CharMetrics holds font-wide bounds. Its -228 equals the lowest fourth-column
        // value in the table (cedilla, ogonek, Ccedilla, ccedilla), and its 962 equals the highest
        // last-column value (Aring). If a row is added that goes beyond these bounds, these
        // numbers need updating to match.
        super(false, 718, -207, new CharMetrics(0, 0, -174, -228, 1114, 962),
	      metrics);
    }
}
