package GalvoLia;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Room graph and minimap for a stage. Link codes are mapId * 100 + slot, where slot = (side - 1) *
 * 3 + door + 1 runs 1..12: sides 1..4 are right, down, left, up, with three doors per side.
 */
public final class TileMap {
    public int boundsBottom;
    public int boundsTop;
    public int boundsLeft;
    public int boundsRight;
    public int scrollY;
    public GameContext hero;
    public Renderer background;
    private Renderer buildings;
    private GameMain game;
    public Actor[] items;
    public int[] idTable = {12201};
    private int currentMapId;
    public int roomCount;
    public int[] enemyCounts;
    private EntityRecord[][] blocksB;
    public EntityRecord[][] cellEntries;
    public int[] layout;
    private int mapIndex;
    public int[] pointCounts;
    public int[] objectCounts;
    public int[][] pointGrid;
    private EntityRecord[] blockers;
    public Route[] doors;
    public int fadeSpeed;
    public int pauseDelay;
    private EntityRecord[][] enemyGrid;
    private int checkpointY;
    private int cameraDirY;
    private int[][] blockMap;
    private int[] mapSequence;
    private int[][] linkPairs;
    public AnimData[] lanes;
    private int[][] roomGrid;
    private int gridRow;
    private int gridCol;
    private int direction;
    public boolean[] laneEnabled;
    private int[][] laneOffsets;
    private int[] laneSpeeds;
    private int[][] areaBounds;
    private Image bufferImage;
    private FrameSprite mapView;
    public int cellSize;
    public int cellSizeY;
    public int cellPad;
    public boolean clamped;
    public int clampMinX;
    public int clampMinY;
    public int clampMaxX;
    public int clampMaxY;
    public boolean flashing;
    private boolean dirtyA;
    public boolean hasOverlay;
    public int overlayMode;
    public int overlayX;
    public boolean overlayLocked;

    // Tries to join a free side of the source room to the opposite side of the target room.
    private boolean tryLink(int srcMapIdx, int dstMapIdx) {
        // Every room has 12 entries in blockMap, three doors for each of its four sides; a side is
        // usable while any of its three is nonzero. The random start side and turning sense (dir 1
        // steps up, dir 2 steps down) keep the layout from always favouring one side. The opposite
        // side is srcSide + 2 wrapped, so 1<->3 and 2<->4.
        int thr = this.game.stageIndex; int srcIdx = indexOf(srcMapIdx, this.spriteIdGroups[thr]); int dstIdx = indexOf(dstMapIdx, this.spriteIdGroups[thr]); int[] srcLinks = this.blockMap[srcIdx]; int[] dstLinks = this.blockMap[dstIdx]; int srcSide = DrawUtil.randomInt(1, 4); int dir = DrawUtil.randomInt(1, 2); int fail = 1; while (true) { if (srcLinks[(srcSide - 1) * 3] + srcLinks[(srcSide - 1) * 3 + 1] + srcLinks[(srcSide - 1) * 3 + 2] > 0) { int dstSide = srcSide + 2; if (dstSide > 4) {
                        dstSide -= 4;
                    }
                    System.out.println(new StringBuffer().append(srcMapIdx).append(":").append(srcSide).append(" - ").append(dstMapIdx).append(":").append(dstSide).toString());
                    // Side 1 needs an empty grid cell to the right, 2 below, 3 to the left, 4
                    // above. gridRow/gridCol hold the room found by the last buildMapImage call.
                    if (dstLinks[(dstSide - 1) * 3] + dstLinks[(dstSide - 1) * 3 + 1] + dstLinks[(dstSide - 1) * 3 + 2] > 0) { boolean mapLinkFine = false; this.direction = srcSide; switch (this.direction) { case 1:
                                if (this.roomGrid[this.gridRow][this.gridCol + 1] == 0) {
                                    mapLinkFine = true; System.out.println("mapLinkFine = true");
                                }
                                break; case 2:
                                if (this.roomGrid[this.gridRow + 1][this.gridCol] == 0) {
                                    mapLinkFine = true;
                                }
                                break; case 3:
                                if (this.roomGrid[this.gridRow][this.gridCol - 1] == 0) {
                                    mapLinkFine = true;
                                }
                                break; case 4:
                                if (this.roomGrid[this.gridRow - 1][this.gridCol] == 0) {
                                    mapLinkFine = true;
                                }
                                break; default:

                                    break; }
                        if (mapLinkFine) {
                            // Each scan starts at a random door and steps forward with wraparound
                            // until it finds a nonzero entry. It always ends because the side's
                            // sum was checked to be positive.
                            int srcDoor = DrawUtil.randomInt(0, 2); int dstDoor = DrawUtil.randomInt(0, 2); while (srcLinks[(srcSide - 1) * 3 + srcDoor] == 0) {
                                if (++srcDoor > 2) {
                                    srcDoor -= 3;
                                }
                            }
                            while (dstLinks[(dstSide - 1) * 3 + dstDoor] == 0) {
                                if (++dstDoor > 2) {
                                    dstDoor -= 3;
                                }
                            }
                            // Example: map 7, side 2, door 1 gives 7 * 100 + 3 + 1 + 1 = 705. The
                            // link goes into the first pair whose source is still 0, and k is that
                            // pair's index.
                            System.out.println(new StringBuffer().append(srcMapIdx).append(":").append(srcSide).append(":").append(srcDoor).append(" - ").append(dstMapIdx).append(":").append(dstSide).append(":").append(dstDoor).toString()); int[] link = new int[2]; link[0] = this.spriteIdGroups[thr][srcIdx] * 100 + (srcSide - 1) * 3 + srcDoor + 1; link[1] = this.spriteIdGroups[thr][dstIdx] * 100 + (dstSide - 1) * 3 + dstDoor + 1; int k; for (k = 0; k < this.linkPairs.length; k++) {
                                if (this.linkPairs[k][0] == 0) {
                                    this.linkPairs[k][0] = link[0]; this.linkPairs[k][1] = link[1];
                                    break;
                                }
                            } this.lanes[k << 1].targetMap = this.spriteIdGroups[thr][dstIdx]; this.lanes[k << 1].targetLink = this.lanes[(k << 1) + 1].id;
                            // Lanes 2k and 2k+1 are the two ends of pair k, and each one points at
                            // the other's map and lane id. Left and right exits use offset 50, top
                            // and bottom 30. isClearFor reads these as direction 1: x +, 2: x -,
                            // 3: y +, 4: y -.
                            switch (srcSide) { case 1:
                                    this.lanes[k << 1].direction = 1; this.lanes[k << 1].offset = 50; break; case 2:
                                    this.lanes[k << 1].direction = 3; this.lanes[k << 1].offset = 30; break; case 3:
                                    this.lanes[k << 1].direction = 2; this.lanes[k << 1].offset = 50; break; case 4:
                                    this.lanes[k << 1].direction = 4; this.lanes[k << 1].offset = 30; break; default:

                                        break; }
                            this.lanes[(k << 1) + 1].targetMap = this.spriteIdGroups[thr][srcIdx]; this.lanes[(k << 1) + 1].targetLink = this.lanes[k << 1].id;
                            switch (dstSide) { case 1:
                                    this.lanes[(k << 1) + 1].direction = 1; this.lanes[(k << 1) + 1].offset = 50; break; case 2:
                                    this.lanes[(k << 1) + 1].direction = 3; this.lanes[(k << 1) + 1].offset = 30; break; case 3:
                                    this.lanes[(k << 1) + 1].direction = 2; this.lanes[(k << 1) + 1].offset = 50; break; case 4:
                                    this.lanes[(k << 1) + 1].direction = 4; this.lanes[(k << 1) + 1].offset = 30; break; default:

                                        break; }
                            // The door entity whose linkId still holds the raw slot (link % 100)
                            // takes the lane id, so isClearFor can find the arrival door by
                            // targetLink. Doors touching the last room in mapSequence get kind
                            // 12302.
                            EntityRecord[] srcEnemies = this.cellEntries[srcIdx]; for (int j = 0; j < this.enemyCounts[srcIdx]; j++) {
                                if (srcEnemies[j] != null && isDoorId(srcEnemies[j].kind) && srcEnemies[j].linkId == link[0] % 100) {
                                    srcEnemies[j].linkId = (short) this.lanes[k << 1].id; if (srcMapIdx == this.mapSequence[this.mapSequence.length - 1] || dstMapIdx == this.mapSequence[this.mapSequence.length - 1]) {
                                        srcEnemies[j].kind = 12302;
                                    }
                                    break;
                                }
                            } EntityRecord[] dstEnemies = this.cellEntries[dstIdx]; for (int j = 0; j < this.enemyCounts[dstIdx]; j++) {
                                if (dstEnemies[j] != null && isDoorId(dstEnemies[j].kind) && dstEnemies[j].linkId == link[1] % 100) {
                                    dstEnemies[j].linkId = (short) this.lanes[(k << 1) + 1].id; if (srcMapIdx == this.mapSequence[this.mapSequence.length - 1] || dstMapIdx == this.mapSequence[this.mapSequence.length - 1]) {
                                        dstEnemies[j].kind = 12302;
                                    }
                                    break;
                                }
                            } for (k = 0; k < 3; k++) {
                                srcLinks[(srcSide - 1) * 3 + k] = 0; dstLinks[(dstSide - 1) * 3 + k] = 0;
                            }
                            // fail starts at 1, so the start side plus three turns means all four
                            // sides are tried before returning false.
                            return true; } fail++; if (fail <= 4) {
                            if (dir == 1) {
                                srcSide++; if (srcSide > 4) {
                                    srcSide -= 4;
                                }
                            } else {
                                srcSide--; if (srcSide <= 0) {
                                    srcSide += 4;
                                }
                            }
                        } else {
                            break;
                        }
                    } else { fail++; if (fail <= 4) {
                            if (dir == 1) {
                                srcSide++; if (srcSide > 4) {
                                    srcSide -= 4;
                                }
                            } else {
                                srcSide--; if (srcSide <= 0) {
                                    srcSide += 4;
                                }
                            }
                        } else {
                            break;
                        }
                    }
                } else { fail++; if (fail <= 4) {
                        if (dir == 1) {
                            srcSide++; if (srcSide > 4) {
                                srcSide -= 4;
                            }
                        } else {
                            srcSide--; if (srcSide <= 0) {
                                srcSide += 4;
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
            return false;
        
    }

    // Renders the semi-transparent minimap: visited rooms, their links, the boss room and the current room.
    private void buildMapImage() {
        // Labels in areaBounds[][3]: 1 means on the grid, 3 means laneEnabled, 4 means current
        // room. Later steps overwrite earlier ones, so the current room always ends up as 4.
        int thr = this.game.stageIndex; int mapRowNum = this.laneOffsets.length; int mapColNum = this.laneOffsets[0].length; for (int r = 0; r < mapRowNum; r++) {
            for (int c = 0; c < mapColNum; c++) {
                if (this.laneOffsets[r][c] > 0) { this.areaBounds[indexOf(this.laneOffsets[r][c], this.laneSpeeds)][3] = 1; }
            }
        } for (int r = 0; r < this.spriteIdGroups[thr].length; r++) {
            if (this.laneEnabled[r]) { this.areaBounds[indexOf(this.spriteIdGroups[thr][r], this.laneSpeeds)][3] = 3; }
        } this.areaBounds[indexOf(this.currentMapId, this.laneSpeeds)][3] = 4; for (int r = 0; r < this.linkPairs.length; r++) {
            // A room still at 1 that is linked to a room above 2 becomes 2. Label 2 never spreads
            // further, so one pass over the pairs is enough.
            int srcMapIdx = this.linkPairs[r][0] / 100; int dstMapIdx = this.linkPairs[r][1] / 100; int srcIdx = indexOf(srcMapIdx, this.laneSpeeds); int dstIdx = indexOf(dstMapIdx, this.laneSpeeds); int srcLabel = this.areaBounds[srcIdx][3]; int dstLabel = this.areaBounds[dstIdx][3]; if (srcLabel > 2 && dstLabel == 1) { this.areaBounds[indexOf(dstMapIdx, this.laneSpeeds)][3] = 2; }
            if (dstLabel > 2 && srcLabel == 1) { this.areaBounds[indexOf(srcMapIdx, this.laneSpeeds)][3] = 2; }
        } try {
            // Cells are cellSize wide with cellPad between them, e.g. 5 columns of 10 with pad 2
            // make 5 * 10 + 4 * 2 = 58 pixels.
            this.bufferImage = Image.createImage(mapColNum * this.cellSize + (mapColNum - 1) * this.cellPad, mapRowNum * this.cellSizeY + (mapRowNum - 1) * this.cellPad); Graphics g = this.bufferImage.getGraphics(); g.setColor(16777215); g.fillRect(0, 0, this.bufferImage.getWidth(), this.bufferImage.getHeight()); for (int r = 0; r < this.laneOffsets.length; r++) {
                for (int c = 0; c < this.laneOffsets[0].length; c++) {
                    // Only rooms labelled 2 or higher are drawn. The last room in mapSequence uses
                    // frame 9, and other rooms use frame 0, with frame 18 added on top when
                    // labelled 2.
                    int tempColor; if (this.laneOffsets[r][c] > 0 && (tempColor = this.areaBounds[indexOf(this.laneOffsets[r][c], this.laneSpeeds)][3]) > 1) {
                        if (this.laneOffsets[r][c] == this.mapSequence[this.mapSequence.length - 1]) {
                            this.mapView.setAction(9, true, true); this.mapView.draw(this.bufferImage.getGraphics(), c * (this.cellSize + this.cellPad), r * (this.cellSizeY + this.cellPad));
                        } else {
                            this.mapView.setAction(0, true, true); this.mapView.draw(this.bufferImage.getGraphics(), c * (this.cellSize + this.cellPad), r * (this.cellSizeY + this.cellPad)); if (tempColor == 2) {
                                this.mapView.setAction(18, true, true); this.mapView.draw(this.bufferImage.getGraphics(), c * (this.cellSize + this.cellPad), r * (this.cellSizeY + this.cellPad));
                            }
                        }
                    }
                }
            } for (int r = 0; r < this.linkPairs.length; r++) {
                // The sum passes 3 unless both ends are below 3 and not both 2, e.g. 1 + 3 = 4
                // draws but 1 + 2 = 3 does not.
                int srcMapIdx = this.linkPairs[r][0] / 100; int dstMapIdx = this.linkPairs[r][1] / 100; int srcIdx = indexOf(srcMapIdx, this.laneSpeeds); int dstIdx = indexOf(dstMapIdx, this.laneSpeeds); int srcLabel = this.areaBounds[srcIdx][3]; int dstLabel = this.areaBounds[dstIdx][3]; if (srcLabel + dstLabel > 3) {
                    // The side comes from the slot: 705 -> slot 5 -> (5 - 1) / 3 + 1 = side 2.
                    // Frames 1..4 are plain links, and 10..13 are links that touch the last room.
                    this.direction = (this.linkPairs[r][0] % 100 - 1) / 3 + 1; int type = 0; if (srcMapIdx == this.mapSequence[this.mapSequence.length - 1] || dstMapIdx == this.mapSequence[this.mapSequence.length - 1]) { type = 9; }
                    this.mapView.setAction(this.direction + type, true, true); this.mapView.draw(this.bufferImage.getGraphics(), this.areaBounds[srcIdx][2] * (this.cellSize + this.cellPad), this.areaBounds[srcIdx][1] * (this.cellSizeY + this.cellPad)); if (srcLabel > 2) {
                        // Door marks go only on visited ends (label 3 or 4), using frames 5..8, or
                        // 14..17 for the last room.
                        this.direction = (this.linkPairs[r][0] % 100 - 1) / 3 + 1; type = 4; if (srcMapIdx == this.mapSequence[this.mapSequence.length - 1]) { type = 13; }
                        this.mapView.setAction(this.direction + type, true, true); this.mapView.draw(this.bufferImage.getGraphics(), this.areaBounds[srcIdx][2] * (this.cellSize + this.cellPad), this.areaBounds[srcIdx][1] * (this.cellSizeY + this.cellPad));
                    } if (dstLabel > 2) {
                        this.direction = (this.linkPairs[r][1] % 100 - 1) / 3 + 1; type = 4; if (dstMapIdx == this.mapSequence[this.mapSequence.length - 1]) { type = 13; }
                        this.mapView.setAction(this.direction + type, true, true); this.mapView.draw(this.bufferImage.getGraphics(), this.areaBounds[dstIdx][2] * (this.cellSize + this.cellPad), this.areaBounds[dstIdx][1] * (this.cellSizeY + this.cellPad));
                    }
                }
            } for (int r = 0; r < this.laneOffsets.length; r++) {
                for (int c = 0; c < this.laneOffsets[0].length; c++) {
                    // The markers for the last room (19) and the current room (20) are drawn last
                    // so nothing covers them. This pass also records gridRow/gridCol, which
                    // tryLink and drawView use.
                    int tempColor; if (this.laneOffsets[r][c] > 0 && (tempColor = this.areaBounds[indexOf(this.laneOffsets[r][c], this.laneSpeeds)][3]) > 1) {
                        if (this.laneOffsets[r][c] == this.mapSequence[this.mapSequence.length - 1]) {
                            this.mapView.setAction(19, true, true); this.mapView.draw(this.bufferImage.getGraphics(), c * (this.cellSize + this.cellPad), r * (this.cellSizeY + this.cellPad));
                        } if (this.laneOffsets[r][c] == this.currentMapId) { this.mapView.setAction(20, true, true); this.mapView.draw(this.bufferImage.getGraphics(), c * (this.cellSize + this.cellPad), r * (this.cellSizeY + this.cellPad)); this.gridRow = r; this.gridCol = c; }
                    }
                }
            } Image img = this.bufferImage; int alpha = -1996488705; short width = (short) img.getWidth(); short height = (short) img.getHeight(); int[] rgbData = new int[width * height]; img.getRGB(rgbData, 0, width, 0, 0, width, height);
            // Make the map half transparent.
            for (int i = 0; i < rgbData.length; i++)
                rgbData[i] &= 0x88ffffff; this.bufferImage = Image.createRGBImage(rgbData, width, height, true);
        } catch (Exception e) { System.out.println(new StringBuffer().append("Exception: ").append(e).toString()); e.printStackTrace(); }
    }

    // Draws the part of the minimap around the current room, centred on the given point.
    public final void drawView(Graphics g, int originX, int originY) {
        // The window is 3x3 cells centred on originX/originY. The current cell sits in the centre
        // except near an edge, where the window stops at the map border. For example, at column 0
        // column 1 is centred so columns 0..2 show. This assumes at least 3 rows and 3 columns.
        int mapRowNum = this.laneOffsets.length; int mapColNum = this.laneOffsets[0].length; int clipX = originX - (this.cellSize + this.cellPad) - this.cellSize / 2; int clipY = originY - (this.cellSizeY + this.cellPad) - this.cellSizeY / 2; int startCol = 0; int startRow = 0; if (this.gridCol < 2) {
            startCol = originX - 1 * (this.cellSize + this.cellPad) - this.cellSize / 2;
        }
        else if (this.gridCol < mapColNum - 2) {
            startCol = originX - this.gridCol * (this.cellSize + this.cellPad) - this.cellSize / 2;
        }
        else { startCol = originX - (mapColNum - 2) * (this.cellSize + this.cellPad) - this.cellSize / 2; }
        if (this.gridRow < 2) {
            startRow = originY - 1 * (this.cellSizeY + this.cellPad) - this.cellSizeY / 2;
        }
        else if (this.gridRow < mapRowNum - 2) {
            startRow = originY - this.gridRow * (this.cellSizeY + this.cellPad) - this.cellSizeY / 2;
        }
        else { startRow = originY - (mapRowNum - 2) * (this.cellSizeY + this.cellPad) - this.cellSizeY / 2; }
        // The full-screen clip is restored afterwards so later drawing is not cut to the minimap
        // window.
        g.setClip(clipX, clipY, 2 * (this.cellSize + this.cellPad) + this.cellSize, 2 * (this.cellSizeY + this.cellPad) + this.cellSizeY); g.drawImage(this.bufferImage, startCol, startRow, Graphics.TOP | Graphics.LEFT); g.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
    }

    // Big-endian unsigned bytes to a short.
    private static short readShort(byte[] data) {
        // Java bytes are signed, so negative values are moved up by 256 to get 0..255. Example:
        // 0x01, 0x2C -> 300.
        int b0 = data[0]; int b1 = data[1]; if (b0 < 0) {
            b0 += 256;
        }
        if (b1 < 0) {
            b1 += 256;
        }
        // Results of 0x8000 and above wrap to negative in the short cast.
        return (short) ((b0 << 8) + b1);
    }

    // Big-endian unsigned bytes to an int.
    private static int readInt(byte[] data) {
        int b0 = data[0]; int b1 = data[1]; int b2 = data[2]; int b3 = data[3]; if (b0 < 0) {
            b0 += 256;
        }
        if (b1 < 0) {
            b1 += 256;
        }
        if (b2 < 0) {
            b2 += 256;
        }
        if (b3 < 0) {
            b3 += 256;
        }
        // Same as b0 << 24, so a first byte of 128 or more gives a negative int.
        return (b0 << 8 << 8 << 8) + (b1 << 8 << 8) + (b2 << 8) + b3;
    }

    /**
     * Returns the first match, or -1 if there is none.
     */
    public static int indexOf(int value, int[] arr) {
        for (int i = 0; i < arr.length; i++)
            if (value == arr[i]) {
                return i;
            }

        return -1;
    }

    // Checks whether the actor may occupy the given rectangle; also triggers doors and map exits on the way.
    public final boolean isClearFor(Actor actor, int x, int y, int dx, int dy) {
        // Actors other than small items and enemies are blocked only when they are bonusA, and
        // otherwise always pass.
        if (!actor.isSmallItem() && !actor.isEnemy()) {
            if (actor.isBonusA()) {
                return false;
            }
            return true;
        }
        // From here on the actor is cast to GameContext, so every small item and enemy must be
        // one.
        GameContext unit = (GameContext) actor; if (actor.isSmallItem() && unit.typeId == 8) {
            return false;
        }
        if (actor.isEnemy()) {
            if (this.game.state == GameMain.STATE_MENU) {
                return false;
            }
            if (unit.typeId == 8) {
                return false;
            }
            if (unit.kindId % 100 == 85) {
                return false;
            }
        }
        // Doors trigger only while dirtyA is set, and only for small items or for enemies with
        // spawn mode 2. A false flashing stops the scan.
        if ((actor.isSmallItem() || actor.isEnemy() && unit.spawn.mode == 2) && this.dirtyA) {
            for (int i = 0; i < this.doors.length && this.flashing; i++) {
                if (this.doors[i].state == 0 && DrawUtil.rectsIntersect(x, y, dx, dy, this.doors[i].area.x, this.doors[i].area.y, this.doors[i].area.width, this.doors[i].area.height)) {
                    // When the first node's current step has no delay, it spawns spawnCounts
                    // enemies from the door. A door with exits spawns nothing and keeps its step.
                    boolean openDoor = true; if (this.doors[i].nodes.length > 0) {
                        RouteNode mp = this.doors[i].nodes[0]; if (mp.delays[mp.step] == 0) {
                            if (mp.spawnCounts[mp.step] > 0) {
                                for (int j = 0; j < mp.spawnCounts[mp.step]; j++) {
                                    if (this.doors[i].exits.length > 0) { openDoor = false; break; }
                                    spawnFromLane(this.doors[i]);
                                }
                            }
                            // The step only advances when the door can still open, so a blocked
                            // step runs again next time.
                            mp.step++; if (!openDoor) {
                                mp.step--;
                            }
                        }
                    } for (Actor e = this.background.firstActor(); e != null; e = e.getPrev()) {
                        // Any live actor from the same area group keeps the door shut and is
                        // marked hit.
                        GameContext enemy; if ((enemy = (GameContext) e).spawn.area.groupId == this.doors[i].area.groupId) { enemy.hit = true; openDoor = false; }
                    } if (openDoor) {
                        this.layout[i] = 3; this.doors[i].state = 3;
                    } else {
                        this.layout[i] = 2; this.doors[i].state = 2; collapseAll();
                    }
                    // A door with exits starts the level at the first exit, and pendingDoor
                    // records which door did it.
                    if (this.doors[i].exits.length > 0) { this.game.startLevel(this.doors[i].exits[0].linkId); this.game.pendingDoor = i; }
                }
            }
        } boolean canClear = true; for (int i = 0; i < this.blockers.length; i++) {
            // Being inside any blocker rect is enough to block.
            if (DrawUtil.rectInsideRect(x, y, dx, dy, this.blockers[i].x, this.blockers[i].y, this.blockers[i].width, this.blockers[i].height)) {
                canClear = false;
            }
        } if (!canClear) {
            // While clamped, a small item outside the clamp rect is let through even if a blocker
            // covers it.
            if (actor.isSmallItem() && this.clamped) {
                if (DrawUtil.rectInsideRect(x, y, dx, dy, this.clampMinX, this.clampMinY, this.clampMaxX - this.clampMinX, this.clampMaxY - this.clampMinY)) {
                    canClear = false;
                } else {
                    canClear = true;
                }
            } if (actor.isSmallItem() && this.hasOverlay && (this.overlayMode == 3 || this.overlayLocked)) {
                // In overlay mode 3 or when locked, a small item passes only inside one of two
                // 60-pixel strips, at overlayX - 160 and overlayX + 100. This replaces the clamp
                // result.
                if (DrawUtil.rectsIntersect(x, y, dx, dy, this.overlayX - 160, 0, 60, GameMain.screenHeight)) {
                    canClear = true;
                } else {
                    canClear = false;
                } if (!canClear) {
                    if (DrawUtil.rectsIntersect(x, y, dx, dy, this.overlayX + 100, 0, 60, GameMain.screenHeight)) {
                        canClear = true;
                    } else {
                        canClear = false;
                    }
                }
            } if (actor.isSmallItem()) {
                // Only an armed pickup whose state is baseState * 2 + 1 acts as an exit, and only
                // when one of its frame boxes overlaps the hero.
                for (Actor e = this.buildings.firstActor(); e != null; e = e.getPrev()) {
                    Pickup bo; if ((bo = (Pickup) e).isArmed() && bo.state == (bo.baseState << 1) + 1) {
                        int fc = bo.sprite.sprite.countEvents(); for (int j = 0; j < fc; j++) {
                            int[] box = bo.sprite.sprite.getEventPoint(j); if (this.hero.isBlockedRect(bo.posX + box[0], bo.posY + box[1], box[2], box[3])) {
                                // Store the pickups of the room being left, then move the hero to the linked room.
                                int k = 0; int i_old = 0; for (Actor d = this.buildings.firstActor(); d != null; d = d.getPrev()) {
                                    // The count pass must use the same tests as the fill pass
                                    // below, because the array is sized from it. A pickup above
                                    // state 1 is stored as one record, and any other stores one
                                    // record per drop.
                                    if (d.isBonusA()) {
                                        Pickup b_old; if ((b_old = (Pickup) d).state > 1) {
                                            i_old++;
                                        } else {
                                            i_old += b_old.drops.count;
                                        }
                                    }
                                } this.enemyGrid[this.mapIndex] = null; this.enemyGrid[this.mapIndex] = new EntityRecord[i_old]; for (Actor d = this.buildings.firstActor(); d != null; d = d.getPrev()) {
                                    if (d.isBonusA()) {
                                        Pickup b_old; if ((b_old = (Pickup) d).state > 1) {
                                            this.enemyGrid[this.mapIndex][k] = new EntityRecord(); this.enemyGrid[this.mapIndex][k].kind = (short) b_old.kindId; this.enemyGrid[this.mapIndex][k].slotIndex = -1; this.enemyGrid[this.mapIndex][k].itemIndex = b_old.itemIndex; this.enemyGrid[this.mapIndex][k].state = (short) b_old.state; this.enemyGrid[this.mapIndex][k].linkId = (short) b_old.linkId; this.enemyGrid[this.mapIndex][k].groupId = (short) b_old.groupId; this.enemyGrid[this.mapIndex][k].x = (short) b_old.posX; this.enemyGrid[this.mapIndex][k].y = (short) b_old.posY; k++;
                                        } else {
                                            for (int t = 0; t < b_old.drops.count; t++) {
                                                // Each drop is scattered within fadeSpeed by
                                                // pauseDelay around the pickup, and its state is
                                                // stored one lower. itemIndex is -1 if the item id
                                                // is not in idTable.
                                                this.enemyGrid[this.mapIndex][k] = new EntityRecord(); this.enemyGrid[this.mapIndex][k].kind = (short) b_old.drops.kind; this.enemyGrid[this.mapIndex][k].slotIndex = -1; this.enemyGrid[this.mapIndex][k].itemIndex = indexOf(b_old.drops.itemIds[t], this.idTable); this.enemyGrid[this.mapIndex][k].state = (short) (b_old.drops.states[t] - 1); this.enemyGrid[this.mapIndex][k].linkId = (short) b_old.drops.linkIds[t]; this.enemyGrid[this.mapIndex][k].groupId = (short) b_old.drops.groupIds[t]; this.enemyGrid[this.mapIndex][k].x = (short) DrawUtil.randomInt(b_old.posX - this.fadeSpeed / 2, b_old.posX + this.fadeSpeed / 2); this.enemyGrid[this.mapIndex][k].y = (short) DrawUtil.randomInt(b_old.posY - this.pauseDelay / 2, b_old.posY + this.pauseDelay / 2); k++;
                                            }
                                        }
                                    }
                                } removeAllUnits(); enterMap(bo.animTable.targetMap); for (int e2 = 0; e2 < this.enemyCounts[this.mapIndex]; e2++) {
                                    // The arrival door is the entry whose linkId matches the lane
                                    // id set by tryLink. The hero is placed at its bottom centre
                                    // and pushed out by the lane offset, away from the wall.
                                    if (this.cellEntries[this.mapIndex][e2].linkId == bo.animTable.targetLink) { int nx = this.cellEntries[this.mapIndex][e2].x + this.cellEntries[this.mapIndex][e2].width / 2; int ny = this.cellEntries[this.mapIndex][e2].y + this.cellEntries[this.mapIndex][e2].height; switch (bo.animTable.direction) {
                                            case 1:
                                                this.hero.velY = bo.animTable.direction; nx += bo.animTable.offset; break;
                                            case 2:
                                                this.hero.velY = bo.animTable.direction; nx -= bo.animTable.offset; break;
                                            case 3:
                                                this.hero.facing = bo.animTable.direction; ny += bo.animTable.offset; break;
                                            case 4:
                                                this.hero.facing = bo.animTable.direction; ny -= bo.animTable.offset;
                                        } this.hero.velX = this.hero.velY; this.hero.setPosition(nx, ny); this.hero.typeId = 1; centerCameraOn(this.hero); break; }
                                }
                                // Returns false because the room has already changed, so the old
                                // move must not be applied.
                                return false;
                            }
                        }
                    }
                }
            }
        } return canClear;
    }
}
