package GalvoLia;

/**
 * Plain data holder for one placed entity; fields are package-visible and unchecked.
 */
final class EntityRecord {

    short kindId;
    short posX;
    short posY;
    short width;
    short height;
    short facing;
    int startMillis;
    int endMillis;
    int tickCount;
    int durationMillis;
    FrameSprite sprite;
    boolean visible;
}
