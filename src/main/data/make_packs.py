#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources: python3 src/main/data/make_packs.py

Plain working placeholders, all numbers little-endian. Run it again after any change here.

Pack (Trig.readPack): u16 count, then per entry u32 length + bytes. Files 0 .. 17 and EN:
  0, 15   no entries (nothing reads an entry of them)
  1       44 sprite slots (4 steps)  2  the logo sheet        3  3 tilesets (a 20x20 tile)
  4       68 sounds, each a MIDI file (MThd, one MTrk with end-of-track)
  5       24 UI layouts (below)  6  9 palettes (u16 n, n x u32 ARGB)
  7       0 the font sheet, 1 empty, 2 a short[] palette of ARGB4444 colours (added 3 times)
  8 .. 14 the levels of stages 0 .. 6 (below)
  17      4 UI sheets (entry 1: the menus' sheet)
  EN      one entry per text table: strings of u16 byte length + UTF-8; id = table << 10 | index

Sheets (BitmapFont.load): blank art, every pixel colour 0 = transparent, 4 palettes, 160 animations
of one step each (the units' sheets in /1: 4 steps); frame 0 is 16x16 drawn centred on the feet, with one box. The menus' sheet adds
frame 1, a 200x30 dark grey button (animations 0..8). The font has no image (text uses the device font).

Layouts (GameScreen.loadLayoutGroup): records of an 8-byte header (u8 type, s16 layout, s16 x, s16 y,
u8 field count) and the type's body. Types used: 201 rect, 202 filled box, 204 text, 205 sprite
(always sheet 1 of /17, the one loaded at boot), 206 menu box. RECORDS lists every record the code
reads, one a line; the records between are empty 201s. A menu box shows at most as many rows as its
menu has fewest items (the code scrolls the rest, and would wrap past the end of a shorter menu).

Levels (GameScreen.loadLevel, loadStageInfo, loadMapData; Trig.setupLayer): a 32x12 map of 20 px cells.
  0 objects: u8 type, u16 id, [s16 x, s16 y,] u8 n, n x s16 args (type 18/20: no x, y)
      player (type 0) at the left, an enemy (type 11) in the middle, a save point (type 47, args 6-7 its
      size; Unit.writeSave) just before it, a trigger (type 2, args 6-7 its size, 8 the player's id,
      11 its event) at the right end; the event (type 18: flags 1 = once, receiver -1 = the trigger,
      command 13 = level complete)
  1 script blocks: none     2 u16 columns, rows, tile width, height, u32 RGB     3 tile of each cell
  4 cell flags      5 s16 grid width, height      6 cells (0 empty, 20 solid): the bottom row is floor
"""
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'resources')


def le(fmt, *v):
    return struct.pack('<' + fmt * len(v), *v)


def pack(entries):
    return le('H', len(entries)) + b''.join(le('I', len(e)) + e for e in entries)


def write(name, entries):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(pack(entries))


# --- sheets ---

# colour 0 is transparent, but not 0: loading a /1 slot makes colours of RGB 0 translucent black
COLOURS = [0x00FF00FF, 0xFFFFFFFF, 0xFFC0C0C0, 0xFF404040]


def palette(colours):
    return le('H', len(colours)) + le('I', *colours)


def sheet(frames, anim_frame, image=True, palettes=None, metrics=(0, 0, 0), steps=1, fills=None):
    """frames: (width, height, offsetX, offsetY, boxes); anim_frame(a): frame of animation a, shown in each
    of its steps (a game frame each). fills: the colour of each frame's pixels, the frames then stacked
    down the image; else every frame is the image's top-left, all colour 0."""
    w = max(f[0] for f in frames) if image else 0
    h = (sum(f[1] for f in frames) if fills else max(f[1] for f in frames)) if image else 0
    pixels = b''.join(bytes([c]) * (w * f[1]) for f, c in zip(frames, fills)) if fills else bytes(w * h)
    pals = palettes or [COLOURS] * 4
    out = le('H', w, h) + pixels + le('B', len(pals)) + b''.join(palette(p) for p in pals)
    out += le('H', len(frames))
    top = 0
    for fw, fh, ox, oy, boxes in frames:
        out += le('H', 0, top, fw, fh) + le('h', ox, oy) + le('B', len(boxes))
        top += fh if fills else 0
        out += b''.join(le('h', bx, by) + le('H', bw, bh) for bx, by, bw, bh in boxes)
    out += le('H', 160) + b''.join(le('B', steps) + (le('H', anim_frame(a)) + le('h', 0, 0) + le('B', 1, 0)) * steps
                                   for a in range(160))
    return out + le('H', 0) + le('B', *metrics)


FEET = (16, 16, -8, -16, [(-8, -16, 16, 16)])
SPRITE = sheet([FEET], lambda a: 0)
# the units' sheets: 4 steps an animation, so a state that waits for its animation lasts 4 game frames
UNITS = sheet([FEET], lambda a: 0, steps=4)
TILESET = sheet([(20, 20, 0, 0, [])], lambda a: 0)
# the button is opaque (colour 3 in all 8 palettes the menu items use): a menu redraws its items over it
MENUS = sheet([FEET, (200, 30, -100, -15, [])], lambda a: 1 if a < 9 else 0, palettes=[COLOURS] * 8, fills=[0, 3])
FONT = sheet([FEET], lambda a: 0, image=False, metrics=(15, 2, 4),
             palettes=[[0, c, 0xFF808080, 0xFF000000] for c in (0xFFFFFFFF, 0xFFC0C0C0, 0xFFA0C8FF, 0xFF808080)])
FONT_STYLE = le('H', 0x0000, 0xFFF4, 0xF888, 0xF000)   # ARGB4444: styles 4..6 draw yellow

# --- sounds: MThd (format 0, 1 track, 96 ticks a beat), MTrk: after a beat, end of track ---

MIDI = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + bytes([0x60, 0xFF, 0x2F, 0])

# --- layouts ---

FIELDS = {201: 8, 202: 8, 204: 9, 205: 16, 206: 11}


def rec(t, x, y, body):
    return (t, x, y, body)


def rect(x, y, w, h):
    return rec(201, x, y, le('h', w, h) + bytes(6))


def fill(x, y, w, h, rgb):   # a 202 box, opaque
    return rec(202, x, y, le('h', w, h) + le('B', 255, rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255, 1, 0))


def text(x, y, w, h, wrap=0, item=-1):
    # style 0, palette 0, centred across; a wrapped text from the top, a line in the middle; raw [13] 0: no marquee
    return rec(204, x, y, le('h', w, h) + le('B', 0, 0, 1, 0 if wrap else 1) + le('b', wrap) + le('h', item, 0))


def spr(x, y, anim=20, visible=1, item=-1, frame=0, pal=0):
    # sheet 1, frame, anim, palette 0, use palette 0, visible, 0, 0; [13] 0, [14] style 0, [15] pal, [16];
    # 2 ignored; [18], [19] item; [20]. A menu template's frame is its items' animation, its pal their text's.
    return rec(205, x, y, le('b', 1, frame, anim, 0, 0, visible, 0, 0) + le('h', 0, 0, pal, 0, 0, 0, item) + le('b', 0))


def box(x, y, w, rows, row_h=24, gap=6):   # centred items from the top, text centred in its row
    return rec(206, x, y, le('B', 0) + le('h', w, rows * (row_h + gap)) + le('B', rows, row_h, gap, 1, 0, 1, 1)
               + le('h', 0))


BG = fill(0, 0, 320, 240, 0x0B141F)
LEFT, RIGHT = rect(0, 210, 80, 30), rect(240, 210, 80, 30)
RECORDS = [   # layout, record, what; who reads it
    (0, 0, spr(160, 28)),                       # title banner (layout 0 moves with the menus; its drawer is missing)
    (0, 1, text(60, 6, 200, 20)),               # title text
    *[(1, i, spr(0, 0, 3 * i, frame=3 * i, pal=(0, 4, 7)[i])) for i in range(3)],  # menu item templates: normal,
                                                # selected, disabled (setupMenuLayout, createObject: frame -> item anim)
    (2, 0, spr(160, 150)),                      # dialog panel (drawObjectAt)
    (2, 1, text(20, 40, 280, 60, 1)),           # dialog title line (drawMessageLine)
    (2, 2, text(20, 104, 280, 96, 1)),          # dialog text line (drawMessageLine, drawNamedFrame)
    (2, 5, LEFT), (2, 7, RIGHT),                # dialog soft keys (TouchMenu, GameScreen.getObjectBounds)
    (3, 0, BG), (3, 1, spr(160, 120)),          # splash background and logo (drawLayer 3)
    (4, 0, BG),                                 # main menu background
    (4, 1, box(60, 40, 200, 4, 35, 6)),         # main menu box, 4 rows 41 px apart (the code scrolls by 41)
    *[(4, 2 + i, spr(160, 57 + 41 * i, 0, 1, i)) for i in range(4)],  # item buttons 0..3 ([19] item)
    (4, 6, spr(160, 221, 0, 0, 4)),             # hidden button of item 4; its [19] is also how many items scroll
    (4, 7, spr(160, 221, 0, 1, 5)),             # button of item 5, the operator link
    (4, 8, rect(280, 40, 40, 40)), (4, 9, rect(280, 164, 40, 40)),  # scroll up / down (TouchMenu)
    *[(4, 13 + i, text(60, 40 + 41 * i, 200, 35, 0, i)) for i in range(4)],  # captions of items 0..3 ([12])
    (4, 17, text(60, 206, 200, 30, 0, 4)), (4, 18, text(60, 206, 200, 30, 0, 5)),  # captions of items 4, 5
    (5, 1, text(20, 50, 280, 120, 1)),          # loading text, credits text
    (5, 2, rect(60, 196, 200, 8)),              # progress bar (layoutData)
    (5, 3, text(0, 212, 320, 20)),              # "press 5"
    (5, 4, text(0, 178, 320, 16)),              # percent
    (5, 5, spr(160, 204)),                      # status bar (drawStatusBar)
    (5, 6, text(0, 6, 320, 18)), (5, 7, text(0, 26, 320, 18)),  # stage name and subtitle
    (5, 8, spr(300, 110, visible=0)), (5, 9, spr(300, 60, visible=0)), (5, 11, spr(300, 170, visible=0)),  # credits
    (5, 10, rect(280, 50, 40, 60)), (5, 12, rect(280, 110, 40, 60)),  # credits scroll (TouchMenu)
    (6, 0, BG),                                 # stage select background
    (6, 2, spr(160, 44, visible=0)), (6, 3, spr(160, 218, visible=0)),  # previous / next arrows ([10])
    (6, 6, box(60, 50, 200, 3, 40, 8)),         # stage box, 3 rows
    (6, 7, rect(130, 10, 60, 36)), (6, 8, rect(130, 200, 60, 36)),  # previous / next (TouchMenu)
    (7, 0, BG),                                 # options background
    (7, 1, box(60, 80, 200, 2, 30, 8)),         # options box, 2 rows (Music, Sound; 4 with Support, Reset)
    (7, 2, spr(160, 74, visible=0)), (7, 3, spr(160, 170, visible=0)),  # arrows ([10])
    (7, 6, rect(130, 170, 60, 36)), (7, 7, rect(130, 40, 60, 36)),  # down / up (TouchMenu)
    (8, 0, BG), (8, 1, box(60, 80, 200, 2, 30, 8)),  # settings: its box draws the menu set up in layout 13
    (9, 0, fill(20, 50, 280, 150, 0x1F2F4F)),   # yes/no panel
    (9, 1, text(30, 60, 260, 60, 1)),           # yes/no title
    (9, 2, box(60, 130, 200, 2, 24, 8)),        # yes/no box, 2 rows
    (11, 2, text(0, 20, 320, 24)), (11, 5, text(0, 212, 320, 20)),  # results title, "press 5"
    *[(11, 6 + i, spr(40, 96 + 40 * i)) for i in range(3)],  # results goal icons ([2], [3], [8])
    *[(11, 9 + i, text(70, 64 + 40 * i, 230, 32, 1)) for i in range(3)],  # results goal lines
    (12, 0, fill(50, 24, 220, 192, 0x1F2F4F)),  # pause panel
    *[(12, 8 + i, text(60, 30 + 26 * i, 200, 22)) for i in range(7)],  # pause item texts, on the box's rows
    (12, 15, box(60, 30, 200, 7, 22, 4)),       # pause box, 7 rows
    (13, 0, BG), (13, 2, box(60, 80, 200, 2, 30, 8)),  # world / settings box, 2 rows
    (14, 16, LEFT), (14, 17, rect(280, 40, 40, 40)), (14, 18, rect(280, 160, 40, 40)), (14, 19, RIGHT),  # touch
    (15, 1, text(0, 10, 320, 24)),              # about title
    (15, 4, text(20, 40, 280, 160, 1)),         # about text (ScrollingText)
    (15, 6, rect(280, 40, 40, 60)), (15, 7, rect(280, 140, 40, 60)),  # about scroll (TouchMenu)
    (16, 0, BG), (16, 3, box(60, 80, 200, 2, 30, 8)),  # help menu box, 2 rows
    (17, 0, BG), (17, 3, text(0, 10, 320, 24)),  # help page title
    (17, 9, text(0, 212, 320, 20)),             # page number
    (17, 10, text(20, 40, 280, 164, 1)),        # page text
    (17, 11, LEFT), (17, 12, RIGHT),            # help soft keys (TouchMenu)
    (18, 3, spr(20, 130, visible=0)), (18, 4, spr(300, 130, visible=0)),  # help page arrows ([10])
    (20, 2, text(20, 30, 280, 180, 1)),         # code lock help text (Unit)
    (21, 0, text(0, 10, 320, 24)),              # stage goals title
    *[(21, 3 + i, rect(30, 80 + 40 * i, 0, 0)) for i in range(3)],  # goal icon positions
    *[(21, 6 + i, text(50, 60 + 40 * i, 260, 30, 1)) for i in range(3)],  # goal lines
    (22, 0, rect(140, 0, 40, 30)),              # HUD soft key
    (22, 1, rect(250, 150, 60, 40)), (22, 2, rect(250, 100, 60, 40)), (22, 3, rect(250, 195, 60, 40)),  # buttons
    (22, 5, rect(10, 130, 100, 100)),           # direction pad
    (22, 6, rect(280, 215, 0, 0)), (22, 7, rect(280, 120, 0, 0)), (22, 8, rect(280, 170, 0, 0)),  # button icons
]


def layout(n):
    records = dict((r, v) for l, r, v in RECORDS if l == n)
    out = b''
    for r in range((max(records) if records else 0) + 1):
        t, x, y, body = records.get(r, rect(0, 0, 0, 0))
        out += le('B', t) + le('h', n, x, y) + le('B', FIELDS[t]) + body
    return out


# --- levels ---

COLS, ROWS = 32, 12
FLOOR = (ROWS - 1) * 20       # a unit stands with its feet (y) on the top edge of the floor row
EVENT = 30                    # an id that is also a stage text, should the trigger show it as a message


def obj(kind, uid, x, y, args):
    return le('B', kind) + le('H', uid) + le('h', x, y) + le('B', len(args)) + le('h', *args)


def level():
    # a unit's data[] is {id, x, y, args...}: args[k] is data[3 + k]
    trigger = [0] * 32
    trigger[3:9] = [0, 0, 0, 40, 80, 1]         # data[3..8]: state, flags, attributes, width, height, target (player)
    trigger[11:14] = [EVENT, 0, -1]             # data[11..13]: event, condition (none), failure text (none)
    enemy = [0] * 35
    enemy[10] = 10                              # data[10]: hit points / 3 (its start event sets them)
    save = [0] * 8
    save[3:8] = [0, 0, 0, 40, 80]               # data[3..7]: touched by the player's box (not 5: in view), flags,
                                                # attributes, width, height
    objects = (obj(0, 1, 40, FLOOR, [0] * 32) + obj(11, 2, 320, FLOOR, enemy[3:])
               + obj(47, 4, COLS * 10 - 60, FLOOR - 80, save[3:])
               + obj(2, 3, COLS * 20 - 40, FLOOR - 80, trigger[3:])
               + le('B', 18) + le('H', EVENT) + le('B', 7) + le('h', 1, -1, 13, 0, 0, 0, 0))
    floor = lambda cell, empty: bytes([empty] * (COLS * (ROWS - 1)) + [cell] * COLS)
    return [objects, le('B', 0), le('H', COLS, ROWS, 20, 20) + le('I', 0x5080B0), floor(0, 0xFF),
            bytes(COLS * ROWS), le('h', COLS, ROWS), floor(20, 0)]


# --- text ---

TEXT = {   # table << 10 | index: words; other ids get "Text <id>", stage tables "Stage <n> line <i>"
    6: 'Yes', 7: 'No', 28: 'Enable sound?', 29: 'Sound: On', 30: 'Sound: Off', 34: 'Music: On',
    35: 'Music: Off', 39: 'Exit the game?', 40: 'Game Over', 45: 'Select Stage', 46: 'Mode select title',
    47: 'Mode 1', 48: 'Mode 2', 49: 'Mode 3', 60: 'Main Menu', 61: 'Mode menu title', 62: 'Stage 1',
    63: 'Stage 2', 64: 'Stage 3', 65: 'Stage 4', 66: 'Stage 5', 67: 'Stage 6', 68: 'Stage 7', 78: 'New Game',
    79: 'Operator link', 80: 'Operator link', 81: 'Operator link', 82: 'Operator link 2', 85: 'Options',
    86: 'Help', 87: 'Help topic 2', 88: 'About', 90: 'Exit', 104: 'Reset Progress',
    107: 'Start a new game? Saved progress will be lost.',
    108: 'Start a new game? Saved progress for this mode will be lost.',
    109: 'This deletes your saved progress. Continue?', 110: 'Saved progress deleted.', 115: 'Continue',
    116: 'Resume', 117: 'Restart from Checkpoint', 118: 'Restart Stage', 119: 'Return to the main menu?',
    221: 'Stage Complete', 227: 'Press 5 to continue', 228: 'Stage 1 loading text',
    229: 'Stage 2 loading text', 230: 'Stage 3 loading text', 231: 'Stage 4 loading text',
    232: 'Stage 5 loading text', 233: 'Stage 6 loading text', 234: 'Stage 7 loading text', 242: 'Ending text',
    243: 'Credits text', 245: 'New Game', 246: 'Checkpoint saved', 248: 'Mode 3 unlocked',
    249: 'Sound setting title', 250: 'Restart from the last checkpoint?', 251: 'Restart the stage?',
    278: 'Game over message', 279: 'Help topic 1', 285: 'Start this stage?', 287: 'Mode select',
    292: 'Support', 304: 'Loading text (checkpoint)', 329: 'Code lock help 1', 330: 'Code lock help 2',
    331: 'Code lock help 3', 332: 'Code lock help 4', 333: 'Options & Help', 352: 'Marker',
    353: 'Stage goal 353', 366: 'Stage goal 366', 367: 'Stage goal 367', 368: 'Stage goal 368',
    369: 'Stage goal 369', 370: 'Stage goal 370', 371: 'Stage goal 371', 381: 'Stage goal 381',
    383: 'Stage goal 383', 387: 'Stage 1 subtitle', 388: 'Stage 2 subtitle', 390: 'Stage list entry 1',
    394: 'Stage list entry 2', 396: 'Stage 3 subtitle', 397: 'Stage 4 subtitle', 398: 'Stage list entry 3',
    399: 'Stage 5 subtitle', 400: 'Stage 6 subtitle', 401: 'Stage 7 subtitle', 402: 'Stage Goals',
    406: 'Help topic 2, page 9', 16384: 'About\nVersion {0}', 16388: 'Help topic 2, page 1',
    16389: 'Help topic 2, page 2', 16390: 'Help topic 2, page 3', 16391: 'Help topic 2, page 4',
    16392: 'Help topic 2, page 5', 16394: 'Help topic 2, page 6', 16395: 'Help topic 2, page 7',
    16396: 'Help topic 2, page 8', 16401: 'Help topic 1, page 1', 16402: 'Help topic 1, page 2',
    16404: 'Help topic 1, page 3', 16405: 'Help topic 1, page 4', 16406: 'Help topic 1, page 5',
    16407: 'Help topic 1, page 6', 16408: 'Help topic 1, page 7', 16409: 'Help topic 1, page 8',
}


def texts():
    stages = [1, 2, 10, 11, 13, 14, 15]
    tables = []
    for t in range(17):
        words = []
        for i in range(407 if t == 0 else 26 if t == 16 else 32 if t in stages else 0):
            default = 'Stage %d line %d' % (stages.index(t) + 1, i) if t in stages else 'Text %d' % (t << 10 | i)
            words.append(TEXT.get(t << 10 | i, default).encode('utf-8'))
        tables.append(b''.join(le('H', len(w)) + w for w in words))
    return tables


def main():
    write('0', [])
    write('15', [])
    write('1', [UNITS] * 44)
    write('2', [SPRITE])
    write('3', [TILESET] * 3)
    write('4', [MIDI] * 68)
    write('5', [layout(n) for n in range(24)])
    write('6', [palette(COLOURS)] * 9)
    write('7', [FONT, b'', FONT_STYLE])
    for stage in range(7):
        write(str(8 + stage), level())
    write('17', [SPRITE, MENUS, SPRITE, SPRITE])
    write('EN', texts())


if __name__ == '__main__':
    main()
