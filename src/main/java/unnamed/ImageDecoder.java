/*
 * Turns an image record into a device Image. Records with flag 16 set hold an already encoded
 * image and go straight to Image.createImage. Raw records are decoded into ARGB pixel arrays:
 * palette-indexed for format 1, or four bytes per pixel for format 5. Any other format, or an
 * IOException on the encoded path, yields null. Flag 8 is passed as the processAlpha argument of
 * createRGBImage.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageDecoder {
	public static Image decodeImage(ImageData imageData) {
		Image img = null;

		if ((imageData.flags & 16) != 0) {
			try {
				SliceInputStream stream = new SliceInputStream(imageData.data, imageData.offset, imageData.length);
				img = Image.createImage(stream);
			} catch (IOException err) {
				err.printStackTrace();
			}
		} else {
			switch (imageData.format) {
				case 1:
					img = decodePalettedImage(imageData);
					break;
				case 5:
					img = decodeArgbImage(imageData);
			}
		}

		return img;
	}

	// Palette-indexed image: a palette of RGB or RGBA entries followed by rows of
	// one-byte indices, each row padded to a multiple of 4 bytes.
	private static Image decodePalettedImage(ImageData imageData) {
		StreamDecoder decoder = new StreamDecoder(imageData.data, imageData.offset, imageData.length, true);
		int[] palette = new int[imageData.colorCount];
		// Flag 2 selects four-byte palette entries that carry alpha in their fourth byte.
		int paletteBpp = (imageData.flags & 2) != 0 ? 4 : 3;
		byte[] paletteData = new byte[paletteBpp * imageData.colorCount];
		decoder.read(paletteData, paletteData.length);

		for (int i = 0; i < imageData.colorCount; i++) {
			int offset = i * paletteBpp;

			if ((imageData.flags & 2) != 0) {
				// The fourth byte moves to the top, so the entry becomes ARGB.
				palette[i] = (paletteData[offset + 3] & 0xff) << 24
						| (paletteData[offset + 0] & 0xff) << 16
						| (paletteData[offset + 1] & 0xff) << 8
						| (paletteData[offset + 2] & 0xff);
			} else {
				palette[i] = 0xff000000
						| (paletteData[offset + 0] & 0xff) << 16
						| (paletteData[offset + 1] & 0xff) << 8
						| (paletteData[offset + 2] & 0xff);
			}
		}

		int[] pixels = new int[imageData.height * imageData.width];
		int rowSize = 1 * imageData.width;
		// Example: a width of 5 gives 5-byte rows padded to 8, so each row read also consumes 3
		// padding bytes.
		int paddedRowSize = rowSize % 4 != 0 ?
				rowSize + (4 - (rowSize % 4)) : rowSize;

		byte[] row = new byte[paddedRowSize];
		for (int y = 0; y < imageData.height; y++) {
			decoder.read(row, row.length);
			int rowStart = y * imageData.width;

			for (int x = imageData.width - 1; x >= 0; x--) {
				int index = row[x] & 0xff;
				// An index past the end of the palette becomes 0, a transparent black pixel when
				// alpha is processed.
				pixels[rowStart + x] = index < palette.length ? palette[index] : 0;
			}
		}

		decoder.close();
		return Image.createRGBImage(pixels, imageData.width, imageData.height, (imageData.flags & 8) != 0);
	}

	private static Image decodeArgbImage(ImageData imageData) {
		StreamDecoder decoder = new StreamDecoder(imageData.data, imageData.offset, imageData.length, true);
		byte[] argbData = new byte[4];
		int[] pixels = new int[imageData.height * imageData.width];

		for (int i = 0; i < imageData.height * imageData.width; ++i) {
			decoder.read(argbData, argbData.length);
			// Bytes arrive in A, R, G, B order.
			pixels[i] = argbData[3] & 0xff | (argbData[2] & 0xff) << 8 | (argbData[1] & 0xff) << 16 | (argbData[0] & 0xff) << 24;
		}

		decoder.close();
		return Image.createRGBImage(pixels, imageData.width, imageData.height, (imageData.flags & 8) != 0);
	}
}
