/*
 * Each startPage keeps a text buffer and page info, its canvas writes drawText calls into the
 * buffer as PDF text, and writeTo puts the pages in the output.
 */
package com.seltetor.stubs;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Stand-in for Android's PDF renderer, which Robolectric lacks: a shadow (robolectric.properties)
 * whose page canvases keep each text drawn on the page, and whose writeTo writes them in a minimal PDF.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
	private final Map<StringBuilder, PdfDocument.PageInfo> pages = new LinkedHashMap<>();

	/**
	 * Unlike Android, this stub never throws when the document is closed or a page is already
	 * started.
	 */
	@Implementation
	protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
		StringBuilder content = new StringBuilder();
		pages.put(content, pageInfo);
		Canvas canvas = new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (y <= pageInfo.getPageHeight())
					content.append(String.format(Locale.US, "BT /F1 %.1f Tf %.1f %.1f Td (%s) Tj ET\n", paint.getTextSize(), x,
							pageInfo.getPageHeight() - y, text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")));
			}
		};
		return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
				ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
	}

	/**
	 * Empty here, whereas Android throws if the given page is not the current one.
	 */
	@Implementation
	protected void finishPage(PdfDocument.Page page) {
	}

	@Implementation
	protected void writeTo(OutputStream out) throws IOException {
		List<String> objects = new ArrayList<>(List.of("<< /Type /Catalog /Pages 2 0 R >>", "",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
		StringJoiner kids = new StringJoiner(" ");
		pages.forEach((content, pageInfo) -> {
			kids.add(objects.size() + 1 + " 0 R");
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pageInfo.getPageWidth() + " " + pageInfo.getPageHeight()
					+ "] /Contents " + (objects.size() + 2) + " 0 R /Resources << /Font << /F1 3 0 R >> >> >>");
			objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "endstream");
		});
		objects.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
		pdf.writeBytes("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
		for (int i = 0; i < objects.size(); i++) {
			xref.append(String.format(Locale.US, "%010d 00000 n \n", pdf.size()));
			pdf.writeBytes(((i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
		}
		xref.append("trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n").append(pdf.size()).append("\n%%EOF\n");
		pdf.writeBytes(xref.toString().getBytes(StandardCharsets.ISO_8859_1));
		pdf.writeTo(out);
	}

	@Implementation
	protected void close() {
	}
}
