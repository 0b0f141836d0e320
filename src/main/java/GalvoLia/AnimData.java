package GalvoLia;

/**
 * One end of a link between two rooms: its lane id, the room and lane id at the other end, and
 * the side it leaves by (1 right, 2 left, 3 down, 4 up) with the distance the hero is pushed out.
 */
final class AnimData {
    public int id;
    /**
     * targetLink is the id of a lane within the room targetMap.
     */
    public int targetMap;
    public int targetLink;
    public int direction;
    public int offset;
}
