package unnamed;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.util.Log;
import com.velmefen.scorefastfree.OptionsView;
import com.velmefen.scorefastfree.R;
import com.velmefen.scorefastfree.ScoreView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Stave {
    public static float unitSize;
    public static float unitWidth;
    public static float unitHeight;
    public static float lineSpacing;
    public static int staveCount;
    public static float leftMargin;
    public static float rightMargin;
    public static float topMargin;
    public static float clefWidth;
    public static float keySignatureWidth;
    public float scale;
    public int mode = 0;
    public int selectedIndex = -1;
    public int maxWidth = 100;
    public List<Map<Integer, Notation>> bars = new ArrayList<>();
    public float staveY;
    public int defaultLineSpacing = 20;
    public int bottomMargin = 120;
    public int currentKeySignature = 0;
    public int bottomMargin2 = 64;
    public int ledgerSpacing = 128;
    public int barSpacing3 = 33;
    public int voiceCount = 1;
    public int clefType = 0;
    public float topY;
    public float bottomY;
    public InstrumentNonMidi instrument;
    public final float baseLevel;
    
    private void replaceKeySignature2(Stave my_stave, int voice, Notation notation, KeySignature keySignature, float f) {
    	Score.getInstance().beginEdit();
        PointF this_point = notation.position;
        KeySignature previousKeySignature = ((KeySignature) notation.value);
        Notation grace_note = my_stave.findGraceNoteBeforeAnyStaff(notation.position.x);
        // These are the defaults for a stave that has no preceding grace note, or when
        // AppState.useNonMidi is off. In those cases both signatures are copied as written, with
        // no transposition.
        KeySignature k2a = new KeySignature(0L, 0L, previousKeySignature.getFifths(), previousKeySignature.getKey());
        KeySignature k3a = new KeySignature(0L, 0L, keySignature.getFifths(), keySignature.getKey());

        if (grace_note != null) {
        	InstrumentNonMidi InstrumentNonMidi = ((InstrumentNonMidi) grace_note.value);
        	if (AppState.useNonMidi) {
	        	if (InstrumentNonMidi != null) {
	        		if (InstrumentNonMidi.velocity != 0) {
	        			k2a = new KeySignature(0L, 0L, previousKeySignature.getFifths(), previousKeySignature.getKey());
	        			// The velocity is negated here, while addKeySignatureToStave transposes by
	        			// +velocity. The two shifts cancel, so the signature stored on the stave
	        			// ends up untransposed.
	        			k2a.transpose(InstrumentNonMidi.velocity * -1);
						k3a = new KeySignature(0L, 0L, keySignature.getFifths(), keySignature.getKey());
						k3a.transpose(InstrumentNonMidi.velocity * -1);
	        		} else {
	        			k2a = new KeySignature(0L, 0L, previousKeySignature.getFifths(), previousKeySignature.getKey());
						k3a = new KeySignature(0L, 0L, keySignature.getFifths(), keySignature.getKey());
	        		}
	        	} else {
	        		// ** DEBUG **
	        		Log.e("Stave", "replaceKeySignature() :: previousInstrumentNonMidi was null. Fix!");
	        	}
        	}
        } else {
			// ** DEBUG **
			Log.e("Stave", "replaceKeySignature() :: previousInstrument was null. Fix!");
        }
        
        Score score = Score.getInstance();
        Notation notation_type10310_2 = my_stave.findPrecedingType10310(f);
        int bar_number = notation_type10310_2.getBarNumber(notation_type10310_2);
        float offset_for_bar = Score.getInstance().offsetForBar(this_point.x, bar_number);
        KeySignature replacedKeySignature = null;

        for (Stave stave : score.staves.values()) {
            PointF point = new PointF(f, stave.staveY);

            // The change is handled only when f lies within 0.2 unit sizes of the existing key
            // signature on either side. With unitSize 20 the window is ±4, so a tap anywhere from
            // x-4 to x+4 counts as replacing it.
            if (notation.position.x - (0.2F * Stave.unitSize) <= f && f <= notation.position.x + (0.2F * Stave.unitSize)) {
                Notation notation_6 = stave.findPrecedingType10310(this_point.x);
                if (notation_6 != null && notation_6.getBarNumber(notation_6) == bar_number) {
                	// The bar is pulled back by its current offset before the old signature is
                	// restored and the new one added. Adding then re-widens it by the new
                	// signature's spacing, so the old width is not counted twice.
                	shiftAllLayersAfter(stave, this_point.x, -offset_for_bar);

                    for (int layerIndex = 0; layerIndex < stave.voiceCount; layerIndex++) {
                    	Map<Integer, Notation> notation_map = stave.bars.get(layerIndex);

	                    for (Integer notationIndex : notation_map.keySet()) {
	                        Notation _notation = notation_map.get(notationIndex);
	                        // 10100 marks a key signature notation. A match must lie strictly
	                        // within one unit size of the tapped signature.
	                        if (_notation.kind == 10100 && _notation.position.x > notation.position.x - Stave.unitSize && _notation.position.x < notation.position.x + Stave.unitSize) {
	                            // Only the first matching signature across all staves and layers
	                            // is kept as the replaced one. It is later written to history as
	                            // the old value.
	                            if (replacedKeySignature == null) {
	                                replacedKeySignature = ((KeySignature) _notation.value);
	                                Notation replacedKeySignaturePreviousGraceNote = stave.findGraceNoteBeforeAnyStaff(_notation.position.x);
	                                KeySignature k2b = new KeySignature(0L, 0L, replacedKeySignature.getFifths(), replacedKeySignature.getKey());

	                                if (replacedKeySignaturePreviousGraceNote != null) {
	                                	InstrumentNonMidi replacedKeySignaturePreviousInstrumentNonMidi = ((InstrumentNonMidi) replacedKeySignaturePreviousGraceNote.value);
	                                	if (AppState.useNonMidi) {
		            		        		if (replacedKeySignaturePreviousInstrumentNonMidi != null) {
		            		        			if (replacedKeySignaturePreviousInstrumentNonMidi.velocity != 0) {
		            		        				k2b = new KeySignature(0L, 0L, replacedKeySignature.getFifths(), replacedKeySignature.getKey());
		            		        				k2b.transpose(replacedKeySignaturePreviousInstrumentNonMidi.velocity * -1);
		            		        			} else {
		            		        				k2a = new KeySignature(0L, 0L, replacedKeySignature.getFifths(), replacedKeySignature.getKey());
		            		        			} 
		            		        		} else {
		            		        			// ** DEBUG **
		            		        			Log.e("Stave", "replaceKeySignature() :: replacedKeySignaturePreviousInstrumentNonMidi was null. Fix!");
		            		        		}
	                                	}
	                                } else {
	                                	Log.e("Stave", "replaceKeySignature() :: replacedKeySignaturePreviousInstrument was null. Fix!");
	                                }
	                            }
	
	                            // Restore previously hidden notation.
	                            _notation.visible = true;
	                            // The restored signature is now visible again. This drops the
	                            // first other notation in the same voice with the same label near
	                            // it, so the position keeps a single copy.
	                            removeOverlappingNote(stave, _notation);
	                            // At most one key signature is processed per layer.
	                            break;
	                        }
	                    }
                    }
                }
            }

            // A stave with fewer voices than the requested voice receives the signature on voice
            // 0. Every stave gets it, with onlySpecifiedStaff false so all of its layers are
            // covered.
            addKeySignatureToStave(stave, stave.voiceCount > voice ? voice : 0, point, k2a, k3a, true, false, bar_number, false);
        }

        Score.getInstance().relayoutBar(my_stave, bar_number);
        
        if (Score.pendingShift > 0.0F) {
            // An existing pending shift grows by however much the bar's offset changed. For
            // example, an offset going from 30 to 45 with pendingShift 10 gives 25.
            Score.pendingShift = Score.getInstance().offsetForBar(this_point.x, bar_number) - offset_for_bar + Score.pendingShift;
        }

        // #### History ####
		if (!AppState.simpleMode) {
			// History row type 40 records an added key signature and 41 a replaced one. The 41 row
			// carries the old fifths and key before the new ones, all joined by "YY".
			int key_sig_index = 40;
			String history_value = keySignature.getFifths() + "YY" + keySignature.getKey();
			if (replacedKeySignature != null) {
				key_sig_index = 41;
				history_value = replacedKeySignature.getFifths() + "YY" + replacedKeySignature.getKey() + "YY" + keySignature.getFifths() + "YY" + keySignature.getKey();
			}
			// The x and topY values are stored unscaled, so replaying history does not depend on
			// the zoom at the time of recording.
			String row_ids = HistoryUtil.addRow2(key_sig_index, my_stave.selectedIndex + "_" + voice + "_10100_" + history_value + "_" + ScoreAppUtil.unscaleValue(f) + "_" + ScoreAppUtil.unscaleValue(my_stave.topY) + "_-1");
			HistoryUtil.splitRowIds(row_ids);
		}

        // The selection and cached value are cleared before redrawing, so no stale selection
        // survives the bar relayout.
        ScoreView.selectedIndex = -1;
        ScoreView.cachedValue = null;
        AppState.scoreView.invalidate();
        OptionsView.clearSelection2();
        AppState.optionsView.redraw();
    }
    
    /**
     * Removes at most one notation: the first one in the same voice whose label matches without
     * regard to case and whose x lies strictly within one unit size. _key stays -1 when nothing
     * matches.
     */
    private void removeOverlappingNote(Stave myStave, Notation notation) {
		Map<Integer, Notation> notations = myStave.bars.get(notation.voice);
		int _key = -1;
		
		for (Integer key : notations.keySet()) {
			Notation _notation = notations.get(key);
			if (
				_notation.label.equalsIgnoreCase(notation.label) && 
				_notation.position.x > notation.position.x - unitSize && 
				_notation.position.x < notation.position.x + unitSize
			) {
				_key = key;
				break;
			}
		}
		
		if (_key > -1) {
			notations.remove(_key);
		}
	}
    
    /**
     * Adds keySignature in every layer whose preceding bar line belongs to bar_number. With
     * onlySpecifiedStaff set, only the given voice is used. previousKeySignature is the one in
     * force before the change, and a null value means none is known. The method returns the
     * notation added in the last layer, or null if no layer received one.
     */
    protected Notation addKeySignatureToStave(Stave stave, int voice, PointF point, KeySignature keySignature, KeySignature previousKeySignature, boolean shiftAfter, boolean enableMode, int bar_number, boolean onlySpecifiedStaff) {
        Notation notation = null;
        
		for (int layer = 0; layer < stave.voiceCount; layer++) {
			if (!onlySpecifiedStaff || (onlySpecifiedStaff && layer == voice)) {
		        int accidentalLabel = 0;
		        Notation previousBarLine = stave.findPrecedingType10310InLayer(layer, point.x);
		        
		        if (previousBarLine != null) {
		        	int previous_bar_number = previousBarLine.getBarNumber(previousBarLine);
		        	// Layers whose preceding bar line belongs to another bar are left unchanged.
		        	if (previous_bar_number == bar_number) {
		        		int boleanValue = 0; // false
		        		KeySignature k2 = null;
		        		KeySignature k3 = null;
		        		
						Notation grace_note = stave.findGraceNoteBeforeAnyStaff(point.x);
						if (grace_note != null) {
							InstrumentNonMidi InstrumentNonMidi = ((InstrumentNonMidi) grace_note.value);
							if (AppState.useNonMidi) {
								if (InstrumentNonMidi != null) {
									if (InstrumentNonMidi.velocity != 0) {
										k2 = new KeySignature(0L, 0L, keySignature.getFifths(), keySignature.getKey());
										// The transposition is by +velocity, the opposite of the
										// negated shift applied in replaceKeySignature2.
										k2.transpose(InstrumentNonMidi.velocity);
										if (previousKeySignature != null) {
											k3 = new KeySignature(0L, 0L, previousKeySignature.getFifths(), previousKeySignature.getKey());
											k3.transpose(InstrumentNonMidi.velocity);
										}
									} else {
										k2 = new KeySignature(0L, 0L, keySignature.getFifths(), keySignature.getKey());
										if (previousKeySignature != null) {
											k3 = new KeySignature(0L, 0L, previousKeySignature.getFifths(), previousKeySignature.getKey());
										}
									}
								} else {
									Log.e("Stave", "addKeySignatureToSpecifiedStaveOnly() :: previousInstrumentNonMidi was null. Fix!");
								}
							} else {
								k2 = new KeySignature(0L, 0L, keySignature.getFifths(), keySignature.getKey());
								if (previousKeySignature != null) {
									k3 = new KeySignature(0L, 0L, previousKeySignature.getFifths(), previousKeySignature.getKey());
								}
							}
						} else {
							Log.e("Stave", "addKeySignatureToSpecifiedStaveOnly() :: previousInstrument was null. Fix!");
						}
						
		            	if (shiftAfter) {
		        			// The default spacing is the width for k3's accidentals alone. It is
		        			// widened below when a leading natural is needed.
		        			float spacing = Notation.spacingFor(k3.getFifths(), null);
		        			Notation addLeadingNaturalNotation = stave.findPrecedingType10100InLayer(layer, point.x);
		        			KeySignature kcheck = null;
		        			if (addLeadingNaturalNotation != null) {
		        				kcheck = ((KeySignature) addLeadingNaturalNotation.value);
		        			}
		        			
		        			// Changing to a key with no accidentals needs the old signature drawn
		        			// as cancelling naturals. The label encodes the old key: 10110 plus
		        			// the count for sharps, 10120 plus the count for flats. So -3 gives
		        			// 10123 and 2 gives 10112. Values outside -7..7 give 0.
		        			if (k3.getFifths() == 0) {
		        				// Add key/leading natural symbol
		        				if (kcheck != null) {
		        					boleanValue = 1;
		        					// Accidental labels: 10110 + sharps, 10120 + flats.
		        					switch (kcheck.getFifths()) {
		        						case -7: {
		        							accidentalLabel = 10127;
		        						}
		        							break;
		        						case -6: {
		        							accidentalLabel = 10126;
		        						}
		        							break;
		        						case -5: {
		        							accidentalLabel = 10125;
		        						}
		        							break;
		        						case -4: {
		        							accidentalLabel = 10124;
		        						}
		        							break;
		        						case -3: {
		        							accidentalLabel = 10123;
		        						}
		        							break;
		        						case -2: {
		        							accidentalLabel = 10122;
		        						}
		        							break;
		        						case -1: {
		        							accidentalLabel = 10121;
		        						}
		        							break;
		        						case 0: {
		        							accidentalLabel = 10110;
		        						}
		        							break;
		        						case 1: {
		        							accidentalLabel = 10111;
		        						}
		        							break;
		        						case 2: {
		        							accidentalLabel = 10112;
		        						}
		        							break;
		        						case 3: {
		        							accidentalLabel = 10113;
		        						}
		        							break;
		        						case 4: {
		        							accidentalLabel = 10114;
		        						}
		        							break;
		        						case 5: {
		        							accidentalLabel = 10115;
		        						}
		        							break;
		        						case 6: {
		        							accidentalLabel = 10116;
		        						}
		        							break;
		        						case 7: {
		        							accidentalLabel = 10117;
		        						}
		        							break;
		        						default: {
		        							accidentalLabel = 0;
		        						}
		        							break;
		        					}
		        					spacing = Notation.spacingFor(k3.getFifths(), kcheck);
		        				}
		        			}
		    				// When the bar already holds an identical signature, nothing is
		    				// shifted, applied or added, so repeating the same change does not
		    				// widen the bar again.
		    				if (!isKeySignatureSame(stave, layer, k3, previousBarLine)) {
								shiftLayerAfter(stave, layer, point.x - 1, spacing);
		    				}
		        		} else {
		        			boleanValue = 0;
		        		}
		
		        		// Notes are re-spelled only up to the first key signature after the next
		        		// bar line. Beyond it, that signature governs.
		        		Notation followingBarNotation2 = stave.findFollowingType10310InLayer(layer, point.x);
		            	Notation followingKeySignature = null;
		            	if (followingBarNotation2 != null) {
		            		followingKeySignature = stave.findFollowingType10100InLayer(layer, followingBarNotation2.position.x);
		            	}
		        		
		            	// Apply new key signature.
		            	if (shiftAfter) {
			    			if (!isKeySignatureSame(stave, layer, k3, previousBarLine)) {
				                applyKeySignatureToNotes(stave, layer, point.x, k2, k3, followingKeySignature);
			    			}
		            	} else {
		            		KeySignature previousKeySignature2 = stave.getPrecedingType10100Data(previousBarLine.position.x);
		            		KeySignature k5 = null;
		            		if (previousKeySignature2 != null) {
		            			k5 = new KeySignature(0L, 0L, previousKeySignature2.getFifths(), previousKeySignature2.getKey());
		            		} else {
		            			Log.e("Stave", "addKeySignatureToSpecifiedStaveOnly() :: previousKeySignature was null. Fix!");
		            		}
            				// Without a shift, notes are re-spelled from the bar line itself,
            				// against the signature in force there.
            				applyKeySignatureToNotes(stave, layer, previousBarLine.position.x, k2, k5, followingKeySignature);
		            	}
		
		                // Add opening key signature.
		    			if (shiftAfter) {
			    			if (!isKeySignatureSame(stave, layer, k3, previousBarLine)) {
								ArrayList<Integer> drawCommands = null;
		            			// The draw commands are 10109 followed by the cancelled key's
		            			// label. A fresh list is handed to addNote.
		            			if (boleanValue != 0) {
		            				drawCommands = new ArrayList<Integer>();
		                    		drawCommands.add(10109);
		                    		drawCommands.add(accidentalLabel);
		            			}
		            			notation = stave.addNote(10100, new KeySignature(0L, 0L, k3.getFifths(), k3.getKey()), layer, new PointF(point.x, point.y), -1, (drawCommands != null ? new ArrayList<Integer>(drawCommands) : null), null, false, false, enableMode, false, null);
			    			}
		    			}
	
		    			if (previousKeySignature != null) {
		    				KeySignatureNonMidi keySignatureNonMidi = new KeySignatureNonMidi(previousKeySignature.getKey(), previousKeySignature.getFifths());
		    				// The key in force before the change is recorded against the preceding
		    				// bar's number.
		    				Score.putKeySignature(Integer.valueOf(previous_bar_number), keySignatureNonMidi);
		            	}
		    			
		    			// Update the leading natural of the following key signature.
		    			if (boleanValue == 0 && followingKeySignature != null && followingKeySignature.drawCommands != null && !followingKeySignature.drawCommands.isEmpty() && followingKeySignature.drawCommands.contains(10109)) {
		            		// Remove the old accidental label.
		            		if (followingKeySignature.drawCommands.contains(10110)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10110)); } else 
		            		if (followingKeySignature.drawCommands.contains(10111)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10111)); } else 
		            		if (followingKeySignature.drawCommands.contains(10112)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10112)); } else 
		            		if (followingKeySignature.drawCommands.contains(10113)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10113)); } else 
		            		if (followingKeySignature.drawCommands.contains(10114)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10114)); } else 
		            		if (followingKeySignature.drawCommands.contains(10115)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10115)); } else 
		            		if (followingKeySignature.drawCommands.contains(10116)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10116)); } else 
		            		if (followingKeySignature.drawCommands.contains(10117)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10117)); } else 
		            		if (followingKeySignature.drawCommands.contains(10121)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10121)); } else 
		            		if (followingKeySignature.drawCommands.contains(10122)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10122)); } else 
		            		if (followingKeySignature.drawCommands.contains(10123)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10123)); } else 
		            		if (followingKeySignature.drawCommands.contains(10124)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10124)); } else 
		            		if (followingKeySignature.drawCommands.contains(10125)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10125)); } else 
		            		if (followingKeySignature.drawCommands.contains(10126)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10126)); } else 
		            		if (followingKeySignature.drawCommands.contains(10127)) { followingKeySignature.drawCommands.remove(Integer.valueOf(10127)); }
		            		
		            		int fifths_key = 0;
		            		if (previousKeySignature == null) {
		            			previousKeySignature = stave.getPrecedingType10100DataInLayer(layer, point.x);
		            		}
		            		// fifths_key is the number of accidentals regardless of sign. For
		            		// example, -4 adds 10124 and gives 4.
		            		switch (previousKeySignature.getFifths()) {
			                    case -7: {
			                    	followingKeySignature.drawCommands.add(10127);
			                    	fifths_key = 7;
			                    }
			                    	break;
			                    case -6: {
			                    	followingKeySignature.drawCommands.add(10126);
			                    	fifths_key = 6;
			                    }
			                    	break;
			                    case -5: {
			                    	followingKeySignature.drawCommands.add(10125);
			                    	fifths_key = 5;
			                    }
			                    	break;
			                    case -4: {
			                    	followingKeySignature.drawCommands.add(10124);
			                    	fifths_key = 4;
			                    }
			                    	break;
			                    case -3: {
			                    	followingKeySignature.drawCommands.add(10123);
			                    	fifths_key = 3;
			                    }
			                    	break;
			                    case -2: {
			                    	followingKeySignature.drawCommands.add(10122);
			                    	fifths_key = 2;
			                    }
			                    	break;
			                    case -1: {
			                    	followingKeySignature.drawCommands.add(10121);
			                    	fifths_key = 1;
			                    }
			                    	break;
			                    case 0: {
			                    	followingKeySignature.drawCommands.add(10110);
			                    	fifths_key = 0;
			                    }
			                        break;
			                    case 1: {
			                    	followingKeySignature.drawCommands.add(10111);
			                    	fifths_key = 1;
			                    }
			                        break;
			                    case 2: {
			                    	followingKeySignature.drawCommands.add(10112);
			                    	fifths_key = 2;
			                    }
			                        break;
			                    case 3: {
			                    	followingKeySignature.drawCommands.add(10113);
			                    	fifths_key = 3;
			                    }
			                        break;
			                    case 4: {
			                    	followingKeySignature.drawCommands.add(10114);
			                    	fifths_key = 4;
			                    }
			                        break;
			                    case 5: {
			                    	followingKeySignature.drawCommands.add(10115);
			                    	fifths_key = 5;
			                    }
			                        break;
			                    case 6: {
			                    	followingKeySignature.drawCommands.add(10116);
			                    	fifths_key = 6;
			                    }
			                        break;
			                    case 7: {
			                    	followingKeySignature.drawCommands.add(10117);
			                    	fifths_key = 7;
			                    }
			                        break;
			                    default:
			                    	break;
			                }
		                    
		            		// Add leading natural spacing to following key signature.
		                    float previousWidth = followingKeySignature.width;
		                    float leadingNaturalSpacing = Notation.spacingFor(fifths_key, null);
		                    // The width is replaced, not added to, and later notations move by the
		                    // difference. A width going from 30 to 40 shifts everything after the
		                    // following signature by 10.
		                    followingKeySignature.width = leadingNaturalSpacing;
		                    float addedSpacing = leadingNaturalSpacing - previousWidth;
		                    
		                    // Shift following key signature...
		                    shiftLayerAfter(stave, layer, followingKeySignature.position.x, addedSpacing);
		                    
		                    // Get and rerender bar.
	                    	Notation _notation = stave.findPrecedingType10310InLayer(layer, followingKeySignature.position.x);
	                    	// The bar holding the following signature is relaid out, not the bar
	                    	// that was edited.
	                    	Score.getInstance().relayoutBar(stave, _notation.getBarNumber(_notation));
		            	}
		        	}
		        } else {
		        	// ** DEBUG **
		        	Log.e("Stave", "addKeySignatureToSpecifiedStaveOnly() :: previousBarLine was null for stave number " + stave.selectedIndex + " Fix!!!");
		        }
			}
		}
		
		return notation;
    }
    
    /**
     * Re-spells notes in the voice whose x lies strictly between diff and the following key
     * signature, or to the end when there is none. Here k3 is the new key and k2 the old one, so
     * callers pass their new key first. A null k2 is replaced by the signature preceding diff.
     */
    protected void applyKeySignatureToNotes(Stave stave, int voice, float diff, KeySignature k3, KeySignature k2, Notation followingKeySignature) {
        float followingKeySignatureX = followingKeySignature != null ? followingKeySignature.position.x : Float.MAX_VALUE;
        
        if (k2 == null) {
        	k2 = stave.getPrecedingType10100DataInLayer(voice, diff);
        }
        	
		Map<Integer, Notation> notations = stave.bars.get(voice);
		for (int key : notations.keySet()) {
			Notation _notation = notations.get(key);
			// Only notations with isTied set are re-spelled.
			if (_notation != null && _notation.isTied && _notation.position.x > diff && _notation.position.x < followingKeySignatureX) {
				String _note = "";
				// The letter is taken from the first character only when the pitch name has more
				// than one character. Shorter names leave _note empty and the note is skipped.
				if (_notation.pitchName.length() > 1) {
					_note = _notation.pitchName.substring(0, 1);
				}
				int index = 0;
				boolean abort = false;
				if (_note.length() > 0) {
	    			int k3_fifths = k3.getFifths();
	    			int k2_fifths = k2.getFifths();
	    			// index is the number of staff steps the written note moves, from the
	    			// accidental the old key gives this letter to the one the new key gives. For
	    			// example, sharp in the new key and flat in the old gives -2, and flat in the
	    			// new key and sharp in the old gives 2.
	    			if (isAccidentalInKey(_note + "#", k3_fifths)) {
	    				if (isAccidentalInKey(_note + "#", k2_fifths)) {
	        				index = 0;
	        			}
	        			else if (isAccidentalInKey(_note + "n", k2_fifths)) {
	        				index = -1;
	        			}
	        			else if (isAccidentalInKey(_note + "b", k2_fifths)) {
	        				index = -2;
	        			}
	    			} else if (isAccidentalInKey(_note + "n", k3_fifths)) {
	    				if (isAccidentalInKey(_note + "#", k2_fifths)) {
	        				index = 1;
	        			}
	        			else if (isAccidentalInKey(_note + "n", k2_fifths)) {
	        				index = 0;
	        			}
	        			else if (isAccidentalInKey(_note + "b", k2_fifths)) {
	        				index = -1;
	        			}
	        		} else if (isAccidentalInKey(_note + "b", k3_fifths)) {
	    				if (isAccidentalInKey(_note + "#", k2_fifths)) {
	        				index = 2;
	        			}
	        			else if (isAccidentalInKey(_note + "n", k2_fifths)) {
	        				index = 1;
	        			}
	        			else if (isAccidentalInKey(_note + "b", k2_fifths)) {
	        				index = 0;
	        			}
	        		}
	    			// If after ledger lines at bottom of stave. 
	    			if (index < 0 && _notation.index + index < stave.barSpacing3) {
	    				abort = true;
	    			}
	    			// If after ledger lines at top of stave. 
	    			else if (index > 0 && _notation.index + index > stave.ledgerSpacing) {
	    				abort = true;
	    			}
				} else {
					abort = true;
				}
				
				// Mode 10 staves are never re-spelled. index is zeroed as well, so no warning
				// toast is shown for them.
				if (stave.mode == 10) {
					abort = true;
					index = 0;
				}
				
				int return_1 = 0; // false
		    	if (!abort) {
		    		return_1 = 1;
		    	}
		    	
		    	if (return_1 != 0) {
					_notation.resolveAccidental(k3, k2);
					// Both overloads run, first resolving against the old and new keys and then
					// against the stave. The result is then copied to the rest of the chord.
					_notation.resolveAccidental(stave, _notation, k2);
					_notation.applyAccidentalToChord(stave, _notation);
				} else if (return_1 == 0 && index != 0) {
					_notation.readAccidental(_notation);
					Notation _notation2 = stave.findPrecedingType10310InLayer(_notation.voice, _notation.position.x);
					// Bar numbers are kept negative, so the value is negated for display. A stored
					// -3 is shown as bar 3. The voice is shown counting from 1.
					String msg = "The key signature change could not be applied to the " + _notation.accidentalGlyph(_notation.pitchName) + " in bar " + ((_notation2.getBarNumber(_notation2) * -1)) + " in voice " + (voice + 1) + " because that would make the note outside the stave's allowed notes.";
					ScoreAppUtil.showToast(msg, -1, true);
				}
			}
		}
	}

    /**
     * Returns true only when the first key signature after previousBarLine lies in that same bar
     * and matches both fifths and key. A null keySignature always gives false.
     */
    public boolean isKeySignatureSame(Stave stave, int layer, KeySignature keySignature, Notation previousBarLine) {
    	if (keySignature != null) {
			Notation nextKeySignature = stave.findFollowingType10100InLayer(layer, previousBarLine.position.x);
			if (nextKeySignature != null) {
				Notation nextBarLine = stave.findPrecedingType10310InLayer(layer, nextKeySignature.position.x);
				if (nextBarLine.getBarNumber(nextBarLine) == previousBarLine.getBarNumber(previousBarLine)) {
					KeySignature _keySignature = (KeySignature) nextKeySignature.value;
					if (_keySignature != null && keySignature.getFifths() == _keySignature.getFifths() && keySignature.getKey() == _keySignature.getKey()) {
						return true;
					}
				}
			}
    	}
		
		return false;
	}

	public void showConfirmDialog(String subject, String message, String message2, final Stave stave, final int voice, final Bar bar, final PointF point) {
        // In simple mode the change is applied without asking.
        if (AppState.simpleMode) {
        	addTimeSignature2(stave, voice, bar, point);
		} else {
	        if (message2 != null && message2.length() > 0) {
	            message += "\n\n" + message2;
	        }
	        AlertDialog.Builder builder = new AlertDialog.Builder(AppState.activity)
	                .setIcon(R.drawable.ic_action_warning)
	                .setTitle(subject)
	                .setMessage(message)
	                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                        addTimeSignature2(stave, voice, bar, point);
	                    }
	                })
	                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        // On cancel, the pending options edit is marked clean and nothing is
	                        // added.
	                        OptionsView.instance.dirty = false;
	                        AppState.optionsView.redraw();
	                        dialog.dismiss();
	                    }
	                });
	        AlertDialog dialog = builder.create();
	        dialog.show();
		}
    }

    private void addTimeSignature2(Stave stave, int voice, Bar bar, PointF point) {
        Notation previousBarLine = stave.findPrecedingType10310(point.x);
        
        // Bar numbers are stored as negatives, so only values of -1 or below are recorded in the
        // score's time signature table.
        if (previousBarLine.getBarNumber(previousBarLine) <= -1) {
        	Score.putTimeSignature(previousBarLine.getBarNumber(previousBarLine), new TimeSignature(bar.getBeats(), bar.getBeatType(), bar.getBeatValue(bar.getBeats(), bar.getBeatType()), bar.getGrouping()));
        } else {
        	// ** DEBUG **
			Log.e("Stave", "addTimeSignature() :: previousBarLineNotation bar number was >= -1. FIX!!!");
        }
        
        Score score = Score.getInstance();
        Iterator<Stave> stavesIterator = score.staves.values().iterator();
        
        while (stavesIterator.hasNext()) {
        	Stave _stave = stavesIterator.next();
			Notation lastBarLine = _stave.findLastBarLine();
            // Only staves whose last bar line is this same bar receive the time signature, so it
            // is added only when the edit is in the final bar.
            if (lastBarLine.getBarNumber(lastBarLine) == previousBarLine.getBarNumber(previousBarLine)) {
        		// Each stave uses its own bottomY, so the signature sits on that stave and not at
        		// the tapped stave's height.
        		addTimeSignatureToStave(_stave, voice, new PointF(point.x, _stave.bottomY), bar, true, previousBarLine.getBarNumber(previousBarLine), false);
        	}
        }
				
        // The view is redrawn unless simple mode is on and both signature kinds are hidden.
        if (!AppState.timeSignatureHidden || !AppState.simpleMode || !AppState.keySignatureHidden) {
	        AppState.scoreView.invalidate();
	        OptionsView.clearSelection2();
	        AppState.optionsView.redraw();
        }
        
        // #### History_Internal ####
        if (!AppState.simpleMode) {
    		if (!AppState.keySignatureHidden && !AppState.timeSignatureHidden) {
		        // History row type 50 records a time signature. beats, beat type, style and
		        // grouping are joined by "YY", and the position is stored unscaled.
		        String hist_rows = HistoryUtil.addRow2(50, stave.selectedIndex + "_" + voice + "_10200_" + bar.getBeats() + "YY" + bar.getBeatType() + "YY" + bar.getStyle() + "YY" + bar.getGrouping() + "_" + ScoreAppUtil.unscaleValue(point.x) + "_" + ScoreAppUtil.unscaleValue(point.y) + "_-1");
		        HistoryUtil.splitRowIds(hist_rows);
    		}
        }
	}
    
    protected Notation addTimeSignatureToStave(Stave stave, int voice, PointF point, Bar bar, boolean enableMode, int barNumber, boolean onlySpecifiedStaff) {
    	Notation notation = null;

    	// For bar -1 the existing first time signature in the voice is cleared first, so the
    	// opening bar ends up with only one.
    	if (barNumber == -1) {
    		Notation timeSignature = stave.findFollowingType10200InLayer(voice, 0);
    		stave.removeOverlap(stave, timeSignature);
    	}
    	
    	// Mode 10 staves hold a single time signature on voice 0.
    	if (stave.mode == 10) {
    		// On a mode 10 stave the signature goes one unit size below staveY. The bar passed in
    		// is used as given, without a copy.
    		notation = stave.addNote(10200, bar, 0, new PointF(point.x, stave.staveY + (1.0F * Stave.unitSize)), -2, null, null, false, false, enableMode, false, null);
    	}
    	else {
	    	for (int layer = 0; layer < stave.voiceCount; layer++) {
	    		if (!onlySpecifiedStaff || (onlySpecifiedStaff && layer == voice)) {
					Notation previousBarLine = stave.findPrecedingType10310InLayer(layer, point.x);
					if (previousBarLine != null && previousBarLine.getBarNumber(previousBarLine) == barNumber) {
						// Each layer gets its own Bar copy, so editing one layer's signature does
						// not change another's.
						notation = stave.addNote(10200, new Bar(0L, 0L, bar.getBeats(), bar.getBeatType(), bar.getBeatValue(bar.getBeats(), bar.getBeatType()), bar.getGrouping()), layer, new PointF(point.x, point.y), -2, null, null, false, false, enableMode, false, null);
			        }
		    	}
	    	}
    	}
    	
		return notation;
	}
    
    /**
     * Applies the same rule as removeOverlappingNote: the first notation in the voice whose label
     * matches without regard to case and whose x lies strictly within one unit size is removed,
     * and at most one is removed.
     */
    private void removeDuplicateNote(Stave myStave, Notation notation) {
		Map<Integer, Notation> notations = myStave.bars.get(notation.voice);
		int _key = -1;
		
		for (Integer key : notations.keySet()) {
			Notation _notation = notations.get(key);
			if (
				_notation.label.equalsIgnoreCase(notation.label) && 
				_notation.position.x > notation.position.x - unitSize && 
				_notation.position.x < notation.position.x + unitSize
			) {
				_key = key;
				break;
			}
		}
		
		if (_key > -1) {
			notations.remove(_key);
		}
	}
    

}
