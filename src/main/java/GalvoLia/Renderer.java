package GalvoLia;

/**
 * A fixed pool of actors. acquire takes a free one (null when none is left) and links it in front
 * of the used list; first() returns the most recent one, and getPrev() walks back to the oldest.
 * release unlinks an actor and returns it to the pool, leaving its own links so a walk that
 * stands on it can go on.
 */
final class Renderer {
    private Actor[] pool;
    private int freeCount;
    private Actor last;

    Renderer(Actor[] pool) {
        this.pool = pool;
        this.freeCount = pool.length;
    }

    public final Actor acquire() {
        if (freeCount == 0)
            return null;
        // The pool works as a stack: the most recently released actor is handed out next.
        Actor actor = pool[--freeCount];
        actor.setPrev(last);
        actor.setNext(null);
        if (last != null)
            last.setNext(actor);
        last = actor;
        return actor;
    }

    public final void release(Actor actor) {
        // With no next the actor was last, so last moves back to its prev.
        if (actor.getNext() != null)
            actor.getNext().setPrev(actor.getPrev());
        else
            last = actor.getPrev();
        if (actor.getPrev() != null)
            actor.getPrev().setNext(actor.getNext());
        pool[freeCount++] = actor;
    }

    public final Actor first() {
        return last;
    }
}
