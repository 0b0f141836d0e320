/*
 * Builds a one-image .anu file by hand and loads it through GameCanvas.load with a stub provider
 * that paints a red 4x4 image. It then checks what a FrameSprite draws, the event box and its
 * mirror, the tag marker and the hit effect. Two smaller tests check line splitting in
 * DrawUtil.countLines and the IOException for a missing file.
 */
package GalvoLia;

import static org.junit.Assert.*;

import app.graphics.GameCanvas;
import app.graphics.ImageProvider;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class GameCanvasTest {
    /**
     * These are compared with getRGB results masked to 24 bits, since getRGB also returns alpha.
     */
    static final int RED = 0xFF0000, GREEN = 0x00FF00;

    /** One 4x4 image; sequence 0 = frame 0 (module, event box, filled rect) then frame 1 (a tag and a hit marker). */
    static void writeAnu(File file) throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        // The tables are in the order load reads them, each flattened with perEntry shorts per
        // entry.
        short[][] shortTables = {
                {0},                                    // moduleOffsets: image 0 starts at module 0
                {0, 0, 4, 4},                           // moduleRects
                {0, 1, 0, 0, 1, 1, 0, 0},               // frameData: block, duration, move x, move y
                {0, 1},                                 // sequenceRanges
                {0, 12, 12, 20},                        // elementRanges
                {0, 1, 1, 0, 0, 6, -2, 15, 0, 10, 0, 9, 0, 0, 0, 13, 1, 0, 0, 13}, // module, event point, rect, markers
                {5, 4}};                                // pointSizes
        int[] perEntry = {1, 4, 4, 2, 2, 4, 2};
        for (int t = 0; t < shortTables.length; t++) {
            // The count is entries, not values: elementData's 20 shorts are written as a count of
            // 5, and readShorts reads 5 * 4 back.
            out.writeShort(shortTables[t].length / perEntry[t]);
            for (int i = 0; i < shortTables[t].length; i++) {
                out.writeShort(shortTables[t][i]);
            }
        }
        // Markers: tag 3; hit level 1 in slot 0 with count 1, drawn with the effect's sequence 0.
        int[][] intTables = {{3, 3, GREEN}, {}, {}, {0, 0, 0, 0, 2 << 16 | 3 << 8, 0, 0, 0, 0, 111 << 16 | 1 << 8 | 1}};
        int[] intPerEntry = {3, 3, 5, 5};
        for (int t = 0; t < intTables.length; t++) {
            out.writeShort(intTables[t].length / intPerEntry[t]);
            for (int i = 0; i < intTables[t].length; i++) {
                out.writeInt(intTables[t][i]);
            }
        }
        out.close();
    }

    @Test(timeout = 60000)
    public void anuIsLoadedAndDrawnThroughAFrameSprite() throws Exception {
        GameDriver.boot();
        // The file is written into the root of the test class path, so getResourceAsStream in load
        // finds "/anutest.anu".
        writeAnu(new File(new File(GameCanvasTest.class.getResource("/").toURI()), "anutest.anu"));
        // A one-slot array lets the anonymous provider record its call.
        final String[] asked = new String[1];
        GameCanvas data = GameCanvas.load("/anutest.anu", false, new ImageProvider() {
            public Image[] loadImages(String name, int imageIndex) {
                asked[0] = name + "#" + imageIndex;
                Image image = Image.createImage(4, 4);
                Graphics g = image.getGraphics();
                g.setColor(RED);
                g.fillRect(0, 0, 4, 4);
                return new Image[]{image};
            }
        });
        // Unsplit, load asks once per moduleOffsets entry, and there is only one here.
        assertEquals("/anutest.anu#0", asked[0]);

        FrameSprite sprite = new FrameSprite(data, 0, 0);
        Image screen = Image.createImage(20, 20);
        sprite.draw(screen.getGraphics(), 2, 2);
        int[] pixels = new int[400];
        // Pixel (x, y) sits at pixels[y * 20 + x].
        screen.getRGB(pixels, 0, 20, 0, 0, 20, 20);
        assertEquals("module from the provider's image", RED, pixels[4 * 20 + 4] & 0xFFFFFF);
        assertEquals("filled rect", GREEN, pixels[3 * 20 + 13] & 0xFFFFFF);
        // A mutable MIDP image starts out white.
        assertEquals("background untouched", 0xFFFFFF, pixels[0] & 0xFFFFFF);

        assertEquals(1, sprite.sprite.countEvents());
        // The point's offset, followed by its pointSizes entry.
        assertArrayEquals(new int[]{6, -2, 5, 4}, sprite.sprite.getEventPoint(0));
        sprite.setAction(0, true, false);
        // Mirrored, the box's left edge is -(6 + 5) = -11.
        assertEquals("facing left mirrors the box", -11, sprite.sprite.getEventPoint(0)[0]);

        sprite.loadState();
        assertEquals("the next frame's tag marker", 3, sprite.hitTag);

        // A new sprite whose first advance carries a hit is drawn before any action change.
        FrameSprite hit = new FrameSprite(data, 0, 0);
        hit.loadState();
        GameMain.effectSprite = new FrameSprite(data, 0, 0);
        Image field = Image.createImage(240, 240);
        hit.draw(field.getGraphics(), 0, 0);
        // Hit level 1, slot 0 places its effect in cell 17: x 160..200, y 80..120.
        int[] cell = new int[48 * 48];
        field.getRGB(cell, 0, 48, 160, 80, 48, 48);
        int red = 0;
        for (int i = 0; i < cell.length; i++) {
            red += (cell[i] & 0xFFFFFF) == RED ? 1 : 0;
        }
        // All 16 pixels of the 4x4 red module land in the cell.
        assertEquals("the effect's module in the hit cell", 16, red);
    }

    @Test(timeout = 60000)
    public void aNumberLongerThanALineIsSplitAtTheLineEnd() throws Exception {
        GameDriver.boot();
        assertEquals(2, DrawUtil.countLines("12345678901234567890", 10, 12));
    }

    @Test(timeout = 60000, expected = IOException.class)
    public void aMissingAnuThrows() throws Exception {
        // getResourceAsStream returns null here, which load turns into an IOException.
        GameCanvas.load("/no_such_file.anu", false, ImageLoader.getInstance());
    }
}
