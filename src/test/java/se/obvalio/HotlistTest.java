/*
 * Drives the MIDlet through Phone to check hotlisting. Unsure and Hotlist+ add the current word
 * and Hotlist- removes it, and each change shows in the status count, the "* " mark on the answer
 * and the records of the "hotlist" store. Each test begins from Phone.ready, which empties the
 * store. Some tests start the MIDlet again with the store kept, to see what lasts from one run to
 * the next.
 */
package se.obvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The hotlist jobs, through the MIDlet in MicroEmulator: Unsure, Hotlist+ and Hotlist-, the
 * hotlist kept between runs, Restart and Clear hotlist.
 */
public class HotlistTest
{
	@Test
	public void unsureHotlistsTheQuestion() throws Exception
	{
		Phone phone = Phone.ready();
		String question = phone.question();
		phone.press("Unsure");
		// Unsure reveals the marked answer without moving on, so the count stays at 1, and the
		// store's only record is the question text.
		assertEquals("1 of 208 (hotlist:1)", phone.status());
		assertTrue(phone.answer(), phone.answer().startsWith("* "));
		// On a hotlisted word the shown screen offers Hotlist- in the place where an unmarked word
		// offers Hotlist+.
		assertEquals("Back,Next,Hotlist-,Restart,Clear hotlist", phone.commands());
		assertEquals("[" + question + "]", Phone.records().toString());
	}

	@Test
	public void hotlistPlusAddsTheWordAndHotlistMinusRemovesIt() throws Exception
	{
		Phone phone = Phone.ready();
		phone.press("Show");
		phone.press("Hotlist+");
		assertEquals("1 of 208 (hotlist:1)", phone.status());
		assertTrue(phone.answer(), phone.answer().startsWith("* "));
		assertEquals("[" + phone.question() + "]", Phone.records().toString());
		phone.press("Hotlist-");
		assertEquals("1 of 208 (hotlist:0)", phone.status());
		assertFalse(phone.answer(), phone.answer().startsWith("* "));
		// Once the word is removed, the screen offers the plain shown commands again.
		assertEquals(PracticeTest.SHOWN, phone.commands());
		assertEquals(0, Phone.records().size());
	}

	@Test
	public void theHotlistIsKeptBetweenRuns() throws Exception
	{
		Phone phone = Phone.ready();
		// Steps to a question with å, ä or ö, so that the kept hotlist holds text outside ASCII,
		// which Phone.records decodes as UTF-8.
		while (!phone.question().matches(".*[åäö].*"))
		{
			phone.next();
		}
		String swedish = phone.question();
		phone.press("Unsure");
		phone.next();
		phone.press("Unsure");
		// Back ends this run, and Phone.press does not wait for a new screen after a BACK command.
		phone.press("Back");

		// Passing false keeps the store, so the new run must load the two entries saved above.
		phone = Phone.start(false);
		phone.dismissSplash();
		assertEquals("1 of 208 (hotlist:2)", phone.status());
		for (int steps = 0; !phone.question().equals(swedish); steps++)
		{
			// With 208 questions a pass, 5000 steps allow about 24 passes before the word counts
			// as never asked.
			assertTrue(swedish + " is never asked", steps < 5000);
			phone.next();
			if (phone.status().startsWith("1 of "))
			{
				// A whole pass asked it from the other side: a new order picks new sides.
				phone.press("Show");
				phone.press("Restart");
			}
		}
		phone.press("Show");
		assertTrue(phone.answer(), phone.answer().startsWith("* "));
	}

	@Test
	public void restartAsksTheHotlistedWordsFirstWordZeroIncluded() throws Exception
	{
		Phone phone = Phone.ready();
		// Steps to word 0, so that index zero is among the hotlisted words.
		while (!phone.question().equals(Data.NativeWord[0]) && !phone.question().equals(Data.ForeignWord[0]))
		{
			phone.next();
		}
		Vector hotlisted = new Vector();
		phone.press("Unsure");
		hotlisted.addElement(new Integer(Phone.wordOf(phone.question(), phone.answer())));
		phone.next();
		phone.press("Unsure");
		hotlisted.addElement(new Integer(Phone.wordOf(phone.question(), phone.answer())));
		// wordOf gives -1 when the question and answer match no word pair.
		assertFalse(hotlisted.contains(new Integer(-1)));
		// The order is random: each restart must bring both within the first 3 x 2 questions.
		for (int restart = 0; restart < 10; restart++)
		{
			phone.press("Restart");
			assertEquals("1 of 208 (hotlist:2)", phone.status());
			Vector asked = new Vector();
			for (int i = 0; i < 6; i++)
			{
				// wordOf needs the answer, so it is shown first while hidden.
				if (phone.answer() == null)
				{
					phone.press("Show");
				}
				asked.addElement(new Integer(Phone.wordOf(phone.question(), phone.answer())));
				// No Next follows the sixth question, since nothing more is read.
				if (i < 5)
				{
					phone.press("Next");
				}
			}
			assertTrue(asked + " lacks " + hotlisted, asked.containsAll(hotlisted));
		}
	}

	@Test
	public void clearHotlistEmptiesItForGood() throws Exception
	{
		Phone phone = Phone.ready();
		phone.press("Unsure");
		assertEquals("1 of 208 (hotlist:1)", phone.status());
		phone.press("Clear hotlist");
		assertEquals("1 of 208 (hotlist:0)", phone.status());
		assertEquals(0, Phone.records().size());
		// A fresh start with the store kept proves the clear reached the store and not just the
		// shown count.
		phone = Phone.start(false);
		phone.dismissSplash();
		assertEquals("1 of 208 (hotlist:0)", phone.status());
	}
}
