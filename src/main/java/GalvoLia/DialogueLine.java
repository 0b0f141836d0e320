package GalvoLia;

/**
 * A dialogue line: its id, its text and the unit id of the speaker whose half portrait is shown.
 */
final class DialogueLine {
    public int id;
    public String text;
    public int portrait;

    /**
     * Keeps the text reference as given, without copying or trimming.
     */
    DialogueLine(int id, String text, int portrait) {
        this.id = id;
        this.text = text;
        this.portrait = portrait;
    }
}
