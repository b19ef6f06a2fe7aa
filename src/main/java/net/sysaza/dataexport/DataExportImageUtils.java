/*
 * Turns a data-URI style image string into a temporary image file wrapped in an NwFile, decoding
 * the Base64 part and writing it with ImageIO in the format named by the header part.
 */
package net.sysaza.dataexport;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

import net.sysaza.dataaccess.utilities.exceptions.NwSysDataExportException;
import net.sysaza.utilities.NwFile;

import org.apache.commons.io.FileUtils;

class DataExportImageUtils {
	private DataExportImageUtils() {}
	
	static NwFile processImage(String name, String image) throws NwSysDataExportException {
		// Part 0 is the header and part 1 the Base64 data; any text after a second comma is
		// ignored.
		String[] parts = image.split(",");
		if (parts.length < 2) {
			throw new NwSysDataExportException(NwSysDataExportException.ErrorCode.IMAGE_FORMAT, image.length() > 100 ? image.substring(0, 99) : image);
		}
		
		String imageType;
		File imageFile = null;
		
		try {
			String imageInfo = parts[0];
			String imageCode = parts[1];
			// "data:image/png;base64" gives "png"; a missing ';', or a name under three characters
			// in createTempFile, throws an exception caught below.
			imageType = imageInfo.substring(imageInfo.indexOf('/') + 1, imageInfo.indexOf(';'));
			imageFile = File.createTempFile(name, "." + imageType);
			BufferedImage bufferedImage = decodeToImage(imageCode);
			ImageIO.write(bufferedImage, imageType, imageFile);
		} catch (IOException | IllegalArgumentException | IndexOutOfBoundsException ex) {
			FileUtils.deleteQuietly(imageFile);
			throw new NwSysDataExportException(ex, true, NwSysDataExportException.ErrorCode.IMAGE_PREP);
		}
		// ImageIO.write leaves the file empty when it has no writer for the type, so null is
		// returned.
		if (imageFile.length() == 0) {
			FileUtils.deleteQuietly(imageFile); // nothing was written to it
			return null;
		}
		return new NwFile.NwFileBuilder().setName(name + "." + imageType).setFile(imageFile).setSize((int) imageFile.length()).build();
	}

	private static BufferedImage decodeToImage(String imageString) throws IOException {
		byte[] imageByte;
		BufferedImage image;
		imageByte = Base64.getDecoder().decode(imageString);
		try (ByteArrayInputStream bis = new ByteArrayInputStream(imageByte)) {
			image = ImageIO.read(bis);
		}
		return image;
	}
}
