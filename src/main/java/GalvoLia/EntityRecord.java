package GalvoLia;

/**
 * Plain data holder for one placed entity; fields are package-visible and unchecked. The map file
 * gives typeId to tag; codeIndex, imageIndex and sprite are resolved on map entry.
 */
final class EntityRecord {

    short typeId;
    short x;
    short y;
    short width;
    short height;
    short transform;
    int code;
    int tag;
    int codeIndex;
    int imageIndex;
    FrameSprite sprite;
    boolean done;
    int frame;
}
