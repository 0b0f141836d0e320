package GalvoLia;

/**
 * A spawn rule of a route: the units and codes it spawns in turn, the walk-in direction and step,
 * and the schedule (times, spawnCounts). The copy constructor shares the tables and starts the
 * counters and the rectangle at zero.
 */
final class RouteNode {
    public int id;
    public int maxSpawn;
    public int[] unitIds;
    public int[] codes;
    public int dirKind;
    public int dirStep;
    public int[] times;
    public int[] spawnCounts;
    public int left, top, width, height;
    public int tick, step, restAt, spawned, patternPos;

    RouteNode(int id, int maxSpawn, int[] unitIds, int[] codes, int dirKind, int dirStep, int[] times, int[] spawnCounts) {
        this.id = id;
        this.maxSpawn = maxSpawn;
        this.unitIds = unitIds;
        this.codes = codes;
        this.dirKind = dirKind;
        this.dirStep = dirStep;
        this.times = times;
        this.spawnCounts = spawnCounts;
    }

    RouteNode(RouteNode rule) {
        // The tables are shared, so changing unitIds or times through a copy changes the rule;
        // only counters and the rectangle belong to the copy.
        this(rule.id, rule.maxSpawn, rule.unitIds, rule.codes, rule.dirKind, rule.dirStep, rule.times, rule.spawnCounts);
    }
}
