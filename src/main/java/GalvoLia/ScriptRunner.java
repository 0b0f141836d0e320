/*
 * Interprets script commands of the form name(arg,...) against a GameMain canvas and a TileMap.
 * execute splits the argument text at commas, finds the name's position in the commandNames table
 * built in the constructor, and switches on that position. Commands only set fields on the canvas
 * and map or call map methods; commands meant to hold the script clear canvas.eventDone. Unit
 * commands scan map.items up to its first null entry and act on the first hero or enemy whose
 * kindId matches the given id.
 */
package GalvoLia;

import app.graphics.GameCanvas;

final class ScriptRunner {

    private GameMain canvas;
    private TileMap map;
    private String[] commandNames;

    ScriptRunner(GameMain canvas, TileMap map) {
        this.canvas = canvas;
        this.map = map;

        // Each name's position is its case number in execute; inserting, removing or reordering a
        // name sends every later name to the wrong case.
        this.commandNames = new String[]{
            "dialog",
            "gamePend",
            "gameSaveWin",
            "gameMoveWin",
            "gameMoveWinBack",
            "battleEndScript",
            "battleLock",
            "battleUnlock",
            "roleMoveWin",
            "rolePosWin",
            "roleBorn",
            "rolePos",
            "roleFace",
            "roleTurn",
            "roleMove",
            "roleGoal",
            "roleState",
            "roleAction",
            "roleHook",
            "roleDone",
            "roleScena",
            "openGates",
            "shutGates",
            "mapPatrol",
            "mapSteady",
            "returnHome",
            "scriptDone",
            "scriptPaused",
            "showGTip",
            "showGuide",
            "hideGuide",
            "showFore",
            "hideFore",
            "showForeTip",
            "hideForeTip",
            "showETip",
            "reload"
        };
    }

    // Parses "name(arg,arg,...)" and dispatches to the matching command.
    public final void execute(String command) {
        // A command without '(' throws StringIndexOutOfBoundsException.
        String name = command.substring(0, command.indexOf('('));
        // lastIndexOf takes everything up to the final ')', so the argument text may itself hold
        // parentheses; without a ')' the end index is -1 and substring throws.
        String params = command.substring(command.indexOf('(') + 1, command.lastIndexOf(')'));
        int n = params.length();
        StringBuffer buffer = new StringBuffer();
        // Counting commas first sizes args exactly: "roleFace(3,2)" has params "3,2" with one
        // comma, so two slots. Empty parentheses still give one empty argument, on which parseInt
        // throws NumberFormatException; spaces are not trimmed, so "3, 2" fails the same way.
        int argCount = 1;
        for (int i = 0; i < n; ++i) {
            char c = params.charAt(i);
            if (c != ',') continue;
            ++argCount;
        }
        String[] args = new String[argCount];
        int j = 0;
        // Each comma closes the current argument and empties the buffer; the text after the last
        // comma is stored once the loop ends.
        for (int k = 0; k < n; ++k) {
            char c = params.charAt(k);
            if (c == ',') {
                args[j] = buffer.toString();
                ++j;
                buffer.setLength(0);
                continue;
            }
            buffer.append(c);
        }
        args[j] = buffer.toString();
        // An unknown name gives -1, which matches no case, so the command is ignored.
        switch (this.indexOfCommand(name)) {
            case 0: {
                // Looks the dialog up by id, resets the paging and typing state, and loads a
                // portrait only when the line's portrait id is positive.
                int dialogId = Integer.parseInt(args[0]);
                this.canvas.eventPhase = 2;
                this.canvas.dialogIndex = TileMap.indexOf(dialogId, this.map.dialogIds);
                this.canvas.dialogLine = 0;
                this.canvas.dialogPageShown = false;
                this.canvas.dialogDone = false;
                this.canvas.dialogCharCount = 1;
                this.canvas.dialogCharTime = System.currentTimeMillis();
                if (this.map.lines[this.canvas.dialogIndex].portrait <= 0) break;
                // The file number is the portrait's position in portraitIds plus one, zero-padded
                // to two digits: position 2 gives 3 and loads "half_03.anu", position 11 gives
                // "half_12.anu".
                int portraitNo = GameMain.indexOf(this.map.lines[this.canvas.dialogIndex].portrait, this.map.portraitIds) + 1;
                String prefix = "";
                if (portraitNo < 10) {
                    prefix = "0";
                }
                try {
                    this.canvas.portraitImage = GameCanvas.load(this.canvas.assetDir + "half_" + prefix + portraitNo + ".anu", false, ImageLoader.getInstance());
                    this.canvas.portraitSprite = new FrameSprite(this.canvas.portraitImage, 0, 0);
                    break;
                }
                catch (Exception e) {
                    // A missing portrait is swallowed; the dialog runs with the previous
                    // portraitImage.
                    break;
                }
            }
            case 1: {
                // gamePend clears delayDone and starts a delay of args[0] milliseconds counted
                // from the current time.
                int delay = Integer.parseInt(args[0]);
                this.canvas.delayDone = false;
                this.canvas.delayStart = System.currentTimeMillis();
                this.canvas.delayMs = delay;
                break;
            }
            case 2: {
                // Saves the current scroll position into savedScrollX/savedScrollY so gameMoveWinBack
                // can restore the view later.
                this.map.savedScrollX = this.map.scrollX;
                this.map.savedScrollY = this.map.scrollY;
                break;
            }
            case 3: {
                this.gameMoveWin(args);
                break;
            }
            case 4: {
                this.gameMoveWinBack();
                break;
            }
            case 5: {
                // Stores which event belongs to the end of the battle and flags it pending.
                this.map.battleEndEventId = Integer.parseInt(args[0]);
                this.map.battleEndPending = true;
                break;
            }
            case 6: {
                // Bounds come in the order minX, minY, maxX, maxY, and -1 for one means the map's
                // own limit: battleLock(-1,0,320,-1) gives 0, 0, 320 and boundsBottom. Doors stay
                // off until battleUnlock.
                this.map.clampMinX = Integer.parseInt(args[0]);
                this.map.clampMinY = Integer.parseInt(args[1]);
                this.map.clampMaxX = Integer.parseInt(args[2]);
                this.map.clampMaxY = Integer.parseInt(args[3]);
                if (this.map.clampMinX == -1) {
                    this.map.clampMinX = 0;
                }
                if (this.map.clampMinY == -1) {
                    this.map.clampMinY = 0;
                }
                if (this.map.clampMaxX == -1) {
                    this.map.clampMaxX = this.map.boundsRight;
                }
                if (this.map.clampMaxY == -1) {
                    this.map.clampMaxY = this.map.boundsBottom;
                }
                this.map.clamped = true;
                this.map.doorsEnabled = false;
                break;
            }
            case 7: {
                // Zeroing the bounds and clearing clamped makes roleTurn fall back to 0 and
                // boundsRight; doors are enabled again.
                this.map.clampMinX = 0;
                this.map.clampMinY = 0;
                this.map.clampMaxX = 0;
                this.map.clampMaxY = 0;
                this.map.clamped = false;
                this.map.doorsEnabled = true;
                break;
            }
            case 8: {
                this.roleMoveWin(args);
                break;
            }
            case 9: {
                this.rolePosWin(args);
                break;
            }
            case 10: {
                // Arguments in order: unit id, code, route id, x, y, facing. unitCount goes up
                // once per roleBorn and down once per matched roleDone, so the two must stay
                // paired.
                int unitId = Integer.parseInt(args[0]);
                int code = Integer.parseInt(args[1]);
                int routeId = Integer.parseInt(args[2]);
                int x = Integer.parseInt(args[3]);
                int y = Integer.parseInt(args[4]);
                int facing = Integer.parseInt(args[5]);
                if (facing == 0) {
                    // Facing 0 faces the hero's back: hero facing 1 gives 2, hero facing 2 gives
                    // 1; other facings keep 0.
                    facing = this.map.hero.facing == 1 ? 2 : (this.map.hero.facing == 2 ? 1 : facing);
                }
                this.map.createUnit(unitId, code, routeId, x, y, facing);
                this.canvas.unitCount++;
                break;
            }
            case 11: {
                this.rolePos(args);
                break;
            }
            case 12: {
                this.roleFace(args);
                break;
            }
            case 13: {
                this.roleTurn(args);
                break;
            }
            case 14: {
                this.roleMove(args);
                break;
            }
            case 15: {
                this.roleGoal(args);
                break;
            }
            case 16: {
                this.roleState(args);
                break;
            }
            case 17: {
                this.roleAction(args);
                break;
            }
            case 18: {
                this.roleHook(args);
                break;
            }
            case 19: {
                this.roleDone(args);
                break;
            }
            case 20: {
                Integer.parseInt(args[0]);
                Integer.parseInt(args[1]);
                Integer.parseInt(args[2]);
                break;
            }
            case 21: {
                this.map.openGates();
                break;
            }
            case 22: {
                this.map.shutGates();
                break;
            }
            case 23: {
                // mapPatrol and mapSteady only switch map.loaded on and off.
                this.map.loaded = true;
                break;
            }
            case 24: {
                this.map.loaded = false;
                break;
            }
            case 25: {
                // returnHome starts a countdown of args[0] milliseconds.
                this.canvas.countdownMs = Integer.parseInt(args[0]);
                this.canvas.countdownActive = true;
                break;
            }
            case 26: {
                this.scriptDone(args);
                break;
            }
            case 27: {
                // scriptPaused clears eventDone, the same flag the waiting commands clear, so the
                // script holds in the same way.
                this.canvas.eventDone = false;
                break;
            }
            case 28: {
                // showGTip opens the tutorial prompt, whereas showETip below opens the ending
                // choice.
                this.canvas.tutorialPromptOpen = true;
                break;
            }
            case 29: {
                if (!this.canvas.tutorialActive) break;
                this.canvas.tutorialStep = Integer.parseInt(args[0]);
                // tutorialStep is 1-based; 0 or a value above tutorialTexts.length throws
                // ArrayIndexOutOfBoundsException.
                this.canvas.messageText = this.canvas.tutorialTexts[this.canvas.tutorialStep - 1];
                this.canvas.guideMessageOpen = true;
                break;
            }
            case 30: {
                this.showGuide(args);
                break;
            }
            case 31: {
                // The color is hex after a two-character prefix that is dropped unchecked:
                // "0xFF0000" becomes "FF0000" and parses to 0xFF0000. The duration is in
                // milliseconds, like fadeStart.
                int color = Integer.parseInt(args[0].substring(2), 16);
                int duration = Integer.parseInt(args[1]);
                int wait = Integer.parseInt(args[2]);
                this.canvas.fadeActive = true;
                this.canvas.fadeStart = System.currentTimeMillis();
                this.canvas.fadeDuration = duration;
                this.canvas.fadeColor = color;
                // A third argument of 1 also clears eventDone so the script waits.
                if (wait == 1) {
                    this.canvas.eventDone = false;
                }
                break;
            }
            case 32: {
                this.canvas.fadeActive = false;
                break;
            }
            case 33: {
                // Same two-character-prefix hex form as the fade color.
                int color = Integer.parseInt(args[0].substring(2), 16);
                int textIndex = Integer.parseInt(args[1]);
                this.canvas.fadeTextVisible = true;
                this.canvas.fadeTextIndex = textIndex;
                this.canvas.fadeTextColor = color;
                break;
            }
            case 34: {
                this.canvas.fadeTextVisible = false;
                break;
            }
            case 35: {
                this.canvas.endingChoiceOpen = true;
                break;
            }
            case 36: {
                // Being the last case, reload needs no break.
                this.reload();
            }
        }
    }

    private int indexOfCommand(String cmd) {
        for (int i = 0; i < this.commandNames.length; ++i) {
            if (!cmd.equals(this.commandNames[i])) continue;
            return i;
        }
        return -1;
    }

    private void gameMoveWin(String[] args) {
        // Steering is cleared on every unit before the camera moves; the loop ends at the first
        // null, so entries after a null are never reached.
        for (int i = 0; i < this.map.items.length; ++i) {
            if (this.map.items[i] == null) break;
            this.map.items[i].steering = false;
        }
        // Scroll mode 1 with targets from the arguments; eventDone stays false until the move
        // finishes.
        this.canvas.eventPhase = 1;
        this.canvas.targetX = Integer.parseInt(args[0]);
        this.canvas.targetY = Integer.parseInt(args[1]);
        this.canvas.eventDone = false;
    }

    private void gameMoveWinBack() {
        for (int i = 0; i < this.map.items.length; ++i) {
            if (this.map.items[i] == null) break;
            this.map.items[i].steering = false;
        }
        this.canvas.eventPhase = 1;
        // Restores the position saved by gameSaveWin; without a prior save these hold whatever
        // values savedScrollX and savedScrollY already had.
        this.canvas.targetX = this.map.savedScrollX;
        this.canvas.targetY = this.map.savedScrollY;
        this.canvas.eventDone = false;
    }

    private void roleMoveWin(String[] args) {
        int unitId = Integer.parseInt(args[0]);
        // Unlike the other unit commands this skips the isHero and isEnemy test and does not stop
        // at a match: every item with the kindId gets steering, every other item before the first
        // null loses it.
        for (int i = 0; i < this.map.items.length; ++i) {
            if (this.map.items[i] == null) break;
            if (this.map.items[i].kindId == unitId) {
                this.map.items[i].steering = true;
                continue;
            }
            this.map.items[i].steering = false;
        }
    }

    private void rolePosWin(String[] args) {
        int unitId = Integer.parseInt(args[0]);
        for (int i = 0; i < this.map.items.length; ++i) {
            if (this.map.items[i] == null) break;
            // Only the first hero or enemy with this kindId is passed to centerCameraOn; later
            // ones with the same id are left alone.
            if ((this.map.items[i].isHero() || this.map.items[i].isEnemy()) && this.map.items[i].kindId == unitId) {
                this.map.centerCameraOn((GameContext) this.map.items[i]);
                return;
            }
        }
    }

    private void rolePos(String[] args) {
        int unitId = Integer.parseInt(args[0]);
        int x = Integer.parseInt(args[1]);
        int y = Integer.parseInt(args[2]);
        for (int i = 0; i < this.map.items.length; ++i) {
            if (this.map.items[i] == null) break;
            if ((this.map.items[i].isHero() || this.map.items[i].isEnemy()) && this.map.items[i].kindId == unitId) {
                // Sets an absolute position directly, whereas roleMove, roleGoal and roleHook go
                // through moveUnit.
                this.map.items[i].setPosition(x, y);
                return;
            }
        }
    }

    private void roleFace(String[] args) {
        int unitId = Integer.parseInt(args[0]);
        int facing = Integer.parseInt(args[1]);
        for (int i = 0; i < this.map.items.length; ++i) {
            if (this.map.items[i] == null) break;
            if ((this.map.items[i].isHero() || this.map.items[i].isEnemy()) && this.map.items[i].kindId == unitId) {
                // Only 1 and 2 set a facing; other values change moveDirection alone.
                if (facing == 1) {
                    ((GameContext)this.map.items[i]).facing = 1;
                } else if (facing == 2) {
                    ((GameContext)this.map.items[i]).facing = 2;
                }
                ((GameContext)this.map.items[i]).moveDirection = facing;
                return;
            }
        }
    }

    private void roleTurn(String[] args) {
        int unitId = Integer.parseInt(args[0]);
        // Mode 1 swaps facing between 1 and 2 and mode 2 turns away from a near edge; a facing
        // other than 1 or 2 is never swapped, and any other mode changes nothing.
        int mode = Integer.parseInt(args[1]);
        for (int i = 0; i < this.map.items.length; ++i) {
            if (this.map.items[i] == null) break;
            if ((this.map.items[i].isHero() || this.map.items[i].isEnemy()) && this.map.items[i].kindId == unitId) {
                if (mode == 1) {
                    if (((GameContext)this.map.items[i]).facing == 2) {
                        ((GameContext)this.map.items[i]).facing = 1;
                    } else if (((GameContext)this.map.items[i]).facing == 1) {
                        ((GameContext)this.map.items[i]).facing = 2;
                    }
                    ((GameContext)this.map.items[i]).moveDirection = ((GameContext)this.map.items[i]).facing;
                } else if (mode == 2) {
                    // The edges are the battleLock bounds while clamped, otherwise 0 and
                    // boundsRight. With left 0, lookAhead 40 and posX 20, a unit facing 2 is 20
                    // from the edge, under 40, and turns to 1; facing 2 is the side roleMove maps
                    // to negative x.
                    int left = 0;
                    int right = this.map.boundsRight;
                    if (this.map.clamped) {
                        left = this.map.clampMinX;
                        right = this.map.clampMaxX;
                    }
                    if (this.map.items[i].posX - left < this.map.lookAhead && ((GameContext)this.map.items[i]).facing == 2) {
                        ((GameContext)this.map.items[i]).facing = 1;
                    } else if (right - this.map.items[i].posX < this.map.lookAhead && ((GameContext)this.map.items[i]).facing == 1) {
                        ((GameContext)this.map.items[i]).facing = 2;
                    }
                    ((GameContext)this.map.items[i]).moveDirection = ((GameContext)this.map.items[i]).facing;
                }
                return;
            }
        }
    }

    private void roleMove(String[] args) {
        int unitId = Integer.parseInt(args[0]);
        int dx = Integer.parseInt(args[1]);
        int dy = Integer.parseInt(args[2]);
        int wait = Integer.parseInt(args[3]);
        for (int i = 0; i < this.map.items.length; ++i) {
            if (this.map.items[i] == null) break;
            if ((this.map.items[i].isHero() || this.map.items[i].isEnemy()) && this.map.items[i].kindId == unitId) {
                // dx is relative to facing: facing 2 negates it, so roleMove(5,30,0,1) on a unit
                // facing 2 calls moveUnit with -30. A wait of 1 also clears eventDone so the
                // script holds.
                if (((GameContext) this.map.items[i]).facing == 2) {
                    dx = -dx;
                }
                TileMap.moveUnit((GameContext) this.map.items[i], dx, dy);
                ((GameContext) this.map.items[i]).waitMode = wait;
                if (((GameContext) this.map.items[i]).waitMode == 1) {
                    this.canvas.eventDone = false;
                }
                return;
            }
        }
    }

    private void roleGoal(String[] args) {
        int unitId = Integer.parseInt(args[0]);
        int goalX = Integer.parseInt(args[1]);
        int goalY = Integer.parseInt(args[2]);
        int wait = Integer.parseInt(args[3]);
        for (int i = 0; i < this.map.items.length; ++i) {
            if (this.map.items[i] == null) break;
            if ((this.map.items[i].isHero() || this.map.items[i].isEnemy()) && this.map.items[i].kindId == unitId) {
                // The absolute goal becomes an offset for moveUnit: goal x 100 from posX 60 gives
                // dx 40, and dy likewise, with no facing flip.
                TileMap.moveUnit((GameContext) this.map.items[i], goalX - this.map.items[i].posX, goalY - this.map.items[i].posY);
                ((GameContext) this.map.items[i]).waitMode = wait;
                if (((GameContext) this.map.items[i]).waitMode == 1) {
                    this.canvas.eventDone = false;
                }
                return;
            }
        }
    }

    private void roleState(String[] args) {
        int unitId = Integer.parseInt(args[0]);
        int state = Integer.parseInt(args[1]);
        int wait = Integer.parseInt(args[2]);
        for (int i = 0; i < this.map.items.length; ++i) {
            if (this.map.items[i] == null) break;
            if ((this.map.items[i].isHero() || this.map.items[i].isEnemy()) && this.map.items[i].kindId == unitId) {
                ((GameContext) this.map.items[i]).state = state;
                ((GameContext) this.map.items[i]).stateStarted = false;
                // Setting the state with stateStarted cleared and velocity zeroed stops any
                // movement in progress before the new state begins.
                this.map.items[i].setVelocity(0, 0);
                ((GameContext) this.map.items[i]).waitMode = wait;
                if (((GameContext) this.map.items[i]).waitMode == 1) {
                    this.canvas.eventDone = false;
                }
                return;
            }
        }
    }

    private void roleAction(String[] args) {
        int unitId = Integer.parseInt(args[0]);
        int action = Integer.parseInt(args[1]);
        int wait = Integer.parseInt(args[2]);
        for (int i = 0; i < this.map.items.length; ++i) {
            if (this.map.items[i] == null) break;
            if ((this.map.items[i].isHero() || this.map.items[i].isEnemy()) && this.map.items[i].kindId == unitId) {
                ((GameContext) this.map.items[i]).prevState = ((GameContext) this.map.items[i]).state;
                ((GameContext) this.map.items[i]).state = 101;
                ((GameContext) this.map.items[i]).stateStarted = false;
                // roleAction keeps the current state in prevState before switching to state 101
                // and storing the action number in scriptAction; velocity is zeroed as in
                // roleState.
                this.map.items[i].setVelocity(0, 0);
                ((GameContext) this.map.items[i]).scriptAction = action;
                ((GameContext) this.map.items[i]).waitMode = wait;
                if (((GameContext) this.map.items[i]).waitMode == 1) {
                    this.canvas.eventDone = false;
                }
                return;
            }
        }
    }

    private void roleHook(String[] args) {
        int unitId = Integer.parseInt(args[0]);
        int wait = Integer.parseInt(args[1]);
        for (int i = 0; i < this.map.items.length; ++i) {
            if (this.map.items[i] == null) break;
            if ((this.map.items[i].isHero() || this.map.items[i].isEnemy()) && this.map.items[i].kindId == unitId) {
                // The offset is the gap to the hero's position at the time of the call, so the
                // unit is sent to where the hero stands now.
                TileMap.moveUnit((GameContext) this.map.items[i], this.map.hero.posX - this.map.items[i].posX, this.map.hero.posY - this.map.items[i].posY);
                ((GameContext) this.map.items[i]).waitMode = wait;
                if (((GameContext) this.map.items[i]).waitMode == 1) {
                    this.canvas.eventDone = false;
                }
                return;
            }
        }
    }

    private void roleDone(String[] args) {
        int unitId = Integer.parseInt(args[0]);
        for (int i = 0; i < this.map.items.length; ++i) {
            if (this.map.items[i] == null) break;
            if ((this.map.items[i].isHero() || this.map.items[i].isEnemy()) && this.map.items[i].kindId == unitId) {
                // Releases the unit through the map and lowers unitCount, undoing one roleBorn;
                // with no match neither changes.
                this.map.releaseUnit((GameContext) this.map.items[i]);
                this.canvas.unitCount--;
                return;
            }
        }
    }

    private void scriptDone(String[] args) {
        int eventId = Integer.parseInt(args[0]);
        // eventId goes into the first slot still 0, and each slot passed is printed; with every
        // slot taken nothing is stored. Duplicates are not checked, and an id of 0 leaves its slot
        // looking free.
        for (int i = 0; i < this.map.scriptDoneIds.length; ++i) {
            System.out.println("world.scriptDoneIds [" + i + "] = " + this.map.scriptDoneIds[i]);
            if (this.map.scriptDoneIds[i] != 0) continue;
            this.map.scriptDoneIds[i] = eventId;
            return;
        }
    }

    private void showGuide(String[] args) {
        // Guides are not recorded while the tutorial is active.
        if (this.canvas.tutorialActive) {
            return;
        }
        int eventId = Integer.parseInt(args[0]);
        // Same first-free-slot store as scriptDone, without the printing.
        for (int i = 0; i < this.map.scriptDoneIds.length; ++i) {
            if (this.map.scriptDoneIds[i] != 0) continue;
            this.map.scriptDoneIds[i] = eventId;
            return;
        }
    }

    private void reload() {
        // Any exception ends the reload and is swallowed, so packs after a failed load stay as
        // they were.
        try {
            // Uses the pack lists of the current levelIndex; position j in those lists is also
            // slot j of map.unitPacks.
            int stage = this.canvas.levelIndex;
            for (int j = 0; j < this.map.unitPackIds[stage].length; ++j) {
                // The first pass drops mode 1 packs, and System.gc runs before the second pass
                // loads mode 2 packs, so freed images can be reclaimed before new ones take
                // memory.
                if (this.map.unitPackModes[stage][j] != 1) continue;
                this.map.unitPacks[j] = null;
            }
            System.gc();
            for (int j = 0; j < this.map.unitPackIds[stage].length; ++j) {
                if (this.map.unitPackModes[stage][j] != 2) continue;
                // The path is assetDir, "mp", the pack id and ".anu", so id 7 loads "mp7.anu".
                String path = this.canvas.assetDir + "mp" + this.map.unitPackIds[stage][j] + ".anu";
                this.map.unitPacks[j] = GameCanvas.load(path, false, ImageLoader.getInstance());
            }
        }
        catch (Exception exception) {
        }
    }
}
