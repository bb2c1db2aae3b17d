package com.velmefen.scorefastfree;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.Iterator;
import unnamed.AppState;
import unnamed.Notation;
import unnamed.Page;
import unnamed.Score;
import unnamed.Stave;

public class ScoreView extends HorizontalScrollView{

	protected Score score=null;
	protected Page currentPage=null;
	
	private boolean drawEnabled=true;
	
	private Rect visibleRect=new Rect();
	//Drawing state reused between calls
	private Stave _stave=null;
	
	private float markTop=0.0f;
	private float markBottom=0.0f;
	private float tmpX=0.0f;
	private float tmpY=0.0f;
	private Stave _item=null;
	private float staveTop=0.0f;
	private float staveLength=0.0f;
	private int marker=10001;
	

	/** Staff keys that are not drawn by drawStaves2; staves found off screen are added to it. */
	public ArrayList<Integer> notationIndices=new ArrayList<Integer>();

	/** Draws the bar number between tildes at the bottom of the screen, with the score name and title when the page range is on */
	private void drawMeasureRange(Canvas canvas, Paint p, int measureIndex){
		
		p.setColor(AppState.textColor);
		p.setStyle(Paint.Style.FILL);
		p.setTypeface(AppState.boldFont);
		p.setTextSize(Stave.unitSize*Score.lrFontSize);
		p.setTextAlign(Paint.Align.CENTER);
		
		if(Score.getInstance().pages.size()==1 && currentPage.staveGroupDetails.get(2)==null && Score.finalBarLineX>0 && Score.finalBarLineX<AppState.screenWidth-Score.marginRight){ 
			// The tildes sit two unitSize left and right of the number and use their own vertical
			// offset.
			canvas.drawText(" ~ ", Score.marginLeft+(Score.finalBarLineX-Score.marginLeft)*0.5f-Stave.unitSize*2.0f, AppState.screenHeight-Score.marginBottom+Stave.unitSize*Score.measureBarCountY_Modifier, p);
			canvas.drawText(measureIndex+"", Score.marginLeft+(Score.finalBarLineX-Score.marginLeft)*0.5f, AppState.screenHeight-Score.marginBottom+Stave.unitSize*Score.lrNumStageY, p);
			canvas.drawText(" ~ ", Score.marginLeft+(Score.finalBarLineX-Score.marginLeft)*0.5f+Stave.unitSize*2.0f, AppState.screenHeight-Score.marginBottom+Stave.unitSize*Score.measureBarCountY_Modifier, p);
			
			if(Score.pageRangeOn){
				p.setTextSize(Stave.unitSize*Score.pageFontSize);
				canvas.drawText(score.name+" - "+score.currentMidiTitle, Score.marginLeft+(Score.finalBarLineX-Score.marginLeft)*0.5f, AppState.screenHeight-Score.marginBottom+Stave.unitSize*Score.pageRangeY, p);
			}
		}else{
			canvas.drawText(" ~ ", Score.marginLeft+(AppState.screenWidth-Score.marginLeft-Score.marginRight)*0.5f-Stave.unitSize*2.0f, AppState.screenHeight-Score.marginBottom+Stave.unitSize*Score.measureBarCountY_Modifier, p);
			canvas.drawText(measureIndex+"", Score.marginLeft+(AppState.screenWidth-Score.marginLeft-Score.marginRight)*0.5f, AppState.screenHeight-Score.marginBottom+Stave.unitSize*Score.lrNumStageY, p);
			canvas.drawText(" ~ ", Score.marginLeft+(AppState.screenWidth-Score.marginLeft-Score.marginRight)*0.5f+Stave.unitSize*2.0f, AppState.screenHeight-Score.marginBottom+Stave.unitSize*Score.measureBarCountY_Modifier, p);

			if(Score.pageRangeOn){
				p.setTextSize(Stave.unitSize*Score.pageFontSize);
				canvas.drawText(score.name+" - "+score.currentMidiTitle, Score.marginLeft+(AppState.screenWidth-Score.marginLeft-Score.marginRight)*0.5f, AppState.screenHeight-Score.marginBottom+Stave.unitSize*Score.pageRangeY, p);
			}
		}
		
		// The alignment and default typeface are restored because the caller's Paint is shared
		// with later drawing. Colour, style and text size are left as set here.
		p.setTextAlign(Paint.Align.CENTER);
		p.setTypeface(AppState.defaultFont);
	}
	
	/** Draws the bar number counted from the first bar of the given sequence, in the same place as drawMeasureRange. */
	private void drawRepeatCount(Canvas canvas, Paint p, int currentBar, ArrayList<Integer>currentSeq){

		p.setColor(AppState.textColor);
		p.setStyle(Paint.Style.FILL);
		p.setTypeface(AppState.boldFont);
		p.setTextSize(Stave.unitSize*Score.lrFontSize);
		p.setTextAlign(Paint.Align.CENTER);
		
		canvas.drawText(" ~ ", Score.marginLeft+(AppState.screenWidth-Score.marginLeft-Score.marginRight)*0.5f-Stave.unitSize*2.0f, AppState.screenHeight-Score.marginBottom+Stave.unitSize*Score.measureBarCountY_Modifier, p);
		// Counts from 1: with currentSeq starting at bar 12, bar 14 shows 3. currentSeq must not
		// be empty.
		canvas.drawText((currentBar-currentSeq.get(0).intValue()+1)+"", Score.marginLeft+(AppState.screenWidth-Score.marginLeft-Score.marginRight)*0.5f, AppState.screenHeight-Score.marginBottom+Stave.unitSize*Score.lrNumStageY, p);
		canvas.drawText(" ~ ", Score.marginLeft+(AppState.screenWidth-Score.marginLeft-Score.marginRight)*0.5f+Stave.unitSize*2.0f, AppState.screenHeight-Score.marginBottom+Stave.unitSize*Score.measureBarCountY_Modifier, p);

		if(Score.pageRangeOn){
			p.setTextSize(Stave.unitSize*Score.pageFontSize);
			canvas.drawText(score.name+" - "+score.currentMidiTitle, Score.marginLeft+(AppState.screenWidth-Score.marginLeft-Score.marginRight)*0.5f, AppState.screenHeight-Score.marginBottom+Stave.unitSize*Score.pageRangeY, p);
		}
		
		p.setTextAlign(Paint.Align.CENTER);
		p.setTypeface(AppState.defaultFont);
	}	
	
	/**
	 * Draws the staff lines, clef icons, marks and labels for the current page in non-ABC mode, or
	 * every stave's lines out to width in ABC mode. Draw order is lines, then label, then group
	 * marker, then clef icon, then mark; tmpX and tmpY are reset before each of the last three
	 * because drawIcon and drawMark read these fields.
	 */
	private void drawStaves2(Canvas canvas, Paint p, float width, int pageNumber, ArrayList<Integer> repeatSeq){
		
        if(AppState.nonAbcMode){
        	if(currentPage!=null){
        		for (Integer pageKey : currentPage.staveGroupDetails.keySet()) {
					for (Integer staffKey : currentPage.staveGroupDetails.get(pageKey).keySet()) {
						
						if(currentPage.staveGroupDetails.get(pageKey).get(staffKey)!=null){
								
							//Decides whether this staff is drawn now or only recorded in notationIndices
							boolean isNotationBeingDrawn=false;
							
							// Only a page with at most one stave group is checked against the
							// bottom margin; with more groups every non-null staff is drawn.
							if(currentPage.staveGroupDetails.size()<=1){
								if(!notationIndices.contains(staffKey)){
									// With the portuguese flag on, staves are looked up under
									// staffKey+1000, while notationIndices and highlightedStaves
									// keep the unshifted staffKey.
									float staffHeldY=currentPage.getStaveGroupTopLeft(pageKey).y+(Score.getInstance().getStave(AppState.portuguese ? staffKey+1000 : staffKey).heldTop-Score.heldOffset);
									
									float heldDistance;
									
									// A mode 6 staff is measured to the bottom of the next stave
									// (key+1), so the pair only counts as fitting when both fit
									// above the bottom margin.
									if(Score.getInstance().getStave(AppState.portuguese ? staffKey+1000 : staffKey).mode==6){
	                                    if(Score.getInstance().getStave((AppState.portuguese ? staffKey+1000 : staffKey)+1)!=null){
	                                        heldDistance=Score.getInstance().getStave((AppState.portuguese ? staffKey+1000 : staffKey)+1).heldBottom - Score.getInstance().getStave(AppState.portuguese ? staffKey+1000 : staffKey).heldTop;
	                                    }else{
	                                        heldDistance=Score.getInstance().getStave(AppState.portuguese ? staffKey+1000 : staffKey).heldBottom - Score.getInstance().getStave(AppState.portuguese ? staffKey+1000 : staffKey).heldTop;
	                                    }
									}else{
	                                    heldDistance=Score.getInstance().getStave(AppState.portuguese ? staffKey+1000 : staffKey).heldBottom - Score.getInstance().getStave(AppState.portuguese ? staffKey+1000 : staffKey).heldTop;
	                                }
									
									// A staff that ends at or below screenHeight-marginBottom is
									// not drawn. A staff already in notationIndices also stays
									// undrawn, since the flag is left false.
									if(staffHeldY+heldDistance<AppState.screenHeight-Score.marginBottom){
										isNotationBeingDrawn=true;
									}
								}
							}else{
								isNotationBeingDrawn=true;
							}
							
							// Undrawn staves are recorded once each; for mode 6 the following
							// stave is recorded too, so it is skipped along with its partner.
							if(!isNotationBeingDrawn){
								
								if(!notationIndices.contains(staffKey)){ 
									notationIndices.add(staffKey);
								}
								
								if(Score.getInstance().getStave(AppState.portuguese ? staffKey+1000 : staffKey).mode==6){
									if(Score.getInstance().getStave((AppState.portuguese ? staffKey+1000 : staffKey)+1)!=null && !notationIndices.contains(staffKey+1)){
										notationIndices.add(staffKey+1);
									}
								}
				
								continue; //staves that are not being drawn are skipped
							}
				
							// Each staff entry is a list read by position: 0 type, 1 top y, 2
							// length, 3 label, 4 and 6 for drawStaveItem, 7 and 9 for drawMark.
							// Reordering that list breaks these casts.
							staveTop=(Float)currentPage.staveGroupDetails.get(pageKey).get(staffKey).get(1);
							staveLength=(Float)currentPage.staveGroupDetails.get(pageKey).get(staffKey).get(2);
							
							// Types 1-4 and 6-8 get five lines one unitSize apart; type 10 gets a
							// single line; other types draw no lines but can still get icons
							// below.
							switch ((Integer)(currentPage.staveGroupDetails.get(pageKey).get(staffKey).get(0))){
							case 1:
							case 2:
							case 3:
							case 4:
							case 6:
							case 7:
							case 8: canvas.drawLine(Score.staffStartX, staveTop, Score.staffStartX+staveLength+Stave.barSpacing2, staveTop, p);
	                  				canvas.drawLine(Score.staffStartX, staveTop+Stave.unitSize, Score.staffStartX+staveLength+Stave.barSpacing2, staveTop+Stave.unitSize, p);
	                  				canvas.drawLine(Score.staffStartX, staveTop+Stave.unitSize*2, Score.staffStartX+staveLength+Stave.barSpacing2, staveTop+Stave.unitSize*2, p);
	                  				canvas.drawLine(Score.staffStartX, staveTop+Stave.unitSize*3, Score.staffStartX+staveLength+Stave.barSpacing2, staveTop+Stave.unitSize*3, p);
	                  				canvas.drawLine(Score.staffStartX, staveTop+Stave.unitSize*4, Score.staffStartX+staveLength+Stave.barSpacing2, staveTop+Stave.unitSize*4, p);
	                  				break;
							case 10: canvas.drawLine(Score.staffStartX, staveTop, Score.staffStartX+staveLength+Stave.barSpacing2, staveTop, p);
									break;
							default: break;
							}
							
							int iconX=(int)(Score.marginLeft-Stave.unitSize*2); //Start of the icon
							int iconY=(int)(staveTop+Stave.unitSize*10);
							int iconRightX=(int)(Score.marginLeft+Score.clefOffset+Notation.barlineSpacing+Stave.unitSize*8);
							int iconRightY=(int)(staveTop+Stave.unitSize*2);
							
							// Labels and icons are drawn only if the left icon point or the right
							// point past the clef lies in visibleRect, so a scrolled-off staff
							// skips them. visibleRect is never filled in the code shown here.
							if( visibleRect.contains(iconX,iconY) || visibleRect.contains(iconRightX,iconRightY) ){
								// marker is a field, so a type not listed keeps the value from the
								// previous staff or from the previous frame.
								switch((Integer)(currentPage.staveGroupDetails.get(pageKey).get(staffKey).get(0))){
								case 1: marker=10001;
								         break;
								case 2: marker=10002;
								         break;
								case 3: marker=10003;
								         break;
								case 4: marker=10004;
								         break;
								case 6: marker=10001;
								         break;
								case 7: marker=10002;
								         break;
								case 8: marker=10002;
								         break;
								case 10: marker=10005;
								         break;
								default: break;
								}
								
								_item=Score.getInstance().getStave(AppState.portuguese ? staffKey+1000 : staffKey);
								markTop=staveTop;
								markBottom=staveTop+Stave.unitSize*4;
									
								// A single-line staff (10005) has top and bottom at the same y and
								// is lifted one unitSize for the label.
								if(marker==10005){
									markBottom=staveTop;	
								}
								
								tmpX=Score.marginLeft;
								
								if(marker==10005){
									tmpY=staveTop-Stave.unitSize*1;
								}else{
									tmpY=staveTop;
								}
								
								drawStaveItem(canvas, p, _item, (Integer)(currentPage.staveGroupDetails.get(pageKey).get(staffKey).get(4)), (Integer)(currentPage.staveGroupDetails.get(pageKey).get(staffKey).get(6)), pageKey, false, _item.mode!=7 && _item.mode!=8, false);
								
								int tmpR=Score.staveIndexOf(Score.getInstance().getStave(AppState.portuguese ? staffKey+1000 : staffKey));
								
								//Staff label, unless the staff is hidden
								if(AppState.hiddenStaves.size()<=tmpR || !AppState.hiddenStaves.get(tmpR).booleanValue()){
									tmpX=Score.marginLeft;
									
									if(AppState.portuguese){
										// In portuguese mode the label moves to the header. Page
										// offset 1 in the repeat sequence uses firstHeaderY; e.g.
										// page 5 with repeatSeq starting at 5 gives 5-5+1=1.
										// repeatSeq must not be empty.
										if(currentPage.number-repeatSeq.get(0).intValue()+1==1){
											tmpY=Score.firstHeaderY+Stave.unitSize*Score.firstHeaderOffset;
										}else{
											tmpY=Score.headerY+Stave.unitSize*2.5f;
										}
									}else if(marker==10005){
										tmpY=staveTop-Stave.unitSize*1;
									}else{
										tmpY=staveTop;
									}
									
	            					p.setStyle(Paint.Style.FILL);
	            					p.setStrokeWidth(Notation.sizeT);
	            					if(AppState.portuguese){
	                            		p.setTextSize(Stave.unitSize*Score.nnlFontSize);
	                            	}else{
	                            		p.setTextSize(Stave.unitSize*Stave.leftMarginSM);
	                            	}
	            					p.setTextAlign(Paint.Align.LEFT);
	            					
	            					// The highlight colour is reset to textColor after the label,
	            					// so it only affects this text.
	            					if(Page.highlightedStaves.contains(staffKey) && !AppState.abcEnabled){
	            						p.setColor(AppState.emptyBlockAlphaColor);
	            					}
	            					
	            					canvas.drawText((String)currentPage.staveGroupDetails.get(pageKey).get(staffKey).get(3), tmpX, tmpY-Stave.unitSize*2.2f, p);
	            					
									p.setColor(AppState.textColor);
									p.setTextAlign(Paint.Align.CENTER);
								}
								
								//Marker for stave groups after the first
								if(!AppState.portuguese && Score.scale>1.0f && pageKey.intValue()>1){
	                                tmpX=Score.marginLeft;
	            					tmpY=currentPage.getStaveGroupTopLeft(pageKey).y;
									p.setStyle(Paint.Style.FILL);
									p.setTextAlign(Paint.Align.CENTER);
									p.setTextSize(Stave.unitSize*1.5f);
									canvas.drawText("\ue007", tmpX, tmpY, p);
	                            }
								
								//Clef icon
								tmpX=Score.marginLeft+Score.clefOffset;
								
								// The clef glyph sits one unitSize higher for a single-line staff.
								if(marker==10005){
									tmpY=staveTop-Stave.unitSize*4;
								}else{
									tmpY=staveTop-Stave.unitSize*3;
								}
								
								drawIcon(canvas, p, _item, marker, false);
								
								tmpX=(Score.marginLeft+Score.clefOffset+Notation.barlineSpacing);
								tmpY=staveTop;

								drawMark(canvas, p, _item, (Integer)(currentPage.staveGroupDetails.get(pageKey).get(staffKey).get(7)), (Integer)(currentPage.staveGroupDetails.get(pageKey).get(staffKey).get(9)), false);
							}

						}
					}
				}
					
				// The dashed edge shows only when the content bounds exceed the screen in either
				// direction. The path effect is cleared afterwards because the same Paint is
				// reused for later drawing.
				if(!AppState.abcEnabled && (AppState.contentBounds.width()>AppState.screenWidth || AppState.contentBounds.height()>AppState.screenHeight)){ /** dashed border along the right and bottom edges of the screen */
					
					Path ph=new Path();
					ph.moveTo(AppState.screenWidth, 0);
					ph.lineTo(AppState.screenWidth, AppState.screenHeight);
					ph.lineTo(0, AppState.screenHeight);
					p.setStyle(Paint.Style.STROKE);
					p.setStrokeWidth(Notation.sizeT);
					p.setPathEffect(new DashPathEffect(new float[] {20, 30}, 0));
					canvas.drawPath(ph, p);
					p.setPathEffect(null);
				}
				
			}else{
				// A null page draws nothing but the log line; the caller still continues.
				Log.e("ScoreView", "drawStaves() :: page was null. Fix!!!");
			}
		}else{ /** ABC */

	        p.setStyle(Paint.Style.STROKE);
	        p.setStrokeWidth(Notation.sizeT);
			
			//Draw staves
	        Iterator i=score.staves.keySet().iterator();
	        while(i.hasNext()){
	           _stave=score.staves.get(i.next());
	           switch (_stave.mode){
	              case 10: canvas.drawLine(Score.abcStaffStartX, _stave.staveY, width, _stave.staveY, p);
	                       break;
	              case 1:canvas.drawLine(Score.abcStaffStartX, _stave.staveY, width, _stave.staveY, p);
	                  	   canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize, width, _stave.staveY+Stave.unitSize, p);
	                       canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize*2, width, _stave.staveY+Stave.unitSize*2, p);
	                       canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize*3, width, _stave.staveY+Stave.unitSize*3, p);
	                       canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize*4, width, _stave.staveY+Stave.unitSize*4, p);
	                       break;
	              case 2:canvas.drawLine(Score.abcStaffStartX, _stave.staveY, width, _stave.staveY, p);
						 canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize, width, _stave.staveY+Stave.unitSize, p);
	                     canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize*2, width, _stave.staveY+Stave.unitSize*2, p);
	                     canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize*3, width, _stave.staveY+Stave.unitSize*3, p);
	                     canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize*4, width, _stave.staveY+Stave.unitSize*4, p);
	                     break;
	              case 3: canvas.drawLine(Score.abcStaffStartX, _stave.staveY, width, _stave.staveY, p);
	              		  canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize, width, _stave.staveY+Stave.unitSize, p);
	                      canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize*2, width, _stave.staveY+Stave.unitSize*2, p);
	                      canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize*3, width, _stave.staveY+Stave.unitSize*3, p);
	                      canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize*4, width, _stave.staveY+Stave.unitSize*4, p);
	                      break;
	              case 4: canvas.drawLine(Score.abcStaffStartX, _stave.staveY, width, _stave.staveY, p);
              		  	 canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize, width, _stave.staveY+Stave.unitSize, p);
                      	 canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize*2, width, _stave.staveY+Stave.unitSize*2, p);
                         canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize*3, width, _stave.staveY+Stave.unitSize*3, p);
                         canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize*4, width, _stave.staveY+Stave.unitSize*4, p);
                         break;
	              case 6: canvas.drawLine(Score.abcStaffStartX, _stave.staveY, width, _stave.staveY, p);
                  	 	 canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize, width, _stave.staveY+Stave.unitSize, p);
                   	 	 canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize*2, width, _stave.staveY+Stave.unitSize*2, p);
                         canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize*3, width, _stave.staveY+Stave.unitSize*3, p);
                         canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize*4, width, _stave.staveY+Stave.unitSize*4, p);
                         break;
	              case 7: canvas.drawLine(Score.abcStaffStartX, _stave.staveY, width, _stave.staveY, p);
                  	 	 canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize, width, _stave.staveY+Stave.unitSize, p);
                  	 	 canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize*2, width, _stave.staveY+Stave.unitSize*2, p);
                         canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize*3, width, _stave.staveY+Stave.unitSize*3, p);
                         canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize*4, width, _stave.staveY+Stave.unitSize*4, p);
                         break;
	              case 8: canvas.drawLine(Score.abcStaffStartX, _stave.staveY, width, _stave.staveY, p);
						 canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize, width, _stave.staveY+Stave.unitSize, p);
	                     canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize*2, width, _stave.staveY+Stave.unitSize*2, p);
	                     canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize*3, width, _stave.staveY+Stave.unitSize*3, p);
	                     canvas.drawLine(Score.abcStaffStartX, _stave.staveY+Stave.unitSize*4, width, _stave.staveY+Stave.unitSize*4, p);
	                     break;
	              default: break;
	           }
	        }	 
			         
		}
	}
}
