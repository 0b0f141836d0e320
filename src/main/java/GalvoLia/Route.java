package GalvoLia;

/**
 * A route of a map, built on map entry: its start and end records (start holds the area and, in
 * tag, the route id), its spawn rules, the event records it starts, and its state (0 untouched,
 * 2 fighting, 3 cleared).
 */
final class Route {
    public EntityRecord start;
    public EntityRecord end;
    public RouteNode[] nodes;
    public EntityRecord[] records;
    /**
     * A new Route starts at 0, untouched, as int fields default to zero.
     */
    public int state;
}
