package GalvoLia;

/**
 * An event script: its id and the command lines run one per frame.
 */
final class EventScript {
    public int id;
    public String[] actions;

    EventScript(int id, String[] actions) {
        this.id = id;
        // Keeps the caller's array, so later changes to it show through here.
        this.actions = actions;
    }
}
