/*
 * Supplies images through the app.graphics ImageProvider interface by turning an animation
 * resource name and an image index into one PNG from the same asset directory. getInstance hands
 * out one lazily created loader. loadImages reads GameMain.instance.assetDir on each call,
 * compares the requested name with prefix plus each known .anu name, and within the match picks a
 * PNG by index. loadImage makes the Image.createImage call and turns any failure into null. The
 * returned array always has length 1, and nothing is cached, so each call builds new Image
 * objects.
 */
package GalvoLia;

import app.graphics.ImageProvider;
import javax.microedition.lcdui.Image;

public final class ImageLoader implements ImageProvider {
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static ImageLoader instance;

    /**
     * Private, so getInstance is the only way to obtain a loader.
     */
    private ImageLoader() {
    }

    /**
     * Returns the shared loader, creating it on first use.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * The objectName must carry the asset prefix exactly, because each branch compares against
     * prefix + name with equals. A name built with another prefix, or without one, matches no
     * branch and yields an array holding null.
     */
    public final Image[] loadImages(String objectName, int imageIndex) {
        // The length is 1 whatever the match, and an unmatched name or index leaves the element
        // null, so callers must test images[0] rather than the array length.
        Image[] images = new Image[1];
        // The prefix is read on every call from the canvas singleton, so GameMain.instance
        // must already be set and its assetDir assigned before any image is requested.
        String prefix = GameMain.instance.assetDir;

        // Branches are tested in order and stop at the first equal name. Here indexes 0 to 3 load
        // four separate files, and any other index leaves the element null.
        if (objectName.equals(prefix + "mp10001.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "mp10001.png");
            } else if (imageIndex == 1) {
                images[0] = loadImage(prefix + "mp10002.png");
            } else if (imageIndex == 2) {
                images[0] = loadImage(prefix + "mp10003.png");
            } else if (imageIndex == 3) {
                images[0] = loadImage(prefix + "mp10004.png");
            }
        } else if (objectName.equals(prefix + "mp10011.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "mp10011.png");
            }
        } else if (objectName.equals(prefix + "mp10021.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "mp10021.png");
            }
        } else if (objectName.equals(prefix + "mp10101.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "mp10101.png");
            }
        } else if (objectName.equals(prefix + "mp10111.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "mp10111.png");
            }
        } else if (objectName.equals(prefix + "mp10121.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "mp10121.png");
            }
        } else if (objectName.equals(prefix + "mp10131.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "mp10131.png");
            }
        } else if (objectName.equals(prefix + "mp10501.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "mp10501.png");
            }
        } else if (objectName.equals(prefix + "mp10511.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "mp10511.png");
            }
        } else if (objectName.equals(prefix + "mp10521.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "mp10521.png");
            }
        } else if (objectName.equals(prefix + "mp10801.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "mp10801.png");
            } else if (imageIndex == 1) {
                images[0] = loadImage(prefix + "add_shadow2.png");
            }
        } else if (objectName.equals(prefix + "mp10811.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "mp10811.png");
            }
        } else if (objectName.equals(prefix + "mp10821.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "mp10821.png");
            }
        } else if (objectName.equals(prefix + "mp10831.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "mp10831.png");
            }
        } else if (objectName.equals(prefix + "mp12001.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "mp12001.png");
            }
        } else if (objectName.equals(prefix + "mp12011.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "mp12011.png");
            }
        } else if (objectName.equals(prefix + "mp12201.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "mp12201.png");
            } else if (imageIndex == 1) {
                images[0] = loadImage(prefix + "mp12202.png");
            }
        } else if (objectName.equals(prefix + "mp12301.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "mp12301.png");
            }
        } else if (objectName.equals(prefix + "mp12302.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "mp12302.png");
            }
        } else if (objectName.equals(prefix + "menu.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "menu_word.png");
            } else if (imageIndex == 1) {
                images[0] = loadImage(prefix + "menu_head.png");
            } else if (imageIndex == 2) {
                images[0] = loadImage(prefix + "menu.png");
            }
        } else if (objectName.equals(prefix + "anime.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "anime_word.png");
            } else if (imageIndex == 1) {
                images[0] = loadImage(prefix + "half_01.png");
            } else if (imageIndex == 2) {
                images[0] = loadImage(prefix + "half_02.png");
            } else if (imageIndex == 3) {
                images[0] = loadImage(prefix + "half_12.png");
            } else if (imageIndex == 4) {
                images[0] = loadImage(prefix + "half_13.png");
            } else if (imageIndex == 5) {
                images[0] = loadImage(prefix + "half_14.png");
            } else if (imageIndex == 6) {
                images[0] = loadImage(prefix + "half_16.png");
            }
        } else if (objectName.equals(prefix + "anime1.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "anime1.png");
            } else if (imageIndex == 1) {
                images[0] = loadImage(prefix + "anime2.png");
            } else if (imageIndex == 2) {
                images[0] = loadImage(prefix + "anime_logo.png");
            }
        } else if (objectName.equals(prefix + "logo.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "logo.png");
            } else if (imageIndex == 1) {
                images[0] = loadImage(prefix + "logo_word.png");
            }
        } else if (objectName.equals(prefix + "quest.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "quest.png");
            } else if (imageIndex == 1) {
                images[0] = loadImage(prefix + "quest_word.png");
            }
        } else if (objectName.equals(prefix + "main.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "main.png");
            } else if (imageIndex == 1) {
                images[0] = loadImage(prefix + "main_head.png");
            }
        } else if (objectName.equals(prefix + "num.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "num.png");
            }
        } else if (objectName.equals(prefix + "lev.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "lev.png");
            }
        } else if (objectName.equals(prefix + "exp.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "exp.png");
            }
        } else if (objectName.equals(prefix + "combo.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "combo.png");
            }
        } else if (objectName.equals(prefix + "share.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "share-blood.png");
            } else if (imageIndex == 1) {
                images[0] = loadImage(prefix + "share-blade.png");
            }
        } else if (objectName.equals(prefix + "screen.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "screen.png");
            }
        } else if (objectName.equals(prefix + "alert.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "alert.png");
            }
        } else if (objectName.equals(prefix + "pick.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "pick.png");
            }
        } else if (objectName.equals(prefix + "add.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "add_shadow.png");
            } else if (imageIndex == 1) {
                images[0] = loadImage(prefix + "add_upgrad.png");
            } else if (imageIndex == 2) {
                images[0] = loadImage(prefix + "add_rage.png");
            } else if (imageIndex == 3) {
                images[0] = loadImage(prefix + "add_shadow2.png");
            }
        } else if (objectName.equals(prefix + "sun.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "sun.png");
            }
        } else if (objectName.equals(prefix + "guide.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "guide.png");
            }
        } else if (objectName.equals(prefix + "map.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "map.png");
            }
        } else if (objectName.equals(prefix + "half_01.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "half_01.png");
            }
        } else if (objectName.equals(prefix + "half_02.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "half_02.png");
            }
        } else if (objectName.equals(prefix + "half_03.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "half_03.png");
            }
        } else if (objectName.equals(prefix + "half_10.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "half_10.png");
            }
        } else if (objectName.equals(prefix + "half_11.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "half_11.png");
            }
        } else if (objectName.equals(prefix + "half_13.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "half_13.png");
            }
        } else if (objectName.equals(prefix + "half_14.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "half_14.png");
            }
        } else if (objectName.equals(prefix + "half_15.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "half_15.png");
            }
        } else if (objectName.equals(prefix + "half_16.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "half_16.png");
            }
        } else if (objectName.equals(prefix + "g1.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "g_logo.png");
            } else if (imageIndex == 1) {
                images[0] = loadImage(prefix + "g_star.png");
            } else if (imageIndex == 2) {
                images[0] = loadImage(prefix + "g_ask.png");
            }
        } else if (objectName.equals(prefix + "g2.anu")) {
            if (imageIndex == 0) {
                images[0] = loadImage(prefix + "g_bg.png");
            } else if (imageIndex == 1) {
                images[0] = loadImage(prefix + "g_icon.png");
            }
        }

        // Load failures never arrive here as exceptions, because loadImage catches them.
        return images;
    }

    /**
     * Image.createImage(String) reads the named resource from the application JAR. A missing or
     * unreadable file throws; the exception is caught here, its stack trace is printed, and null
     * is returned.
     */
    private static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }
}
