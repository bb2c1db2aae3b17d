/*
 * Replaces PdfDocument under Robolectric. startPage gives the caller a real Canvas over a white
 * ARGB bitmap, so drawing code runs as it would on a device. writeTo then writes the collected
 * bitmaps as a minimal PDF 1.4 file. Object numbers follow write order: 1 is the catalog, 2 the
 * page tree, and page i takes 3+3i for the page, 4+3i for its content stream and 5+3i for its JPEG
 * image. The static written field exposes the last written pages so tests can check pixels.
 */
package com.velmefen.scorefastfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test stand-in for the platform's native PDF writer, which Robolectric lacks: each page is drawn
 * into a bitmap, and writeTo writes a plain PDF with one JPEG image a page.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /** The pages of the document written last, as drawn. */
    public static List<Bitmap> written = new ArrayList<>();

    /**
     * Pages of this instance in start order; writeTo hands this same list to written without
     * copying it.
     */
    private final List<Bitmap> pages = new ArrayList<>();

    /**
     * The empty body skips the platform constructor's native setup.
     */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        Bitmap bitmap = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        // Erasing to white means areas that are never drawn come out white in the JPEG.
        bitmap.eraseColor(Color.WHITE);
        pages.add(bitmap);
        // The Page constructor is private, so it is called by reflection with the canvas and info;
        // the caller then draws through page.getCanvas().
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class, ClassParameter.from(Canvas.class, new Canvas(bitmap)),
                ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    /**
     * Nothing to do: the page's drawing is already in its bitmap.
     */
    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        written = pages;
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        pdf.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            // Page i is object 3+3i, so for two pages the kids read "3 0 R 6 0 R".
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>", null);
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>", null);
        for (int i = 0; i < pages.size(); i++) {
            Bitmap page = pages.get(i);
            int w = page.getWidth();
            int h = page.getHeight();
            // MediaBox uses the bitmap's pixel size, so one pixel becomes one PDF unit; the
            // resource name Im0 points to this page's image object.
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im0 "
                    + (5 + 3 * i) + " 0 R >> >> /Contents " + (4 + 3 * i) + " 0 R >>", null);
            // The cm matrix scales the unit image square to w by h at the origin, and Do paints
            // it; q and Q save and restore the graphics state around that.
            byte[] content = ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.ISO_8859_1);
            object(pdf, offsets, "<< /Length " + content.length + " >>", content);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // JPEG at quality 90, declared as DCTDecode, so readers decode the stream bytes
            // directly.
            page.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            object(pdf, offsets, "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.size() + " >>", jpeg.toByteArray());
        }
        // startxref must hold the byte offset of the xref keyword, so it is taken before the table
        // is written.
        int xref = pdf.size();
        // The count includes object 0, the head of the free list with generation 65535.
        StringBuilder tail = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Each entry is exactly 20 bytes (10-digit offset, space, 5-digit generation, space,
            // n, space, newline), as the xref format requires.
            tail.append(String.format("%010d 00000 n \n", offset));
        }
        tail.append("trailer << /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        pdf.write(tail.toString().getBytes(StandardCharsets.ISO_8859_1));
        pdf.writeTo(out);
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary, byte[] stream) throws IOException {
        // The offset is recorded before the header, and the list size after adding it is the
        // object number, starting at 1; callers must write objects in the order writeTo's numbers
        // assume.
        offsets.add(pdf.size());
        pdf.write((offsets.size() + " 0 obj\n" + dictionary + "\n").getBytes(StandardCharsets.ISO_8859_1));
        // With a stream, the dictionary's /Length must equal the stream's bytes; the newline
        // before endstream is not counted.
        if (stream != null) {
            pdf.write("stream\n".getBytes(StandardCharsets.ISO_8859_1));
            pdf.write(stream);
            pdf.write("\nendstream\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        pdf.write("endobj\n".getBytes(StandardCharsets.ISO_8859_1));
    }
}
