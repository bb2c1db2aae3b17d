/*
 * Draws one toolbar or option icon per instance as an Android Drawable. The constructor reads the
 * theme's text appearance into a color state list and typeface flags, then sets up two paints:
 * paint on AppState.musicTypeface, which also draws lines and shapes, and symbolPaint on
 * AppState.textTypeface. Each draw works out a canvas size from sizeHint or the canvas, recomputes
 * the static layout sizes from ToolbarOption.unitSize and OptionsView.smallMargin, and hands off
 * to drawIcon. drawIcon switches on the icon id and colors the icon from OptionsView selection,
 * AppState flags or Score page state, using drawTable and drawStaff for shared outlines. The
 * static sizes and the scratch ovalBounds are shared by every instance, while the two paints
 * belong to one instance and keep any style, stroke width or cap a case leaves on them into the
 * next draw.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.velmefen.scorefastfree.OptionsView;

/**
 * iconId is fixed at construction, so an instance's paints only ever pass through one case of
 * drawIcon when drawn through draw(). Settings a case leaves behind on them, such as STROKE style
 * or a wider stroke, are met again by that same case on the next draw, which is why several cases
 * set FILL before drawing text.
 */
public class ScoreSymbolDrawable extends Drawable {
	
	private Resources resources;
	/**
	 * Holds the theme-derived text color until setupStyle overwrites it with white. It is the only
	 * paint that setAlpha and setColorFilter reach, and most cases recolor it before drawing.
	 */
	private Paint paint 			= new Paint();
	/**
	 * setupStyle assigns a new Paint to this field, so the instance created here is held only
	 * until construction finishes.
	 */
	private Paint symbolPaint 		= new Paint();
	/**
	 * Text color states from the theme, read by isStateful and updateColor. After setupStyle it is
	 * never null, because a theme without a text color gets opaque black instead.
	 */
	private ColorStateList colorStates;
	/**
	 * Source of the intrinsic size. updateBounds writes a fixed size into it, and onBoundsChange
	 * later copies whatever bounds the host assigns into the same Rect, so after setBounds the
	 * intrinsic size follows the assigned bounds.
	 */
	private Rect bounds;
	
	/**
	 * Selects the case drawIcon runs on each draw. Ids are grouped in ranges, such as 1 to 14, 98
	 * and 99, 501 to 514, 2002 to 2801, 10100 to 10905 and 999981 to 999999999.
	 */
	private int iconId 				= 0;
	private boolean active 			= false;
	
	/**
	 * A single theme attribute whose value, read at index 0, is the resource id of the text
	 * appearance style.
	 */
	private static final int[] textAppearanceAttrs = { android.R.attr.textAppearance };	
	/**
	 * Order matters. TypedArray.getIndex returns positions in this array, so the switch in
	 * setupStyle reads 0 as size, 1 as typeface, 2 as text style and 3 as color. Reordering these
	 * entries means changing those case labels too.
	 */
	private static final int[] styleAttrs 	= {
	    android.R.attr.textSize,
	    android.R.attr.typeface,
	    android.R.attr.textStyle,
	    android.R.attr.textColor
	};	
	
	/**
	 * Without a size hint, draw measures the canvas it is given.
	 */
	public ScoreSymbolDrawable(Context context, int iconId) {
		setupStyle(context, iconId);
		sizeHint = null;
	}
	
	/**
	 * Only the hint's width is read. A width of exactly 1000 selects the large square of 7.5
	 * units, any other width selects the 2-unit square, and case 2130 uses the same test to size
	 * its bitmap.
	 */
	public ScoreSymbolDrawable(Context context, int iconId, Rect sizeHint) {
		setupStyle(context, iconId);
		this.sizeHint = sizeHint;
	}
	
	/**
	 * Runs once per instance. It resolves the theme's text appearance, pushes color, size and
	 * typeface through the public setters, and then configures both paints with their fixed
	 * typefaces and the static sizes.
	 */
	private void setupStyle(Context context, int iconId){
		this.iconId 			= iconId;
		resources 				= context.getResources();
		// Must be created before setTextColor and setTextSize below, because setTextSize and
		// setTypeface can reach updateBounds, which writes into this Rect.
		bounds 					= new Rect();
		
		// Defaults used when the theme has no text appearance or leaves an attribute out. A family
		// and style of -1 match no typeface case below and take the unstyled branch of
		// applyTypeface.
		int tableFontSize		= 15;
		int tableFontFamily		= -1;
		int tableFontStyle		= -1;
		ColorStateList tableFontColor		= null;		
		
        // Reads the theme's textAppearance reference. A result of -1 means the theme names none,
        // and the defaults above stay in force.
        final TypedArray ta 	= context.getTheme().obtainStyledAttributes(textAppearanceAttrs);
        final int textAppearanceId 	= ta.getResourceId(0, -1);
        
        // ta is no longer needed once the style id has been read, so it is recycled before the
        // second obtainStyledAttributes call.
        ta.recycle();
        
        final TypedArray appearance;
        if (textAppearanceId != -1) {
            appearance = context.obtainStyledAttributes(textAppearanceId, styleAttrs);
        } else {
            appearance = null;
        }
                
        // getIndexCount counts only the attributes the style actually defines, so the loop visits
        // just those. Any attribute missing from the style keeps its default.
        if (appearance != null) {
            final int n 	= appearance.getIndexCount();
            for (int i = 0; i < n; i++) {
                final int attr = appearance.getIndex(i);

                switch (attr) {
                    case 0:
                        // getDimensionPixelSize converts sp or dp into whole pixels, and the
                        // current value is the fallback.
                        tableFontSize = appearance.getDimensionPixelSize(attr, tableFontSize);
                        break;

                    case 1:
                    	tableFontFamily 	= appearance.getInt(attr, tableFontFamily);
                        break;

                    case 2:
                    	tableFontStyle 		= appearance.getInt(attr, tableFontStyle);
                        break;

                    case 3:
                    	// A single color in the style comes back as a list with one state, so
                    	// later state changes leave it unchanged.
                    	tableFontColor 		= appearance.getColorStateList(attr);
                        break;
                }
            }
            
            appearance.recycle();
        }
        
        // With no color in the theme, opaque black is used, which keeps colorStates non-null for
        // isStateful and updateColor.
        if(tableFontColor == null){
        	tableFontColor = ColorStateList.valueOf(0xff000000);
        }
        
        // setTextColor applies the color for the current drawable state to paint. The
        // setColor(Color.WHITE) further down then replaces it, so the lasting effect here is that
        // colorStates is stored for later state changes.
        setTextColor(tableFontColor);
        // Only changes the paint, and calls updateBounds, when the size differs from the paint's
        // current text size. The lines below later set baseTextSize, replacing this value.
        setTextSize(tableFontSize);
        
        Typeface tableFont 	= null;
        
		// The values follow android:typeface: 1 sans serif, 2 serif, 3 monospace. Any other value,
		// including the default -1 or 0, leaves tableFont null.
		switch (tableFontFamily) {
			case 1:
				tableFont = Typeface.SANS_SERIF;
				break;
			case 2:
				tableFont = Typeface.SERIF;
				break;
			case 3:
				tableFont = Typeface.MONOSPACE;
				break;
		}
		       
		// With the default style of -1, this takes the unstyled branch, which clears fake bold and
		// skew and sets a null typeface. The music typeface set below then replaces that typeface.
		applyTypeface(tableFont, tableFontStyle);
		
        // From here on, paint's color, typeface and size are fixed values, replacing those taken
        // from the theme. What lasts from the theme lookup is colorStates and any fake-bold or
        // skew flag that applyTypeface set.
        paint.setColor(Color.WHITE);
    	Typeface musicFont 			= AppState.musicTypeface;
        paint.setTypeface(musicFont);
        // baseTextSize and strokeUnit are static, so these calls use whatever they hold at
        // construction: their initial values, or those left by the last draw of any instance.
        // draw() resets both text sizes every time, while the stroke width is set again by each
        // case that needs it.
        paint.setTextSize(baseTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
		paint.setDither(false);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(strokeUnit);
		
		// Configured like paint but on the text typeface. Cases use it for glyphs from that font
		// and for overlay marks.
		symbolPaint = new Paint();
		symbolPaint.setColor(Color.WHITE);
		Typeface textFont 			= AppState.textTypeface;
        symbolPaint.setTypeface(textFont);
        symbolPaint.setTextSize(baseTextSize);
        symbolPaint.setTextAlign(Paint.Align.CENTER);
        symbolPaint.setAntiAlias(true);
		symbolPaint.setDither(false);
		symbolPaint.setStyle(Paint.Style.FILL);
		symbolPaint.setStrokeJoin(Paint.Join.ROUND);
		symbolPaint.setStrokeWidth(strokeUnit);
	}

	/**
	 * The equality check avoids redundant invalidation. updateBounds sets the same fixed intrinsic
	 * size whatever the text size is, so the size passed in does not affect the bounds.
	 */
	public void setTextSize(float size) {
        if (size != paint.getTextSize()) {
            paint.setTextSize(size);
    		updateBounds();
        }
    }
	
	/**
	 * Compares Typeface references, not styles, so two distinct but equivalent typefaces still
	 * count as a change and call updateBounds.
	 */
	public void setTypeface(Typeface tf) {
        if (paint.getTypeface() != tf) {
        	paint.setTypeface(tf);
    		updateBounds();
        }
    }

    /**
     * Picks a typeface variant for the requested style, then fakes whatever that variant cannot
     * supply. With a null tf, the platform default typeface for the style is used.
     */
    public void applyTypeface(Typeface tf, int style) {
        if (style > 0) {
        	if (tf == null) {
        		tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(tf, style);
            }
        	setTypeface(tf);
        	// now compute what (if any) algorithmic styling is needed
        	int typefaceStyle = tf != null ? tf.getStyle() : 0;
        	// need holds the style bits the chosen typeface lacks. For example, style 3 (bold
        	// italic) on a typeface whose getStyle() is 1 gives need = 3 & ~1 = 2, so only the
        	// -0.25 skew is applied and fake bold stays off.
        	int need = style & ~typefaceStyle;
        	paint.setFakeBoldText((need & Typeface.BOLD) != 0);
        	paint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            paint.setFakeBoldText(false);
            paint.setTextSkewX(0);
            setTypeface(tf);
        }
    }
    
    /**
     * Replaces the color state list and immediately applies the color for the current drawable
     * state to paint.
     */
    public void setTextColor(ColorStateList color) {
    	colorStates = color;
    	updateColor(getState());
    }
    
    /**
     * These static sizes are shared by every instance and recomputed from ToolbarOption.unitSize
     * at the start of each draw. The values set here only last until the first draw. For example,
     * a unitSize of 10 gives a base text size of 40.
     */
    private static float baseTextSize 		= ToolbarOption.unitSize *4;
    /**
     * centerY is canvasHeight times this factor, so the layout center sits below the canvas
     * height. For a height of 40, centerY is 54.
     */
    private static float heightFactor 		= 1.35f;
    /**
     * Baseline factor for the glyphs in cases 1 to 14. For a height of 20 the baseline is 34, and
     * cases 1 and 8 use 0.65 of the factor, giving 22.1.
     */
    private static float baselineFactor 	= 1.7f;
    /**
     * Horizontal position, as a fraction of canvasWidth, of the marker dot the alt cases 8 to 14
     * add. Case 12 shifts it by a further 1.1, to 0.99.
     */
    private static float leftFactor 		= 0.9f;
    /**
     * Baseline factor for cases 99 and 501 to 514, some of which scale it again, for example 0.80
     * for the repeat-start glyph.
     */
    private static float lowerBaseline 		= 1.1f;
    
    /**
     * A static scratch rectangle shared by every instance. Cases 2520 and 999999999 refill it
     * immediately before each drawOval, so no value in it outlives a single oval.
     */
    private static RectF ovalBounds 		= new RectF();
    /**
     * The layout unit most offsets are multiples of, with derived oval and stem sizes. For a
     * unitSize of 10: unit 15, ovalWidth 15, ovalHeight 8.25, lineLength 25.5.
     */
    private static float unit = ToolbarOption.unitSize*1.5f;
    private static float ovalWidth = unit;
    private static float ovalHeight = unit * 0.55f;
    private static float lineLength = unit*1.7f;
    /**
     * The initial value is only used by setupStyle. Each draw replaces it with
     * OptionsView.smallMargin * 2 before any case reads it.
     */
    private static float strokeUnit = Notation.sizeT * 1.5f;
    
    /**
     * Per-instance geometry, recomputed at the start of every draw before drawIcon reads it.
     */
    private float canvasWidth, canvasHeight, centerX, centerY;
    private Rect sizeHint;
	
	/**
	 * Sets a fixed intrinsic size of 4 by 4.94 units, truncated to whole pixels. For a unitSize of
	 * 10 that is 40 by 49, and invalidateSelf asks the host to redraw.
	 */
	private void updateBounds() {
		bounds.set(0, 0, (int)(ToolbarOption.unitSize * 4), (int)(ToolbarOption.unitSize * 4.94f));
        invalidateSelf();
	}
	
    /**
     * Returns true only when paint's color actually changed. States not covered by the list fall
     * back to opaque white.
     */
    private boolean updateColor(final int[] drawableState) {
    	boolean changed = false;
    	final int newColor = colorStates.getColorForState(drawableState, 0xffffffff);
    	if (paint.getColor() != newColor) {
            paint.setColor(newColor);
            changed = true;
        }
        return changed;
    }
    
    /**
     * Copies the host's bounds into the Rect that getIntrinsicWidth and getIntrinsicHeight read,
     * so after layout they report the assigned size, not the fixed one from updateBounds.
     */
    @Override
    protected void onBoundsChange(final Rect b) {
        this.bounds.set(b);
    }

    /**
     * Delegates to the color list, so a single-color theme makes the drawable stateless and
     * onStateChange is not expected to be called.
     */
    @Override
    public boolean isStateful() {
        return colorStates.isStateful();
    }

    /**
     * Returning true tells the Drawable framework that the appearance changed. The color set here
     * is only seen by cases that draw without first choosing their own paint color.
     */
    @Override
    protected boolean onStateChange(final int[] stateSet) {
        return updateColor(stateSet);
    }

    /**
     * -1 tells the framework there is no intrinsic height while the Rect is empty.
     */
    @Override
    public int getIntrinsicHeight() {
        return bounds.isEmpty() ? -1 : (bounds.bottom - bounds.top);
    }

    /**
     * Same rule as the height: -1 while the Rect is empty.
     */
    @Override
    public int getIntrinsicWidth() {
        return bounds.isEmpty() ? -1 : (bounds.right - bounds.left);
    }
    
    /**
     * Works out the drawing area, recomputes every static size so changes to unitSize or
     * smallMargin take effect, resets both text sizes, and then draws the icon for iconId.
     */
    @Override
    public void draw(final Canvas canvas) {
		if(sizeHint != null){
			// A hint width of exactly 1000 marks the large variant. For a unitSize of 10, the area
			// is (int)(75.0), 75 by 75.
			if(sizeHint.width() == 1000){
				canvasWidth 		= (int)(ToolbarOption.unitSize * 7.5f);
				canvasHeight 		= (int)(ToolbarOption.unitSize * 7.5f);
			}
			else{
				// The cast applies to unitSize before the multiplication. A unitSize of 10.6 gives
				// 10 * 2 = 20, not 21.
				canvasWidth 		= (int)ToolbarOption.unitSize * 2;
				canvasHeight 		= (int)ToolbarOption.unitSize * 2;
			}
		}
		else{
			// Without a hint, the whole canvas size is used, not getBounds(). This means the icon
			// scales to the canvas it is drawn into.
			canvasWidth = canvas.getWidth();
			canvasHeight = canvas.getHeight();
		}
    	
    	centerX 			= canvasWidth * 0.5f;
    	// For a canvas height of 40, centerY is 54, so offsets such as centerY - unit * 0.5 place
    	// shapes relative to a point below that height.
    	centerY 			= canvasHeight * heightFactor;
    	
		// These assignments write static fields, so drawing any instance updates the sizes every
		// other instance reads, including values setupStyle reads for later constructions.
		baseTextSize 		= ToolbarOption.unitSize *4;
		// Resetting both text sizes undoes any per-case size left from the previous draw. Style,
		// stroke width, stroke cap, typeface flags and symbolPaint's alpha are not reset here.
		paint.setTextSize(baseTextSize);
		
		symbolPaint.setTextSize(baseTextSize);
		unit = ToolbarOption.unitSize*1.5f;
	    ovalWidth = unit;
	    ovalHeight = unit * 0.55f;
	    lineLength = unit*1.7f;
	    strokeUnit = OptionsView.smallMargin * 2;
    	
    	// Always uses this instance's own iconId, so draw() never renders a different icon from
    	// the same drawable.
    	drawIcon(canvas, iconId);    	
    }
    
    @Override
    public void setAlpha(final int alpha) {
        // Changes only paint's alpha. Paint.setColor also replaces alpha, so in cases that call
        // setColor this value lasts only until that call. symbolPaint is never affected.
        if (paint.getAlpha() != alpha) {
        	paint.setAlpha(alpha);
        }
    }

    @Override
    public int getOpacity() {
        // UNKNOWN tells the framework it cannot assume the drawable is opaque or transparent.
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        // Only paint receives the filter. Anything drawn with symbolPaint keeps its own colors.
        if (paint.getColorFilter() != colorFilter) {
        	paint.setColorFilter(colorFilter);
        }
    }
    
    /**
     * One case per icon id. The common pattern is to choose a color from selection state, set a
     * text size relative to baseTextSize, and draw font glyphs from the typeface of the paint
     * used, plus lines and shapes. Ids 1 to 7 and 501 to 507 light up only when their option is
     * selected and altMode is false. Their twins, 8 to 14 and 508 to 514, test the same option ids
     * with altMode true and add a small dot.
     */
    public void drawIcon(Canvas canvas, int scoreBarId){
	    switch(scoreBarId){
			case 1://Offset
				// For example, icon 1 uses activeColor only when option 1 is selected and altMode
				// is false. If altMode is true, the alt twin, icon 8, is the one that lights up.
				if(OptionsView.isSelected(1) && AppState.altMode == false){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}			
				// This glyph is drawn at 0.9 of the base size and on a baseline of 0.65 of
				// baselineFactor, that is 1.105 times the height.
				paint.setTextSize(baseTextSize*0.9f);
				canvas.drawText("\ue1d2", centerX, canvasHeight * (baselineFactor*0.65f), paint);				
				break;
			case 2://duration			
				if(OptionsView.isSelected(2) && AppState.altMode == false){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}							
				// No size call here: the size draw() just reset to baseTextSize is used as is.
				canvas.drawText("\ue1d3", centerX, canvasHeight * baselineFactor, paint);
				break;
			case 3://rest			
				if(OptionsView.isSelected(3) && AppState.altMode == false){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}							
				canvas.drawText("\ue1d5", centerX, canvasHeight * baselineFactor, paint);
				break;
			case 4://tie			
				if(OptionsView.isSelected(4) && AppState.altMode == false){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}							
				canvas.drawText("\ue1d7", centerX, canvasHeight * baselineFactor, paint);
				break;
			case 5://dot	
				if(OptionsView.isSelected(5) && AppState.altMode == false){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}							
				canvas.drawText("\ue1d9", centerX, canvasHeight * baselineFactor, paint);
				break;
			case 6://duplet
				if(OptionsView.isSelected(6) && AppState.altMode == false){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}							
				// Scaled to 0.8 of the base size. The triplet below uses 0.7, and the alt twins 13
				// and 14 repeat these sizes.
				paint.setTextSize(baseTextSize*0.8f);			
				canvas.drawText("\ue1db", centerX, canvasHeight * baselineFactor, paint);
				break;
			case 7://triplet				
				if(OptionsView.isSelected(7) && AppState.altMode == false){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}							
				paint.setTextSize(baseTextSize*0.7f);
				canvas.drawText("\ue1dd", centerX, canvasHeight * baselineFactor, paint);
				break;
			case 8://Offset Alt				
				// Keyed to option 1, not 8, with altMode true. An option therefore lights exactly
				// one of its two icons depending on the mode.
				if(OptionsView.isSelected(1) && AppState.altMode == true){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}		
				paint.setTextSize(baseTextSize*0.9f);
				canvas.drawText("\ue1d2", centerX, canvasHeight * (baselineFactor*0.65f), paint); 
				// The extra dot sits at 0.9 of the width on the glyph's baseline, with a radius of
				// 0.14 units. With a unit of 15 that is 2.1 pixels.
				canvas.drawCircle(canvasWidth * leftFactor, canvasHeight * (baselineFactor*0.65f), unit*0.14f, paint);
				break;
			case 9://duration Alt				
				if(OptionsView.isSelected(2) && AppState.altMode == true){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}							
				canvas.drawText("\ue1d3", centerX, canvasHeight * baselineFactor, paint);
				canvas.drawCircle(canvasWidth * leftFactor, canvasHeight * baselineFactor, unit*0.14f, paint);
				break;
			case 10://rest Alt				
				if(OptionsView.isSelected(3) && AppState.altMode == true){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}							
				canvas.drawText("\ue1d5", centerX, canvasHeight * baselineFactor, paint);
				canvas.drawCircle(canvasWidth * leftFactor, canvasHeight * baselineFactor, unit*0.14f, paint);
				break;
			case 11://tie Alt				
				if(OptionsView.isSelected(4) && AppState.altMode == true){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}							
				canvas.drawText("\ue1d7", centerX, canvasHeight * baselineFactor, paint);
				canvas.drawCircle(canvasWidth * leftFactor, canvasHeight * baselineFactor, unit*0.14f, paint);
				break;
			case 12://dot	 Alt			
				if(OptionsView.isSelected(5) && AppState.altMode == true){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}											
				canvas.drawText("\ue1d9", centerX, canvasHeight * baselineFactor, paint);
				// The dot moves right to 0.99 of the width (0.9 * 1.1).
				canvas.drawCircle(canvasWidth * (leftFactor*1.1f), canvasHeight * baselineFactor, unit*0.14f, paint);
				break;
			case 13://duplet Alt
				if(OptionsView.isSelected(6) && AppState.altMode == true){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}	
				paint.setTextSize(baseTextSize*0.8f);	
				canvas.drawText("\ue1db", centerX, canvasHeight * baselineFactor, paint);						
				// Smaller dots for the smaller glyphs: 0.12 units here and 0.113 for the triplet.
				canvas.drawCircle(canvasWidth * leftFactor, canvasHeight * baselineFactor, unit*0.12f, paint);
				break;
			case 14://triplet Alt
				if(OptionsView.isSelected(7) && AppState.altMode == true){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}	
				paint.setTextSize(baseTextSize*0.7f);		
				canvas.drawText("\ue1dd", centerX, canvasHeight * baselineFactor, paint);
				canvas.drawCircle(canvasWidth * leftFactor, canvasHeight * baselineFactor, unit*0.113f, paint);
				break;
			case 98:
				// No selection test: icons 98 and 99 are always drawn in inactiveColor.
				paint.setColor(AppState.inactiveColor);
				canvas.drawText("\ue1d7", centerX, canvasHeight * baselineFactor, paint);
				break;
			case 99://final
				paint.setColor(AppState.inactiveColor);
				// Uses the lower baseline: 1.1 times the height.
				canvas.drawText("\ue4e5", centerX, canvasHeight * lowerBaseline, paint);
				break;
			case 501://repeat start
				// Repeat and navigation icons 501 to 507 follow the same rule as 1 to 7, keyed to
				// their own id and requiring altMode to be false.
				if(OptionsView.isSelected(501) && AppState.altMode == false){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}			
		    	paint.setTextSize(baseTextSize*1.15f);				
				// 1.15 of the base size on a baseline of 0.88 times the height (1.1 * 0.80).
				canvas.drawText("\ue4f4", centerX, canvasHeight * (lowerBaseline*0.80f), paint);
				break;
			case 502://repeat end
				if(OptionsView.isSelected(502) && AppState.altMode == false){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}			
		    	paint.setTextSize(baseTextSize*1.15f);				
				// The baseline here is 1.21 times the height (1.1 * 1.1), lower than the
				// repeat-start glyph.
				canvas.drawText("\ue4f5", centerX, canvasHeight * (lowerBaseline*1.1f), paint);
				break;
			case 503://repeat both
				if(OptionsView.isSelected(503) && AppState.altMode == false){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}							
				canvas.drawText("\ue4e5", centerX, canvasHeight * lowerBaseline, paint);
				break;
			case 504://vamp
				if(OptionsView.isSelected(504) && AppState.altMode == false){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}			
		    	paint.setTextSize(baseTextSize*1.1f);
				canvas.drawText("\ue4e6", centerX, canvasHeight * lowerBaseline, paint);
				break;
			case 505://capo
				if(OptionsView.isSelected(505) && AppState.altMode == false){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}						
				canvas.drawText("\ue4e7", centerX, canvasHeight * lowerBaseline, paint);
				break;
			case 506://coda
				if(OptionsView.isSelected(506) && AppState.altMode == false){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}							
				canvas.drawText("\ue4e8", centerX, canvasHeight * lowerBaseline, paint);
				break;
			case 507://toCoda
				if(OptionsView.isSelected(507) && AppState.altMode == false){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}
			    paint.setTextSize(baseTextSize*0.7f);
				canvas.drawText("\ue4e9", centerX, canvasHeight * lowerBaseline, paint);
				break;
			case 508://repeat start Alt
				// Alt twin of 501: tested against option 501 with altMode true.
				if(OptionsView.isSelected(501) && AppState.altMode == true){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}		
		    	paint.setTextSize(baseTextSize*1.15f);
			    
				canvas.drawText("\ue4f4", centerX, canvasHeight * (lowerBaseline*0.80f), paint);
				// Each alt twin from 508 to 514 places its dot at its own hand-set position, for
				// example 0.9 of the width and 1.023 times the height here.
				canvas.drawCircle(canvasWidth * 0.9F, canvasHeight * (lowerBaseline*0.93f), unit*0.14f, paint);
				break;
			case 509://repeat end Alt
				if(OptionsView.isSelected(502) && AppState.altMode == true){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}			
		    	paint.setTextSize(baseTextSize*1.15f);
				canvas.drawText("\ue4f5", centerX, canvasHeight * (lowerBaseline*1.1f), paint);
				canvas.drawCircle(canvasWidth * 0.9F, canvasHeight * (lowerBaseline*0.9f), unit*0.14f, paint);
				break;
			case 510://repeat both Alt
				if(OptionsView.isSelected(503) && AppState.altMode == true){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}			
				canvas.drawText("\ue4e5", centerX, canvasHeight * lowerBaseline, paint);
				// The dot for this glyph sits further left, at 0.75 of the width.
				canvas.drawCircle(canvasWidth * 0.75F, canvasHeight * (lowerBaseline*0.8f), unit*0.14f, paint);
				break;
			case 511://vamp Alt
				if(OptionsView.isSelected(504) && AppState.altMode == true){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}			
		    	paint.setTextSize(baseTextSize*1.1f);
				canvas.drawText("\ue4e6", centerX, canvasHeight * lowerBaseline, paint);
				canvas.drawCircle(canvasWidth * 0.8f, canvasHeight * (lowerBaseline*0.8f), unit*0.14f, paint);
				break;
			case 512://capo Alt
				if(OptionsView.isSelected(505) && AppState.altMode == true){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}			
				canvas.drawText("\ue4e7", centerX, canvasHeight * lowerBaseline, paint);
				canvas.drawCircle(canvasWidth * 0.8F, canvasHeight * (lowerBaseline*0.9f), unit*0.14f, paint);
				break;
			case 513://coda Alt
				if(OptionsView.isSelected(506) && AppState.altMode == true){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}							
				canvas.drawText("\ue4e8", centerX, canvasHeight * lowerBaseline, paint);
				// This dot sits high, at 0.616 times the height, with a smaller radius of 0.12
				// units.
				canvas.drawCircle(canvasWidth * 0.8F, canvasHeight * (lowerBaseline*0.56f), unit*0.12f, paint); 
				break;
			case 514://toCoda Alt
				if(OptionsView.isSelected(507) && AppState.altMode == true){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}			
				
			    paint.setTextSize(baseTextSize*0.7f);
				
				canvas.drawText("\ue4e9", centerX, canvasHeight * lowerBaseline, paint);
				canvas.drawCircle(canvasWidth * 0.8F, canvasHeight * (lowerBaseline*0.66f), unit*0.113f, paint);
				break;						
			case 2002://Repeat
				// From 2002 on, selection alone decides the color. altMode is not consulted.
				if(OptionsView.isSelected(2002)){
					symbolPaint.setColor(AppState.activeColor);
				}
				else{
					symbolPaint.setColor(AppState.inactiveColor);
				}				
				symbolPaint.setTextSize(baseTextSize*0.55f);
				symbolPaint.setStyle(Paint.Style.FILL);
				// Two glyphs stacked around centerY: one 0.5 units above it and one 0.8 units
				// below it.
				canvas.drawText("\uf04b", centerX, centerY - unit*0.5f, symbolPaint);
				canvas.drawText("\uf061", centerX, centerY + unit*0.8f, symbolPaint);
				break;
			case 2003://Section
				if(OptionsView.isSelected(2003)){
					symbolPaint.setColor(AppState.activeColor);
				}
				else{
					symbolPaint.setColor(AppState.inactiveColor);
				}							
				symbolPaint.setTextSize(baseTextSize*0.6f);				
				canvas.drawText("\uf026", centerX, centerY - unit*0.5f, symbolPaint);
				canvas.drawText("\uf028", centerX, centerY + unit*0.9f, symbolPaint);
				break;
			case 2004://Sections
				// Both paints are colored, because the lines are drawn with paint and the glyphs
				// with symbolPaint.
				if(OptionsView.isSelected(2004)){
					paint.setColor(AppState.activeColor);
					symbolPaint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
					symbolPaint.setColor(AppState.inactiveColor);
				}			

				symbolPaint.setTextSize(baseTextSize*0.45f);
				symbolPaint.setStyle(Paint.Style.FILL);
				canvas.drawText("\uf04b", centerX, centerY - unit*0.5f, symbolPaint);
				
				paint.setStyle(Paint.Style.FILL);
				paint.setStrokeWidth(strokeUnit*0.5f);
				canvas.drawLine(centerX - unit*1.3f, centerY - unit*0.2f, centerX + unit*1.3f, centerY - unit*0.2f, paint);
				canvas.drawLine(centerX - unit*1.3f, centerY + unit*0.05f, centerX + unit*1.3f, centerY + unit*0.05f, paint);
				canvas.drawLine(centerX - unit*1.3f, centerY + unit*0.3f, centerX + unit*1.3f, centerY + unit*0.3f, paint);
				canvas.drawLine(centerX - unit*1.3f, centerY + unit*0.55f, centerX + unit*1.3f, centerY + unit*0.55f, paint);
				canvas.drawLine(centerX - unit*1.3f, centerY + unit*0.8f, centerX + unit*1.3f, centerY + unit*0.8f, paint);
				paint.setStrokeWidth(strokeUnit);
				// The same glyph is repeated 0.7 units to each side of center, just above the
				// bottom line.
				canvas.drawText("\uf061", centerX - unit*0.7f, centerY + unit*0.7f, symbolPaint);
				canvas.drawText("\uf061", centerX + unit*0.7f, centerY + unit*0.7f, symbolPaint);
				break;				
			case 2050://Embed
				if(OptionsView.isSelected(2050)){
					symbolPaint.setColor(AppState.activeColor);
				}
				else{
					symbolPaint.setColor(AppState.inactiveColor);
				}			
				// Here the highlight colour goes to symbolPaint, the paint the glyph is drawn
				// with.
				canvas.drawText("\uf0c7", centerX, centerY + unit*0.45f, symbolPaint);
				// Draws at the base size draw() just set, as does 2052.
				break;
			case 2051://save as
				// The selection color goes to paint, which draws the trailing dots. The glyph
				// above them is drawn with symbolPaint in whatever color that paint already holds.
				if(OptionsView.isSelected(2051)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}			
			    symbolPaint.setTextSize(baseTextSize*0.75f);
			    // 0.75 of the base size, 0.1 units above centerY. The dots follow 0.8 units below
			    // it.
			    canvas.drawText("\uf0c7", centerX, centerY - unit*0.1f, symbolPaint);
			    
                paint.setTextSize(baseTextSize*0.8f);
                canvas.drawText("...", centerX, centerY + unit*0.8f, paint); 
				break;
			case 2052://Rename
				if(OptionsView.isSelected(2052)){
					symbolPaint.setColor(AppState.activeColor);
				}
				else{
					symbolPaint.setColor(AppState.inactiveColor);
				}			
				canvas.drawText("\uf03e", centerX, centerY + unit*0.45f, symbolPaint);
				break;
			case 2058://Clone
				if(OptionsView.isSelected(2058)){
					symbolPaint.setColor(AppState.activeColor);
				}
				else{
					symbolPaint.setColor(AppState.inactiveColor);
				}			
		        // The glyph is drawn in outline. The first pass uses alpha 170 and 1.2 stroke
		        // units, then a second glyph follows at full alpha and 1.6 units. symbolPaint
		        // stays in STROKE style afterwards, which matches the next draw of this same icon.
		        symbolPaint.setStyle(Paint.Style.STROKE);
		        
		        // outline
		        symbolPaint.setAlpha(170);
		        symbolPaint.setStrokeWidth(strokeUnit*1.2f);
		        
		        canvas.drawText("\uf0c7", centerX, centerY + unit*0.45f, symbolPaint);				
				// Restores full alpha, because the second glyph must not be drawn at the faded
				// value.
				symbolPaint.setAlpha(255);
				symbolPaint.setStrokeWidth(strokeUnit*1.6f);
				canvas.drawText("\uf0ee", centerX, centerY + unit*0.45f, symbolPaint);
				break;
			case 2059://Delete
				if(OptionsView.isSelected(2059)){
					symbolPaint.setColor(AppState.activeColor);
				}
				else{
					symbolPaint.setColor(AppState.inactiveColor);
				}			
		        symbolPaint.setStyle(Paint.Style.STROKE);
		        
		        // outline
		        symbolPaint.setAlpha(170);
		        // Same two-pass outline as 2058, but with a different base glyph under the shared
		        // second glyph.
		        symbolPaint.setStrokeWidth(strokeUnit*1.2f);
				canvas.drawText("\uf03e", centerX, centerY + unit*0.45f, symbolPaint);				
				symbolPaint.setAlpha(255);
				symbolPaint.setStrokeWidth(strokeUnit*1.6f);
				canvas.drawText("\uf0ee", centerX, centerY + unit*0.45f, symbolPaint);
				break;
			case 2100://Undo
			case 2101://Redo
				// A solid arrow, pale while there is nothing to undo or redo.
				paint.setColor(AppState.inactiveColor);
				// Alpha has to be set after setColor, because setColor replaces alpha. With
				// nothing to undo, the arrow is drawn at 60 of 255.
				paint.setAlpha((scoreBarId == 2100 ? AppState.undoAvailable : AppState.redoAvailable) ? 255 : 60);
				paint.setStyle(Paint.Style.FILL);
				// The tip sits one unit toward the arrow's direction, and the base spans two units
				// vertically on the other side. With a unit of 15, undo has its tip at centerX -
				// 15 and its base from (centerX + 15, centerY - 15) to (centerX + 15, centerY +
				// 15).
				float tip = scoreBarId == 2100 ? -unit : unit;
				Path arrow = new Path();
				arrow.moveTo(centerX + tip, centerY);
				arrow.lineTo(centerX - tip, centerY - unit);
				arrow.lineTo(centerX - tip, centerY + unit);
				arrow.close();
				canvas.drawPath(arrow, paint);
				// Puts alpha back to opaque so paint does not carry the faded value out of this
				// case.
				paint.setAlpha(255);
				break;
			case 2110://RhythmTable Save
				// Save is emphasised when scoreAsPages is off. Cancel, at 2111, uses the opposite
				// condition.
				if(AppState.scoreAsPages == false){
					// The table outline uses paint and the overlaid mark uses symbolPaint, so both
					// get a color in each branch.
					paint.setColor(AppState.inactiveColor);
					symbolPaint.setColor(AppState.accentColor);
				}
				else{
					paint.setColor(AppState.dimColor);
					symbolPaint.setColor(AppState.dimColor);
				}	
				// Every table icon puts the table 0.35 units below centerY. drawTable leaves
				// paint's text size at baseTextSize when it returns.
				drawTable(canvas, centerX, centerY+unit*0.35f);
				symbolPaint.setTextSize(baseTextSize);
				canvas.drawText("\uf00c", centerX, centerY+unit*0.6f, symbolPaint);
				break;
			case 2111://RhythmTable Cancel
				if(AppState.scoreAsPages == true){
					paint.setColor(AppState.inactiveColor);
					symbolPaint.setColor(AppState.accentColor);
				}
				else{
					paint.setColor(AppState.dimColor);
					symbolPaint.setColor(AppState.dimColor);
				}	
				drawTable(canvas, centerX, centerY+unit*0.35f);
				symbolPaint.setTextSize(baseTextSize * 1.1f);
				// The cancel mark is drawn slightly larger, at 1.1 of the base size, than the save
				// mark.
				canvas.drawText("\uf00d", centerX, centerY+unit*0.6f, symbolPaint);
				break;
			case 2112://RhythmTable Delete
				// The color is chosen twice with the same conditions: first for the table outline,
				// then for the text inside it. Only the paged, multi-page state gives an inactive
				// outline with accent text, and every other state is dim.
				if(AppState.scoreAsPages == false){
					paint.setColor(AppState.dimColor);
				}
				else{
					// The null check keeps a missing page list from stopping the draw. A null
					// list, like one with more than one page, counts as not a single page.
					if(Score.instance().pages != null && Score.instance().pages.size() == 1){
						paint.setColor(AppState.dimColor);
					}
					else{
						paint.setColor(AppState.inactiveColor);
					}					
				}	
				drawTable(canvas, centerX, centerY+unit*0.35f);
				// The size is set after drawTable, because that helper resets paint's text size to
				// baseTextSize when it returns.
				paint.setTextSize(baseTextSize*0.3f);
				paint.setTextSkewX(-0.25f);
				if(AppState.scoreAsPages == false){
					paint.setColor(AppState.dimColor);
				}
				else{
					if(Score.instance().pages != null && Score.instance().pages.size() == 1){
						paint.setColor(AppState.dimColor);
					}
					else{
						paint.setColor(AppState.accentColor);
					}					
				}	
				// Two small skewed lines of text sit 0.1 units right of center, one 0.49 units
				// above centerY and one 0.51 units below it. The skew is cleared afterwards.
				canvas.drawText("1, 2,", centerX+unit*0.1f, centerY -unit*0.49f, paint);
		    	canvas.drawText("3...", centerX+unit*0.1f, centerY +unit*0.51f, paint);
		    	paint.setTextSkewX(0.0f);
				break;
			case 2113://RhythmTable Previous
				// Dim when pages are off or the current page is the first. Otherwise the outline
				// is inactive, and the overlay below turns accent.
				if(AppState.scoreAsPages == false || (AppState.scoreAsPages == true && Score.currentPageNumber == 1)){
					paint.setColor(AppState.dimColor);
					symbolPaint.setColor(AppState.dimColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);		
				}	
				drawTable(canvas, centerX, centerY+unit*0.35f);
				
				// Only here does symbolPaint get the accent color, and the page number is drawn as
				// text instead of the placeholder.
				if(AppState.scoreAsPages == true && Score.currentPageNumber > 1){					
					symbolPaint.setColor(AppState.accentColor);
					symbolPaint.setTextSize(baseTextSize*0.3f);
					canvas.drawText("\uf060", centerX + unit*0.4f, centerY - unit * 0.5f, symbolPaint);
					
					paint.setColor(AppState.accentColor);
					paint.setTextSize(baseTextSize*0.3f);
					paint.setTextSkewX(-0.25f);
					// Shows the number of the page a step back. For example, on page 3 it shows
					// "2".
					canvas.drawText("" + (Score.currentPageNumber-1), centerX+unit*0.1f, centerY +unit*0.51f, paint);
	                paint.setTextSkewX(0.0f);
				}
				else if(AppState.scoreAsPages == false || (AppState.scoreAsPages == true && Score.currentPageNumber == 1)){
					symbolPaint.setTextSize(baseTextSize*0.3f);
					canvas.drawText("\uf060", centerX + unit*0.4f, centerY - unit * 0.5f, symbolPaint);
					
					paint.setTextSize(baseTextSize*0.3f);
					paint.setTextSkewX(-0.25f);
					canvas.drawText("?", centerX+unit*0.1f, centerY + unit*0.51f, paint);
					paint.setTextSkewX(0.0f);
				}				
				break;
			case 2114://RhythmTable Next
				// The last page is detected by comparing currentPageNumber with the size of
				// Score.instance().pages.
				if(AppState.scoreAsPages == false || (AppState.scoreAsPages == true && Score.currentPageNumber == Score.instance().pages.size())){
					paint.setColor(AppState.dimColor);
					symbolPaint.setColor(AppState.dimColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);		
				}	
				drawTable(canvas, centerX, centerY+unit*0.35f);
				
				// Shows the arrow and the next page number in accent while a later page exists. On
				// page 2 of 4 it shows "3".
				if(AppState.scoreAsPages == true && Score.currentPageNumber < Score.instance().pages.size()){
					symbolPaint.setColor(AppState.accentColor);
					symbolPaint.setTextSize(baseTextSize*0.3f);
					canvas.drawText("\uf061", centerX + unit*0.4f, centerY - unit * 0.5f, symbolPaint);
					
					paint.setColor(AppState.accentColor);
					paint.setTextSize(baseTextSize*0.3f);
					paint.setTextSkewX(-0.25f);
					canvas.drawText("" + (Score.currentPageNumber+1), centerX+unit*0.1f, centerY +unit*0.51f, paint);
	                paint.setTextSkewX(0.0f);
				}
				else if(AppState.scoreAsPages == false || (AppState.scoreAsPages == true && Score.currentPageNumber == Score.instance().pages.size())){		
					symbolPaint.setTextSize(baseTextSize*0.3f);
					canvas.drawText("\uf061", centerX + unit*0.4f, centerY - unit * 0.5f, symbolPaint);
					
					paint.setTextSize(baseTextSize*0.3f);
					paint.setTextSkewX(-0.25f);
					canvas.drawText("?", centerX+unit*0.1f, centerY + unit*0.51f, paint);
	                paint.setTextSkewX(0.0f);
				}	
				break;
			case 2115://RhythmTable AddPage
				// No state test: the table is always inactive and the arrows always use the accent
				// color.
				paint.setColor(AppState.inactiveColor);
				drawTable(canvas, centerX, centerY+unit*0.35f);
				paint.setColor(AppState.accentColor);
				paint.setStrokeWidth(strokeUnit*1.3f);
				canvas.drawLine(centerX - unit*0.45f, centerY - unit*0.8f, centerX + unit*0.85f, centerY - unit*0.8f, paint);
				canvas.drawLine(centerX - unit*0.45f, centerY - unit*0.8f, centerX - unit*0.25f, centerY - unit*1.0f, paint);
				canvas.drawLine(centerX - unit*0.45f, centerY - unit*0.8f, centerX - unit*0.25f, centerY - unit*0.6f, paint);
	            
				canvas.drawLine(centerX + unit*0.85f, centerY - unit*0.8f, centerX + unit*0.65f, centerY - unit*1.0f, paint);
	            canvas.drawLine(centerX + unit*0.85f, centerY - unit*0.8f, centerX + unit*0.65f, centerY - unit*0.6f, paint);
	            
	            canvas.drawLine(centerX + unit*0.2f, centerY - unit*0.15f, centerX + unit*0.2f, centerY + unit*0.55f, paint);
	            canvas.drawLine(centerX + unit*0.2f, centerY - unit*0.15f, centerX - unit*0.0f, centerY + unit*0.05f, paint);
	            canvas.drawLine(centerX + unit*0.2f,  centerY - unit*0.15f, centerX + unit*0.4f, centerY + unit*0.05f, paint);
	            
	            canvas.drawLine(centerX + unit*0.2f, centerY + unit*0.55f, centerX - unit*0.0f, centerY + unit*0.35f, paint);
	            canvas.drawLine(centerX + unit*0.2f, centerY + unit*0.55f, centerX + unit*0.4f, centerY + unit*0.35f, paint);
				break;
			case 2116://RhythmTable Import
				// The colors are chosen once for the table outline and again for the overlay
				// glyph. When pages are on, the outline is inactive and both paints switch to
				// accent.
				if(AppState.scoreAsPages == false){
					paint.setColor(AppState.dimColor);
					symbolPaint.setColor(AppState.dimColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
					symbolPaint.setColor(AppState.accentColor);
				}	
				drawTable(canvas, centerX, centerY+unit*0.35f);
				
				if(AppState.scoreAsPages == false){
					paint.setColor(AppState.dimColor);
					symbolPaint.setColor(AppState.dimColor);
				}
				else{
					paint.setColor(AppState.accentColor);
					symbolPaint.setColor(AppState.accentColor);
				}	
				
				symbolPaint.setTextSize(baseTextSize*0.65f);
				
				// The stroke width only affects symbolPaint when its style is STROKE, which this
				// case does not set.
				symbolPaint.setStrokeWidth(strokeUnit * 0.3f);
				canvas.drawText("\uf02f", centerX, centerY+unit*0.33f, symbolPaint);
				break;
			case 2117://RhythmTable Default
				// A fixed look: inactive table with two accent marks, 0.35 units above and 0.64
				// units below centerY.
				paint.setColor(AppState.inactiveColor);
				drawTable(canvas, centerX, centerY+unit*0.35f);
				symbolPaint.setTextSize(baseTextSize*0.4f);
				symbolPaint.setColor(AppState.accentColor);
				canvas.drawText("\uf00d", centerX, centerY -unit*0.35f, symbolPaint);
				canvas.drawText("\uf00c", centerX, centerY +unit*0.64f, symbolPaint);
				break;
			case 2120://Ly
				// Two lines of text at 0.55 of the base size, 0.4 units above and 0.9 units below
				// centerY.
				if(OptionsView.isSelected(2120)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}							
		         paint.setTextSize(baseTextSize*0.55f);
				 canvas.drawText("Ly-", centerX, centerY - unit*0.4f, paint);
				canvas.drawText("rics", centerX, centerY + unit*0.9f, paint);
				break;
			case 2121://LyNo
				if(OptionsView.isSelected(2121)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}	
				// FILL is set first because the previous draw of this icon left paint in STROKE
				// for the crossing lines.
				paint.setStyle(Style.FILL);
		        paint.setTextSize(baseTextSize*0.55f);
		        
		        canvas.drawText("Ly-", centerX, centerY - unit*0.7f, paint);
				canvas.drawText("rics", centerX, centerY + unit*0.7f, paint);
				paint.setStyle(Style.STROKE);
		        
				paint.setStrokeWidth(strokeUnit*1.2f);
				
				// Two diagonals form a cross 1.2 units wide, spanning from 1.2 units above centerY
				// to 0.4 units below it, over the text.
				canvas.drawLine(centerX - unit*0.6f, centerY -unit*1.2f, centerX + unit*0.6f, centerY +unit*0.4f, paint);
				canvas.drawLine(centerX - unit*0.6f, centerY +unit*0.4f, centerX + unit*0.6f, centerY -unit*1.2f, paint);
				break;
			case 2125://Chord AltChordName
				if(OptionsView.isSelected(2125)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}
				
				// The chord typeface is swapped in only for this text and restored below, since
				// paint keeps its typeface between draws.
				paint.setTypeface(AppState.chordTypeface);
				paint.setTextSize(baseTextSize*0.6f);
		    	
		    	canvas.drawText("G\ue007/B", centerX, centerY + unit*0.1f, paint);
		    	
		    	paint.setTypeface(AppState.musicTypeface);
		    	break;
			case 2126://Chord AltChordNo
				if(OptionsView.isSelected(2126)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}
				
				paint.setTypeface(AppState.chordTypeface);
				// FILL before the text, for the same reason as in 2121: the crossing lines below
				// leave paint in STROKE.
				paint.setStyle(Style.FILL);
				paint.setTextSize(baseTextSize*0.6f);
				
				canvas.drawText("G\ue007/B", centerX, centerY + unit*0.2f, paint);
				
				paint.setStyle(Style.STROKE);
				
				paint.setStrokeWidth(strokeUnit*1.3f);
				canvas.drawLine(centerX - unit*0.6f, centerY -unit*1.2f, centerX + unit*0.6f, centerY +unit*0.4f, paint);
				canvas.drawLine(centerX - unit*0.6f, centerY +unit*0.4f, centerX + unit*0.6f, centerY -unit*1.2f, paint);
				paint.setTypeface(AppState.musicTypeface);
				break;
			case 2130:
				// Loads and scales the bitmap on every draw and draws it at the top-left corner.
				// For the large variant with a unitSize of 10, the 75-pixel area gives (int)41.25
				// by (int)56.25, that is 41 by 56.
				if(sizeHint != null && sizeHint.width() == 1000){
					canvas.drawBitmap(ScoreAppUtil.loadScaledBitmap("pro_icon.png", (int)(canvasWidth*0.55f), (int)(canvasHeight*0.75f), false), 0, 0, paint);	
				}
				else{
					canvas.drawBitmap(ScoreAppUtil.loadScaledBitmap("pro_icon.png", (int)(canvasWidth*0.65f), (int)(canvasHeight*0.65f), false), 0, 0, paint);	
				}				
				break;
			case 2201://Flute				
				if(OptionsView.isSelected(2201)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}
				
				paint.setStyle(Style.FILL);
		        
		        paint.setStrokeWidth(strokeUnit);
		        canvas.drawLine(centerX - unit*1.3f, centerY -unit*0.4f, centerX + unit*1.3f, centerY -unit*0.4f, paint);
				canvas.drawLine(centerX - unit*1.3f, centerY -unit*0.1f, centerX + unit*1.3f, centerY -unit*0.1f, paint);
				canvas.drawLine(centerX - unit*1.3f, centerY +unit*0.2f, centerX + unit*1.3f, centerY +unit*0.2f, paint);
				canvas.drawLine(centerX - unit*1.3f, centerY +unit*0.5f, centerX + unit*1.3f, centerY +unit*0.5f, paint);
				canvas.drawLine(centerX - unit*1.3f, centerY +unit*0.8f, centerX + unit*1.3f, centerY +unit*0.8f, paint);
				
				paint.setTextSize(baseTextSize*0.4f);
				canvas.drawText("Flute", centerX - unit*0.2f, centerY -unit*0.79f, paint);
				
				paint.setStyle(Style.STROKE);
		        paint.setStrokeWidth(strokeUnit*1.2f);
		        // STROKE with a 1.2-unit width for the cross, which runs from 1.4 to 0.7 units
		        // above centerY across the full 2.6-unit width.
		        canvas.drawLine(centerX - unit*1.3f, centerY -unit*1.4f, centerX + unit*1.3f, centerY -unit*0.7f, paint);
				canvas.drawLine(centerX - unit*1.3f, centerY -unit*0.7f, centerX + unit*1.3f, centerY -unit*1.4f, paint);
				break;
			case 2351://Mute
				// Cases 2351 to 2353 set no color or size, so they draw with symbolPaint's current
				// color and the base size draw() reset.
				canvas.drawText("\uf009", centerX, centerY + unit*0.5f, symbolPaint);
				break;
			case 2352://Pan
				canvas.drawText("\uf066", centerX, centerY + unit*0.5f, symbolPaint);
				break;
			case 2353://Volume
				canvas.drawText("\uf065", centerX, centerY + unit*0.5f, symbolPaint);
				break;
			case 2354://Pan-Volume
				// Two glyphs from the same font as 2352 and 2353 are stacked at 0.6 of the base
				// size.
				if(OptionsView.isSelected(2354)){
					symbolPaint.setColor(AppState.activeColor);
				}
				else{
					symbolPaint.setColor(AppState.inactiveColor);
				}
				symbolPaint.setTextSize(baseTextSize*0.6f);
			    
			    canvas.drawText("\uf066", centerX, centerY - unit*0.4f, symbolPaint);
			    canvas.drawText("\uf065", centerX, centerY + unit*0.8f, symbolPaint);
				break;
			case 2400://Lyrics info
				// The arc's oval is 2 units wide and 2.3 units tall and is placed from
				// canvasHeight * 1.2, not from centerY. Android angles run clockwise from three
				// o'clock, so a 90-degree sweep from 225 traces the oval's top quarter.
				if(OptionsView.isSelected(2400)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}				
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(strokeUnit * 1.33f);
				canvas.drawArc(new RectF(centerX - unit*1.0f, canvasHeight*1.2f - unit*0.65f, centerX + unit*1.0f, canvasHeight*1.2f + unit*1.65f), 225, 90, false, paint);
				break;
			case 2401://Lyrics info	 Alt
				if(OptionsView.isSelected(2401)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}				
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(strokeUnit * 1.33f);
				canvas.drawArc(new RectF(centerX - unit*1.0f, canvasHeight*1.2f - unit*0.65f, centerX + unit*1.0f, canvasHeight*1.2f + unit*1.65f), 225, 90, false, paint);
				// The same arc with a cross over it, placed from canvasHeight * 1.2 like the arc.
				canvas.drawLine(centerX - unit*0.6f, canvasHeight*1.2f -unit*1.2f, centerX + unit*0.6f, canvasHeight*1.2f +unit*0.4f, paint);
				canvas.drawLine(centerX - unit*0.6f, canvasHeight*1.2f +unit*0.4f, centerX + unit*0.6f, canvasHeight*1.2f -unit*1.2f, paint);
				break;		
			case 2450://TAB
				// A negative Score.validationResult switches only the overlay glyph. Neither paint
				// is recolored, so both keep their previous colors.
				if(Score.validationResult < 0){
					canvas.drawText("\ue032", centerX, centerY + unit*0.5f, paint);
					canvas.drawText("\uf00d", centerX, centerY + unit*0.3f, symbolPaint);
				}
				else{
					canvas.drawText("\ue032", centerX, centerY + unit*0.5f, paint);
					canvas.drawText("\uf00c", centerX, centerY + unit*0.3f, symbolPaint);
				}				
				break;
			case 2451://TAB
				if(OptionsView.isSelected(2451)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}							
				paint.setTextSize(baseTextSize*0.85f);
		    	// 0.85 of the base size, 0.9 units below centerY.
		    	canvas.drawText("\ue041", centerX, centerY + unit*0.9f, paint);			    	
				break;				
			case 2500://Voice1
				// A rounded rectangle covering the full width and twice the canvas height, with a
				// corner radius of one unit, in the voice's color. The digit on it is always
				// inactive.
				paint.setColor(AppState.voice1Color);
				canvas.drawRoundRect(new RectF(0, 0, canvasWidth, canvasHeight*2), unit, unit, paint);				
				paint.setColor(AppState.inactiveColor);
				paint.setTextSize(baseTextSize*0.6f);
				
				canvas.drawText("1", centerX, centerY+unit*0.15f, paint);
				break;
			case 2501://Voice1
				paint.setColor(AppState.voice1Color);
				canvas.drawRoundRect(new RectF(0, 0, canvasWidth, canvasHeight*2), unit, unit, paint);	
				
				// Unlike 2500, the digit here follows selection. The background is painted first
				// because both use the same paint.
				if(OptionsView.isSelected(2501)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}				
				
				paint.setTextSize(baseTextSize*0.6f);				
				canvas.drawText("1", centerX, centerY+unit*0.15f, paint);				
				break;
			case 2502://Voice2	
				paint.setColor(AppState.voice2Color);
				canvas.drawRoundRect(new RectF(0, 0, canvasWidth, canvasHeight*2), unit, unit, paint);
				
				if(OptionsView.isSelected(2502)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}			
				paint.setTextSize(baseTextSize*0.6f);	
				canvas.drawText("2", centerX, centerY+unit*0.15f, paint);
				break;
			case 2503://Voice3	
				paint.setColor(AppState.voice3Color);
				canvas.drawRoundRect(new RectF(0, 0, canvasWidth, canvasHeight*2), unit, unit, paint);
				
				if(OptionsView.isSelected(2503)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}			
				paint.setTextSize(baseTextSize*0.6f);	
				canvas.drawText("3", centerX, centerY+unit*0.15f, paint);	
				break;
			case 2504://Voice4
				paint.setColor(AppState.voice4Color);
				canvas.drawRoundRect(new RectF(0, 0, canvasWidth, canvasHeight*2), unit, unit, paint);
				
				if(OptionsView.isSelected(2504)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}			
				paint.setTextSize(baseTextSize*0.6f);			
				canvas.drawText("4", centerX, centerY+unit*0.15f, paint);
				break;							
			case 2520://Fingering
				// Both branches draw the same four notes. Only the overlaid glyph differs, chosen
				// by AppState.colorByVoice.
				if(AppState.colorByVoice == false){
					// Each note is an oval 0.5 ovalWidth wide and 0.6 ovalHeight tall, with a stem
					// 0.22 ovalWidth off its center. With a unit of 15 that is 7.5 by 4.95 pixels,
					// with the stem 3.3 pixels from center.
					paint.setColor(AppState.colorMain);
					
					ovalBounds.left = centerX - unit*0.8f - ovalWidth*0.25f;
					ovalBounds.top = centerY - unit*0.5f -ovalHeight*0.3f;
					ovalBounds.right = centerX - unit*0.8f + ovalWidth*0.25f;
					ovalBounds.bottom = centerY - unit*0.5f + ovalHeight*0.3f;					
					canvas.drawOval(ovalBounds, paint); //Top Left
		
			        canvas.drawLine(centerX - unit*0.8f + ovalWidth*0.22f, centerY - unit*0.5f, centerX - unit*0.8f + ovalWidth*0.22f, centerY - unit*0.5f-lineLength*0.5f, paint);
		            
					paint.setColor(AppState.colorSecond);
					
					ovalBounds.left = centerX + unit*0.8f- ovalWidth*0.25f;
					ovalBounds.top = centerY - unit*0.4f -lineLength*0.5f-ovalHeight*0.3f;
					ovalBounds.right = centerX + unit*0.8f + ovalWidth*0.25f;
					ovalBounds.bottom = centerY - unit*0.4f-lineLength*0.5f+ovalHeight*0.3f;					
					canvas.drawOval(ovalBounds, paint);
			        
			        canvas.drawLine(centerX + unit*0.8f - ovalWidth*0.22f, centerY - unit*0.4f, centerX + unit*0.8f - ovalWidth*0.22f, centerY -unit*0.4f-lineLength*0.5f, paint);
			        
			        paint.setColor(AppState.colorThird);
			        
			        ovalBounds.left = centerX - unit*0.8f- ovalWidth*0.25f;
					ovalBounds.top = centerY + unit*0.8f -ovalHeight*0.3f;
					ovalBounds.right = centerX - unit*0.8f + ovalWidth*0.25f;
					ovalBounds.bottom = centerY + unit*0.8f + ovalHeight*0.3f;					
					canvas.drawOval(ovalBounds, paint);
		            
			        canvas.drawLine(centerX - unit*0.8f + ovalWidth*0.22f, centerY + unit*0.05f, centerX - unit*0.8f + ovalWidth*0.22f, centerY + unit*0.0f+lineLength*0.5f, paint);
			        
			        paint.setColor(AppState.colorFourth);
			        
			        ovalBounds.left = centerX + unit*0.8f- ovalWidth*0.25f;
					ovalBounds.top = centerY + unit*0.1f -ovalHeight*0.3f;
					ovalBounds.right = centerX + unit*0.8f + ovalWidth*0.25f;
					ovalBounds.bottom = centerY + unit*0.1f+ovalHeight*0.3f;					
					canvas.drawOval(ovalBounds, paint);
		            
			        canvas.drawLine(centerX + unit*0.8f - ovalWidth*0.22f, centerY + unit*0.05f, centerX + unit*0.8f - ovalWidth*0.22f, centerY + unit*0.0f+lineLength*0.55f, paint);
			        
			        symbolPaint.setTextSize(baseTextSize*0.9f);
					// A symbolPaint mark at 0.9 of the base size, centered 0.5 units below
					// centerY, over the four notes.
					canvas.drawText("\uf00c", centerX, centerY + unit*0.5f, symbolPaint); 
				}
				else{
					paint.setColor(AppState.colorMain);
					
					ovalBounds.left = centerX - unit*0.8f - ovalWidth*0.25f;
					ovalBounds.top = centerY - unit*0.5f -ovalHeight*0.3f;
					ovalBounds.right = centerX - unit*0.8f + ovalWidth*0.25f;
					ovalBounds.bottom = centerY - unit*0.5f + ovalHeight*0.3f;					
					canvas.drawOval(ovalBounds, paint); //Top Left
		
			        canvas.drawLine(centerX - unit*0.8f + ovalWidth*0.22f, centerY - unit*0.5f, centerX - unit*0.8f + ovalWidth*0.22f, centerY - unit*0.5f-lineLength*0.5f, paint);
		            
					paint.setColor(AppState.colorSecond);
					
					ovalBounds.left = centerX + unit*0.8f- ovalWidth*0.25f;
					ovalBounds.top = centerY - unit*0.4f -lineLength*0.5f-ovalHeight*0.3f;
					ovalBounds.right = centerX + unit*0.8f + ovalWidth*0.25f;
					ovalBounds.bottom = centerY - unit*0.4f-lineLength*0.5f+ovalHeight*0.3f;					
					canvas.drawOval(ovalBounds, paint);
			        
			        canvas.drawLine(centerX + unit*0.8f - ovalWidth*0.22f, centerY - unit*0.4f, centerX + unit*0.8f - ovalWidth*0.22f, centerY -unit*0.4f-lineLength*0.5f, paint);
			        
			        paint.setColor(AppState.colorThird);
			        
			        ovalBounds.left = centerX - unit*0.8f- ovalWidth*0.25f;
					ovalBounds.top = centerY + unit*0.8f -ovalHeight*0.3f;
					ovalBounds.right = centerX - unit*0.8f + ovalWidth*0.25f;
					ovalBounds.bottom = centerY + unit*0.8f + ovalHeight*0.3f;					
					canvas.drawOval(ovalBounds, paint);
		            
			        canvas.drawLine(centerX - unit*0.8f + ovalWidth*0.22f, centerY + unit*0.05f, centerX - unit*0.8f + ovalWidth*0.22f, centerY + unit*0.0f+lineLength*0.5f, paint);
			        
			        paint.setColor(AppState.colorFourth);
			        
			        ovalBounds.left = centerX + unit*0.8f- ovalWidth*0.25f;
					ovalBounds.top = centerY + unit*0.1f -ovalHeight*0.3f;
					ovalBounds.right = centerX + unit*0.8f + ovalWidth*0.25f;
					ovalBounds.bottom = centerY + unit*0.1f+ovalHeight*0.3f;					
					canvas.drawOval(ovalBounds, paint);
		            
			        canvas.drawLine(centerX + unit*0.8f - ovalWidth*0.22f, centerY + unit*0.05f, centerX + unit*0.8f - ovalWidth*0.22f, centerY + unit*0.0f+lineLength*0.55f, paint);
			        
			        symbolPaint.setTextSize(baseTextSize*0.9f);
					canvas.drawText("\uf00d", centerX, centerY + unit*0.5f, symbolPaint);
				}
				break;
			case 2522:
				// As with 2520, only the overlaid glyph depends on AppState.showWholeBarRests.
				if(AppState.showWholeBarRests == true){
					// Four rectangles 0.6 units wide and 0.33 units tall (ovalHeight * 0.6), each
					// hanging from a line that extends 0.15 units past each side. They sit at 1
					// unit above and 0.3 units below centerY.
					paint.setColor(AppState.colorMain);
					canvas.drawRect(new RectF(centerX - unit*1.2f, centerY -unit*1, centerX - unit*0.6f, centerY - unit*1f +ovalHeight*0.6f), paint); //Top Left
	
			        canvas.drawLine(centerX - unit*1.35f, centerY - unit*1, centerX - unit*0.45f, centerY - unit*1, paint);
		            
					paint.setColor(AppState.colorSecond);
					canvas.drawRect(new RectF(centerX + unit*0.6f, centerY -unit*1, centerX + unit*1.2f, centerY - unit*1f+ovalHeight*0.6f), paint);
			        
			        canvas.drawLine(centerX + unit*0.45f, centerY - unit*1, centerX + unit*1.35f, centerY - unit*1, paint);
			        paint.setColor(AppState.colorThird);
			        canvas.drawRect(new RectF(centerX - unit*1.2f, centerY + unit*0.3f, centerX - unit*0.6f, centerY + unit*0.3f+ ovalHeight*0.6f), paint);
		            
			        canvas.drawLine(centerX - unit*1.35f, centerY + unit*0.3f, centerX - unit*0.45f, centerY + unit*0.3f, paint);
			        paint.setColor(AppState.colorFourth);
			        canvas.drawRect(new RectF(centerX + unit*0.6f, centerY +unit*0.3f, centerX + unit*1.2f, centerY + unit*0.3f+ovalHeight*0.6f), paint);
		            canvas.drawLine(centerX + unit*0.45f, centerY + unit*0.3f, centerX + unit*1.35f, centerY + unit*0.3f, paint);
		            
		            symbolPaint.setTextSize(baseTextSize*0.9f);
					canvas.drawText("\uf00d", centerX, centerY + unit*0.5f, symbolPaint);
				}
				else{
					paint.setColor(AppState.colorMain);
					canvas.drawRect(new RectF(centerX - unit*1.2f, centerY -unit*1, centerX - unit*0.6f, centerY - unit*1f +ovalHeight*0.6f), paint); //Top Left
	
			        canvas.drawLine(centerX - unit*1.35f, centerY - unit*1, centerX - unit*0.45f, centerY - unit*1, paint);
		            
					paint.setColor(AppState.colorSecond);
					canvas.drawRect(new RectF(centerX + unit*0.6f, centerY -unit*1, centerX + unit*1.2f, centerY - unit*1f+ovalHeight*0.6f), paint);
			        
			        canvas.drawLine(centerX + unit*0.45f, centerY - unit*1, centerX + unit*1.35f, centerY - unit*1, paint);
			        
			        paint.setColor(AppState.colorThird);
			        canvas.drawRect(new RectF(centerX - unit*1.2f, centerY + unit*0.3f, centerX - unit*0.6f, centerY + unit*0.3f+ ovalHeight*0.6f), paint);
		            
			        canvas.drawLine(centerX - unit*1.35f, centerY + unit*0.3f, centerX - unit*0.45f, centerY + unit*0.3f, paint);
			        
			        paint.setColor(AppState.colorFourth);
			        canvas.drawRect(new RectF(centerX + unit*0.6f, centerY +unit*0.3f, centerX + unit*1.2f, centerY + unit*0.3f+ovalHeight*0.6f), paint);
		            canvas.drawLine(centerX + unit*0.45f, centerY + unit*0.3f, centerX + unit*1.35f, centerY + unit*0.3f, paint);
		            
		            symbolPaint.setTextSize(baseTextSize*0.9f);
					canvas.drawText("\uf00c", centerX, centerY + unit*0.5f, symbolPaint); 
				}
				
				break;
			case 2561://full bar
				// Two glyphs 1.2 units either side of center, with a smaller symbolPaint glyph
				// between them, all on centerY.
				paint.setTextSize(baseTextSize*0.65f);
				canvas.drawText("\ue1d5", centerX-unit*1.2f, centerY, paint);
				
				symbolPaint.setTextSize(baseTextSize *0.5f);				
				canvas.drawText("\uf061", centerX, centerY, symbolPaint);
				
				canvas.drawText("\ue1d5", centerX+unit*1.2f, centerY, paint);
				break;
			case 2562://Chords
				// A null or empty chord list dims both paints. A list of more than one chord lets
				// selection choose active or inactive.
				if(AppState.chordList != null && AppState.chordList.isEmpty() == false){
					if(AppState.chordList != null && AppState.chordList.isEmpty() == true){
						paint.setColor(AppState.dimColor);
						symbolPaint.setColor(AppState.dimColor);
					}
					else if(AppState.chordList != null && AppState.chordList.size() > 1){
						if(OptionsView.isSelected(2562)){
							paint.setColor(AppState.activeColor);
							symbolPaint.setColor(AppState.activeColor);
						}
						else{
							paint.setColor(AppState.inactiveColor);
							symbolPaint.setColor(AppState.inactiveColor);
						}	
					}
				}
				else{
					paint.setColor(AppState.dimColor);
					symbolPaint.setColor(AppState.dimColor);
				}	
				// The staff is drawn with paint's color, and the overlay glyph with symbolPaint's.
				drawStaff(canvas, centerX, centerY);	
				canvas.drawText("\uf175", centerX, centerY + unit*0.3f, symbolPaint);
				break;
			case 2592://Swap
				// The same paint draws two glyphs at different sizes, 0.8 then 0.7 of the base
				// size, so the second is sized just before it is drawn.
				symbolPaint.setTextSize(baseTextSize*0.8f);
				canvas.drawText("\uf185", centerX, centerY + unit*0.35f, symbolPaint);
				symbolPaint.setTextSize(baseTextSize*0.7f);
				canvas.drawText("\uf00d", centerX, centerY + unit*0.15f, symbolPaint);
				break;
				
			case 2800://Pinch
                // No color is set here. FILL precedes the glyphs because the previous draw of this
                // icon left paint in STROKE for the cross.
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText("\ue520", centerX-unit*0.4f, centerY - unit*0.65f, paint);
                canvas.drawText("\ue522",  centerX+unit*0.4f, centerY + unit*0.4f, paint);
                
                paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(strokeUnit * 1.5f);
				
				canvas.drawLine(centerX - unit*0.5f, centerY -unit*1.0f, centerX + unit*0.5f, centerY +unit*0.45f, paint);
				canvas.drawLine(centerX - unit*0.5f, centerY +unit*0.45f, centerX + unit*0.5f, centerY -unit*1.0f, paint);
				break;
			case 2801://Thumb
				// A single glyph on centerY, always inactive.
				paint.setColor(AppState.inactiveColor);
				canvas.drawText("\ue52f", centerX, centerY, paint);				
				break;			
			case 10100://Trill/tremolo	
			    // Three copies of one glyph in a rising row: 0.7 units left and 0.65 units up,
			    // centered and 0.15 units down, then 0.7 units right and 0.95 units up.
			    if(OptionsView.isSelected(10100)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}
				canvas.drawText("\ue262", centerX-unit*0.7f, centerY - unit*0.65f, paint);
				canvas.drawText("\ue262", centerX, centerY + unit*0.15f, paint);
				canvas.drawText("\ue262",  centerX+unit*0.7f, centerY - unit*0.95f, paint);
				break;
			case 10200://TupletNo		
			    // Two digits stacked 0.5 units above and 0.7 units below centerY, at 0.6 of the
			    // base size.
			    if(OptionsView.isSelected(10200)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}
				
				paint.setTextSize(baseTextSize*0.6f);
				canvas.drawText("3", centerX, centerY-unit*0.5f, paint);
				canvas.drawText("4", centerX, centerY + unit*0.7f, paint);
				break;		
			case 10400://Tuplet formula	
			    if(OptionsView.isSelected(10400)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}
				
	            // The skew is switched on only for this text and cleared right after, so the next
	            // draw starts unskewed.
	            paint.setTextSize(baseTextSize*0.7f);
	            paint.setTextSkewX(-0.25f);
	                
	            canvas.drawText("\ue1d5 = ?", centerX, centerY+unit*0.1f, paint);
	            paint.setTextSkewX(0.0f);
				break;	
			case 10450://Title
			    if(OptionsView.isSelected(10450)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}
				// The label text is slightly smaller than the line below it, at 0.5 against 0.55
				// of the base size.
				paint.setTextSize(baseTextSize*0.5f);
				canvas.drawText("Title", centerX, centerY-unit*0.4f, paint);
				
				paint.setTextSize(baseTextSize*0.55f);
				canvas.drawText("= ?", centerX, centerY+unit*0.8f, paint);
				break;	
			case 10600://Staff
			    if(OptionsView.isSelected(10600)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}
				// The staff is shifted 0.2 units down from centerY.
				drawStaff(canvas, centerX, centerY+unit*0.2f);
				break;	
			case 10801:				
				// Ids 10801 to 10808 share one pattern: a color from their own selection, then one
				// glyph on centerY at the base size.
				if(OptionsView.isSelected(10801)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}		
				canvas.drawText("\ue530", centerX, centerY, paint);
				break;	
			case 10802:				
				if(OptionsView.isSelected(10802)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}		
				canvas.drawText("\ue52f", centerX, centerY, paint);
				break;	
			case 10803:				
				if(OptionsView.isSelected(10803)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}		
				canvas.drawText("\ue522", centerX, centerY, paint);
				break;	
			case 10804:				
				if(OptionsView.isSelected(10804)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}		
				canvas.drawText("\ue52d", centerX, centerY, paint);
				break;	
			case 10805:				
				if(OptionsView.isSelected(10805)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}		
				canvas.drawText("\ue52c", centerX, centerY, paint);
				break;	
			case 10806:				
				if(OptionsView.isSelected(10806)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}		
				canvas.drawText("\ue520", centerX, centerY, paint);
				break;	
			case 10807:				
				if(OptionsView.isSelected(10807)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}		
				canvas.drawText("\ue52b", centerX, centerY, paint);
				break;	
			case 10808:				
				if(OptionsView.isSelected(10808)){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}		
				canvas.drawText("\ue52a", centerX, centerY, paint);
				break;	
			case 10901://Single trill/tremolo
				// Ids 10901 to 10905 set neither color nor size, so they draw in paint's current
				// color at the base size.
				canvas.drawText("\ue262", centerX, centerY, paint);
				break;	
			case 10902://Double trill/tremolo
				canvas.drawText("\ue260", centerX, centerY, paint);
				break;	
			case 10903://Triple trill/tremolo
				canvas.drawText("\ue261", centerX, centerY, paint);
				break;	
			case 10904://Turn
				canvas.drawText("\ue263", centerX, centerY, paint);
				break;	
			case 10905://Mordent
				canvas.drawText("\ue264", centerX, centerY, paint);
				break;		
			case 999981://Text Part Staff
				// Ids 999981 to 999986 always draw in black, with no selection test.
				paint.setColor(Color.BLACK);
		        drawStaff(canvas, centerX, centerY);
				break;	
			case 999982://Text Part Trill/tremolo
				paint.setColor(Color.BLACK);
				// The stroke width does not affect these glyphs while paint is in FILL style. It
				// stays on paint for the next draw.
				paint.setStrokeWidth(strokeUnit * 1.2f);
				canvas.drawText("\ue262", centerX-unit*0.7f, centerY - unit*0.65f, paint);
				canvas.drawText("\ue262", centerX, centerY + unit*0.15f, paint);
				canvas.drawText("\ue262",  centerX+unit*0.7f, centerY - unit*0.95f, paint);
				break;	
			case 999983://TupletNo					
				paint.setColor(Color.BLACK);				
				paint.setTextSize(baseTextSize*0.6f);				
				// Fake bold is switched on only for these digits and turned off below.
				paint.setFakeBoldText(true);				
				canvas.drawText("3", centerX, centerY-unit*0.5f, paint);
				canvas.drawText("4", centerX, centerY + unit*0.7f, paint);
								
				paint.setFakeBoldText(false);
				break;		
			case 999984://Tuplet Text
				paint.setColor(Color.BLACK);
				
	            paint.setTextSize(baseTextSize*0.7f);
	            paint.setTextSkewX(-0.25f);
	            // Skew and fake bold are both applied to this text, and each is cleared after
	            // drawing.
	            paint.setFakeBoldText(true);
	                
	            canvas.drawText("\ue1d5 = ?", centerX, centerY+unit*0.1f, paint);
	            paint.setTextSkewX(0.0f);
	            
	            paint.setFakeBoldText(false);
				break;	
			case 999985://Title Text
				paint.setColor(Color.BLACK);
				// Fake bold is turned off again after both lines are drawn.
				paint.setFakeBoldText(true);
	            paint.setTextSize(baseTextSize*0.5f);
	            
	            canvas.drawText("Title", centerX, centerY-unit*0.7f, paint);
	            
	            paint.setTextSize(baseTextSize*0.55f);
				
				canvas.drawText("= ?", centerX, centerY+unit*0.8f, paint);
				
				paint.setFakeBoldText(false);
				break;	
			case 999986://Text Part Chord
				paint.setColor(Color.BLACK);
				drawStaff(canvas, centerX, centerY);
				symbolPaint.setTextSize(baseTextSize);
				// symbolPaint is set to green and keeps that color afterwards.
				symbolPaint.setColor(Color.GREEN);
				canvas.drawText("\uf00c", centerX, centerY + unit*0.5f, symbolPaint);
				break;	
			case 999991://Text align Left Top
				// Ids 999991 to 999998 draw arrows sized from the canvas, not from unit, with
				// round caps. For a 40 by 40 canvas, centerX is 20 and centerY is 54, so this
				// diagonal runs from (4, 38) to (36, 70), with two 12-pixel strokes at its
				// upper-left end forming the head.
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(strokeUnit * 1.7f);
				paint.setStrokeCap(Paint.Cap.ROUND);
				
				canvas.drawLine(centerX - canvasWidth*0.4f, centerY -canvasHeight*0.4f, centerX + canvasWidth*0.4f, centerY +canvasHeight*0.4f, paint);
				canvas.drawLine(centerX - canvasWidth*0.4f, centerY -canvasHeight*0.4f, centerX - canvasWidth*0.4f, centerY -canvasHeight*0.1f, paint);
				canvas.drawLine(centerX - canvasWidth*0.4f, centerY -canvasHeight*0.4f, centerX - canvasWidth*0.1f, centerY -canvasHeight*0.4f, paint);
				break;	
			case 999992://Text align Center
				// A vertical shaft 0.8 of the height long, with its head at the top.
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(strokeUnit * 1.7f);
				paint.setStrokeCap(Paint.Cap.ROUND);
				
				canvas.drawLine(centerX, centerY -canvasHeight*0.4f, centerX, centerY +canvasHeight*0.4f, paint);
				canvas.drawLine(centerX, centerY -canvasHeight*0.4f, centerX - canvasWidth*0.2f, centerY -canvasHeight*0.2f, paint);
				canvas.drawLine(centerX, centerY -canvasHeight*0.4f, centerX + canvasWidth*0.2f, centerY -canvasHeight*0.2f, paint);
				break;	
			case 999993://Text align Right Top
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(strokeUnit * 1.7f);
				paint.setStrokeCap(Paint.Cap.ROUND);
				
				canvas.drawLine(centerX +canvasWidth*0.4f, centerY -canvasHeight*0.4f, centerX - canvasWidth*0.4f, centerY + canvasHeight*0.4f, paint);
				canvas.drawLine(centerX + canvasWidth*0.4f, centerY - canvasHeight*0.4f, centerX + canvasWidth*0.1f, centerY -canvasHeight*0.4f, paint);
				canvas.drawLine(centerX + canvasWidth*0.4f, centerY - canvasHeight*0.4f, centerX + canvasWidth*0.4f, centerY - canvasHeight*0.1f, paint);
				break;	
			case 999994://Text align Left
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(strokeUnit * 1.7f);
				paint.setStrokeCap(Paint.Cap.ROUND);
				
				// A horizontal shaft 0.8 of the width long. Its head is at the left end, and case
				// 999995 mirrors it to the right.
				canvas.drawLine(centerX +canvasWidth*0.4f, centerY, centerX - canvasWidth*0.4f, centerY, paint);
				canvas.drawLine(centerX - canvasWidth*0.4f, centerY, centerX - canvasWidth*0.2f, centerY - canvasHeight*0.2f, paint);
				canvas.drawLine(centerX - canvasWidth*0.4f, centerY,  centerX - canvasWidth*0.2f, centerY + canvasHeight*0.2f, paint);
				break;	
			case 999995://Text align Right
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(strokeUnit * 1.7f);
				paint.setStrokeCap(Paint.Cap.ROUND);
				
				canvas.drawLine(centerX +canvasWidth*0.4f, centerY, centerX -canvasWidth*0.4f, centerY, paint);
				canvas.drawLine(centerX + canvasWidth*0.4f, centerY, centerX + canvasWidth*0.2f, centerY -canvasHeight*0.2f, paint);
				canvas.drawLine(centerX + canvasWidth*0.4f, centerY, centerX + canvasWidth*0.2f, centerY +canvasHeight*0.2f, paint);
				break;	
			case 999996://Text align Left Bottom
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(strokeUnit * 1.7f);
				paint.setStrokeCap(Paint.Cap.ROUND);
				
				canvas.drawLine(centerX - canvasWidth*0.4f, centerY +canvasHeight*0.4f, centerX + canvasWidth*0.4f, centerY -canvasHeight*0.4f, paint);
				canvas.drawLine(centerX - canvasWidth*0.4f, centerY + canvasHeight*0.4f, centerX - canvasWidth*0.4f, centerY + canvasHeight*0.1f, paint);
				canvas.drawLine(centerX - canvasWidth*0.4f, centerY +canvasHeight*0.4f, centerX -canvasWidth*0.1f, centerY + canvasHeight*0.4f, paint);
				break;	
			case 999997://Text align Center Bottom
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(strokeUnit * 1.7f);
				paint.setStrokeCap(Paint.Cap.ROUND);
				
				// The mirror of 999992, with its head at the bottom.
				canvas.drawLine(centerX, centerY + canvasHeight*0.4f, centerX, centerY -canvasHeight*0.4f, paint);
				canvas.drawLine(centerX, centerY +canvasHeight*0.4f, centerX - canvasWidth*0.2f, centerY + canvasHeight*0.2f, paint);
				canvas.drawLine(centerX, centerY + canvasHeight*0.4f, centerX + canvasWidth*0.2f, centerY + canvasHeight*0.2f, paint);
				break;	
			case 999998://Text align Right Bottom
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(strokeUnit * 1.7f);
				paint.setStrokeCap(Paint.Cap.ROUND);
				
				canvas.drawLine(centerX + canvasWidth*0.4f, centerY + canvasHeight*0.4f, centerX -canvasWidth*0.4f, centerY -canvasHeight*0.4f, paint);
				canvas.drawLine(centerX + canvasWidth*0.4f, centerY + canvasHeight*0.4f, centerX + canvasWidth*0.1f, centerY + canvasHeight*0.4f, paint);
				canvas.drawLine(centerX + canvasWidth*0.4f, centerY + canvasHeight*0.4f, centerX + canvasWidth*0.4f, centerY + canvasHeight*0.1f, paint);
				break;
			case 999999999://BASSMODE
				// The color follows AppState.bassMode instead of OptionsView selection.
				if(AppState.bassMode == true){
					paint.setColor(AppState.activeColor);
				}
				else{
					paint.setColor(AppState.inactiveColor);
				}				
				paint.setStrokeWidth(strokeUnit);
				//Station 1
				ovalBounds.left = centerX - unit*0.8f - ovalWidth*0.2f;
				// canvasHeight * 1.35 equals centerY while heightFactor stays 1.35. The three
				// notes step 0.8 units right and 0.5 units down each, and each oval is 0.4
				// ovalWidth wide.
				ovalBounds.top = canvasHeight*1.35f - unit*0.5f -ovalHeight*0.2f;
				ovalBounds.right = centerX - unit*0.8f + ovalWidth*0.2f;
				ovalBounds.bottom = canvasHeight*1.35f - unit*0.5f + ovalHeight*0.2f;					
				canvas.drawOval(ovalBounds, paint);
				
		        canvas.drawLine(centerX - unit*0.8f + ovalWidth*0.2f, canvasHeight*1.35f - unit*0.5f, centerX - unit*0.8f + ovalWidth*0.2f, canvasHeight*1.35f - unit*0.5f-lineLength*0.7f, paint);
		        
		        //Station 2
	            
				ovalBounds.left = centerX - ovalWidth*0.2f;
				// The middle note sits on centerY. Every stem rises lineLength * 0.7, which is
				// 17.85 pixels with a unit of 15, from the oval's right edge.
				ovalBounds.top = canvasHeight*1.35f -ovalHeight*0.2f;
				ovalBounds.right = centerX + ovalWidth*0.2f;
				ovalBounds.bottom = canvasHeight*1.35f+ovalHeight*0.2f;					
				canvas.drawOval(ovalBounds, paint);
		        
		        canvas.drawLine(centerX + ovalWidth*0.2f, canvasHeight*1.35f, centerX + ovalWidth*0.2f, canvasHeight*1.35f-lineLength*0.7f, paint);
		        
		        //Station 3
		        ovalBounds.left = centerX + unit*0.8f - ovalWidth*0.2f;
				// The third note is 0.8 units right of and 0.5 units below center. The next line
				// joins the tops of the first and third stems.
				ovalBounds.top = canvasHeight*1.35f + unit*0.5f - ovalHeight*0.2f;
				ovalBounds.right = centerX + unit*0.8f + ovalWidth*0.2f;
				ovalBounds.bottom = canvasHeight*1.35f + unit*0.5f+ovalHeight*0.2f;					
				canvas.drawOval(ovalBounds, paint);
	            
	            canvas.drawLine(centerX + unit*0.8f + ovalWidth*0.2f, canvasHeight*1.35f+unit*0.5f, centerX + unit*0.8f + ovalWidth*0.2f, canvasHeight*1.35f + unit*0.5f-lineLength*0.7f, paint);
		        
		        // Chords
	            canvas.drawLine(centerX - unit*0.8f + ovalWidth*0.2f, canvasHeight*1.35f - unit*0.5f-lineLength*0.7f, centerX + unit*0.8f + ovalWidth*0.2f, canvasHeight*1.35f + unit*0.5f-lineLength*0.7f, paint);
	                
	            // A small skewed digit sits 0.75 units below centerY, under the notes.
	            paint.setTextSize(baseTextSize*0.25f);
	            paint.setTextSkewX(-0.25f);
	            
	            canvas.drawText("3", centerX, canvasHeight*1.35f + unit*0.75f, paint);
	            paint.setTextSkewX(0.0f);
				
				break;
			default:
				// An option without a symbol shows its name instead.
				String[] words = ToolbarOption.getDescription(scoreBarId).split(" ", 2);
				// The description is split at its first space only. For "Show bar numbers", "Show"
				// is drawn 0.2 units above centerY and "bar numbers" 0.6 units below it. A
				// one-word description gives a single line.
				paint.setColor(OptionsView.isSelected(scoreBarId) ? AppState.activeColor : AppState.inactiveColor);
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(baseTextSize*0.3f);
				for (int line = 0; line < words.length; line++) {
					canvas.drawText(words[line], centerX, centerY + unit*(line*0.8f - 0.2f), paint);
				}
				break;
		}
	}
	/**
	 * Draws a page outline with a folded top-right corner and three thicker rows, using paint's
	 * current color. It leaves paint's stroke width at strokeUnit and its text size at
	 * baseTextSize, so callers set any other size after calling it.
	 */
	private void drawTable(Canvas canvas, float startX, float startY){
		float startXPos 		= startX;
		float startYPos 		= startY;
		
		paint.setStrokeWidth(strokeUnit);
		
		// The top edge stops 0.3 units short of the right edge, and the right edge starts 0.3
		// units down, which leaves room for the fold.
		canvas.drawLine(startXPos - unit*1.3f, startYPos -unit*2f, startXPos + unit*1f, startYPos -unit*2f, paint); //01
		canvas.drawLine(startXPos - unit*1.3f, startYPos -unit*2f, startXPos - unit*1.3f, startYPos + unit*0.8f, paint); //02
		canvas.drawLine(startXPos - unit*1.3f, startYPos +unit*0.8f, startXPos + unit*1.3f, startYPos +unit*0.8f, paint); //03
        canvas.drawLine(startXPos + unit*1.3f, startYPos - unit*1.7f, startXPos + unit*1.3f, startYPos + unit*0.8f, paint); //04
        
        // Three strokes close the small fold triangle between the two shortened edges.
        canvas.drawLine(startXPos + unit*1.0f, startYPos -unit*2.0f, startXPos + unit*1.3f, startYPos - unit*1.7f, paint);
        canvas.drawLine(startXPos + unit*1.0f, startYPos -unit*2.0f, startXPos + unit*1.0f, startYPos - unit*1.7f, paint);
        canvas.drawLine(startXPos + unit*1.0f, startYPos -unit*1.7f, startXPos + unit*1.3f, startYPos - unit*1.7f, paint);

        // The rows use a thicker stroke and are spaced one unit apart, from 1.6 units above startY
        // to 0.4 units below it.
        paint.setStrokeWidth(strokeUnit*1.5f);
        
        canvas.drawLine(startXPos - unit*0.95f, startYPos -unit*1.6f, startXPos + unit*0.95f, startYPos -unit*1.6f, paint); //05
        canvas.drawLine(startXPos - unit*0.95f, startYPos -unit*0.6f, startXPos + unit*0.95f, startYPos -unit*0.6f, paint); //06
        canvas.drawLine(startXPos - unit*0.95f, startYPos +unit*0.4f, startXPos + unit*0.95f, startYPos +unit*0.4f, paint); //07
        
        
        paint.setStrokeWidth(strokeUnit);
        // Two small glyphs sit at the left ends of the lower two rows, at 0.18 of the base size.
        paint.setTextSize(baseTextSize*0.18f);        
        canvas.drawText("\ue007", startXPos-unit*0.8f, startYPos-unit*0.85f, paint);
        canvas.drawText("\ue007", startXPos-unit*0.8f, startYPos+unit*0.15f, paint);
        
        // Restored so callers that do not set a size draw at the base size.
        paint.setTextSize(baseTextSize);
	}
	private void drawStaff(Canvas canvas, float startX, float startY){
		float startXPos 		= startX;
		float startYPos 		= startY;
		
		paint.setStrokeWidth(strokeUnit*1.2f);		
		
		canvas.drawLine(startXPos - unit*1.3f, startYPos -unit*1.4f, startXPos + unit*1.3f, startYPos -unit*1.4f, paint); 
		canvas.drawLine(startXPos - unit*1.3f, startYPos -unit*0.9f, startXPos + unit*1.3f, startYPos -unit*0.9f, paint); 
		canvas.drawLine(startXPos - unit*1.3f, startYPos -unit*0.4f, startXPos + unit*1.3f, startYPos -unit*0.4f, paint); 
        canvas.drawLine(startXPos - unit*1.3f, startYPos +unit*0.1f, startXPos + unit*1.3f, startYPos +unit*0.1f, paint); 
        canvas.drawLine(startXPos - unit*1.3f, startYPos +unit*0.6f, startXPos + unit*1.3f, startYPos +unit*0.6f, paint); 
	}
}
