package app.graphics;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The animation data of one .anu file, as AnimSprite reads it.
 * <p>
 * The file is big-endian: for each table in the order below, a short count, then the entries
 * (shorts, or ints for the rect, line, arc and marker tables):
 * moduleOffsets (1 per image), moduleRects (4 per module), frameData (4 per frame),
 * sequenceRanges (2 per sequence), elementRanges (2 per block), elementData (4 per element),
 * pointSizes (2 per point), rectData (3), lineData (3), arcData (5), markerData (5).
 */
public final class GameCanvas {
	public short[] moduleOffsets, moduleRects, frameData, sequenceRanges, elementRanges, elementData, pointSizes;
	public int[] rectData, lineData, arcData, markerData;
	public boolean splitImages;
	public Vector images = new Vector();

	public static GameCanvas load(String path, boolean split, ImageProvider provider) throws IOException {
		// A missing resource gives null here, which becomes an IOException.
		InputStream stream = GameCanvas.class.getResourceAsStream(path);
		if (stream == null) {
			throw new IOException("missing " + path);
		}
		GameCanvas data = new GameCanvas();
		DataInputStream in = new DataInputStream(stream);
		try {
			data.moduleOffsets = readShorts(in, 1);
			data.moduleRects = readShorts(in, 4);
			data.frameData = readShorts(in, 4);
			data.sequenceRanges = readShorts(in, 2);
			data.elementRanges = readShorts(in, 2);
			data.elementData = readShorts(in, 4);
			data.pointSizes = readShorts(in, 2);
			data.rectData = readInts(in, 3);
			data.lineData = readInts(in, 3);
			data.arcData = readInts(in, 5);
			data.markerData = readInts(in, 5);
		} finally {
			// Closed even when a table is cut short and readShort throws.
			in.close();
		}
		data.splitImages = split;
		// Four shorts per module: 12 shorts make 3 modules.
		int moduleCount = data.moduleRects.length / 4;
		for (int i = 0; i < data.moduleOffsets.length; i++) {
			if (split) {
				// Each module of the image is its own picture, asked for by module id.
				int end = i + 1 < data.moduleOffsets.length ? data.moduleOffsets[i + 1] : moduleCount;
				Image[][] parts = new Image[end - data.moduleOffsets[i]][];
				for (int m = 0; m < parts.length; m++) {
					parts[m] = provider.loadImages(path, data.moduleOffsets[i] + m);
				}
				data.images.addElement(parts);
			} else {
				data.images.addElement(provider.loadImages(path, i));
			}
		}
		return data;
	}

	private static short[] readShorts(DataInputStream in, int perEntry) throws IOException {
		// The count is a signed short; a negative count makes a negative size and throws.
		short[] values = new short[in.readShort() * perEntry];
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readShort();
		}
		return values;
	}

	private static int[] readInts(DataInputStream in, int perEntry) throws IOException {
		// Int tables also carry a short count: count 2 with 5 per entry reads 10 ints.
		int[] values = new int[in.readShort() * perEntry];
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readInt();
		}
		return values;
	}
}
