/*
 * Page renderer of the document service replacement (DocsService): makes a PDF of a text and renders
 * a PDF page as a PNG at a given width, with Apache PDFBox.
 */
package stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

public final class Renderer {
	private Renderer() {
	}

	static boolean isPdf(byte[] content) {
		return content != null && content.length > 4 && new String(content, 0, 5).equals("%PDF-");
	}

	/** One A4 page per part of the text between form feeds, one line per text line. */
	public static byte[] textPdf(String text) throws IOException {
		try (PDDocument document = new PDDocument()) {
			PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
			for (String pageText : text.split("\f", -1)) {
				PDPage page = new PDPage(PDRectangle.A4);
				document.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(document, page)) {
					content.beginText();
					content.setFont(font, 14);
					content.setLeading(18);
					content.newLineAtOffset(50, 780);
					for (String line : pageText.split("\n")) {
						content.showText(line.replaceAll("[^\\x20-\\x7e]", "?"));
						content.newLine();
					}
					content.endText();
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			document.save(out);
			return out.toByteArray();
		}
	}

	/** Page number (from 1) of the PDF as a PNG width pixels wide; null past the last page. */
	static byte[] page(byte[] pdf, int number, int width) throws IOException {
		try (PDDocument document = Loader.loadPDF(pdf)) {
			if (number < 1 || number > document.getNumberOfPages()) {
				return null;
			}
			float scale = width / document.getPage(number - 1).getMediaBox().getWidth();
			BufferedImage image = new org.apache.pdfbox.rendering.PDFRenderer(document).renderImage(number - 1, scale);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		}
	}
}
