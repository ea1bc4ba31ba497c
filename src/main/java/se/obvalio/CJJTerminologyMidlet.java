package se.obvalio;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A fairly simple MIDlet that let you practicing CJJR terminology
 */
public class CJJTerminologyMidlet extends MIDlet implements CommandListener
{

		/**
		 * Name of the record store that keeps hotlisted words between runs; renaming it starts
		 * every user with an empty hotlist.
		 */
		private final String RECORDSTORE_NAME = "hotlist";

		// Items
		private static final Command CMD_NEXT = new Command("Next", Command.ITEM, 1);
		private static final Command CMD_UNSURE = new Command("Unsure", Command.ITEM, 2);
		private static final Command CMD_REMOVE_FROM_HOTLIST = new Command("Hotlist-", Command.ITEM, 2);
		private static final Command CMD_ADD_TO_HOTLIST = new Command("Hotlist+", Command.ITEM, 2);
		private static final Command CMD_SHOW = new Command("Show", Command.ITEM, 1);
		private static final Command CMD_RESTART = new Command("Restart", Command.ITEM, 10);
		private static final Command CMD_CLEARHOTLIST = new Command("Clear hotlist", Command.ITEM, 10);

		// Menu
		private static final Command CMD_BACK = new Command("Back", Command.BACK, 0);

		/**
		 * Question order. Each entry is a word index whose sign picks the direction: positive
		 * shows the foreign word first, zero or negative shows the native word. Math.abs recovers
		 * the index.
		 */
		private int[] randomListIndex;
		private Random randomizer;
		private int currentWordIndex;
		private int currentRandomIndex;
		private String currentWordString;
		private boolean showAnswer;
		private Display display;
		private Form mainForm;
		private Hashtable hotList;
		private RecordStore hotListRecordStore;
		private boolean showSplashScreen;

		public CJJTerminologyMidlet()
		{
				this.display = Display.getDisplay(this);
				this.showAnswer = false;
				this.initHotList();
				this.createWordList();
				this.showSplashScreen = true;
		}

		protected void startApp()
		{
				this.updateDisplay();
				// Cleared after the first start, so the splash alert is not shown again when the
				// MIDlet resumes from pause.
				this.showSplashScreen = false;
		}

		protected void destroyApp(boolean unconditional)
		{
				try
				{
						this.hotListRecordStore.closeRecordStore();
				}
				catch (RecordStoreException recordStoreException)
				{
				}
		}

		protected void pauseApp()
		{
				// Not needed
		}

		/**
		 * Rebuilds the form on every call, so the commands always match showAnswer. Show and
		 * Unsure appear while the answer is hidden; Next, one of Hotlist+/-, Restart and Clear
		 * hotlist appear once it is shown.
		 */
		protected void updateDisplay()
		{
				this.mainForm = new Form("Combat JuJutsu term.");
				// The position counts from one, e.g. "3 of 200 (hotlist:5)". The hotlist size
				// counts every loaded string, including ones that no longer match a word in Data.
				this.mainForm.append((this.currentRandomIndex + 1) + " of " + this.randomListIndex.length + " (hotlist:" + this.hotList.size() + ")\n");
				this.mainForm.addCommand(CMD_BACK);

				boolean showForeign = this.randomListIndex[this.currentRandomIndex] > 0;

				// add the question
				if (showForeign)
				{
						this.currentWordString = Data.ForeignWord[this.currentWordIndex];
						this.mainForm.append(Data.ForeignWord[this.currentWordIndex]);
				}
				else
				{
						this.currentWordString = Data.NativeWord[this.currentWordIndex];
						this.mainForm.append(Data.NativeWord[this.currentWordIndex]);
				}
				// Only the question text is checked, so the star and the Hotlist+/- choice do not
				// reflect a hotlisted answer string.
				boolean isHotListed = this.hotList.containsKey(this.currentWordString);

				this.mainForm.append("\n"); // fooling the form.append to make a
				// new row

				if (this.showAnswer)
				{
						this.mainForm.addCommand(CMD_NEXT);

						if (isHotListed)
						{
								this.mainForm.append("* ");
						}

						// add the answer
						if (showForeign)
						{
								this.mainForm.append(Data.NativeWord[this.currentWordIndex]);
						}
						else
						{
								this.mainForm.append(Data.ForeignWord[this.currentWordIndex]);
						}

						if (isHotListed)
						{
								this.mainForm.addCommand(CMD_REMOVE_FROM_HOTLIST);
						}
						else
						{
								this.mainForm.addCommand(CMD_ADD_TO_HOTLIST);
						}

						this.mainForm.addCommand(CMD_RESTART);
						this.mainForm.addCommand(CMD_CLEARHOTLIST);
				}
				else
				{
						this.mainForm.addCommand(CMD_SHOW);
						this.mainForm.addCommand(CMD_UNSURE);
				}

				this.mainForm.setCommandListener(this);
				
				if (this.showSplashScreen)
				{
						Alert splash = new Alert(null, "Combat JuJutsu Ryu\nTerminology\n(c) 2007 Alex Sample\ninfo@terms.example", null, AlertType.INFO);
						// The alert is shown first, and the form replaces it when the alert is
						// dismissed or times out.
						this.display.setCurrent(splash, this.mainForm);
				}
				else
				{
						this.display.setCurrent(this.mainForm);
				}
		}

		protected void nextWord()
		{
				// get a new word
				this.currentRandomIndex++;
				if (this.currentRandomIndex >= this.randomListIndex.length)
				{
						this.currentRandomIndex = 0;
				}
				// Wraps to the start without rebuilding the list, so a second pass repeats the
				// same order and directions.
				this.currentWordIndex = Math.abs(this.randomListIndex[this.currentRandomIndex]);
		}

		public void commandAction(Command command, Displayable displayable)
		{
				if (command == CMD_BACK)
				{
						// notifyDestroyed does not call destroyApp, so the store is closed here
						// first.
						this.destroyApp(false);
						this.notifyDestroyed();
				}

				else if (command == CMD_NEXT)
				{
						this.nextWord();
						this.showAnswer = false;
						this.updateDisplay();
				}

				else if (command == CMD_ADD_TO_HOTLIST)
				{
						this.addWordToHotlist(this.currentWordString);
						this.showAnswer = true;
						this.updateDisplay();
				}

				else if (command == CMD_UNSURE)
				{
						this.addWordToHotlist(this.currentWordString);
						this.showAnswer = true;
						this.updateDisplay();
				}

				else if (command == CMD_REMOVE_FROM_HOTLIST)
				{
						// The word may be stored under both sides' text, so both are removed.
						this.removeWordFromHotlist(Data.ForeignWord[this.currentWordIndex]);
						this.removeWordFromHotlist(Data.NativeWord[this.currentWordIndex]);
						this.showAnswer = true;
						this.updateDisplay();
				}

				else if (command == CMD_SHOW)
				{
						this.showAnswer = true;
						this.updateDisplay();
				}

				else if (command == CMD_CLEARHOTLIST)
				{
						this.clearHotList();
						// Rebuilt after clearing so that no words are still moved to the front.
						this.createWordList();
						this.showAnswer = false;
						this.updateDisplay();
				}

				else if (command == CMD_RESTART)
				{
						// The new first word is asked with its answer hidden.
						this.createWordList();
						this.showAnswer = false;
						this.updateDisplay();
				}

		}

		/**
		 * Builds a new question order and resets the position to the first question. Hotlisted
		 * words go to the front and the rest to the back, and each part is shuffled. The front is
		 * then mixed with the following words up to three times its size; e.g. 4 hotlisted words
		 * are spread over the first 12 questions. Finally every slot gets a random direction,
		 * except that word 0 has no sign to flip.
		 */
		private void createWordList()
		{
				this.randomizer = new Random();
				this.randomListIndex = new int[Data.ForeignWord.length];

				int hotlistPartLen = 0;
				int fillIndex = this.randomListIndex.length;
				int index = this.randomListIndex.length;
				// Counts down to 0, so every word, word 0 included, is tested against the
				// hotlist. E.g. 5 words with word 3 hotlisted give [3,0,1,2,4].
				while (--index >= 0)
				{
						if (this.inHotList(index))
						{
								this.randomListIndex[hotlistPartLen++] = index;
						}
						else
						{
								fillIndex--;
								this.randomListIndex[fillIndex] = index;
						}
				}

				// shuffle the part after the hotlist words
				this.shuffle(this.randomListIndex, hotlistPartLen, this.randomListIndex.length);

				// take the lesser of the hotlist part times 3
				// or the full length
				int len = Math.min(hotlistPartLen * 3, this.randomListIndex.length);

				// shuffle the test list (just up to len)
				this.shuffle(this.randomListIndex, 0, len);

				// counting backwards down to 0 and pick foreign/native question
				// randomly
				int randomIndex = this.randomListIndex.length;
				// Slot 0 is included, so the first question's side is random too. Word 0 has no
				// sign to flip and is always asked from the native side.
				while (--randomIndex >= 0)
				{
						if (this.randomizer.nextInt(2) > 0)
						{
								this.randomListIndex[randomIndex] = -this.randomListIndex[randomIndex];
						}
				}

				this.currentWordIndex = Math.abs(this.randomListIndex[0]);
				this.currentRandomIndex = 0;
		}

		private void clearHotList()
		{
				// the store must be closed before it can be deleted
				try
				{
						if (this.hotListRecordStore != null)
						{
								this.hotListRecordStore.closeRecordStore();
						}
				}
				catch (RecordStoreException recordStoreException)
				{
				}
				try
				{
						RecordStore.deleteRecordStore(RECORDSTORE_NAME);
				}
				catch (RecordStoreException recordStoreException)
				{
				}
				// Reopens the store under the same name, which creates it empty, and loads a fresh
				// empty table.
				this.initHotList();
		}

		private void openHotListRecordStore()
		{
				try
				{
						this.hotListRecordStore = RecordStore.openRecordStore(RECORDSTORE_NAME, true);
				}
				catch (RecordStoreException recordStoreException)
				{
				}
		}

		private void loadHotList()
		{
				this.hotList = new Hashtable();

				try
				{
						// No filter, no comparator and no live updates; record order does not
						// matter because the table is keyed by string.
						RecordEnumeration iter = this.hotListRecordStore.enumerateRecords(null, null, false);
						while (iter.hasNextElement())
						{
								int recordId = iter.nextRecordId();

								// Create the word from the stored record
								String word = new String(this.hotListRecordStore.getRecord(recordId));
								// The record id is kept as the value so that removeWordFromHotlist
								// can delete the matching record.
								this.hotList.put(word, new Integer(recordId));
						}
						// The store stays open for addRecord and deleteRecord until destroyApp
						// or clearHotList closes it.
						iter.destroy();
				}

				catch (RecordStoreException recordStoreException)
				{
				}
		}

		/**
		 * Opens the store and loads the hotlist from it, leaving it open after the load.
		 */
		private void initHotList()
		{

				this.openHotListRecordStore();

				this.loadHotList();
		}

		protected void removeWordFromHotlist(String word)
		{
				if (this.hotList.containsKey(word))
				{
						int recordId = ((Integer) this.hotList.get(word)).intValue();

						try
						{
								this.hotListRecordStore.deleteRecord(recordId);
						}
						catch (RecordStoreException recordStoreException)
						{
						}
						this.hotList.remove(word);
				}
		}

		protected void addWordToHotlist(String word)
		{
				// One record per string; a word already present writes nothing.
				if (!this.hotList.containsKey(word))
				{
						try
						{
								// getBytes here and new String in loadHotList both use the
								// platform default encoding. A word with å, ä or ö matches after a
								// restart only if that encoding stays the same.
								byte[] data = word.getBytes();
								int recordId = this.hotListRecordStore.addRecord(data, 0, data.length);
								// Added to the table only after addRecord succeeds, so a failed
								// write leaves the table unchanged.
								this.hotList.put(word, new Integer(recordId));
						}
						catch (RecordStoreException recordStoreException)
						{
						}
				}
		}

		private boolean inHotList(int index)
		{
				// A word counts as hotlisted if either side's text was stored, because the stored
				// string is whichever side was shown as the question.
				if (this.hotList.containsKey(Data.ForeignWord[index]) || this.hotList.containsKey(Data.NativeWord[index]))
				{
						return true;
				}
				return false;
		}

		/**
		 * Shuffles positions start (inclusive) to stop (exclusive) in place. Each position from
		 * stop-1 down to start+1 is swapped with a random position anywhere in the range. With
		 * fewer than two positions the loop never runs, so nextInt is never called with 0.
		 */
		private void shuffle(int[] array, int start, int stop)
		{
				for (int i = stop; i-- > (start + 1);)
				{
						int index = this.randomizer.nextInt(stop - start) + start;
						int temp = array[i];
						array[i] = array[index];
						array[index] = temp;
				}
		}

}
