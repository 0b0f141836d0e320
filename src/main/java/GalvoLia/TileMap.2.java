package GalvoLia;

import app.graphics.GameCanvas;

/**
 * Holds data tables filled in by field initializers. Every instance builds its own fresh arrays,
 * so changing one instance's tables does not touch another's. All fields are public and can be
 * changed from outside.
 */
public final class TileMap {

    public GameContext hero;

    public int focusY;
    private int[] effectIds2 = new int[] { 12301, 12302 };

    /**
     * One slot per entry in effectIds2, so its length follows that array, 2 here. The slots start
     * as null until something assigns them. effectIds2 must stay declared above this line, because
     * a field initializer cannot refer by simple name to a field declared later.
     */
    public GameCanvas[] enemyAssets = new GameCanvas[ effectIds2.length ];

    /**
     * Keys of rules_O, listed in the same order as the first argument of each RouteNode there.
     * Keep both arrays in step when editing either one.
     */
    public int[] codes_O = new int[]
            {10321, 10322, 10331,
            15111, 15121, 15211,
            20111, 20211, 20221, 20231, 20321, 20411,
            25311, 25312, 
            30111, 30211, 30231, 30311, 30331, 
            35111, 35311, 35312, 35411, 35412,
            40111, 40411, 40412,
            40611, 40621,
            50211, 50212, 50311, 50331, 50411, 50511,
            55111, 55121, 55411, 55412, 
            60231, 60311,
            60431, 65211, 65411, 65412
            };

    /**
     * One entry per id in codes_O, in the same order and of the same count (45), so codes_O[i]
     * always equals the first argument of rules_O[i]. Adding, removing or reordering a rule needs
     * the same change in codes_O, or the two arrays fall out of step. Within each entry, the two
     * arrays after the second number are paired one-to-one and kept the same length, for example {
     * 301, 302, 303 } with { 10101, 10102, 10103 }. The last two arrays are also paired and the
     * same length. The first of them rises strictly, for example { 0, 1, 4, 5, 8, 9, 12 }. The
     * second may hold negative values such as -1, -3 or -5.
     */
    public RouteNode[] rules_O = new RouteNode[]
            {
            new RouteNode( 10321, 6, new int[]{ 105 }, new int[]{ 10121 }, 4, 40, new int[]{ 0, 3 }, new int[]{ 0, 4 } ),
            new RouteNode( 10322, 6, new int[]{ 105 }, new int[]{ 10121 }, 4, 40, new int[]{ 0, 3 }, new int[]{ 0, 4 } ),
            new RouteNode( 10331, 4, new int[]{ 105 }, new int[]{ 10121 }, 2, 80, new int[]{ 0, 3 }, new int[]{ 0, 4 } ),
            new RouteNode( 15111, 6, new int[]{ 103 }, new int[]{ 10103 }, 4, 40, new int[]{ 0, 1 }, new int[]{ 0, 3 } ),
            new RouteNode( 15121, 6, new int[]{ 101 }, new int[]{ 10101 }, 4, 40, new int[]{ 0, 1 }, new int[]{ 0, 3 } ),
            new RouteNode( 15211, 4, new int[]{ 105 }, new int[]{ 10121 }, 2, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 20111, 6, new int[]{ 204, 205 }, new int[]{ 10111, 10121 }, 2, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 20211, 8, new int[]{ 203 }, new int[]{ 10103 }, 4, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 20221, 8, new int[]{ 202 }, new int[]{ 10102 }, 4, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 20231, 8, new int[]{ 201 }, new int[]{ 10101 }, 4, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 20321, 6, new int[]{ 204 }, new int[]{ 10111 }, 4, 80, new int[]{ 0, 1, 2 }, new int[]{ 0, 2, 2 } ),
            new RouteNode( 20411, 8, new int[]{ 205 }, new int[]{ 10121 }, 2, 80, new int[]{ 0, 2, 4 }, new int[]{ 2, 2, 2 } ),
            new RouteNode( 25311, 8, new int[]{ 204 }, new int[]{ 10111 }, 1, 60, new int[]{ 0, 1, 2 }, new int[]{ 0, 2, 2 } ),
            new RouteNode( 25312, 8, new int[]{ 204 }, new int[]{ 10111 }, 2, 60, new int[]{ 0, 1, 2 }, new int[]{ 0, 2, 2 } ),
            new RouteNode( 30111,12, new int[]{ 302, 304 }, new int[]{ 10102, 10111 }, 2, 60, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 30211,12, new int[]{ 305 }, new int[]{ 10121 }, 1, 80, new int[]{ 0, 2, 4 }, new int[]{ 4, 2, 2 } ),
            new RouteNode( 30231,12, new int[]{ 301, 302, 303 }, new int[]{ 10101, 10102, 10103 }, 2, 80, new int[]{ 0, 1, 2 }, new int[]{ 0, 4, 4 } ),
            new RouteNode( 30311,10, new int[]{ 301, 303 }, new int[]{ 10101, 10103 }, 4, 40, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 30331,10, new int[]{ 304 }, new int[]{ 10111 }, 2, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 35111, 6, new int[]{ 305 }, new int[]{ 10121 }, 4, 40, new int[]{ 0, 1, 2, 3 }, new int[]{ 0, 1, 2, 3 } ),
            new RouteNode( 35311,10, new int[]{ 301, 302, 303 }, new int[]{ 10101, 10102, 10103 }, 1, 60, new int[]{ 0, 1, 2, 3 }, new int[]{ 0, 1, 3, 5 } ),
            new RouteNode( 35312,10, new int[]{ 301, 302, 303 }, new int[]{ 10101, 10102, 10103 }, 2, 60, new int[]{ 0, 1, 2, 3 }, new int[]{ 0, 1, 3, 5 } ),
            new RouteNode( 35411,12, new int[]{ 301, 302, 303 }, new int[]{ 10101, 10102, 10103 }, 1, 60, new int[]{ 0, 1, 2, 3 }, new int[]{ 3, 2, 2, 2 } ),
            new RouteNode( 35412,12, new int[]{ 301, 302, 303 }, new int[]{ 10101, 10102, 10103 }, 2, 60, new int[]{ 0, 1, 2, 3 }, new int[]{ 3, 2, 2, 2 } ),
            new RouteNode( 40111, 8, new int[]{ 452 }, new int[]{ 10511 }, 2, 80, new int[]{ 0, 1, 3, 4 }, new int[]{ 0, -1, 4, 4 } ),
            new RouteNode( 40411, 8, new int[]{ 452 }, new int[]{ 10511 }, 1, 80, new int[]{ 0, 1, 3, 4 }, new int[]{ 0, -1, 4, 4 } ),
            new RouteNode( 40412, 8, new int[]{ 453 }, new int[]{ 10521 }, 2, 80, new int[]{ 0, 1, 3, 4 }, new int[]{ 0, -1, 4, 4 } ),
            new RouteNode( 40611, 4, new int[]{ 452 }, new int[]{ 10511 }, 4, 60, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 40621, 2, new int[]{ 453 }, new int[]{ 10521 }, 4, 60, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 50211, 8, new int[]{ 505 }, new int[]{ 10121 }, 1, 80, new int[]{ 1, 4 }, new int[]{ -2, 4 } ),
            new RouteNode( 50212, 8, new int[]{ 505 }, new int[]{ 10121 }, 2, 80, new int[]{ 1, 4 }, new int[]{ -2, 4 } ),
            new RouteNode( 50311, 8, new int[]{ 505 }, new int[]{ 10121 }, 1, 80, new int[]{ 0, 1 }, new int[]{ 2, 4 } ),
            new RouteNode( 50331, 8, new int[]{ 505 }, new int[]{ 10121 }, 2, 80, new int[]{ 0, 1 }, new int[]{ 2, 4 } ),
            new RouteNode( 50411,12, new int[]{ 501, 502, 503 }, new int[]{ 10101, 10102, 10103 }, 4, 60, new int[]{ 0, 1, 4, 5, 8, 9, 12 }, new int[]{ 0, -3, 4, -3, 4, -3, 4 } ),
            new RouteNode( 50511,18, new int[]{ 505 }, new int[]{ 10121 }, 2, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 55111,12, new int[]{ 501, 502, 503 }, new int[]{ 10101, 10102, 10103 }, 1, 80, new int[]{ 0, 1, 6 }, new int[]{ 0, -5, 4 } ),
            new RouteNode( 55121, 4, new int[]{ 505 }, new int[]{ 10121 }, 2, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 55411,24, new int[]{ 501, 502, 503 }, new int[]{ 10101, 10102, 10103 }, 1, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 55412,24, new int[]{ 501, 502, 503 }, new int[]{ 10101, 10102, 10103 }, 2, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 60231, 4, new int[]{ 653 }, new int[]{ 10521 }, 2, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 60311, 4, new int[]{ 651 }, new int[]{ 10501 }, 4, 60, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 60431, 4, new int[]{ 652 }, new int[]{ 10511 }, 2, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 65211, 4, new int[]{ 652 }, new int[]{ 10511 }, 2, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 65411, 4, new int[]{ 652 }, new int[]{ 10511 }, 1, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } ),
            new RouteNode( 65412, 4, new int[]{ 653 }, new int[]{ 10521 }, 2, 80, new int[]{ 0, 1 }, new int[]{ 0, 1 } )
            };

    /**
     * Keys of scripts_O, 24 of them, in the same order as the id of each EventScript there. Keep
     * both arrays in step when editing either one. Ids named by battleEndScript(n), such as 10412
     * or 60612, are all keys in this list too. Changing one of those ids also means updating the
     * script that names it.
     */
    public int[] itemIds = new int[]
            {
            10101,
            10201, 10211, 10401, 10411, 10412, 20401, 20411, 20412,
            30101, 30401, 30411, 30412, 40801, 40811, 40812,
            50111, 50501, 50511, 50512, 60101, 60601, 60611, 60612
            };

    // Event scripts by id; each holds the command lines run in order
    public EventScript[] scripts_O = new EventScript[]
            {
            new EventScript( 10101, new String[]
                {
                "roleBorn(111,10011,1011,98,290,1)", "roleFace(111,1)", "roleBorn(112,10011,1011,60,255,1)",
                "roleFace(112,1)", "roleBorn(113,10011,1011,60,290,1)", "roleFace(113,1)",
                "roleBorn(114,10011,1011,60,325,1)", "roleFace(114,1)", "roleBorn(115,10011,1011,22,255,1)",
                "roleFace(115,1)", "roleBorn(116,10011,1011,22,290,1)", "roleFace(116,1)",
                "roleBorn(117,10011,1011,22,325,1)", "roleFace(117,1)", "roleBorn(181,10801,1811,330,270,1)",
                "roleFace(181,2)", "gamePend(500)", "dialog(1010101)", "gameMoveWin(130,0)", "roleMove(111,120,0,2)",
                "roleMove(112,120,0,2)", "roleMove(113,120,0,2)", "roleMove(114,120,0,1)", "gamePend(500)",
                "roleAction(181,8,1)", "roleState(111,116,2)", "roleState(112,116,2)", "roleState(113,116,2)",
                "roleState(114,116,1)", "roleState(111,7,2)", "roleState(112,7,2)", "roleState(113,7,2)",
                "roleState(114,7,1)", "gamePend(500)", "gameMoveWin(0,0)", "roleMove(1,130,0,1)", "gamePend(500)",
                "dialog(1010102)", "gamePend(500)", "dialog(1010103)", "gamePend(500)", "gameMoveWin(150,0)",
                "gamePend(500)", "dialog(1010104)", "gamePend(500)", "roleMoveWin(1)", "roleMove(1,140,0,1)",
                "dialog(1010105)", "gamePend(500)", "roleAction(1,12,1)", "roleAction(1,13,1)", "roleAction(1,14,1)",
                "roleAction(1,15,1)", "gamePend(500)", "dialog(1010106)", "roleFace(181,1)", "roleMove(181,200,0,1)",
                "roleDone(181)", "gamePend(500)", "dialog(1010107)", "roleBorn(118,10021,1011,30,260,1)",
                "roleMove(118,150,0,2)", "roleFace(1,2)", "gamePend(500)", "dialog(1010108)", "gamePend(500)",
                "dialog(1010109)", "gamePend(500)", "dialog(1010110)", "gamePend(500)", "dialog(1010111)", "gamePend(500)",
                "dialog(1010112)", "roleMove(115,120,0,1)", "gamePend(500)", "dialog(1010113)", "gamePend(500)",
                "dialog(1010114)", "gamePend(500)", "dialog(1010115)", "gamePend(500)", "dialog(1010116)", "gamePend(500)",
                "dialog(1010117)", "gamePend(500)", "dialog(1010118)", "roleMoveWin(1)", "roleFace(118,2)",
                "roleMove(118,150,0,2)", "roleFace(115,2)", "roleMove(115,120,0,1)", "roleDone(111)", "roleDone(112)",
                "roleDone(113)", "roleDone(114)", "roleDone(115)", "roleDone(116)", "roleDone(117)", "roleDone(118)",
                "gamePend(500)", "openGates()", "scriptDone(10101)"
                } ),
            new EventScript( 10201, new String[]{ "mapSteady()" } ),
            new EventScript( 10211, new String[]
                {
                "gamePend(500)", "roleMoveWin(1)", "roleMove(1,100,0,2)",
                "roleMove(161,120,0,2)", "roleMove(111,150,0,2)", "roleMove(112,150,0,1)",
                "gamePend(500)", "dialog(1021101)", "gamePend(500)",
                "dialog(1021102)", "gamePend(500)", "dialog(1021103)",
                "gamePend(500)", "dialog(1021104)", "gamePend(500)",
                "dialog(1021105)"
                } ),
            new EventScript( 10401, new String[]{ "mapSteady()", "shutGates()" } ),
            new EventScript( 10411, new String[]
                {
                "gamePend(500)", "dialog(1041101)", "gamePend(500)",
                "dialog(1041102)", "gamePend(500)", "dialog(1041103)",
                "gamePend(500)", "dialog(1041104)", "gamePend(500)",
                "battleEndScript(10412)"
                } ),
            new EventScript( 10412, new String[]{ "gamePend(500)", "returnHome(10000)" } ),
            new EventScript( 20401, new String[]{ "mapSteady()", "roleBorn(211,10021,2041,430,245,1)" } ),
            new EventScript( 20411, new String[]
                {
                "gamePend(500)", "roleMove(1,80,0,1)", "gamePend(500)",
                "dialog(2041101)", "gamePend(500)", "roleFace(211,2)",
                "gamePend(500)", "dialog(2041102)", "gamePend(500)",
                "dialog(2041103)", "gamePend(500)", "dialog(2041104)",
                "gamePend(500)", "dialog(2041105)", "gamePend(500)",
                "dialog(2041106)", "gamePend(500)", "dialog(2041107)",
                "gamePend(500)", "dialog(2041108)", "gamePend(500)",
                "roleMove(211,180,0,1)", "roleDone(211)", "battleEndScript(20412)"
                } ),
            new EventScript( 20412, new String[]
                {
                "roleBorn(211,10021,2041,30,245,1)", "roleFace(211,1)", "roleMove(211,200,0,1)",
                "roleGoal(1,300,250,1)", "gamePend(500)", "dialog(2041201)",
                "gamePend(500)", "dialog(2041202)", "gamePend(500)",
                "dialog(2041203)", "gamePend(500)", "dialog(2041204)",
                "gamePend(500)", "dialog(2041205)", "gamePend(500)",
                "dialog(2041206)", "gamePend(500)", "dialog(2041207)",
                "gamePend(500)", "dialog(2041208)", "gamePend(500)",
                "dialog(2041209)", "gamePend(500)", "dialog(2041210)",
                "gamePend(500)", "dialog(2041211)", "gamePend(500)",
                "roleMove(211,220,0,1)", "roleDone(211)", "returnHome(10000)"
                } ),
            new EventScript( 30101, new String[]{ "roleMove(1,120,0,1)", "gamePend(500)", "dialog(3010101)", "openGates()", "scriptDone(30101)" } ),
            new EventScript( 30401, new String[]{ "mapSteady()" } ),
            new EventScript( 30411, new String[]
                {
                "roleMove(1,150,0,1)", "gamePend(500)", "dialog(3041101)",
                "gamePend(500)", "dialog(3041102)", "gamePend(500)",
                "dialog(3041103)", "gamePend(500)", "dialog(3041104)",
                "gamePend(500)", "dialog(3041105)", "battleEndScript(30412)"
                } ),
            new EventScript( 30412, new String[]{ "gamePend(500)", "dialog(3041201)", "gamePend(500)", "returnHome(10000)" } ),
            new EventScript( 40801, new String[]{ "mapSteady()" } ),
            new EventScript( 40811, new String[]
                {
                "roleMove(1,180,0,1)", "gamePend(500)", "dialog(4081101)",
                "gamePend(500)", "dialog(4081102)", "gamePend(500)",
                "dialog(4081103)", "gamePend(500)", "battleEndScript(40812)"
                } ),
            new EventScript( 40812, new String[]
                {
                "roleBorn(411,10021,1011,-30,260,1)", "roleMove(411,160,0,1)", "gamePend(500)",
                "dialog(4081201)", "roleFace(1,2)", "gamePend(500)",
                "dialog(4081202)", "gamePend(500)", "dialog(4081203)",
                "gamePend(500)", "dialog(4081204)", "gamePend(500)",
                "dialog(4081205)", "gamePend(500)", "dialog(4081206)",
                "gamePend(500)", "dialog(4081207)", "gamePend(500)",
                "dialog(4081208)", "gamePend(500)", "dialog(4081209)",
                "gamePend(500)", "dialog(4081210)", "gamePend(500)",
                "roleDone(411)", "returnHome(10000)"
                } ),
            new EventScript( 50111, new String[]{ "gamePend(500)", "dialog(5010101)" } ),
            new EventScript( 50501, new String[]{ "mapSteady()", "shutGates()" } ),
            new EventScript( 50511, new String[]
                {
                "roleMove(1,160,0,1)", "gamePend(500)", "dialog(5051101)",
                "gamePend(500)", "dialog(5051102)", "gamePend(500)",
                "dialog(5051103)", "gamePend(500)", "dialog(5051104)",
                "gamePend(500)", "dialog(5051105)", "gamePend(500)",
                "dialog(5051106)", "gamePend(500)", "battleEndScript(50512)"
                } ),
            new EventScript( 50512, new String[]{ "gamePend(500)", "dialog(5051201)", "gamePend(500)", "returnHome(10000)" } ),
            new EventScript( 60101, new String[]{ "gamePend(500)", "dialog(6010101)", "scriptDone(60101)" } ),
            new EventScript( 60601, new String[]{ "mapSteady()" } ),
            new EventScript( 60611, new String[]
                {
                "roleMove(1,340,0,1)", "gamePend(500)", "dialog(6061101)",
                "gamePend(500)", "dialog(6061102)", "gamePend(500)",
                "dialog(6061103)", "gamePend(500)", "dialog(6061104)",
                "gamePend(500)", "battleEndScript(60612)"
                } ),
            new EventScript( 60612, new String[]{ "gamePend(500)", "returnHome(10000)" } )
            };

    /**
     * Every dialog(n) in scripts_O names an id listed here. Each id is the id of the script that
     * shows it, times 100, plus a two-digit sequence. For example, script 10101 shows 1010101 to
     * 1010118, and script 20412 shows 2041201 to 2041211. The list also holds ids no script shows,
     * 2041109 and 2041110. A new dialog line needs an entry here as well as in its script.
     */
    public int[] dialogIds_O = new int[]
            {
            1010101, 1010102, 1010103, 1010104, 1010105, 1010106, 1010107, 1010108,
            1010109, 1010110, 1010111, 1010112, 1010113, 1010114, 1010115, 1010116,
            1010117, 1010118, 1021101, 1021102, 1021103, 1021104, 1021105, 1041101,
            1041102, 1041103, 1041104, 2041101, 2041102, 2041103, 2041104, 2041105,
            2041106, 2041107, 2041108, 2041109, 2041110, 2041201, 2041202, 2041203,
            2041204, 2041205, 2041206, 2041207, 2041208, 2041209, 2041210, 2041211,
            3010101, 3041101, 3041102, 3041103, 3041104, 3041105, 3041201, 4081101,
            4081102, 4081103, 4081201, 4081202, 4081203, 4081204, 4081205, 4081206,
            4081207, 4081208, 4081209, 4081210, 5010101, 5051101, 5051102, 5051103,
            5051104, 5051105, 5051106, 5051201, 6010101, 6061101, 6061102, 6061103,
            6061104
            };

}
