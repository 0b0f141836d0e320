package GalvoLia;

/**
 * One dropDefs entry: a container pickup of kind kind that bursts into count pickups. Entry i of
 * the four arrays gives the image id, the frame (1-based), the pickup code and the item value of
 * the i-th pickup.
 */
final class Item {
    public int kind;
    public int count;
    public int[] imageIds;
    public int[] frameIndexes;
    public int[] kindCodes;
    /**
     * Entry i of each array describes pickup i, so each needs count entries.
     */
    public int[] itemValues;

    Item(int kind, int count, int[] imageIds, int[] frameIndexes, int[] kindCodes, int[] itemValues) {
        this.kind = kind;
        this.count = count;
        this.imageIds = imageIds;
        this.frameIndexes = frameIndexes;
        this.kindCodes = kindCodes;
        this.itemValues = itemValues;
    }
}
