package GalvoLia;

/**
 * Runs a load on its own thread while the loading screen draws: kind 1 loads the shared
 * resources, kind 2 the stage. Both raise the canvas's loadProgress / loadTarget to 100, which
 * lets the loading screen leave.
 */
final class Loader implements Runnable {
    private GalvoLiaMidlet midlet;
    private int kind;

    Loader(GalvoLiaMidlet midlet, int kind) {
        this.midlet = midlet;
        this.kind = kind;
    }

    public final void launch() {
        // Every call starts another thread.
        new Thread(this).start();
    }

    public final void run() {
        // Any other kind does nothing, and nothing raises loadProgress.
        if (this.kind == 1) {
            this.midlet.canvas.loadResources();
        } else if (this.kind == 2) {
            this.midlet.canvas.world.loadStage();
        }
    }
}
