package GalvoLia;

import app.graphics.ImageProvider;
import javax.microedition.lcdui.Image;

/**
 * Singleton ImageProvider that maps an animation file name plus image slot to the PNG to load,
 * always returning a one-element array.
 */
public final class ImageLoader implements ImageProvider {
    private static ImageLoader instance;

    private ImageLoader() {
    }

    /**
     * Lazily creates the single instance; there is no synchronization, so two threads calling this
     * at the same time could each create one.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Returns a new array of length 1 on every call, never null. The element is null when the name
     * or index matches no entry or when the PNG fails to load, so callers must check images[0].
     */
    public final Image[] loadImages(String objectName, int imageIndex) {
        Image[] images = new Image[1];
        // The prefix is read on every call from the canvas singleton, so GameMain.instance
        // must already be set and its assetDir assigned before any image is requested.
        String prefix = GameMain.instance.assetDir;

        // Names are compared with the prefix included, so objectName must carry the same prefix; a
        // bare "mp10001.anu" matches nothing and yields a null image.
        if (objectName.equals(new StringBuffer().append(prefix).append("mp10001.anu").toString())) {
            // Slots 0 to 3 map to four numbered PNGs in sequence; any other index leaves the slot
            // null.
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("mp10001.png").toString());
            } else if (imageIndex == 1) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("mp10002.png").toString());
            } else if (imageIndex == 2) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("mp10003.png").toString());
            } else if (imageIndex == 3) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("mp10004.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("mp10011.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("mp10011.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("mp10021.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("mp10021.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("mp10101.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("mp10101.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("mp10111.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("mp10111.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("mp10121.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("mp10121.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("mp10131.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("mp10131.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("mp10501.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("mp10501.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("mp10511.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("mp10511.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("mp10521.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("mp10521.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("mp10801.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("mp10801.png").toString());
            } else if (imageIndex == 1) {
                // Slot 1 reuses the same PNG as slot 3 of add.anu, and each call loads a separate
                // Image from it, because nothing is cached.
                images[0] = loadImage(new StringBuffer().append(prefix).append("add_shadow2.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("mp10811.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("mp10811.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("mp10821.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("mp10821.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("mp10831.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("mp10831.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("mp12001.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("mp12001.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("mp12011.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("mp12011.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("mp12201.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("mp12201.png").toString());
            } else if (imageIndex == 1) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("mp12202.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("mp12301.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("mp12301.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("mp12302.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("mp12302.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("menu.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("menu_word.png").toString());
            } else if (imageIndex == 1) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("menu_head.png").toString());
            } else if (imageIndex == 2) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("menu.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("anime.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("anime_word.png").toString());
            } else if (imageIndex == 1) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("half_01.png").toString());
            } else if (imageIndex == 2) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("half_02.png").toString());
            } else if (imageIndex == 3) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("half_12.png").toString());
            } else if (imageIndex == 4) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("half_13.png").toString());
            } else if (imageIndex == 5) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("half_14.png").toString());
            } else if (imageIndex == 6) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("half_16.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("anime1.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("anime1.png").toString());
            } else if (imageIndex == 1) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("anime2.png").toString());
            } else if (imageIndex == 2) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("anime_logo.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("logo.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("logo.png").toString());
            } else if (imageIndex == 1) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("logo_word.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("quest.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("quest.png").toString());
            } else if (imageIndex == 1) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("quest_word.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("main.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("main.png").toString());
            } else if (imageIndex == 1) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("main_head.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("num.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("num.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("lev.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("lev.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("exp.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("exp.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("combo.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("combo.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("share.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("share-blood.png").toString());
            } else if (imageIndex == 1) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("share-blade.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("screen.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("screen.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("alert.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("alert.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("pick.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("pick.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("add.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("add_shadow.png").toString());
            } else if (imageIndex == 1) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("add_upgrad.png").toString());
            } else if (imageIndex == 2) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("add_rage.png").toString());
            } else if (imageIndex == 3) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("add_shadow2.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("sun.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("sun.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("guide.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("guide.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("map.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("map.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("half_01.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("half_01.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("half_02.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("half_02.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("half_03.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("half_03.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("half_10.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("half_10.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("half_11.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("half_11.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("half_13.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("half_13.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("half_14.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("half_14.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("half_15.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("half_15.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("half_16.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("half_16.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("g1.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("g_logo.png").toString());
            } else if (imageIndex == 1) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("g_star.png").toString());
            } else if (imageIndex == 2) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("g_ask.png").toString());
            }
        } else if (objectName.equals(new StringBuffer().append(prefix).append("g2.anu").toString())) {
            if (imageIndex == 0) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("g_bg.png").toString());
            } else if (imageIndex == 1) {
                images[0] = loadImage(new StringBuffer().append(prefix).append("g_icon.png").toString());
            }
        }

        return images;
    }

    /**
     * Any failure, such as a missing resource or an undecodable PNG, is printed and turned into a
     * null return instead of being thrown.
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
