/*
 * Drives the score editor under Robolectric with native graphics on an 800 by 480 landscape mdpi
 * screen. The tests check zoom, page view, printing, saved beams and display toggles through both
 * model state and drawn pixels. Before each test, openEditor resets the static display settings in
 * AppState and Score and opens a fresh editor, since those statics outlive a single test. The
 * menu, tap and dialog helpers drain the main looper after acting, so each assertion sees the
 * finished layout. Screens and printed pages are saved under /tmp, and snapshots taken before and
 * after an action are compared with sameAs.
 */
package com.velmefen.scorefastfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.AppState;
import unnamed.Notation;
import unnamed.Score;
import unnamed.Stave;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ViewTest {

    /**
     * The editor for the current test; the Flute and Oboe test replaces it partway, so later menu
     * calls reach the new activity.
     */
    private ScoreActivity editor;

    @Before
    public void openEditor() {
        // Runs AsyncTask work inline on the calling thread, so background work started while
        // opening the editor has finished before openEditor returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The display settings are static: each test starts from those of a fresh start.
        AppState.scoreAsPages = AppState.colorByVoice = AppState.showWholeBarRests = false;
        AppState.voiceNumber = 0;
        // Page width and height are derived from Score.pageSize, so the size must be set first;
        // otherwise they would keep the previous test's paper.
        Score.pageSize = android.print.PrintAttributes.MediaSize.ISO_A4;
        AppState.pageWidth = unnamed.PaperSizes.milsToPixelsX(Score.pageSize.getWidthMils());
        AppState.pageHeight = unnamed.PaperSizes.milsToPixelsY(Score.pageSize.getHeightMils());
        editor = ScoreEditorTest.openEditor();
    }

    /**
     * Fails the test if the activity does not handle the menu id, then runs pending main-looper
     * work such as relayout and redraw.
     */
    private void menu(int code) {
        assertTrue(shadowOf(editor).clickMenuItem(code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws the score view at its current size into an ARGB bitmap, saves it as a lossless PNG and
     * returns it for comparison; the view must already be laid out, because a zero width or height
     * makes createBitmap throw.
     */
    private Bitmap screen(String png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(AppState.scoreView.getWidth(), AppState.scoreView.getHeight(), Bitmap.Config.ARGB_8888);
        AppState.scoreView.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/" + png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    @Test
    public void zoomInEnlargesTheScoreAndKeepsTheBarInView() throws Exception {
        // Menu item 2352 must scale both the unit and the time signature's x by 1.25, so a unit of
        // 8 becomes 10; item 2351 must bring the unit back.
        float unit = Stave.unitSize;
        // The first notation of kind 10200 in the first bar; get() fails the test if there is
        // none.
        Notation timeSignature = Score.getInstance().staves.get(0).bars.get(0).values().stream().filter(n -> n.kind == 10200).findFirst().get();
        float x = timeSignature.position.x;
        menu(2352);
        assertEquals(unit * 1.25f, Stave.unitSize, 0.01f);
        assertEquals(x * 1.25f, timeSignature.position.x, 0.01f);
        Rect visible = new Rect();
        // The drawing rect includes the scroll offsets, so containing the position shows the
        // zoomed bar is scrolled into view.
        ScoreActivity.sceneScroller.getDrawingRect(visible);
        assertTrue(visible.contains((int) timeSignature.position.x, (int) timeSignature.position.y));
        screen("zoom.png");
        menu(2351);
        assertEquals(unit, Stave.unitSize, 0.01f);
    }

    /** Taps the eighth note on the toolbar, then the score after its last notation, count times. */
    private void enterEighthNotes(int count) {
        // Taps the centre of the coverage rect of toolbar option 4 in the options view.
        unnamed.ToolbarOption eighth = unnamed.ToolbarOption.findByCode(4);
        tap(AppState.optionsView, eighth.coverage.centerX(), eighth.coverage.centerY());
        placeNotes(count);
    }

    /** Taps the score after the first stave's last notation, count times. */
    private void placeNotes(int count) {
        Stave stave = Score.getInstance().staves.get(0);
        for (int i = 0; i < count; i++) {
            float x = 0;
            // x ends as the right edge of the rightmost notation, the largest position.x plus
            // width; an empty bar leaves it 0.
            for (Notation n : stave.bars.get(0).values()) x = Math.max(x, n.position.x + n.width);
            // Lands one unit past that edge and two units below staveY, so each tap follows the
            // last note placed; with a unit of 10 and an edge of 200, the tap is at x 210.
            tap(AppState.scoreView, x + Stave.unitSize, stave.staveY + Stave.unitSize * 2);
            // Far enough apart that two taps are not a double tap.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
    }

    /**
     * A down and an up at the same point and time, in the view's own coordinates; draining
     * afterwards lets the gesture handlers run.
     */
    private void tap(android.view.View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the list item at that position in the most recently shown AlertDialog.
     */
    private void chooseInDialog(int item) {
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageViewLaysTheScoreOutOnPagesOfThePaperSize() throws Exception {
        // As the asserts below show, sixteen eighths fit on one A4 page but spill onto a second
        // page once item 7 of the paper dialog sets A7.
        enterEighthNotes(16);
        menu(2110);
        assertTrue(AppState.scoreAsPages);
        assertEquals(1, Score.getInstance().pages.size());
        menu(2115);
        chooseInDialog(7);
        assertEquals(android.print.PrintAttributes.MediaSize.ISO_A7, Score.pageSize);
        // In page view the score view takes the page width, to within a pixel.
        assertEquals(AppState.pageWidth, AppState.scoreView.getWidth(), 1f);
        assertEquals(2, Score.getInstance().pages.size());
        screen("page1.png");
        menu(2114);
        assertEquals(2, Score.currentPageNumber);
        screen("page2.png");
        // A second next-page while on the last page keeps the number at 2, so paging stops at the
        // end.
        menu(2114);
        assertEquals(2, Score.currentPageNumber);
        menu(2113);
        assertEquals(1, Score.currentPageNumber);
        menu(2110);
        assertFalse(AppState.scoreAsPages);
        // Leaving page view sizes the view back to the widest voice.
        assertEquals(Score.widestVoiceWidth, AppState.scoreView.getWidth(), 1f);
    }

    /** Chooses the full score (0) or an instrument's part in the print dialog, lets the adapter lay it out and write the PDF; returns the PDF's page count. */
    private int print(int choice, String name) throws Exception {
        // Item 2116 opens the print choice list; the choice is made before the adapter is built.
        menu(2116);
        chooseInDialog(choice);
        unnamed.ScorePrintAdapter adapter = new unnamed.ScorePrintAdapter(editor);
        // The current paper at 300 dpi with no margins, so the page count depends only on
        // Score.pageSize and the content.
        android.print.PrintAttributes attributes = new android.print.PrintAttributes.Builder().setMediaSize(Score.pageSize)
                .setResolution(new android.print.PrintAttributes.Resolution("r", "r", 300, 300)).setMinMargins(android.print.PrintAttributes.Margins.NO_MARGINS).build();
        // A one-element array lets the anonymous callback hand back the count; each layout pass
        // overwrites it, so the second pass's count is the one returned.
        final int[] pages = {0};
        java.io.File pdf = new java.io.File("/tmp/" + name + ".pdf");
        // As the print preview does, the document is laid out twice, then written twice.
        for (int pass = 0; pass < 2; pass++) {
            adapter.onLayout(null, attributes, new android.os.CancellationSignal(), new android.print.PrintDocumentAdapter.LayoutResultCallback() {
                @Override
                public void onLayoutFinished(android.print.PrintDocumentInfo info, boolean changed) {
                    pages[0] = info.getPageCount();
                }
            }, null);
        }
        for (int pass = 0; pass < 2; pass++) {
            // Each pass reopens the file truncated, so the PDF on disk holds only the last write.
            android.os.ParcelFileDescriptor out = android.os.ParcelFileDescriptor.open(pdf, android.os.ParcelFileDescriptor.MODE_READ_WRITE | android.os.ParcelFileDescriptor.MODE_CREATE | android.os.ParcelFileDescriptor.MODE_TRUNCATE);
            adapter.onWrite(new android.print.PageRange[] {android.print.PageRange.ALL_PAGES}, out, new android.os.CancellationSignal(), new android.print.PrintDocumentAdapter.WriteResultCallback() {
            });
        }
        // The bitmaps in ShadowPdfDocument.written are saved in order as name1.png, name2.png and
        // so on.
        for (int i = 0; i < ShadowPdfDocument.written.size(); i++) {
            try (FileOutputStream png = new FileOutputStream("/tmp/" + name + (i + 1) + ".png")) {
                ShadowPdfDocument.written.get(i).compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        }
        adapter.onFinish();
        // Editing, switched off while printing, is on again.
        assertTrue(AppState.editingEnabled);
        // ISO-8859-1 maps every byte to one char, so the binary parts of the PDF survive as text
        // for the header and page checks.
        String text = new String(java.nio.file.Files.readAllBytes(pdf.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        // The word boundary keeps /Type /Pages, the page tree, from being counted; limit -1 keeps
        // trailing empty pieces, so two page objects give three pieces, and three minus one is
        // two.
        assertEquals(pages[0], text.split("/Type /Page\\b", -1).length - 1);
        return pages[0];
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void printWritesAPdfPageForEveryPageOfTheScoreOrPart() throws Exception {
        // A Piano's part (the new score's): its lower stave's time signature stands on its lines, as on the score's page.
        menu(2110);
        // With page view on, prints the full score and then the first part of the new score.
        print(0, "score");
        Bitmap pianoScore = ShadowPdfDocument.written.get(0);
        print(1, "part");
        // A patch 100 wide and 150 high at x 90, y 300 must match pixel for pixel between the
        // score's page and the part's page.
        assertTrue(Bitmap.createBitmap(pianoScore, 90, 300, 100, 150).sameAs(Bitmap.createBitmap(ShadowPdfDocument.written.get(0), 90, 300, 100, 150)));
        menu(2110);
        // Flute and Oboe.
        editor = ScoreEditorTest.openEditorForFluteAndOboe();
        enterEighthNotes(16);
        // Item 2116 alone, with no choice made, leaves printPreviewActive false.
        menu(2116);
        assertFalse(AppState.printPreviewActive);
        menu(2110);
        menu(2115);
        chooseInDialog(7);
        // Snapshot in A7 page view before any printing, compared after the activity resumes.
        Bitmap before = screen("before_print.png");
        assertEquals(2, print(0, "score"));
        Bitmap scorePage = ShadowPdfDocument.written.get(0);
        // The first instrument's part: one stave a system, its notes fit on one page.
        assertEquals(1, print(1, "part"));
        Bitmap partPage = ShadowPdfDocument.written.get(0);
        // Its eighths are beamed as on the score's page: the band above the first stave, right of the instrument's name, is the same.
        assertTrue(Bitmap.createBitmap(scorePage, 100, 140, 300, 40).sameAs(Bitmap.createBitmap(partPage, 100, 140, 300, 40)));
        // The second instrument's part prints its staves too.
        assertEquals(1, print(2, "part2"));
        Bitmap page = ShadowPdfDocument.written.get(0);
        // Reads every pixel of the second part's first page; any non-white pixel shows that
        // something was drawn.
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        assertTrue(java.util.Arrays.stream(pixels).anyMatch(p -> p != android.graphics.Color.WHITE));
        // The instruments-only flag is cleared once printing has finished.
        assertFalse(AppState.printInstrumentsOnly);
        // The print screen covered the editor; back in front, the editor draws the score again.
        android.app.Instrumentation instrumentation = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        // Pausing and then resuming mimics the return from the print screen.
        instrumentation.callActivityOnPause(editor);
        instrumentation.callActivityOnResume(editor);
        assertTrue(before.sameAs(screen("after_print.png")));
    }

    /** Each note of the first stave with the place of the note that ends its beam group ("-" for none). */
    private static String beams() {
        StringBuilder beams = new StringBuilder();
        // The TreeSet puts the bar's notations in their natural order, so the string can be
        // compared across saving and reopening.
        for (Notation n : new java.util.TreeSet<>(Score.getInstance().staves.get(0).bars.get(0).values())) {
            // Notations of kind 0 are listed as x>parent x, with - when parent is null.
            if (n.kind == 0) beams.append(n.position.x).append(">").append(n.parent == null ? "-" : n.parent.position.x).append(" ");
        }
        return beams.toString();
    }

    @Test
    public void savedEighthsReopenWithTheirBeams() throws Exception {
        // A triplet of eighths from the toolbar's tuplet picker (three in the time of two), then eighths.
        unnamed.ToolbarOption tuplet = unnamed.ToolbarOption.findByCode(999999999);
        tap(AppState.optionsView, tuplet.coverage.centerX(), tuplet.coverage.centerY());
        for (int item : new int[] {1, 2}) {
            android.widget.GridView grid = (android.widget.GridView) shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getView();
            // performItemClick needs a child view, so the adapter builds one for that position,
            // which is also passed as the id.
            grid.performItemClick(grid.getAdapter().getView(item, null, grid), item, item);
        }
        placeNotes(3);
        enterEighthNotes(4);
        Score.getInstance().clearNoteStates();
        String beams = beams();
        Bitmap saved = screen("beams_saved.png");
        // Option 2051 asks for a name in a text field; Eighths gives the Eighths.mid in the score
        // directory that the reopen intent below points at.
        editor.runOption(2051);
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(dialog).getView()).setText("Eighths");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shared score is cleared so the values compared next can only come from the reopened
        // file.
        Score.getInstance().clear();
        android.content.Intent open = new android.content.Intent().putExtra("com.velmefen.scorefastfree.NewScore", false)
                .putExtra("com.velmefen.scorefastfree.SelectedFilePath", new java.io.File(unnamed.ScoreAppUtil.getScoreDirectory(), "Eighths.mid").getPath());
        // setup runs create, start and resume, and the looper is drained, so the file is loaded
        // before the comparison.
        org.robolectric.Robolectric.buildActivity(ScoreActivity.class, open).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(beams, beams());
        assertTrue(saved.sameAs(screen("beams_reopened.png")));
    }

    @Test
    public void voiceColoursAndHiddenRestsChangeWhatIsDrawn() throws Exception {
        enterEighthNotes(4);
        Score.getInstance().clearNoteStates();
        System.out.println("TRANSPOSING " + Score.getInstance().staves.get(0).instrument.isTransposing);
        Bitmap plain = screen("plain.png");
        // Item 2520 toggles colouring by voice; pressing it twice must give back the plain drawing
        // exactly.
        menu(2520);
        assertTrue(AppState.colorByVoice);
        Bitmap coloured = screen("coloured.png");
        assertFalse(plain.sameAs(coloured));
        menu(2520);
        assertTrue(plain.sameAs(screen("plain2.png")));
        // A whole-bar rest in a bar that holds notes is hidden until hidden rests are shown.
        Stave stave = Score.getInstance().staves.get(0);
        stave.addNote(500, 520, 0, new android.graphics.PointF(240, stave.staveY + Stave.unitSize), -1, null, null, false, false, false, false, null);
        Score.getInstance().clearNoteStates();
        Bitmap hidden = screen("hidden.png");
        // Item 2522 turns showWholeBarRests on, so the drawing must change from the hidden
        // snapshot.
        menu(2522);
        assertTrue(AppState.showWholeBarRests);
        assertFalse(hidden.sameAs(screen("shown.png")));
    }
}
