/*
 * Gathers the Android print media sizes into one list and converts lengths between mils
 * (thousandths of an inch), inches, millimetres and screen pixels. Pixel conversions read
 * Settings.pixelsPerInchX or pixelsPerInchY at each call, so their results follow any later change
 * to those densities. calibrateScale builds on milsToPixelsX to refresh the shared pointScale, and
 * the text conversions share three DecimalFormat patterns held in static fields.
 */
package unnamed;

import android.print.PrintAttributes;

import java.text.DecimalFormat;
import java.util.ArrayList;

/*
Print media sizes and conversions between mils, screen pixels, inches and millimetres.
 */

public class PaperSizes
{

    /**
     * Screen pixels per typographic point. It starts at 5.35 and is overwritten by each
     * calibrateScale call, so code that reads it before the first call sees the starting value.
     */
    public static float pointScale = 5.35f;

    // Screen pixels per typographic point, measured on the ISO A4 width
    public static float calibrateScale()
    {
        // The A4 width cancels out. With pixelsPerInchX at 160, w/1000*160 divided by w/1000*72
        // gives 160/72, about 2.22, so the result is pixelsPerInchX / 72 whatever the page width.
        pointScale = milsToPixelsX(PrintAttributes.MediaSize.ISO_A4.getWidthMils()) / (PrintAttributes.MediaSize.ISO_A4.getWidthMils() / 1000f * 72);
        return pointScale;
    }

    /**
     * Pattern '#' prints whole numbers, and '#.0' and '#.00' always print one and two decimals.
     * They require no integer digit, so '#.00' prints 0.5 as '.50'. The decimal separator follows
     * the default locale.
     */
    private static DecimalFormat wholeFormat = new DecimalFormat("#");
    private static DecimalFormat oneDecimalFormat = new DecimalFormat("#.0");
    private static DecimalFormat twoDecimalFormat = new DecimalFormat("#.00");

    /**
     * Builds a fresh list on each call, so callers may reorder or trim it. The capacity of 81
     * equals the number of sizes added, grouped by family. The ISO series run from largest to
     * smallest, while the JIS B series runs from smallest to largest.
     */
    public static ArrayList<PrintAttributes.MediaSize> listMediaSizes()
    {
        ArrayList<PrintAttributes.MediaSize> result = new ArrayList<PrintAttributes.MediaSize>(81);
        result.add(PrintAttributes.MediaSize.ISO_A0);
        result.add(PrintAttributes.MediaSize.ISO_A1);
        result.add(PrintAttributes.MediaSize.ISO_A2);
        result.add(PrintAttributes.MediaSize.ISO_A3);
        result.add(PrintAttributes.MediaSize.ISO_A4);
        result.add(PrintAttributes.MediaSize.ISO_A5);
        result.add(PrintAttributes.MediaSize.ISO_A6);
        result.add(PrintAttributes.MediaSize.ISO_A7);
        result.add(PrintAttributes.MediaSize.ISO_A8);
        result.add(PrintAttributes.MediaSize.ISO_A9);
        result.add(PrintAttributes.MediaSize.ISO_A10);

        result.add(PrintAttributes.MediaSize.ISO_B0);
        result.add(PrintAttributes.MediaSize.ISO_B1);
        result.add(PrintAttributes.MediaSize.ISO_B2);
        result.add(PrintAttributes.MediaSize.ISO_B3);
        result.add(PrintAttributes.MediaSize.ISO_B4);
        result.add(PrintAttributes.MediaSize.ISO_B5);
        result.add(PrintAttributes.MediaSize.ISO_B6);
        result.add(PrintAttributes.MediaSize.ISO_B7);
        result.add(PrintAttributes.MediaSize.ISO_B8);
        result.add(PrintAttributes.MediaSize.ISO_B9);
        result.add(PrintAttributes.MediaSize.ISO_B10);

        result.add(PrintAttributes.MediaSize.ISO_C0);
        result.add(PrintAttributes.MediaSize.ISO_C1);
        result.add(PrintAttributes.MediaSize.ISO_C2);
        result.add(PrintAttributes.MediaSize.ISO_C3);
        result.add(PrintAttributes.MediaSize.ISO_C4);
        result.add(PrintAttributes.MediaSize.ISO_C5);
        result.add(PrintAttributes.MediaSize.ISO_C6);
        result.add(PrintAttributes.MediaSize.ISO_C7);
        result.add(PrintAttributes.MediaSize.ISO_C8);
        result.add(PrintAttributes.MediaSize.ISO_C9);
        result.add(PrintAttributes.MediaSize.ISO_C10);

        result.add(PrintAttributes.MediaSize.NA_LETTER);
        result.add(PrintAttributes.MediaSize.NA_GOVT_LETTER);
        result.add(PrintAttributes.MediaSize.NA_LEGAL);
        result.add(PrintAttributes.MediaSize.NA_JUNIOR_LEGAL);
        result.add(PrintAttributes.MediaSize.NA_LEDGER);
        result.add(PrintAttributes.MediaSize.NA_TABLOID);
        result.add(PrintAttributes.MediaSize.NA_INDEX_3X5);
        result.add(PrintAttributes.MediaSize.NA_INDEX_4X6);
        result.add(PrintAttributes.MediaSize.NA_INDEX_5X8);
        result.add(PrintAttributes.MediaSize.NA_MONARCH);
        result.add(PrintAttributes.MediaSize.NA_QUARTO);
        result.add(PrintAttributes.MediaSize.NA_FOOLSCAP);

        result.add(PrintAttributes.MediaSize.ROC_8K);
        result.add(PrintAttributes.MediaSize.ROC_16K);

        result.add(PrintAttributes.MediaSize.PRC_1);
        result.add(PrintAttributes.MediaSize.PRC_2);
        result.add(PrintAttributes.MediaSize.PRC_3);
        result.add(PrintAttributes.MediaSize.PRC_4);
        result.add(PrintAttributes.MediaSize.PRC_5);
        result.add(PrintAttributes.MediaSize.PRC_6);
        result.add(PrintAttributes.MediaSize.PRC_7);
        result.add(PrintAttributes.MediaSize.PRC_8);
        result.add(PrintAttributes.MediaSize.PRC_9);
        result.add(PrintAttributes.MediaSize.PRC_10);
        result.add(PrintAttributes.MediaSize.PRC_16K);

        result.add(PrintAttributes.MediaSize.OM_PA_KAI);
        result.add(PrintAttributes.MediaSize.OM_DAI_PA_KAI);
        result.add(PrintAttributes.MediaSize.OM_JUURO_KU_KAI);

        result.add(PrintAttributes.MediaSize.JIS_B10);
        result.add(PrintAttributes.MediaSize.JIS_B9);
        result.add(PrintAttributes.MediaSize.JIS_B8);
        result.add(PrintAttributes.MediaSize.JIS_B7);
        result.add(PrintAttributes.MediaSize.JIS_B6);
        result.add(PrintAttributes.MediaSize.JIS_B5);
        result.add(PrintAttributes.MediaSize.JIS_B4);
        result.add(PrintAttributes.MediaSize.JIS_B3);
        result.add(PrintAttributes.MediaSize.JIS_B2);
        result.add(PrintAttributes.MediaSize.JIS_B1);
        result.add(PrintAttributes.MediaSize.JIS_B0);
        result.add(PrintAttributes.MediaSize.JIS_EXEC);

        result.add(PrintAttributes.MediaSize.JPN_CHOU4);
        result.add(PrintAttributes.MediaSize.JPN_CHOU3);
        result.add(PrintAttributes.MediaSize.JPN_CHOU2);
        result.add(PrintAttributes.MediaSize.JPN_HAGAKI);
        result.add(PrintAttributes.MediaSize.JPN_OUFUKU);
        result.add(PrintAttributes.MediaSize.JPN_KAHU);
        result.add(PrintAttributes.MediaSize.JPN_KAKU2);
        result.add(PrintAttributes.MediaSize.JPN_YOU4);

        return result;
    }

    /**
     * A mil is a thousandth of an inch, so 8500 mils at 160 pixels per inch gives 8.5 * 160 = 1360
     * pixels. The float division keeps the fraction that integer division would drop.
     */
    public static float milsToPixelsX(int inMils)
    {
        return inMils / 1000f * Settings.pixelsPerInchX;
    }

    public static float milsToPixelsY(int inMils)
    {
        return inMils / 1000f * Settings.pixelsPerInchY;
    }

    /**
     * Takes a length in inches rather than mils, so 8.5 at 160 pixels per inch gives 1360 pixels.
     */
    public static float unitsToPixelsX(float inUnits)
    {
        return inUnits * Settings.pixelsPerInchX;
    }

    public static float unitsToPixelsY(float inUnits)
    {
        return inUnits * Settings.pixelsPerInchY;
    }

    // Inches to screen pixels, under the names Score's layout fields use
    public static float scaleX(float inches)
    {
        return unitsToPixelsX(inches);
    }

    /**
     * Vertical counterpart of scaleX, using the Y density.
     */
    public static float scaleY(float inches)
    {
        return unitsToPixelsY(inches);
    }

    /**
     * Divides in float before formatting, so 8500 mils gives '8.50' and 500 mils gives '.50'.
     */
    public static String milsToInchText(int inMils)
    {
        return twoDecimalFormat.format((float) inMils / 1000);
    }

    /**
     * Same conversion and format as milsToInchText.
     */
    public static String milsToInchTextAlt(int inMils)
    {
        return twoDecimalFormat.format((float) inMils / 1000);
    }

    /**
     * Converts to inches and multiplies by 25.4 in double, then rounds to a whole millimetre. For
     * example, 8500 mils gives 215.9, rounded to 216 and printed as '216'.
     */
    public static String milsToMmText(int milsValue)
    {
        return wholeFormat.format(Math.round(((float) milsValue / 1000) * 25.4));
    }

    /**
     * Same result as milsToMmText.
     */
    public static String milsToMmTextAlt(int milsValue)
    {
        return wholeFormat.format(Math.round(((float) milsValue / 1000) * 25.4));
    }

    /**
     * Inverse of unitsToPixelsX printed to two decimals, so 1360 pixels at 160 per inch gives
     * '8.50'. A zero density makes the float division yield infinity or NaN rather than throw.
     */
    public static String pixelsToInchTextX(float pixelValue) // inch
    {
        return twoDecimalFormat.format(pixelValue / Settings.pixelsPerInchX);
    }

    public static String pixelsToInchTextY(float pixelValue) // inch
    {
        return twoDecimalFormat.format(pixelValue / Settings.pixelsPerInchY);
    }

    /**
     * Converts pixels to inches and then to millimetres at one decimal. For example, 1360 pixels
     * at 160 per inch is 8.5 inches, or 215.9 mm, printed as '215.9'.
     */
    public static String pixelsToMmTextX(float pixelValue) // mm
    {
        return oneDecimalFormat.format(pixelValue / Settings.pixelsPerInchX * 25.4f);
    }

    public static String pixelsToMmTextY(float pixelValue) // mm
    {
        return oneDecimalFormat.format(pixelValue / Settings.pixelsPerInchY * 25.4f);
    }


}
