/*
 * Models a text annotation attached to a Notation, with a type, priority, style and two coordinate
 * pairs: x and y in stave space, and pageX and pageY in page space. Only CHORD text is positioned,
 * and the other types fall through empty branches. applyChordStyle or updateChordPositions set x
 * and y from the notation and its stave. calculatePagePosition then derives page coordinates but
 * refuses to run while x or y is still 0, so the stave pass must come first. serialize writes
 * every field, while serializeList keeps only text and type.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TextNonMidi {

    public String text;
    public TextType type;
    public TextPriority priority;
    public FontStyle fontStyle;
    public TextStyle textStyle;
    public float fontSize;
    /**
     * A zero coordinate counts as unset: calculatePagePosition stops when x or y is 0, and
     * serialize writes QQ for any zero float.
     */
    public float x;
    public float y;
    public float pageX;
    public float pageY;

    /**
     * Only text and type are set here. Priority and both style fields stay null, and every float
     * stays 0 until a style or position method fills them.
     */
    public TextNonMidi(String text, TextType type){
        this.text = text;
        this.type = type;
    }

    public enum TextType{
        CHORD,
        ARTICULATION,
        SYMBOL,
        TERM,
        USER_TEXT
    }

    public enum TextPriority{
        P1,
        P2,
        P3,
        P4,
        P5,
        P6,
        P7,
        P8,
        P9
    }

    public enum FontStyle{
        NONE,
        ITALIC,
        BOLD,
        ITALIC_BOLD
    }

    public enum TextStyle{
        NONE,
        CHORD,
        TEXT_AND_MUSIC,
        FANCY_HEADING,
        FONT_AWESOME
    }

    // instance method
    public void applyChordStyle(Stave aStave, Notation aNotation, TextNonMidi aTextNonMidi){
        // Works on the passed annotation rather than on this instance. Only CHORD gets priority
        // P6, plain font, the CHORD text style, size 1.35, and x copied from the notation's
        // position.
        if(aTextNonMidi.type.equals(TextType.CHORD)){
            aTextNonMidi.priority = TextPriority.P6;
            aTextNonMidi.fontStyle = FontStyle.NONE;
            aTextNonMidi.textStyle = TextStyle.CHORD;
            aTextNonMidi.fontSize = 1.35f;
            aTextNonMidi.x = aNotation.position.x;
            // pageX is taken from the anchor before the kind check, so a notation that is not a
            // note or rest still gets a pageX.
            if (aNotation.anchor != null) {
                aTextNonMidi.pageX = aNotation.anchor.x;
            }
            // note or rest
            if (aNotation.kind == 0 || aNotation.kind == 500) {
                // Mode 7 measures from the previous stave's staveY instead of this stave's, and
                // skips the notation-height check.
                if (aStave.mode == 7) {
                    aTextNonMidi.y = Score.getPreviousStave(aStave).staveY - Stave.threeUnits;
                } else {
                    // y decreases up
                    if (aNotation.bounds.top > aStave.staveY - Stave.threeUnits) {
                        // The chord sits at the higher of two positions: three units above staveY,
                        // or the notation's top. With staveY 200 and threeUnits 30 the limit is
                        // 170, so a top of 180 gives y 170 and a top of 150 gives y 150.
                        aTextNonMidi.y = aStave.staveY - Stave.threeUnits;
                    } else {
                        aTextNonMidi.y = aNotation.bounds.top;
                    }
                    // Mode 10 lifts the chord by a further 1.5 units; with unitSize 10, y drops by
                    // 15.
                    if (aStave.mode == 10) {
                        aTextNonMidi.y -= Stave.unitSize * 1.5f;
                    }
                }
                // Page coordinates are computed only when the notation has an anchor, and
                // calculatePagePosition itself stops if x or y came out as 0.
                if (aNotation.anchor != null) {
                    calculatePagePosition(aNotation, aTextNonMidi);
                }
            } else {
                Log.e("TextNonMidi", "calculateTextNonMidiPriorityStyleFontSizeXY() :: aNotation was not a note or rest. Fix!!!");
            }
        } else if(aTextNonMidi.type.equals(TextType.ARTICULATION)){

        } else if (aTextNonMidi.type.equals(TextType.SYMBOL)){

        } else if (aTextNonMidi.type.equals(TextType.TERM)){

        } else if (aTextNonMidi.type.equals(TextType.USER_TEXT)){

        }
    }

    // class method
    public static void updateChordPositions(Notation aNotation){
        // Recomputes x and y for every CHORD annotation using the same placement as
        // applyChordStyle, but finds the stave through Score by staveIndex. pageX and pageY are
        // left alone, so updatePagePositions has to follow; null or empty annotations do nothing.
        if(aNotation.annotations!=null && !aNotation.annotations.isEmpty()){
            for (TextNonMidi aTextNonMidi: aNotation.annotations){
                if (aTextNonMidi.type.equals(TextType.CHORD)){
                    // note or rest
                    if (aNotation.kind == 0 || aNotation.kind == 500) {
                        aTextNonMidi.x = aNotation.position.x;
                        // The stave is looked up by aNotation.staveIndex. When no stave is found, x has
                        // already been updated but y has not.
                        Stave aStave = Score.getInstance().getStaveByIndex(aNotation.staveIndex);
                        if (aStave != null) {
                            if (aStave.mode == 7) {
                                aTextNonMidi.y = Score.getPreviousStave(aStave).staveY - Stave.threeUnits;
                            } else {
                                // y decreases up
                                if (aNotation.bounds.top > aStave.staveY - Stave.threeUnits) {
                                    aTextNonMidi.y = aStave.staveY - Stave.threeUnits;
                                } else {
                                    aTextNonMidi.y = aNotation.bounds.top;
                                }
                                if (aStave.mode == 10) {
                                    aTextNonMidi.y -= Stave.unitSize * 1.5f;
                                }
                            }
                        } else {
                            Log.e("TextNonMidi", "calculateTextNonMidiXY() :: aStave was null. Fix!!!");
                        }
                    } else {
                        Log.e("TextNonMidi", "calculateTextNonMidiXY() :: aNotation was not a note or rest. Fix!!!");
                    }
                } else if (aTextNonMidi.type.equals(TextType.ARTICULATION)){

                } else if (aTextNonMidi.type.equals(TextType.SYMBOL)){

                } else if (aTextNonMidi.type.equals(TextType.TERM)){

                } else if (aTextNonMidi.type.equals(TextType.USER_TEXT)){

                }

            }
        }
    }

    // class method
    public static void updatePagePositions(Notation aNotation){
        // Runs calculatePagePosition for every annotation of any type. Each call returns early
        // when that annotation's x or y is 0, so updateChordPositions should have run first.
        if(aNotation.annotations!=null && !aNotation.annotations.isEmpty()){
            for (TextNonMidi aTextNonMidi : aNotation.annotations) {
                calculatePagePosition(aNotation, aTextNonMidi);
            }
        }
    }

    public static void calculatePagePosition(Notation aNotation, TextNonMidi aTextNonMidi) {
        // The empty branch lets processing continue only when both x and y are non-zero, so a
        // chord placed exactly at x 0 never gets page coordinates.
        if(aTextNonMidi.x != 0 && aTextNonMidi.y != 0){

        } else {
            Log.e("TextNonMidi", "calculateTextNonMidiPageXY() :: aTextNonMidi.x was 0, and/or aTextNonMidi.y was 0. Fix!!!");
            return;
        }
        if (aTextNonMidi.type.equals(TextType.CHORD)){
            if (aNotation.anchor != null) {
                // pageX follows the anchor's x even when the kind check below fails.
                aTextNonMidi.pageX = aNotation.anchor.x;
            } else {
                Log.e("TextNonMidi", "calculateTextNonMidiPageXY() :: notationLocationPage was null. Fix!!!");
            }
            // note or rest
            if (aNotation.kind == 0 || aNotation.kind == 500) {
                if (aNotation.anchor != null) {
                    // There are two layouts. With useNewPages the page is read from pages at
                    // groupStart and the stave by staveIndex; otherwise both come from altPages
                    // and the anchor's y.
                    if(AppState.useNewPages){
                        Page aPage = Score.getInstance().pages.get(aNotation.groupStart);
                        if (aPage != null) {
                            // The stave group is located from the anchor's y on the page, and only
                            // group numbers of 1 or more are used.
                            int staveGroupNumberAtPagePoint = Page.staveGroupNumberAtY(aPage, aNotation.anchor.y);
                            Stave theStaveAtPagePoint = Score.getInstance().getStaveByIndex(aNotation.staveIndex);
                            // staveGroupDetails is indexed first by group number, then by the
                            // stave's selectedIndex minus 1000. Element 1 of that entry is the y
                            // value the chord is measured against, the role staveY plays in
                            // applyChordStyle.
                            if (staveGroupNumberAtPagePoint >= 1 && theStaveAtPagePoint != null
                                    && aPage.staveGroupDetails.get(staveGroupNumberAtPagePoint).get(theStaveAtPagePoint.selectedIndex - 1000) != null) {
                                if (theStaveAtPagePoint != null) {
                                    // In mode 7 the entry at selectedIndex minus 1001 is used, and
                                    // pageY becomes its element 1 minus three units whichever way
                                    // the comparison goes.
                                    if (theStaveAtPagePoint.mode == 7) {
                                        if(aPage.staveGroupDetails.get(staveGroupNumberAtPagePoint).get(theStaveAtPagePoint.selectedIndex - 1001) != null){
                                            if (aNotation.area.top > (float) aPage.staveGroupDetails.get(staveGroupNumberAtPagePoint).get(theStaveAtPagePoint.selectedIndex - 1001).get(1) - Stave.threeUnits) {
                                                aTextNonMidi.pageY = (float) aPage.staveGroupDetails.get(staveGroupNumberAtPagePoint).get(theStaveAtPagePoint.selectedIndex - 1001).get(1) - Stave.threeUnits;
                                            } else {
                                                aTextNonMidi.pageY = (float) aPage.staveGroupDetails.get(staveGroupNumberAtPagePoint).get(theStaveAtPagePoint.selectedIndex - 1001).get(1) - Stave.threeUnits;
                                            }
                                        }
                                    } else {
                                        // Otherwise pageY takes the higher of element 1 minus
                                        // three units and the notation area's top, then mode 10
                                        // lifts it by 1.5 units. This follows the stave-space rule
                                        // but reads area instead of bounds.
                                        if (aNotation.area.top > (float) aPage.staveGroupDetails.get(staveGroupNumberAtPagePoint).get(theStaveAtPagePoint.selectedIndex - 1000).get(1) - Stave.threeUnits) {
                                            aTextNonMidi.pageY = (float) aPage.staveGroupDetails.get(staveGroupNumberAtPagePoint).get(theStaveAtPagePoint.selectedIndex - 1000).get(1) - Stave.threeUnits;
                                        } else {
                                            aTextNonMidi.pageY = aNotation.area.top;
                                        }
                                        if (theStaveAtPagePoint.mode == 10) {
                                            aTextNonMidi.pageY -= Stave.unitSize * 1.5f;
                                        }
                                    }
                                } else {
                                    Log.e("TextNonMidi", "calculateTextNonMidiPageXY() :: [printing instruments] theStaveAtPagePoint was null. Fix!!!");
                                }
                            } else {
                                Log.e("TextNonMidi", "calculateTextNonMidiPageXY() :: [printing instruments] staveGroupNumberAtPagePoint = " + staveGroupNumberAtPagePoint
                                        + " OR theStaveAtPagePoint = " + theStaveAtPagePoint
                                        + " OR aPage.staveGroupsStavesDetails.get(staveGroupNumberAtPagePoint).get(theStaveAtPagePoint.staveNumber) = "
                                        + (theStaveAtPagePoint != null ? aPage.staveGroupDetails.get(staveGroupNumberAtPagePoint).get(theStaveAtPagePoint.selectedIndex) : null) + ". Fix!!!");
                            }
                        } else {
                            Log.e("TextNonMidi", "calculateTextNonMidiPageXY() :: [printing instruments] aPage was null. Fix!!!");
                        }
                    } else {
                        // The older layout finds the stave by its y position on the page, not by
                        // its id.
                        // The print layout's pages exist only once the score has been laid out for printing.
                        Page aPage = Score.getInstance().altPages != null ? Score.getInstance().altPages.get(aNotation.groupStart) : null;
                        if (aPage != null) {
                            int staveGroupNumberAtPagePoint = Page.staveGroupNumberAtY(aPage, aNotation.anchor.y);
                            // Here the stave comes from Score.findStaveOnPage at the anchor's y,
                            // and the inner key is selectedIndex itself, or selectedIndex minus 1
                            // in mode 7, with no 1000 offset.
                            Stave theStaveAtPagePoint = Score.findStaveOnPage(aPage, aNotation.anchor.y);
                            if (staveGroupNumberAtPagePoint >= 1 && theStaveAtPagePoint != null
                                    && aPage.staveGroupDetails.get(staveGroupNumberAtPagePoint).get(theStaveAtPagePoint.selectedIndex) != null) {
                                if (theStaveAtPagePoint != null) {
                                    if (theStaveAtPagePoint.mode == 7) {
                                        if(aPage.staveGroupDetails.get(staveGroupNumberAtPagePoint).get(theStaveAtPagePoint.selectedIndex - 1) != null){
                                            if (aNotation.area.top > (float) aPage.staveGroupDetails.get(staveGroupNumberAtPagePoint).get(theStaveAtPagePoint.selectedIndex - 1).get(1) - Stave.threeUnits) {
                                                aTextNonMidi.pageY = (float) aPage.staveGroupDetails.get(staveGroupNumberAtPagePoint).get(theStaveAtPagePoint.selectedIndex - 1).get(1) - Stave.threeUnits;
                                            } else {
                                                aTextNonMidi.pageY = (float) aPage.staveGroupDetails.get(staveGroupNumberAtPagePoint).get(theStaveAtPagePoint.selectedIndex - 1).get(1) - Stave.threeUnits;
                                            }
                                        }
                                    } else {
                                        if (aNotation.area.top > (float) aPage.staveGroupDetails.get(staveGroupNumberAtPagePoint).get(theStaveAtPagePoint.selectedIndex).get(1) - Stave.threeUnits) {
                                            aTextNonMidi.pageY = (float) aPage.staveGroupDetails.get(staveGroupNumberAtPagePoint).get(theStaveAtPagePoint.selectedIndex).get(1) - Stave.threeUnits;
                                        } else {
                                            aTextNonMidi.pageY = aNotation.area.top;
                                        }
                                        if (theStaveAtPagePoint.mode == 10) {
                                            aTextNonMidi.pageY -= Stave.unitSize * 1.5f;
                                        }
                                    }
                                } else {
                                    Log.e("TextNonMidi", "calculateTextNonMidiPageXY() :: theStaveAtPagePoint was null. Fix!!!");
                                }
                            } else {
                                Log.e("TextNonMidi", "calculateTextNonMidiPageXY() :: staveGroupNumberAtPagePoint = " + staveGroupNumberAtPagePoint
                                        + " OR theStaveAtPagePoint = " + theStaveAtPagePoint
                                        + " OR aPage.staveGroupsStavesDetails.get(staveGroupNumberAtPagePoint).get(theStaveAtPagePoint.staveNumber) = "
                                        + (theStaveAtPagePoint != null ? aPage.staveGroupDetails.get(staveGroupNumberAtPagePoint).get(theStaveAtPagePoint.selectedIndex) : null) + ". Fix!!!");
                            }
                        } else {
                            Log.e("TextNonMidi", "calculateTextNonMidiPageXY() :: aPage was null. Fix!!!");
                        }
                    }

                } else {
                    Log.e("TextNonMidi", "calculateTextNonMidiPageXY() :: notationLocationPage was null. Fix!!!");
                }
            } else {
                Log.e("TextNonMidi", "calculateTextNonMidiPageXY() :: aNotation was not a note or rest. Fix!!!");
            }
        } else if (aTextNonMidi.type.equals(TextType.ARTICULATION)){

        } else if (aTextNonMidi.type.equals(TextType.SYMBOL)){

        } else if (aTextNonMidi.type.equals(TextType.TERM)){

        } else if (aTextNonMidi.type.equals(TextType.USER_TEXT)){

        }

    }

    // class method
    public static String serialize(TextNonMidi aTextNonMidi) {
        // Joins ten fields with YY in a fixed order: text, type, priority, x, y, pageX, pageY,
        // fontStyle, textStyle, fontSize. A null enum or a zero float is written as QQ. Text C7,
        // type CHORD, priority P6 and x 12.5 with nothing else set give
        // C7YYCHORDYYP6YY12.5YYQQYYQQYYQQYYQQYYQQYYQQ, and a null annotation gives an empty
        // string.
        return aTextNonMidi != null ? aTextNonMidi.text + "YY"
                + aTextNonMidi.type + "YY"
                + ((aTextNonMidi.priority != null) ? aTextNonMidi.priority : "QQ") + "YY"
                + ((aTextNonMidi.x != 0) ? aTextNonMidi.x : "QQ") + "YY"
                + ((aTextNonMidi.y != 0) ? aTextNonMidi.y : "QQ") + "YY"
                + ((aTextNonMidi.pageX != 0) ? aTextNonMidi.pageX : "QQ") + "YY"
                + ((aTextNonMidi.pageY != 0) ? aTextNonMidi.pageY : "QQ") + "YY"
                + ((aTextNonMidi.fontStyle != null) ? aTextNonMidi.fontStyle : "QQ") + "YY"
                + ((aTextNonMidi.textStyle != null) ? aTextNonMidi.textStyle : "QQ") + "YY"
                + ((aTextNonMidi.fontSize != 0) ? aTextNonMidi.fontSize : "QQ")
                : "";
    }


    // class method
    public static String serializeList(List<TextNonMidi> aTextNonMidiList) {
        // Writes only text and type per entry, joined by KK, with YY between entries. A null list
        // gives QQ and an empty list gives an empty string; chords C7 and Dm give
        // C7KKCHORDYYDmKKCHORD.
        String result = "";
        if (aTextNonMidiList != null) {
            int i = 0;
            for (TextNonMidi aTextNonMidi : aTextNonMidiList) {
                result += aTextNonMidi.text + "KK" + aTextNonMidi.type;
                // The running index stops a YY being added after the last entry, so splitting on
                // YY later yields one piece per entry.
                if (i < aTextNonMidiList.size() - 1) {
                    result += "YY";
                }
                i++;
            }
        } else {
            result += "" + "QQ";
        }
        return result;
    }

    // class method
    public static ArrayList<TextNonMidi> deserializeList(String input) {
        ArrayList<TextNonMidi> aTextNonMidiList = new ArrayList<>();
        // Null, empty and QQ all yield an empty list, which covers both outputs serializeList
        // gives for a missing or empty list.
        if (input != null && !input.isEmpty() && !input.equals("QQ")) {
            // Each piece is split on KK into text and type name, so a round trip holds only while
            // no text contains YY or KK. TextType.valueOf throws IllegalArgumentException for a
            // name that is not a constant. Rebuilt annotations carry only text and type, with
            // styles and coordinates unset.
            String[] input1 = input.split("YY");
            for (String item : input1) {
                String[] input2 = item.split("KK");
                aTextNonMidiList.add(
                        new TextNonMidi(
                                input2[0],
                                TextType.valueOf(input2[1])));
            }
        }
        return aTextNonMidiList;
    }

    // instance method
    @Override
    public String toString() {
        // Uses the full ten-field form from serialize, not the short text-and-type form of
        // serializeList.
        return serialize(this);
    }

}
