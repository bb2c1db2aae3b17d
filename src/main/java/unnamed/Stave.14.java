package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Stave {

	public float thresholdY; // y coordinate of the bottom staff line
	public float anchorY; // y coordinate of the bottom of the stave, not of its bottom staff line
	public int mode = 0; // stave type
	public int selectedIndex = -1; // stave number

	public int maxWidth = 100;

	public int bottomMargin = 120;
	public int currentKeySignature = 0;
	public int bottomMargin2 = 64;
	public int barSpacing = 33;
	public Map<Integer, Float> heightByIndex = null;

	public int voiceCount = 1; // number of voices (layers) in this stave
	// id counters for voices 0 to 3, see nextIdFor()
	public int counterZero = 0;
	public int counterOne = 0;
	public int accidentalCount = 0;
	public int counterThree = 0;

	public List<Map<Integer, Notation>> bars = new ArrayList<Map<Integer, Notation>>(); // notations of each voice, keyed by id
		
	public float staveY; // y coordinate of the top staff line
	public int maximumLyricsLine = 0;

	public float clefBias = 3; // multiplier from the top of the first lyrics line to the bottom staff line

	public float scale; // y coordinate of the top of the stave
	public InstrumentNonMidi instrument;

	public static float unitSize;
	public static int defaultBarCount;
	public static float headerPad;
	public static float barSpacing2;
	public static float clefPad;
	public static float keyPad;
	public static float barMargin;
	public static float originY;
	public static float leftMargin2;
	public static float rightMargin;
	public static float footerPad;

	/**
	 * Only notations with an index below 200 can be picked, because the search starts at 200; null
	 * comes back when the list is null, empty, or holds nothing else below that limit.
	 */
	protected Notation findClosestEarlier(ArrayList<Notation> currentBeatNotations, Notation focusNote) {
		// the notation with the lowest index that is not at the position of focusNote
		Notation closestEarlierNeighbour = null;
		// Starting value caps the accepted index at 199, not a true minimum over any range.
		int closestOffset = 200;
		if (currentBeatNotations != null) {
			if (currentBeatNotations.size() > 0) {
				for (Notation n : currentBeatNotations) {
					if (!isSamePosition(focusNote, n)) {
						if (n.index < closestOffset) {
							closestOffset = n.index;
							closestEarlierNeighbour = n;
						}
					}
				}
			}
		}
		return closestEarlierNeighbour;
	}
	
	/**
	 * Only notations with an index strictly below focusNote.index are candidates, and the gap must
	 * be under 1000; otherwise null is returned.
	 */
	protected Notation findClosestLater(ArrayList<Notation> currentBeatNotations, Notation focusNote) {
		// the notation whose index is closest below the index of focusNote
		Notation closestLaterNeighbour = null;
		int closestOffset = 1000;
		if (currentBeatNotations != null) {
			if (currentBeatNotations.size() > 0) {
				for (Notation n : currentBeatNotations) {
					if (n.index < focusNote.index) {
						if (focusNote.index - n.index < closestOffset) {
							closestOffset = focusNote.index - n.index;
							closestLaterNeighbour = n;
						}
					}
				}
			}
		}
		return closestLaterNeighbour;
	}
	
	/**
	 * Returns false, never a dialog, when no time signature precedes the note or its note value is
	 * not 1, 2, 4, 8, 16 or 32. With ignoreDottedDuration false, note values 8, 16 and 32 always
	 * give false.
	 */
	protected boolean fitsInBeat(Notation note, boolean ignoreDottedDuration) {
		// check if the note starts on a beat of the time signature preceding it, accounting for dotted beats
		boolean fits = true;
		Bar bs = getPrecedingType10200DataInLayer(note.voice, note.position.x);
		if (bs != null) {
			int note_index = computeOffsetAccumulated(note);
			switch (bs.getNoteValue()){
			case 1: if (note_index % Notation.breveWidth == 0) {return fits;}
				break;
			case 2: if (note_index % Notation.kindTwo == 0) {return fits;}
				break;
			// In 4-based time the dotted width is used only for beat counts that are multiples of
			// 3 and above 3, e.g. 6 or 9, not 3.
			case 4: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0) && bs.getBeatCount() > 3) {
				if (note_index % Notation.dottedHalfWidth == 0) {
					return fits;
				}
			} else	if (note_index % Notation.halfWidth == 0) {return fits;}
				break;
			// A beat count that is a multiple of 3 checks against three of the smaller units; a
			// beat count of exactly 6 is always caught here, so the inner "< 6" and "> 6" tests
			// below never see 6.
			case 8: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
				if (note_index % (Notation.kindFour * 3) == 0) {
					return fits;
				}
			} else if (ignoreDottedDuration && (bs.getBeatCount() % 3) != 0) {
				if (bs.getBeatCount() < 6) {
					if (note_index % Notation.kindFour == 0) {return fits;}
				} else if (bs.getBeatCount() > 6) {
					if (note_index % Notation.kindFour == 0) {return fits;}
				}
			}
				break;
			case 16: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
				if (note_index % (Notation.eighthWidth * 3) == 0) {
					return fits;
				}
			} else if (ignoreDottedDuration && (bs.getBeatCount() % 3) != 0) {
				if (bs.getBeatCount() < 6) {
					if (note_index % Notation.eighthWidth == 0) {return fits;}
				} else if (bs.getBeatCount() > 6) {
					if (note_index % Notation.eighthWidth == 0) {return fits;}
				}
			} 
				break;
			case 32: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
				if (note_index % (Notation.kindSix * 3) == 0) {
					return fits;
				}
			} else if (ignoreDottedDuration && (bs.getBeatCount() % 3) != 0) {
				if (bs.getBeatCount() < 6) {
					if (note_index % Notation.kindSix == 0) {return fits;}
				} else if (bs.getBeatCount() > 6) {
					if (note_index % Notation.kindSix == 0) {return fits;}
				}
			} 
				break;
			default: break;
			}
		}
		return false;
	}
			
	/**
	 * Both notes must share bar and voice, and the staff pitch found before each must match;
	 * otherwise false with no dialog. The dialog only appears once those hold and no time
	 * signature is found.
	 */
	protected boolean isGroupable(Notation focusNote, Notation newNote, int extraOffset, boolean ignoreDottedDuration) {
		// whether both notes fall into the same beat group of the preceding time signature
		boolean groupable = false;
		if ((focusNote.bar == newNote.bar) && (focusNote.voice == newNote.voice)) {
			Bar bs = getPrecedingType10200DataInLayer(focusNote.voice, focusNote.position.x);
			Notation u1 = findPrecedingType10310InLayer(focusNote.voice, focusNote.position.x);
			Notation u2 = findPrecedingType10310InLayer(newNote.voice, newNote.position.x);
			// Both u1 and u2 are dereferenced, so a voice with nothing found before the note
			// throws here.
			if (u1.getStaffPitch(u1) == u2.getStaffPitch(u2)) {
				if (bs != null && u1.getStaffPitch(u1) == u2.getStaffPitch(u2)) {
					int effectiveDuration = getNotationDuration(bs, ignoreDottedDuration);
					int focusNoteOffset = computeOffsetAccumulated(focusNote);
					int newNoteOffset;
					// A positive extraOffset measures the new note from focusNote's own offset
					// instead of its stored position, so a note not yet placed can be tested.
					if (extraOffset > 0) {
						newNoteOffset = computeOffsetAccumulated(focusNote) + extraOffset;
					} else {
						newNoteOffset = computeOffsetAccumulated(newNote);
					}
					// Each case rounds both offsets down to the start of their group and compares;
					// with a group width of 8, offsets 10 and 14 both round to 8 and group, while
					// 14 and 17 do not.
					switch (bs.getNoteValue()) {
					case 1:
						if ((focusNoteOffset - focusNoteOffset % Notation.breveWidth) == (
								newNoteOffset - (newNoteOffset % Notation.breveWidth))) {
							return true;
						}
						break;
					case 2: if ((focusNoteOffset - focusNoteOffset % Notation.kindTwo) ==  (
							newNoteOffset - (newNoteOffset % Notation.kindTwo))) {
						return true;
					}
						break;
					case 4:if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0) && bs.getBeatCount() > 3) {
						if ((focusNoteOffset - focusNoteOffset % (Notation.halfWidth * 3)) == (
								newNoteOffset - (newNoteOffset % (Notation.halfWidth * 3)))) {
							return true;
						}
					} else if ((focusNoteOffset - focusNoteOffset % Notation.halfWidth) ==  (
							newNoteOffset - (newNoteOffset % Notation.halfWidth))) {
						return true;
					}
						break;
					case 8:if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
						if ((focusNoteOffset - focusNoteOffset % (Notation.kindFour * 3)) == (
								newNoteOffset - (newNoteOffset % (Notation.kindFour * 3)))) {
							return true;
						}
					} else if (ignoreDottedDuration && ((bs.getBeatCount() % 3) != 0)) {
						// Under 6 beats the group width comes from getNotationDuration, and the
						// notes must also be of the same kind.
						if (bs.getBeatCount() < 6 && (focusNoteOffset - focusNoteOffset %
								effectiveDuration) == (newNoteOffset - (newNoteOffset % effectiveDuration))
								&& (focusNote.isSameKind(focusNote, newNote) == true)) {
							return true;
						} else if ( (focusNoteOffset - focusNoteOffset % Notation.kindFour) == (
								newNoteOffset - (newNoteOffset % Notation.kindFour))
								&& ((Integer)focusNote.value == 5 || (Integer)focusNote.value == 6 ||
										(Integer)focusNote.value == 7)
								&& focusNote.isSameKind(focusNote, newNote) == true) {
							return true;
						}
					}
						break;
					case 16:if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
						if ((focusNoteOffset - focusNoteOffset % (Notation.eighthWidth * 3)) == (
								newNoteOffset - (newNoteOffset % (Notation.eighthWidth * 3)))) {
							return true;
						}
					} else if (ignoreDottedDuration && ((bs.getBeatCount() % 3) != 0)) {
						if (bs.getBeatCount() < 6 && (focusNoteOffset - focusNoteOffset %
								effectiveDuration) == (newNoteOffset - (newNoteOffset % effectiveDuration))
								&& (focusNote.isSameKind(focusNote, newNote) == true)) {
							return true;
						} else if ( (focusNoteOffset - focusNoteOffset % Notation.eighthWidth) == (
								newNoteOffset - (newNoteOffset % Notation.eighthWidth))
								&& ((Integer)focusNote.value == 6 ||
										(Integer)focusNote.value == 7)
								&& focusNote.isSameKind(focusNote, newNote) == true) {
							return true;
						}
					}
						break;
					case 32:if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
						if ((focusNoteOffset - focusNoteOffset % (Notation.kindSix * 3)) == (
								newNoteOffset - (newNoteOffset % (Notation.kindSix * 3)))) {
							return true;
						}
					} else if (ignoreDottedDuration && ((bs.getBeatCount() % 3) != 0)) {
						if (bs.getBeatCount() < 6 && (focusNoteOffset - focusNoteOffset %
								effectiveDuration) == (newNoteOffset - (newNoteOffset % effectiveDuration))
								&& (focusNote.isSameKind(focusNote, newNote) == true)) {
							return true;
						} else if ( (focusNoteOffset - focusNoteOffset % Notation.kindSix) == (
								newNoteOffset - (newNoteOffset % Notation.kindSix))
								&& ((Integer)focusNote.value == 7 &&
								focusNote.isSameKind(focusNote, newNote) == true)) {
							return true;
						}
					} 
						break;
					default:
						break;
					}
					// Reached only when no case returned true, so the result stays false.
					groupable = false;
				} else {
					ScoreAppUtil.showMessageDialog("Time Signature not found.",
							"There seems to be no Time Signature before where you are editing in the score.",
							"Please insert a Time Signature.");
				}
			}
		}
		return groupable;
	}
		
	/**
	 * A note longer than the whole group width is rejected before any position is looked at.
	 */
	protected boolean hasRoomInBar(Notation note, boolean ignoreDottedDuration) {
		// whether the note ends within its beat group of the preceding time signature
		boolean roomInBar = false;
		Bar bs = getPrecedingType10200DataInLayer(note.voice, note.position.x);
		if (bs != null) {
			// getNotationDuration is called again in each case below with the same arguments, so
			// it must give the same width each time.
			if (note.kind2 > getNotationDuration(bs, ignoreDottedDuration)) {
				return roomInBar;
			} else {
				int note_index = computeOffsetAccumulated(note);
				switch (bs.getNoteValue()){
				// Room exists when the offset inside the group plus the note length does not pass
				// the group width; with width 12, offset 8 and length 4 fits, length 5 does not.
				case 1: if (((note_index % Notation.breveWidth) + note.kind2) <= getNotationDuration(bs, ignoreDottedDuration)) {return true;}
					break;
				case 2: if (((note_index % Notation.kindTwo) + note.kind2) <= getNotationDuration(bs, ignoreDottedDuration)) {return true;}
					break;
				case 4: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0) && bs.getBeatCount() > 3) {
					if (((note_index % Notation.dottedHalfWidth) + note.kind2) <= getNotationDuration(bs, ignoreDottedDuration)) {
						return true;
					}
				} else if (((note_index % Notation.halfWidth) + note.kind2) <= getNotationDuration(bs, ignoreDottedDuration)) {return true;}
					break;
				case 8: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
					if (((note_index % (Notation.kindFour * 3)) + note.kind2) <= getNotationDuration(bs, ignoreDottedDuration)) {
						return true;
					}
				} else if (ignoreDottedDuration && ((bs.getBeatCount() % 3) != 0)) {
					// Below 6 beats the absolute offset is used rather than the offset inside the
					// group, so the note must end within the first group width from the start.
					if (bs.getBeatCount() < 6 && (note.kind2 + note_index) <= getNotationDuration(bs, ignoreDottedDuration)) {return true;}
					else if (bs.getBeatCount() > 6 && ((note_index % Notation.kindFour) + note.kind2) <= getNotationDuration(bs, ignoreDottedDuration)) {
						return true;
					}
				}
					break;
				case 16: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
					if (((note_index % (Notation.eighthWidth * 3)) + note.kind2) <= getNotationDuration(bs, ignoreDottedDuration)) {
						return true;
					}
				} else if (ignoreDottedDuration && ((bs.getBeatCount() % 3) != 0)) {
					if (bs.getBeatCount() < 6 && (note.kind2 + note_index) <= getNotationDuration(bs, ignoreDottedDuration)) {return true;}
					else if (bs.getBeatCount() > 6 && ((note_index % Notation.eighthWidth) + note.kind2) <= getNotationDuration(bs, ignoreDottedDuration)) {
						return true;
					}
				}
					break;
				case 32: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
					if (((note_index % (Notation.kindSix * 3)) + note.kind2) <= getNotationDuration(bs, ignoreDottedDuration)) {
						return true;
					}
				} else if (ignoreDottedDuration && ((bs.getBeatCount() % 3) != 0)) {
					if (bs.getBeatCount() < 6 && (note.kind2 + note_index) <= getNotationDuration(bs, ignoreDottedDuration)) {return true;}
					else if (bs.getBeatCount() > 6 && ((note_index % Notation.kindSix) + note.kind2) <= getNotationDuration(bs, ignoreDottedDuration)) {
						return true;
					}
				}
					break;
				// Unknown note values give false without the dialog; only a missing time signature
				// shows it.
				default: return roomInBar;
				}
			}
		} else {
			ScoreAppUtil.showMessageDialog("Time Signature not found.",
					"There seems to be no Time Signature before where you are editing in the score.",
					"Please insert a Time Signature.");
			return false;
		}
		return roomInBar;
	}
	
	
	
	/**
	 * Walking stops only at null: a link that is not fixed or not aligned is skipped, but the walk
	 * carries on past it. Alignment is tested against the link just before it, not against
	 * stavenote. The result is empty when stavenote is null or not fixed, and otherwise always
	 * holds stavenote first before sorting.
	 */
	protected List<Notation> collectLinkedNotes(Notation stavenote) {
		// Returns the note itself and the fixed notes chained to it through prev and lower
		// that pass isHorizontallyAligned(), sorted
		List<Notation> results = new ArrayList<Notation>();
		// Sorting relies on the natural ordering of Notation.
		if (stavenote != null && Notation.isFixed(stavenote)) {
			results.add(stavenote);
			// chain through prev
			Notation prev = stavenote.prev;
			Notation neighbour = prev;
			if (neighbour != null && Notation.isFixed(neighbour) && isHorizontallyAligned(stavenote, neighbour)) {
				results.add(neighbour);
				while (neighbour != null) {
					neighbour = neighbour.prev;
					if (neighbour != null && Notation.isFixed(neighbour) && isHorizontallyAligned(prev, neighbour)) {
						results.add(neighbour);
					}
					prev = neighbour;
				}
			}
			// chain through lower
			Notation lower = stavenote.lower;
			neighbour = lower;
			if (neighbour != null && Notation.isFixed(neighbour) && isHorizontallyAligned(stavenote, neighbour)) {
				results.add(neighbour);
				while (neighbour != null) {
					neighbour = neighbour.lower;
					if (neighbour != null && Notation.isFixed(neighbour) && isHorizontallyAligned(lower, neighbour)) {
						results.add(neighbour);
					}
					lower = neighbour;
				}
			}
		}
		Collections.sort(results);
		return results;
	}
	
	/**
	 * Like collectLinkedNotes but without the alignment test; every fixed note along both chains
	 * is gathered, unfixed ones are passed over, not treated as an end.
	 */
	protected List<Notation> collectAdjacentNotes(Notation stavenote) {
		// Returns the note itself and all fixed notes chained to it through prev and lower, sorted
		List<Notation> results = new ArrayList<Notation>();
		if (stavenote != null && Notation.isFixed(stavenote)) {
			results.add(stavenote);
			// chain through prev
			Notation prev = stavenote.prev;
			Notation neighbour = prev;
			if (neighbour != null && Notation.isFixed(neighbour)) {
				results.add(neighbour);
				while (neighbour != null) {
					neighbour = neighbour.prev;
					if (neighbour != null && Notation.isFixed(neighbour)) {
						results.add(neighbour);
					}
				}
			}
			// chain through lower
			Notation lower = stavenote.lower;
			neighbour = lower;
			if (neighbour != null && Notation.isFixed(neighbour)) {
				results.add(neighbour);
				while (neighbour != null) {
					neighbour = neighbour.lower;
					if (neighbour != null && Notation.isFixed(neighbour)) {
						results.add(neighbour);
					}
				}
			}
		}
		Collections.sort(results);
		return results;
	}
	
	/**
	 * Sums the offsets from the baseline over the first chord of the linked group: a total of zero
	 * or less picks the highest index note, a positive total the lowest. Offsets of -3 and +2 sum
	 * to -1 and pick the highest index.
	 */
	protected Notation findBeamCenter(Notation stavenote) {
		int averageHeight = 0;
		int upOrDown = 1;
		if (stavenote != null && Notation.isFixed(stavenote)) {
			List<Notation> lifted = collectLinkedNotes(stavenote);
			// lifted is never empty here, because stavenote itself was added.
			Notation liftedNote = lifted.get(0);
			ArrayList<Notation> staveGroup = getSimultaneousNotations(liftedNote);
			for (Notation n : staveGroup) {
				averageHeight += getOffsetFromBaseline(n.position.y);
			}
			if (averageHeight <= 0) {
				upOrDown = 1;
			} else {
				upOrDown = -1;
			}
			if (upOrDown == 1) {
				return getMaxIndexNotation(staveGroup);
			} else if (upOrDown == -1) {
				return getMinIndexNotation(staveGroup);
			}
		}
		return null;
	}
	
	/**
	 * Same choice as findBeamCenter, but taken from the last chord of the sorted group.
	 */
	protected Notation findBeamEnd(Notation stavenote) {
		if (stavenote != null && Notation.isFixed(stavenote)) {
			List<Notation> lifted = collectLinkedNotes(stavenote);
			Notation liftedNote = lifted.get(lifted.size() - 1);
			ArrayList<Notation> staveGroup = getSimultaneousNotations(liftedNote);
			int averageHeight = 0;
			for (Notation n : staveGroup) {
				averageHeight += getOffsetFromBaseline(n.position.y);
			}
			int upOrDown;
			if (averageHeight <= 0) {
				upOrDown = 1;
			} else {
				upOrDown = -1;
			}
			if (upOrDown == 1) {
				return getMaxIndexNotation(staveGroup);
			} else if (upOrDown == -1) {
				return getMinIndexNotation(staveGroup);
			}
		}
		return null;
	}
	
	/**
	 * Null when the chord holds a single note, because there is no other note to return.
	 */
	protected Notation findAlternateNote(Notation stavenote, Notation editedNote) {
		// picks the outer note of the first chord of the group, ignoring editedNote when weighing the heights;
		// if that note sits at editedNote's position, the next one inwards is returned
		int averageHeight = 0;
		int upOrDown = 1;
		if (stavenote != null && Notation.isFixed(stavenote)) {
			List<Notation> lifted = collectLinkedNotes(stavenote);
			Notation liftedNote = lifted.get(0);
			ArrayList<Notation> staveGroup = getSimultaneousNotations(liftedNote);
			Notation notation;
			if (staveGroup.size() > 1) {
				for (Notation n : staveGroup) {
					if (!isSamePosition(editedNote, n)) {
						averageHeight += getOffsetFromBaseline(n.position.y);
					}
				}
				if (averageHeight <= 0) {
					upOrDown = 1;
				} else {
					upOrDown = -1;
				}
				if (upOrDown == 1) {
					notation = getMaxIndexNotation(staveGroup);
					if (notation.position.x == editedNote.position.x &&
							notation.position.y == editedNote.position.y) {
						// Index 1 and size-2 assume the chord list is ordered so that the next
						// note inwards sits beside the outer one.
						notation = staveGroup.get(1);
					}
					return notation;
				} else if (upOrDown == -1) {
					notation = getMinIndexNotation(staveGroup);
					if (notation.position.x == editedNote.position.x &&
							notation.position.y == editedNote.position.y) {
						notation = staveGroup.get(staveGroup.size() - 2);
					}
					return notation;
				}
			}
		}
		return null;
	}
	
	/**
	 * stavenotes must not be empty: when no entry shares stavenote's x, the first entry is used.
	 */
	protected Notation findNoteInGroup(List<Notation> stavenotes, Notation stavenote, Notation notationEdited) {
		// picks the outer note of the chord at stavenote's x position, ignoring notationEdited if given
		int averageHeight = 0;
		int upOrDown = 1;
		int i = 0;
		if (stavenote != null && Notation.isFixed(stavenote)) {
			for (i = 0; i < stavenotes.size(); i++) {
				if (stavenotes.get(i).position.x == stavenote.position.x) {
					break;
				}
			}
			// no match falls back to the first note
			if (i >= stavenotes.size()) {
				i = 0;
			}
			ArrayList<Notation> staveGroup = getSimultaneousNotations(stavenotes.get(i));
			for (Notation n : staveGroup) {
				if (notationEdited != null) {
					if (!isSamePosition(notationEdited, n)) {
						averageHeight += getOffsetFromBaseline(n.position.y);
					}
				} else {
					averageHeight += getOffsetFromBaseline(n.position.y);
				}
			}
			if (averageHeight <= 0) {
				upOrDown = 1;
			} else {
				upOrDown = -1;
			}
			if (upOrDown == 1) {
				if (notationEdited != null) {
					return getMaxIndexNotationExcluding(staveGroup, notationEdited);
				} else {
					return getMaxIndexNotation(staveGroup);
				}
			} else if (upOrDown == -1) {
				// With notationEdited set, the downward case takes the lowest index under 200 that
				// is not at notationEdited's position.
				if (notationEdited != null) {
					return findClosestEarlier(staveGroup, notationEdited);
				} else {
					return getMinIndexNotation(staveGroup);
				}
			}
		}
		return null;
	}
		
	/**
	 * Linked lengths 4, 4 and 8 with metaIndex 2 give 18.
	 */
	protected int sumLinkedLengths(Notation stavenote, int metaIndex) {
		// for the group of notes linked to stavenote,
		// return the sum of their .kind2 values plus metaIndex
		int sum = 0 + metaIndex;
		List<Notation> lifted = collectLinkedNotes(stavenote);
		for (Notation i : lifted) {
			sum += i.kind2;
		}
		return sum;
	}
	
	/**
	 * Compares the total linked length, started from focusNoteStartValue, with one group width; a
	 * missing time signature shows the dialog and returns false. Unknown note values, and 8, 16 or
	 * 32 with ignoreDottedDuration false, give false.
	 */
	protected boolean fitsInMeasure(Notation focusNote, int focusNoteStartValue, boolean ignoreDottedDuration) {
		// whether the linked notes of focusNote, starting from focusNoteStartValue,
		// fit within one beat group of the preceding time signature
		boolean fitsInBar = true;
		int linkedSum = sumLinkedLengths(focusNote, focusNoteStartValue);
		Bar bs = getPrecedingType10200DataInLayer(focusNote.voice, focusNote.position.x);
		if (bs != null) {
			switch (bs.getNoteValue()){
			case 1: if (linkedSum <= Notation.breveWidth) {return fitsInBar;}
				break;
			case 2: if (linkedSum <= Notation.kindTwo) {return fitsInBar;}
				break;
			case 4: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0) && bs.getBeatCount() > 3) {
				if (linkedSum <= (Notation.halfWidth * 3)) {
					return fitsInBar;
				}
			} else {
				if (linkedSum <= Notation.halfWidth) {return fitsInBar;}
			}
				break;
			case 8: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
				if (linkedSum <= (Notation.kindFour * 3)) {
					return fitsInBar;
				}
			} else if (ignoreDottedDuration && ((bs.getBeatCount() % 3) != 0)) {
				if (bs.getBeatCount() < 6) {
					// Below 6 beats the limit is the whole bar of units, e.g. 5 beats allow five
					// unit widths; above 6 only one unit width.
					if (linkedSum <= (Notation.kindFour * bs.getBeatCount())) {return fitsInBar;}
				} else if (bs.getBeatCount() > 6) {
					if (linkedSum <= (Notation.kindFour)) {return fitsInBar;}
				}
			}
				break;
			case 16: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
				if (linkedSum <= (Notation.eighthWidth * 3)) {
					return fitsInBar;
				}
			} else if (ignoreDottedDuration && ((bs.getBeatCount() % 3) != 0)) {
				if (bs.getBeatCount() < 6) {
					if (linkedSum  <= (Notation.eighthWidth * bs.getBeatCount())) {return fitsInBar;}
				} else if (bs.getBeatCount() > 6) {
					if (linkedSum <= (Notation.eighthWidth)) {return fitsInBar;}
				}
			}
			break;
			case 32: if (ignoreDottedDuration && (bs.getBeatCount() % 3 == 0)) {
				if (linkedSum <= (Notation.kindSix * 3)) {
					return fitsInBar;
				}
			} else if (ignoreDottedDuration && ((bs.getBeatCount() % 3) != 0)) {
				if (bs.getBeatCount() < 6) {
					if (linkedSum  <= (Notation.kindSix * bs.getBeatCount())) {return fitsInBar;}
				} else if (bs.getBeatCount() > 6) {
					if (linkedSum <= (Notation.kindSix)) {return fitsInBar;}
				}
			}
				break;
			default: break;
			}
		} else {
			ScoreAppUtil.showMessageDialog("Time Signature not found.",
					"There seems to be no Time Signature before where you are editing in the score.",
					"Please insert a Time Signature.");
			return false;
		}
		return false;
	}

	/**
	 * Acts only when a note rests before editedNote, editedNote does not start on a dotted beat,
	 * that note has a lower link and the two values differ. The values are compared as boxed
	 * Integers with !=, which tests identity, not numeric value.
	 */
	protected void relinkNotes(Notation editedNote) {
		if (editedNote != null) {
			// re-links the ends of the group that holds the note resting before editedNote
			Notation pen = findRestingNoteBefore(editedNote.voice, editedNote.position.x);
			if (pen != null && !fitsInBeat(editedNote, true)) {
				if (pen.lower != null) {
					if ((Integer) editedNote.value != (Integer) pen.value) {
						List<Notation> editedNoteGroup;
						// Values above 220110 leave the group null, so nothing is relinked.
						if (((Integer) pen.value).intValue() <= 220110) {
							editedNoteGroup = collectLinkedNotes(pen);
						} else {
							editedNoteGroup = null;
						}
						if (editedNoteGroup != null && !editedNoteGroup.isEmpty()) {
							Notation penLower = pen.lower;
							// first chord of the group
							Notation preNotation = editedNoteGroup.get(0);
							ArrayList<Notation> preNotationGroup = getSimultaneousNotations(editedNoteGroup.get(0));
							// The direction of the first chord picks its outer note: 1 the highest
							// index, -1 the lowest; any other value keeps the first entry.
							int preDirection = preNotation.direction;
							if (preDirection == 1) {
								preNotation = getMaxIndexNotation(preNotationGroup);
							} else if (preDirection == -1) {
								preNotation = getMinIndexNotation(preNotationGroup);
							}
							// When the group starts at pen's x, its outer note becomes its own
							// parent and loses its lower and left links.
							if (preNotation.position.x == pen.position.x) {
								preNotation.lower = null;
								preNotation.leftNeighbour = null;
								preNotation.parent = preNotation;
								// detach the other notes of the chord
								for (Notation noteInGroup : preNotationGroup) {
									// Notes are matched by index, so other chord notes sharing
									// that index keep their links.
									if (noteInGroup.index != preNotation.index) {
										noteInGroup.lower = null;
										noteInGroup.leftNeighbour = null;
										noteInGroup.parent = null;
									}
								}
							} else {
								// link the first chord with the chord of pen
								ArrayList<Notation> penGroup = getSimultaneousNotations(pen);
								Notation penNotation = penGroup.get(0);
								int penDirection = penNotation.direction;
								if (penDirection == 1) {
									penNotation = getMaxIndexNotation(penGroup);
								} else if (penDirection == -1) {
									penNotation = getMinIndexNotation(penGroup);
								}
								// The outer note of the first chord points leftNeighbour at itself
								// and takes the outer note of pen's chord as parent, which becomes
								// its own parent.
								preNotation.leftNeighbour = preNotation;
								preNotation.parent = penNotation;
								penNotation.leftNeighbour = preNotation;
								penNotation.parent = penNotation;
								// detach the other notes of the chord
								for (Notation noteInGroup : penGroup) {
									if (noteInGroup.index != penNotation.index) {
										noteInGroup.lower = null;
										noteInGroup.leftNeighbour = null;
										noteInGroup.parent = null;
									}
								}
							}
							// last chord of the group
							Notation lastNotation = editedNoteGroup.get(editedNoteGroup.size()-1);
							// penLower was saved before any links changed, since the steps above
							// may clear lower links.
							List<Notation> lastNotationGroup = getSimultaneousNotations(editedNoteGroup.get(editedNoteGroup.size()-1));
							int lastDirection = lastNotation.direction;
							if (lastDirection == 1) {
								lastNotation = getMaxIndexNotation(lastNotationGroup);
							} else if (lastDirection == -1) {
								lastNotation = getMinIndexNotation(lastNotationGroup);
							}
							if (lastNotation.position.x == penLower.position.x) {
								lastNotation.lower = null;
								lastNotation.leftNeighbour = null;
								lastNotation.parent = lastNotation;
								// detach the other notes of the chord
								for (Notation noteInGroup : lastNotationGroup) {
									if (noteInGroup.index != lastNotation.index) {
										noteInGroup.lower = null;
										noteInGroup.leftNeighbour = null;
										noteInGroup.parent = null;
									}
								}
							} else {
								// link the last chord with the chord below pen
								preNotationGroup = getSimultaneousNotations(penLower);
								preNotation = preNotationGroup.get(0);
								preDirection = preNotation.direction;
								if (preDirection == 1) {
									preNotation = getMaxIndexNotation(preNotationGroup);
								} else if (preDirection == -1) {
									preNotation = getMinIndexNotation(preNotationGroup);
								}
								preNotation.leftNeighbour = preNotation;
								preNotation.parent = lastNotation;
								lastNotation.leftNeighbour = preNotation;
								lastNotation.parent = lastNotation;
								// detach the other notes of the chord
								for (Notation noteInGroup : preNotationGroup) {
									if (noteInGroup.index != preNotation.index) {
										noteInGroup.prev = null;
										noteInGroup.leftNeighbour = null;
										noteInGroup.parent = null;
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Empty when no bar line has index start. Stave types 6, 7 and 8 list each voice holding at
	 * least one flagged element between that bar line and the one found by
	 * findBarLineWithPreviousIndex.
	 */
	public List<Integer> getOccupiedVoices(Stave stave, int start) {
		// stave types 6, 7 and 8 report the voices that hold elements, all others report voice 0
		List<Integer> layerDict = new ArrayList<Integer>();
		Notation inv = stave.findBarLineWithIndex(start);
		if (inv != null) {
			if (stave.mode == 6 || stave.mode == 7 || stave.mode == 8) {
				Map<Integer, ArrayList<Notation>> temp = stave.collectFlaggedElementsByLayer(inv, stave.findBarLineWithPreviousIndex(start));
				for (Integer c : temp.keySet()) {
					if (!temp.get(c).isEmpty()) {
						layerDict.add(c);
					}
				}
			} else {
				layerDict.add(0);
			}
		}
		return layerDict;
	}

	
	/**
	 * With voiceCount 2, index 1 is kept and index 2 becomes 0.
	 */
	protected int wrapStaveIndex(int staveIndex) {
		// falls back to 0 when staveIndex is beyond the voices of this stave
		if (staveIndex + 1 > voiceCount) {
			return 0;
		}
		return staveIndex;
	}
	
	/**
	 * Returns the 1-based place of stave among staves of the same instrument, skipping types 7 and
	 * 8, or -1 when fewer than two such staves exist or there is only one stave at all. Staves are
	 * read with get(i), so their keys must run from 0 to size-1.
	 */
	public static int indexAmongSameInstrument(Stave stave) {
		int indexAmongSameInstrument = -1;
		int indexCharted = 0;
		if (Score.instance().staves.size() > 1) {
			String instrument = stave.instrument.fullName;
			Map<Integer, Stave> indexAmongDict = Score.instance().staves;
			for (int i = 0; i < indexAmongDict.size(); i++) {
				if (indexAmongDict.get(i).mode != 7 && indexAmongDict.get(i).mode != 8 && instrument.equals(indexAmongDict.get(i).instrument.fullName)) {
					// counts the staves of the same instrument, skipping stave types 7 and 8
					indexCharted += 1;
					// With legacyNumbering the given stave's number is taken 1000 above the stored
					// one, so 1003 matches 3.
					if (AppState.legacyNumbering ? stave.selectedIndex -1000 == indexAmongDict.get(i).selectedIndex : stave.selectedIndex == indexAmongDict.get(i).selectedIndex) {
						indexAmongSameInstrument = indexCharted;
					}
				}
			}
		}
		return indexCharted >= 2 ? indexAmongSameInstrument : -1;
	}
	
	/**
	 * Returns the counter value before it is raised, so the first id of each voice is 0. Any voice
	 * outside 0 to 3 gets 0 and changes no counter, so repeated calls can give the same id.
	 */
	protected Integer nextIdFor(int voice) {
		Integer t2 = 0;
		switch (voice) {
		case 0:
			t2 = counterZero;
			counterZero++;
			break;
		case 1:
			t2 = counterOne;
			counterOne++;
			break;
		case 2:
			t2 = accidentalCount;
			accidentalCount++;
			break;
		case 3:
			t2 = counterThree;
			counterThree++;
			break;
		default:
			break;
		}
		return t2;
	}
	
	/**
	 * Linear search by equals over the voice's map; -1 when no entry matches. bars must already
	 * hold a map for the note's voice.
	 */
	protected Integer indexOfNote(Notation stavenote) {
		Integer noteIndex = -1;
		Map<Integer, Notation> notationDict = bars.get(stavenote.voice);
		for (Integer c : notationDict.keySet()) {
			if (notationDict.get(c).equals(stavenote)) {
				noteIndex = c;
				return noteIndex;
			}
		}
		return noteIndex;
	}
	
	/**
	 * Only notations of kind 0 with draw commands count; negative numbers are skipped, so a stave
	 * with none gives 0.
	 */
	public int findMaxLyricNumber() {
		int maxNumberOnStave = 0;
		for (int voice = 0; voice < (this.voiceCount); voice++) {
			for (Notation stavenote : this.bars.get(voice).values()) {
				if (stavenote.kind == 0) {
					if (stavenote.drawCommands != null && !stavenote.drawCommands.isEmpty()) {
						for (Integer lyricNumberFromHitTestDict : stavenote.getBeamPositions()) {
							if (lyricNumberFromHitTestDict > -1 && (lyricNumberFromHitTestDict > maxNumberOnStave)) {
								maxNumberOnStave = lyricNumberFromHitTestDict;
							}
						}
					}
				}
			}
		}
		return maxNumberOnStave;
	}
	
	@Override
	public boolean equals(Object that) {
		// Equality uses only mode, anchorY and selectedIndex, matching the fields hashCode mixes
		// in.
		return this == that || that instanceof Stave &&
				((Stave)that).mode == mode && ((Stave)that).anchorY == anchorY && ((Stave)that).selectedIndex == selectedIndex;
	}

	@Override
	public int hashCode() {
		return ((mode + 589) * 31 + (Float.floatToIntBits(anchorY))) * 31 + selectedIndex;
	}

	@Override
	public String toString() {
		// instrument must be set, or this throws.
		return "stave's instrument = " + instrument.fullName + " :: " + "staveType = " + mode + " :: " +
				"staveNumber = " + selectedIndex + " :: " + "staveTopY = " + scale + " :: " + "staveTopLineY = " + staveY
				+ " :: " + "staveBottomLineY = " + thresholdY + " :: " + "staveBottomY = " + anchorY +
				" :: " + "maximumLyricsLine = " + maximumLyricsLine + " :: " + "lyricsLine1TopToStaveBottomLineYMultiplier = "
				+ clefBias;
	}
	
}
