package GalvoLia;

/**
 * One skillDefs entry: a container pickup of kind kind that bursts into count pickups. Entry i of
 * the four arrays gives the image id, the frame (1-based), the pickup code and the item value of
 * the i-th pickup.
 */
final class Item {
    public int kind;
    public int count;
    public int[] spawnIds;
    public int[] frameIndexes;
    public int[] kindCodes;
    public int[] itemIndexes;

    Item(int kind, int count, int[] spawnIds, int[] frameIndexes, int[] kindCodes, int[] itemIndexes) {
        this.kind = kind;
        this.count = count;
        this.spawnIds = spawnIds;
        this.frameIndexes = frameIndexes;
        this.kindCodes = kindCodes;
        this.itemIndexes = itemIndexes;
    }
}
