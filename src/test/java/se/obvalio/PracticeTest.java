/*
 * Drives the MIDlet through Phone to check plain practice: the splash, the first question, Show,
 * Next with its wrap after the last question, Back, and that one pass asks each word once. HIDDEN
 * and SHOWN hold the command labels offered before and after the answer is shown, and HotlistTest
 * reuses SHOWN.
 */
package se.obvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The practice jobs, through the MIDlet in MicroEmulator: start, Show, Next and Back.
 */
public class PracticeTest
{
	/**
	 * Commands while the answer is hidden, in the order the screen lists them.
	 */
	static final String HIDDEN = "Back,Show,Unsure";
	/**
	 * Commands once the answer is shown on a word that is not hotlisted.
	 */
	static final String SHOWN = "Back,Next,Hotlist+,Restart,Clear hotlist";

	@Test
	public void startShowsTheSplashThenTheFirstQuestion() throws Exception
	{
		Phone phone = Phone.start(true);
		assertTrue(((Alert) phone.screen()).getString().startsWith("Combat JuJutsu Ryu\nTerminology\n"));
		phone.dismissSplash();
		assertEquals("Combat JuJutsu term.", phone.screen().getTitle());
		assertEquals("1 of 208 (hotlist:0)", phone.status());
		String question = phone.question();
		boolean isWord = false;
		for (int i = 0; i < Data.ForeignWord.length; i++)
		{
			// A question may be either side of a pair, foreign or native.
			isWord |= question.equals(Data.ForeignWord[i]) || question.equals(Data.NativeWord[i]);
		}
		assertTrue(question, isWord);
		assertNull(phone.answer());
		assertEquals(HIDDEN, phone.commands());
	}

	@Test
	public void showGivesTheTranslation() throws Exception
	{
		Phone phone = Phone.ready();
		String question = phone.question();
		phone.press("Show");
		assertEquals(question, phone.question());
		assertTrue(phone.answer(), Phone.wordOf(question, phone.answer()) >= 0);
		assertEquals(SHOWN, phone.commands());
	}

	@Test
	public void nextHidesTheAnswerAndWrapsAfterTheLastWord() throws Exception
	{
		Phone phone = Phone.ready();
		String first = phone.question();
		phone.next();
		assertEquals("2 of 208 (hotlist:0)", phone.status());
		assertNull(phone.answer());
		assertEquals(HIDDEN, phone.commands());
		// After the first Next the count reads 2, so 207 more steps reach 208 and wrap to 1.
		for (int i = 1; i < 208; i++)
		{
			phone.next();
		}
		assertEquals("1 of 208 (hotlist:0)", phone.status());
		assertEquals(first, phone.question());
	}

	@Test
	public void backDestroysTheMidletAndClosesItsStore() throws Exception
	{
		Phone phone = Phone.ready();
		phone.press("Back");
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
		// The store field is private, so it is read by reflection.
		Field store = CJJTerminologyMidlet.class.getDeclaredField("hotListRecordStore");
		store.setAccessible(true);
		try
		{
			((RecordStore) store.get(phone.midlet)).getNumRecords();
			assertTrue("the store is still open", false);
		}
		catch (RecordStoreNotOpenException expected)
		{
		}
	}

	@Test
	public void aPassAsksEachWordOnce() throws Exception
	{
		Phone phone = Phone.ready();
		// One count per word index, taken over as many questions as there are words.
		int[] asked = new int[Data.ForeignWord.length];
		for (int i = 0; i < asked.length; i++)
		{
			phone.press("Show");
			int word = Phone.wordOf(phone.question(), phone.answer());
			assertTrue(phone.question(), word >= 0);
			asked[word]++;
			phone.press("Next");
		}
		for (int i = 0; i < asked.length; i++)
		{
			// Each word exactly once: a repeated word would leave 2 here and some other word at 0.
			assertEquals("word " + i, 1, asked[i]);
		}
	}
}
