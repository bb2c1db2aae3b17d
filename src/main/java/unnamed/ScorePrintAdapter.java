/*
 * Builds the PDF that the Android print framework asks for from the current score. onLayout turns
 * the media size into a page size in points and counts pages. With no instruments selected in
 * Score.instrumentNumbers, it uses the score's own pages. Otherwise it rebuilds a stave set for
 * each chosen instrument into Score altStaves and lets Score.layoutPrintPages fill altPages.
 * onWrite then draws each requested page through AppState.scoreView, picking full-score or
 * instrument drawing by AppState.printInstrumentsOnly. Layout turns editing off; the flag saved in
 * AppState.savedEditingEnabled is put back when layout fails, a write is cancelled or ends, and in
 * onFinish.
 */
package unnamed;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import com.velmefen.scorefastfree.ScoreActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ScorePrintAdapter extends PrintDocumentAdapter {
	
	/**
	 * Used only as the Context for each PrintedPdfDocument this adapter creates.
	 */
	private Activity activity;
	/**
	 * Set by each onLayout and bounds the page loop in onWrite; it stays zero until a layout has
	 * counted pages.
	 */
	private int pageCount = 0;
	/**
	 * Created per layout, recreated in onWrite when a previous write or cancel has already closed
	 * it and set it to null.
	 */
	private PrintedPdfDocument pdfDocument;
	/**
	 * Kept from the last layout so onWrite can recreate the document with the same attributes.
	 */
	private PrintAttributes printAttributes;
	/**
	 * Makes sure the user's editing flag is stored once per print session. A second layout would
	 * otherwise store the false value that the first layout set. onFinish clears it.
	 */
	private boolean editingSaved = false;
	
	/**
	 * Page size in PDF points, computed in onLayout and used for every PageInfo in onWrite; being
	 * static, one value is shared by all adapter instances.
	 */
	public static int pageWidth;
	public static int pageHeight;
	
	@SuppressWarnings("static-access")
	public ScorePrintAdapter(final Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onStart() {
		//INACTIVE
	}
	
	@Override
	public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
		// A cancelled layout reports back and changes no state.
		if(cancellationSignal.isCanceled()) {
			callback.onLayoutCancelled();
		}
		else {
			// A fresh document per layout, because the new attributes can change paper size or
			// margins.
			pdfDocument = new PrintedPdfDocument(activity, newAttributes);
			printAttributes = newAttributes;
			// Mils are thousandths of an inch and a PDF point is 1/72 inch. A width of 8500 mils
			// gives 8.5 × 72 = 612 points, which is then multiplied by PaperSizes.calibrateScale()
			// and rounded.
			pageWidth = Math.round(newAttributes.getMediaSize().getWidthMils() / 1000f * 72 * PaperSizes.calibrateScale());
			pageHeight = Math.round(newAttributes.getMediaSize().getHeightMils() / 1000f * 72 * PaperSizes.calibrateScale());
			
			// Besides counting, this call disables editing and may rebuild Score altStaves and
			// altPages as a side effect.
			pageCount = computePageCount2(newAttributes);
			
			if(pageCount > 0) {
				// The suggested file name is the score's file name with ".pdf" appended.
				PrintDocumentInfo info = (new PrintDocumentInfo.Builder(Score.getInstance().scoreFileName + ".pdf"))
					.setContentType(android.print.PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
					.setPageCount(pageCount)
					.build();
				
				// Passing true tells the framework the content changed, so it asks for a new write
				// rather than reusing old output.
				callback.onLayoutFinished(info, true);
			}
			else {
				// A zero count ends the print session here, so the print flags and the editing
				// flag are reset the same way onFinish resets them.
				Score.printInstrument = -1;
				AppState.printInstrumentsOnly = false;
				AppState.printPreviewActive = false;
				AppState.editingEnabled = AppState.savedEditingEnabled;
				callback.onLayoutFailed("Page count calculation failed, or page count was zero. Please try again.");
			}
		}
	}

	@Override
	public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
		// A previous write or cancel leaves the document null; it is rebuilt from the last
		// layout's attributes.
		if(pdfDocument == null) {
			pdfDocument = new PrintedPdfDocument(activity, printAttributes);
		}
		// Page ranges use zero-based indexes, while PageInfo page numbers are one-based, hence i +
		// 1.
		for(int i = 0; i < pageCount; i++) {
			if(isPageInRanges(pages, i)) {
				PdfDocument.PageInfo info = (new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, (i + 1))).create();
				PdfDocument.Page page = pdfDocument.startPage(info);
				
				// Cancellation is checked after startPage, so the started page must be finished
				// before the document can be closed.
				if(cancellationSignal.isCanceled()) {
					callback.onWriteCancelled();
					pdfDocument.finishPage(page);
					pdfDocument.close();
					pdfDocument = null;
					AppState.editingEnabled = AppState.savedEditingEnabled;
					return;
				}
				
				drawPageContent(page);
				
				pdfDocument.finishPage(page);
			}
		}
		
		// The finally block closes the document and restores editing on success and on failure.
		// The catch returns before onWriteFinished, but finally still runs after it.
		try {
			pdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
		}
		catch(IOException e) {
			callback.onWriteFailed(e.toString());
			AppState.editingEnabled = AppState.savedEditingEnabled;
			return;
		}
		finally {
			pdfDocument.close();
			pdfDocument = null;
			AppState.editingEnabled = AppState.savedEditingEnabled;
		}
		
		// Reports exactly the ranges that were asked for as written.
		callback.onWriteFinished(pages);
	}
	
	@Override
	public void onFinish() {
		// Ends the print session by clearing everything that layout and write set. Score altStaves
		// and altPages are dropped so the next print rebuilds them.
		ScoreActivity.scoreExists = false;
		Score.printInstrument = -1;
		AppState.printInstrumentsOnly = false;
		AppState.printPreviewActive = false;
		Score.getInstance().altStaves = null;
		Score.getInstance().altPages = null;
		AppState.editingEnabled = AppState.savedEditingEnabled;
		editingSaved = false;
	}
	
	
	/**
	 * Returns the number of pages to print and prepares the data the draw methods read. For a full
	 * score it is the size of Score pages. For selected instruments, each one gets new staves
	 * copied from its source staves, voice by voice. Notes, chords, tuplets and repeated bars are
	 * placed left to right. The staves go into altStaves under keys from 1000 up, and
	 * layoutPrintPages turns them into altPages. A return of 0 makes onLayout fail.
	 */
	private int computePageCount2(PrintAttributes newAttributes) {
		int pageCount_ = 0;
		
		// Only the first layout in a session records the user's editing flag; editing is then
		// forced off for the whole print.
		if(!editingSaved) {
			AppState.savedEditingEnabled = AppState.editingEnabled;
			editingSaved = true;
		}
		AppState.editingEnabled = false;
		
		if(Score.instrumentNumbers.isEmpty() == true) {
			//print as full-score
			
			AppState.printInstrumentsOnly = false;
			pageCount_ = Score.getInstance().pages.size();
		}
		else {
			//print as instrument staff(s)
			
			AppState.printInstrumentsOnly = true;
			
			// The maps are reused when present so earlier print layouts do not leave stale entries
			// behind.
			if(Score.getInstance().altStaves == null) {
				Score.getInstance().altStaves = new HashMap<>();
			}
			else {
				Score.getInstance().altStaves.clear();
			}
			
			if(Score.getInstance().altPages == null) {
				Score.getInstance().altPages = new HashMap<>();
			}
			else {
				Score.getInstance().altPages.clear();
			}
			
			ArrayList<Integer> instrumentsInStave = new ArrayList<Integer>();
			// Holds every chord note already copied, so a note that getSimultaneousNoteHeads
			// returns again for a later notation is not added twice.
			ArrayList<Notation> placedGraceNotes = new ArrayList<Notation>();
			
			int[] groupCounts = {0, 0};
			
			// This needs at least one stave and a tempo notation on it, because tempoNotation.value
			// is dereferenced below without a null check.
			Stave firstStave = Score.getInstance().staves.get(0);
			// Both notations are read at x = 0.0 from the first stave and copied onto the first
			// new stave of every printed instrument.
			Notation tempoNotation = firstStave.getTempoNotation(firstStave, 0.0f);
			Notation timeSignatureNotation = firstStave.getTempoTextNotation(firstStave, 0.0f);
			
			//get stave tempo-metronome
			float timeSig_A = Articulation.toBeatsPerMinute(Score.initialBar.durationOf(Score.initialBar.getBeats(), Score.initialBar.getBeatUnit()));
			float timeSig_B = ((Articulation) tempoNotation.value).getBpm();
			
			String timeSig_B_String;
			// A tempo text stored on the score takes priority over text derived from the bpm
			// value.
			if(Score.tempoText != null) {
				timeSig_B_String = Score.tempoText;
			}
			else {
				timeSig_B_String = Articulation.toTempoText(timeSig_B);
			}
			
			// These three strings become the value of the kind 10403 notation; the numbers are
			// truncated, so a bpm of 120.7 prints as "120".
			String[] timeSignatureStrings = new String[3];
			timeSignatureStrings[0] = "" + (int)timeSig_B;
			timeSignatureStrings[1] = "" + (int)timeSig_A;
			timeSignatureStrings[2] = timeSig_B_String;
			
			// List of instrument indexes 0 to n-1, in the same order as Score.getInstruments().
			List<InstrumentNonMidi> instruments = Score.getInstruments();
			ArrayList<Integer> list = new ArrayList<Integer>(instruments.size());
			
			int index = 0;
			for(@SuppressWarnings("unused") InstrumentNonMidi instrument : instruments) {
				list.add(index);
				index++;
			}
			
			//state of the skipping of notations counted by measureSignatureSkips()
			int skipCurrent = 0;
			int skipRemaining = 0;
			int skipCount = 0;
			
			//Level1. instruments
			int mapKey = 1000;
			for(int index2 : list) {
				// An unselected instrument gets null entries under its keys, so later keys keep
				// their positions.
				if(Score.instrumentNumbers.contains(index2) == false) {
					//the staff will not be printed, so empty staves are placed in the map "printStaves"
					Score.getInstance().altStaves.put(mapKey, null);
					
					if(instruments.get(index2).midiChannel == 5) {
						Score.getInstance().altStaves.put((mapKey + 1), null);
						mapKey += 2;
					}
					else {
						mapKey++;
					}
					
					continue;
				}
				
				// Entries of -1 in this array are skipped in the stave loop below.
				int[] stavesOfInstrument = Score.getStaveIndexes(index2);
				
				KeySignature keySignature = Score.getInstance().staves.get(stavesOfInstrument[0]).getFollowingKeySignature(0.0f); //fetch first key signature
				
				// Stays set while this instrument's staves are built and is reset to -1 before
				// page layout.
				Score.printInstrument = index2;
				
				if(Score.shortestInstrumentDurations == null) {
					Score.shortestInstrumentDurations = new HashMap<>();
				}
				else {
					Score.shortestInstrumentDurations.clear();
				}
				
				Score.layoutOffset = 0.0f;
				
				InstrumentNonMidi instrumentNonMidi = Score.getInstruments().get(index2);
				
				// Percussion on channel 10 starts three units further right than other
				// instruments.
				float xGlobal = Score.staveStartX;
				
				if(instrumentNonMidi.midiChannel == 10) {
					//add distance to display percussion labels
					xGlobal += Stave.unitSize * 3;
				}
				
				ArrayList<Stave> newStaves = Score.getInstance().createStaves(mapKey, instrumentNonMidi.midiChannel, instrumentNonMidi, xGlobal, keySignature, Score.initialBar, null, null, false);
				
				//add the tempo notation of the first stave to the new stave
				newStaves.get(0).addNote(10400, (Articulation) tempoNotation.value, 0, new PointF(Score.noteStartX, newStaves.get(0).staveY), -1, null, null, false, false, false, false, null);
				
				//add time signature notation to new stave
				if(timeSignatureNotation != null) {
					// Placed one beam span above the stave line.
					newStaves.get(0).addNote(10403, timeSignatureStrings, 0, new PointF(Score.noteStartX, (newStaves.get(0).staveY - Stave.beamSpan)), -1, null, null, false, false, false, true, null);
				}
				
				//instruments printed in this stave
				instrumentsInStave.clear();
				// Only this instrument's program number goes into the kind 10700 notation copied
				// below.
				instrumentsInStave.add(instrumentNonMidi.programNumber);
				
				//Level2. staves of the instrument
				for(int iUpDown : stavesOfInstrument) {
					if(iUpDown == -1) continue;
					
					Stave sourceStave = Score.getInstance().staves.get(iUpDown);
					// The new stave must already hold a time signature. Its right edge is where
					// copied notes start, and without it the page count becomes 0.
					Notation firstTimeSignature = newStaves.get(0).getFollowingTimeSignatureNotation(0.0f);
					if(firstTimeSignature == null) {
						Log.e("ScorePrintDocumentAdptr", "computePageCount() :: firstTimeSignatureInStave was null. Fix!!!");
						return 0;
					}
					float timeSignatureX = firstTimeSignature.position.x;
					
					//the lower stave of a two-stave instrument goes to the second new stave
					float yShift;
					int targetIndex;
					// A mode-7 source stave goes to the second new stave. Its notes are shifted by
					// the distance between its top and the top of the stave above it. For example,
					// tops of 40 and 100 give yShift = 60. It is also placed below the first new
					// stave, and its clef, key and time signature move as far as its lines do.
					if(sourceStave.mode == 7) {
						yShift = sourceStave.scale - Score.getInstance().staves.get(iUpDown - 1).scale;
						targetIndex = 1;
					}
					else {
						yShift = 0.0f;
						targetIndex = 0;
					}
					
					newStaves.get(targetIndex).clefBias = sourceStave.clefBias;
					newStaves.get(targetIndex).dotCount = sourceStave.dotCount;
					if(sourceStave.mode == 7) {
						newStaves.get(targetIndex).scale = newStaves.get(targetIndex - 1).bottomY;
					}
					// staveY is read before layout so that, for a mode 7 stave, the move layout
					// caused can be applied to the stave's positioned items.
					float staveYBefore = newStaves.get(targetIndex).staveY;
					newStaves.get(targetIndex).layout();
					if(sourceStave.mode == 7) {
						newStaves.get(targetIndex).positionByType(newStaves.get(targetIndex), newStaves.get(targetIndex).staveY - staveYBefore);
					}
					
					//Level3. voices
					for(int voice = 0; voice <= sourceStave.voiceCount - 1; voice++) {
						Notation lastAdded = null;
						PointF position = new PointF(timeSignatureX + Notation.widthOf(firstTimeSignature.kind, firstTimeSignature.value), sourceStave.staveY);
						// Notations are copied in sorted order. sortedCopy gives
						// measureSignatureSkips the same order to look ahead from the current
						// index.
						List sortedNotations = new ArrayList<>(sourceStave.bars.get(voice).values());
						Collections.sort(sortedNotations);
						ArrayList sortedCopy = new ArrayList<>(sortedNotations);
						int notationIndex = -1;
						
						for(Notation notation : (List<Notation>) sortedNotations) {
							notationIndex++;
							
							// A pending skip consumes notations here before any of them can be
							// copied.
							if(skipCount > 0) {
								if(skipRemaining > 0) {
									skipRemaining--;
									skipCurrent = 1;
								}
								else if(skipRemaining == 0 && skipCurrent == 0) {
									skipCurrent = 1;
									skipRemaining = skipCount;
								}
								else if(skipRemaining == 0 && skipCurrent != 0) {
									skipCurrent = 0;
									skipCount = 0;
								}
							}
							else {
								skipCurrent = 0;
							}
							
							if(skipCurrent != 0) {
								continue;
							}
							
							// Only notations right of the time signature are copied. A kind 10310
							// right after a kind 0 note whose value is above 220110 is dropped.
							if(notation.position.x > timeSignatureX && (notation.kind != 10310 || lastAdded == null || lastAdded.kind != 0 || ((Integer) lastAdded.value).intValue() <= 220110)) {
								// A kind 10310 is also dropped when it follows a 10310, 10100 or
								// 10200 already added.
								if(notation.kind == 10310 && lastAdded != null) {
									if(lastAdded.kind == 10310 || lastAdded.kind == 10100) {
										continue;
									}
									if(lastAdded.kind == 10200) {
										continue;
									}
								}
								if(notation.kind == 301) {
									continue;
								}
								if(notation.kind == 10100) {
									continue;
								}
								if(notation.kind == 10200) {
									continue;
								}
								
								// Kind 10700 and 10600 are pinned to the note start x instead of
								// the running position, so they do not move it forward.
								if(notation.kind == 10700) {
									lastAdded = newStaves.get(targetIndex).addNote(10700, instrumentNonMidi, notation.voice, new PointF(Score.noteStartX, sourceStave.staveY), -1, instrumentsInStave, null, false, false, true, true, null);
								}
								else if(notation.kind == 10600) {
									if(sourceStave.mode != 7 || sourceStave.mode != 8) {
										lastAdded = newStaves.get(targetIndex).addNote(10600, instrumentNonMidi, notation.voice, new PointF(Score.noteStartX, sourceStave.staveY - Stave.nameOffset), -1, null, null, false, false, false, true, null);
									}
								}
								else if(notation.kind == 0) {
									// The first head of a chord is placed by value rules; the rest
									// share its x.
									if(!placedGraceNotes.contains(notation)) {
										if(position.x < timeSignatureX) {
											position.x = timeSignatureX + Notation.widthOf(firstTimeSignature.kind, firstTimeSignature.value);
										}
										
										ArrayList<Notation> chordNotes;
										// A value above 220110 is copied alone; any other value
										// brings its simultaneous note heads with it.
										if(((Integer) notation.value).intValue() > 220110) {
											chordNotes = new ArrayList<>(1);
											chordNotes.add(notation);
										}
										else {
											chordNotes = sourceStave.getSimultaneousNoteHeads(notation);
										}
										
										int chordIndex = 0;
										for(Notation chordNote : chordNotes) {
											// Moves from source coordinates to the new stave: with
											// y = 130, scale = 100, staveStartX = 20 and no shift,
											// the head lands at y = 50.
											position.y = chordNote.position.y - sourceStave.scale + Score.staveStartX + yShift;
											
											if(chordIndex == 0) {
												int noteValue = (Integer) chordNote.value;
												if(noteValue > 220110) {
													if(lastAdded == null) {
														// With nothing added yet, the first note after x = 0
														// in this voice serves as the reference.
														lastAdded = newStaves.get(targetIndex).findNoteAfterInStaff(voice, 0.0f);
													}
													// Searching half a unit past the reference includes
													// the reference note itself, while kind 301 is
													// passed over.
													Notation previousNote = newStaves.get(targetIndex).findNoteBeforeExcluding(voice, lastAdded.position.x + Stave.unitSize * 0.5f, 301);
													if(previousNote != null && previousNote.kind == 0 && ((Integer) previousNote.value).intValue() > 220110) {
														HashMap<String, Integer> noteParts = TupletHelper.getTupletValues2(noteValue);
														HashMap<String, Integer> previousParts = TupletHelper.getTupletValues2(((Integer) previousNote.value).intValue());
														// The previous note's group continues while its
														// index 3 part is below its index 0 part. This note
														// then takes that part plus one under the previous
														// group id. Otherwise it starts a new group from its
														// value without the group id.
														if(previousParts.get(TupletHelper.valueKeys[3]).intValue() < previousParts.get(TupletHelper.valueKeys[0]).intValue()) {
															noteValue = TupletHelper.composeTupletId(TupletHelper.encodeTuplet(previousParts.get(TupletHelper.valueKeys[0]).intValue(),
																	previousParts.get(TupletHelper.valueKeys[1]).intValue(),
																	previousParts.get(TupletHelper.valueKeys[2]).intValue(),
																	previousParts.get(TupletHelper.valueKeys[3]).intValue() + 1,
																	noteParts.get(TupletHelper.valueKeys[4]).intValue()),
																	TupletHelper.getTupletGroupId((Integer) previousNote.value));
														}
														else if(previousParts.get(TupletHelper.valueKeys[3]) == previousParts.get(TupletHelper.valueKeys[0])) {
															noteValue = TupletHelper.buildTupletNotation(Integer.valueOf(TupletHelper.stripTupletGroupId(noteValue)));
														}
													}
													else {
														noteValue = TupletHelper.buildTupletNotation(Integer.valueOf(TupletHelper.stripTupletGroupId(noteValue)));
													}
												}
												
												// Even values above 220110 move down by half a unit
												// per line offset: offset 2 with unitSize 10 adds
												// 10.
												if(noteValue > 220110 && noteValue % 2 == 0) {
													int lineOffset = Notation.lineOffsetOf(sourceStave, notation);
													position.y = lineOffset * (Stave.unitSize * 0.5f) + position.y;
												}
												
												lastAdded = newStaves.get(targetIndex).addNote(chordNote.kind, Integer.valueOf(noteValue), chordNote.voice, new PointF(position.x, position.y), chordNote.index, chordNote.drawCommands, chordNote.annotations, false, false, true, true, null);
												
												// Several heads keep the same x. A value above
												// 220110 advances from the last element in the
												// voice, which may differ from the added note.
												// Anything else advances past the added note's
												// width.
												if(chordNotes.size() > 1) {
													position.x = lastAdded.position.x;
												}
												else if(noteValue > 220110) {
													Notation lastInVoice = newStaves.get(targetIndex).getLastElementInLayer(notation.voice);
													if(lastInVoice == null) {
														lastInVoice = lastAdded;
													}
													position.x = lastInVoice.position.x + lastInVoice.width;
													lastAdded = lastInVoice;
												}
												else {
													position.x = lastAdded.position.x + lastAdded.width;
												}
											}
											else {
												lastAdded = newStaves.get(targetIndex).addNote(chordNote.kind, chordNote.value, chordNote.voice, new PointF(position.x, position.y), chordNote.index, chordNote.drawCommands, null, true, false, true, true, null);
												
												// Only the last head of a chord moves the x forward
												// by its width.
												if(chordIndex < chordNotes.size() - 1) {
													position.x = lastAdded.position.x;
												}
												else {
													position.x = lastAdded.position.x + lastAdded.width;
												}
											}
											
											chordIndex++;
											placedGraceNotes.add(chordNote);
										}
									}
								}
								else if(notation.kind == 500) {
									if(((Integer) notation.value).intValue() == 520) {
										int[] skips;
										// With several voices, the run is measured only if every
										// notation in the voice's bar has value 520. For mode 6
										// and 7 staves, the neighbouring stave's bar is checked as
										// well.
										if(sourceStave.voiceCount > 1) {
											ArrayList<Notation> barNotations = new ArrayList<Notation>();
											Notation barBreak = sourceStave.findBreak(notation.voice, notation.position.x);
											barNotations.addAll(sourceStave.getVoiceNotationsInBar(barBreak));
											
											if(sourceStave.mode == 6) {
												barNotations.addAll(Score.getInstance().staves.get(sourceStave.selectedIndex + 1).getVoiceNotationsInBar(barBreak));
											}
											else if(sourceStave.mode == 7) {
												barNotations.addAll(Score.getInstance().staves.get(sourceStave.selectedIndex - 1).getVoiceNotationsInBar(barBreak));
											}
											else if(sourceStave.mode == 8) {
												//
											}
											
											boolean allSame = true;
											for(Notation barNotation : barNotations) {
												if(((Integer) barNotation.value).intValue() != 520) {
													allSame = false;
													break;
												}
											}
											
											if(allSame) {
												skips = measureSignatureSkips(sourceStave, voice, sortedCopy, notationIndex + 1);
											}
											else {
												skips = new int[]{0, 0};
											}
										}
										else {
											skips = measureSignatureSkips(sourceStave, voice, sortedCopy, notationIndex + 1);
										}
										
										// When a run is found, one value 525 notation stands for
										// it, carrying the run length plus one. For skips {3, 2},
										// skipCount becomes 2 and the list holds 3.
										int skipLength = skips[1];
										if(skipLength > 0) {
											skipCount = skips[0] - 1;
											List<Integer> skipValues = new ArrayList<Integer>(1);
											skipLength++;
											skipValues.add(skipLength);
											float notationY = notation.position.y - sourceStave.scale + Score.staveStartX + yShift;
											// Stave mode 10 places items three units lower than
											// other modes.
											position.y = (sourceStave.mode == 10 ? Stave.unitSize * 3.0f : 0.0f) + notationY;
											lastAdded = newStaves.get(targetIndex).addNote(notation.kind, Integer.valueOf(525), notation.voice, new PointF(position.x, position.y), notation.index, skipValues, null, false, false, false, false, null);
											position.x = lastAdded.position.x + lastAdded.width;
										}
										else {
											skipCount = 0;
											float notationY = notation.position.y - sourceStave.scale + Score.staveStartX + yShift;
											position.y = (sourceStave.mode == 10 ? Stave.unitSize * 3.0f : 0.0f) + notationY;
											lastAdded = newStaves.get(targetIndex).addNote(notation.kind, notation.value, notation.voice, new PointF(position.x, position.y), notation.index, notation.drawCommands, notation.annotations, false, false, false, true, null);
											position.x = lastAdded.position.x + lastAdded.width;
										}
									}
									else {
										float notationY = notation.position.y - sourceStave.scale + Score.staveStartX + yShift;
										position.y = (sourceStave.mode == 10 ? Stave.unitSize * 3.0f : 0.0f) + notationY;
										lastAdded = newStaves.get(targetIndex).addNote(notation.kind, notation.value, notation.voice, new PointF(position.x, position.y), notation.index, notation.drawCommands, notation.annotations, false, false, false, true, null);
										position.x = lastAdded.position.x + lastAdded.width;
									}
								}
								else if(notation.kind == 10310) {
									float notationY = notation.position.y - sourceStave.scale + Score.staveStartX + yShift;
									position.y = (sourceStave.mode == 10 ? Stave.unitSize * 3.0f : 0.0f) + notationY;
									Notation added = newStaves.get(targetIndex).addNote(notation.kind, notation.value, notation.voice, new PointF(position.x, position.y), notation.index, notation.drawCommands, null, false, false, false, false, null);
									lastAdded = newStaves.get(targetIndex).getLastElementInLayer(notation.voice);
									if(lastAdded == null) {
										lastAdded = added;
									}
									position.x = lastAdded.position.x + lastAdded.width;
								}
								else {
									float notationY = notation.position.y - sourceStave.scale + Score.staveStartX + yShift;
									position.y = (sourceStave.mode == 10 ? Stave.unitSize * 3.0f : 0.0f) + notationY;
									lastAdded = newStaves.get(targetIndex).addNote(notation.kind, notation.value, notation.voice, new PointF(position.x, position.y), notation.index, notation.drawCommands, null, false, false, false, false, null);
									position.x = lastAdded.position.x + lastAdded.width;
								}
							}
						}
					}
					
					// A stave filled from a mode 7 source is stored under the instrument's second
					// key.
					Score.getInstance().altStaves.put(targetIndex == 1 ? mapKey + 1 : mapKey, newStaves.get(targetIndex));
				}
				
				if(instrumentNonMidi.midiChannel == 5) {
					mapKey += 2;
				}
				else {
					mapKey++;
				}
			}
			
			// Page layout runs with no instrument selected, and its page count is the size of
			// altPages.
			Score.printInstrument = -1;
			Score.layoutPrintPages();
			pageCount_ = Score.getInstance().altPages.size();
		}
		return pageCount_;
	}
	
	/**
	 * Scans notations from start and returns {roundLength, repetitionCount}. Each kind 500, value
	 * 520 bar whose content has no kind 0, 10000, 10100 or 10200 item raises both counts. The same
	 * holds for a kind 500 with any other value. For mode 6 and 7 staves, the neighbouring stave's
	 * bar also counts. Any other notation whose next notation is such a bar raises only
	 * roundLength. The scan stops at the first blocking bar, at a notation not followed by a value
	 * 520 bar, or at the end. Three clear value 520 bars in a row give {3, 3}.
	 */
	private int[] measureSignatureSkips(Stave stave, int staff, List<Notation> notation, int start) {
		int[] result = new int[2];
		int roundLength = 0;
		int repetitionCount = 0;
		
		int index = start;
		
		while(index < notation.size()) {
			Notation xNotationTester = notation.get(index);
			
			if((xNotationTester.kind == 500) && ((int)xNotationTester.value == 520)) {
				ArrayList<Notation> sNotations = new ArrayList<Notation>();
				
				// The bar is taken from the break at this notation's x, so all of that bar's
				// notations are checked, not only the ones after it.
				Notation exactBreak = stave.findBreak(staff, xNotationTester.position.x);
				
				sNotations.addAll(stave.getNotationsInBar(exactBreak));
				
				if(stave.mode == 6) {
					//notation of the neighbouring staff of the same measure
					sNotations.addAll(Score.getInstance().staves.get(stave.selectedIndex + 1).getNotationsInBar(exactBreak));
				}
				else if(stave.mode == 7) {
					//notation of the neighbouring staff of the same measure
					sNotations.addAll(Score.getInstance().staves.get(stave.selectedIndex - 1).getNotationsInBar(exactBreak));
				}
				else if(stave.mode == 8) {
					//
				}
				
				boolean isBreak = false;
				
				for(Notation noteOnStaff : sNotations) {
					if(
						(noteOnStaff.kind == 0) ||
						((noteOnStaff.kind == 500) && ((int)noteOnStaff.value != 520)) ||
						(noteOnStaff.kind == 10000) ||
						(noteOnStaff.kind == 10100) ||
						(noteOnStaff.kind == 10200)
					) {
						isBreak = true;
						break;
					}
				}
				
				if(isBreak) {
					result[0] = roundLength;
					result[1] = repetitionCount;
					return result;
				}
				repetitionCount++;
				
				roundLength++;
			}
			else {
				// For other notations, the next notation in the same staff decides whether the
				// scan goes on.
				Notation referenceNote = stave.findNextNotation(staff, xNotationTester.position.x);
				if(((referenceNote != null) && (referenceNote.kind == 500)) && ((int)referenceNote.value == 520)) {
					ArrayList<Notation> sNotations = new ArrayList<Notation>();
					
					Notation exactBreak = stave.findBreak(staff, referenceNote.position.x);
					
					sNotations.addAll(stave.getNotationsInBar(exactBreak));
					
					if(stave.mode == 6) {
						//notation of the neighbouring staff of the same measure
						sNotations.addAll(Score.getInstance().staves.get(stave.selectedIndex + 1).getNotationsInBar(exactBreak));
					}
					else if(stave.mode == 7) {
						//notation of the neighbouring staff of the same measure
						sNotations.addAll(Score.getInstance().staves.get(stave.selectedIndex - 1).getNotationsInBar(exactBreak));
					}
					else if(stave.mode == 8) {
						//
					}
					
					boolean isBreak = false;
					
					for(Notation noteOnStaff : sNotations) {
						if(
							(noteOnStaff.kind == 0) ||
							((noteOnStaff.kind == 500) && ((int)noteOnStaff.value != 520)) ||
							(noteOnStaff.kind == 10000) ||
							(noteOnStaff.kind == 10100) ||
							(noteOnStaff.kind == 10200)
						) {
							isBreak = true;
							break;
						}
					}
					
					if(isBreak) {
						result[0] = roundLength;
						result[1] = repetitionCount;
						return result;
					}
					
					roundLength++;
				}
				else {
					break;
				}
			}
			
			index++;
		}
		
		result[0] = roundLength;
		result[1] = repetitionCount;
		return result;
	}
	
	/**
	 * Both range ends are inclusive, so a range of 2 to 4 holds pages 2, 3 and 4. An empty array
	 * holds no page.
	 */
	private boolean isPageInRanges(PageRange[] pageRanges, int page) {
		boolean isInPages = false;
		for(int i = 0; i < pageRanges.length; i++) {
			if((page >= pageRanges[i].getStart()) && (page <= pageRanges[i].getEnd())) {
				isInPages = true;
				break;
			}
		}
		return isInPages;
	}
	
	/**
	 * The one-based page number chosen in onWrite selects the page to draw. Which drawing method
	 * runs depends on the flag set by computePageCount2.
	 */
	private void drawPageContent(PdfDocument.Page page) {
		if(AppState.printInstrumentsOnly) {
			AppState.scoreView.drawPrintPageInstruments2(page.getCanvas(), page.getInfo().getPageNumber());
		}
		else {
			AppState.scoreView.drawPrintPage2(page.getCanvas(), page.getInfo().getPageNumber());
		}
	}
	
}
