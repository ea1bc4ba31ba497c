package se.obvalio;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless host and works it as a user does: reads the
 * current screen and presses the commands it offers.
 */
class Phone
{
	private static boolean emulatorUp;

	final CJJTerminologyMidlet midlet;

	private Phone(CJJTerminologyMidlet midlet)
	{
		this.midlet = midlet;
	}

	/**
	 * Starts the MIDlet, the first time through the host's own start, later as a new start in
	 * the same host, with the memory record store emptied first or kept. Leaves the splash on
	 * the screen.
	 */
	static Phone start(boolean emptyStore) throws Exception
	{
		if (!emulatorUp)
		{
			emulatorUp = true;
			Thread host = new Thread(new Runnable()
			{
				public void run()
				{
					Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "se.obvalio.CJJTerminologyMidlet"});
				}
			});
			host.setDaemon(true);
			host.start();
			for (int i = 0; i < 200 && !(MIDletBridge.getCurrentMIDlet() instanceof CJJTerminologyMidlet); i++)
			{
				Thread.sleep(50);
			}
		}
		else
		{
			if (emptyStore)
			{
				RecordStore.openRecordStore("hotlist", true).closeRecordStore();
				RecordStore.deleteRecordStore("hotlist");
			}
			new CJJTerminologyMidlet().startApp();
		}
		Phone phone = new Phone((CJJTerminologyMidlet) MIDletBridge.getCurrentMIDlet());
		phone.awaitScreenOtherThan(null);
		return phone;
	}

	/** Starts with an empty hotlist and dismisses the splash. */
	static Phone ready() throws Exception
	{
		Phone phone = start(true);
		phone.dismissSplash();
		return phone;
	}

	/** The index of the word asked as this question with this answer (its "* " aside), in either direction, or -1. */
	static int wordOf(String question, String answer)
	{
		answer = answer.startsWith("* ") ? answer.substring(2) : answer;
		for (int i = 0; i < Data.ForeignWord.length; i++)
		{
			if ((Data.ForeignWord[i].equals(question) && Data.NativeWord[i].equals(answer)) || (Data.NativeWord[i].equals(question) && Data.ForeignWord[i].equals(answer)))
			{
				return i;
			}
		}
		return -1;
	}

	/** The records of the store "hotlist" as text. MicroEmulator's memory store is one shared object, so it is left open. */
	static Vector records() throws Exception
	{
		RecordStore store = RecordStore.openRecordStore("hotlist", true);
		RecordEnumeration records = store.enumerateRecords(null, null, false);
		Vector texts = new Vector();
		while (records.hasNextElement())
		{
			texts.addElement(new String(records.nextRecord(), "UTF-8"));
		}
		return texts;
	}

	Displayable screen()
	{
		return Display.getDisplay(this.midlet).getCurrent();
	}

	void dismissSplash() throws Exception
	{
		Alert splash = (Alert) this.screen();
		((CommandListener) this.hidden("getCommandListener", splash)).commandAction(Alert.DISMISS_COMMAND, splash);
		this.awaitScreenOtherThan(splash);
	}

	/** The form's text: status line, question, and the answer line once shown. */
	String[] lines()
	{
		Form form = (Form) this.screen();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < form.size(); i++)
		{
			text.append(((StringItem) form.get(i)).getText());
		}
		return text.toString().split("\n");
	}

	String status()
	{
		return this.lines()[0];
	}

	String question()
	{
		return this.lines()[1];
	}

	/** The answer line, with its "* " when hotlisted, or null while hidden. */
	String answer()
	{
		String[] lines = this.lines();
		return lines.length > 2 ? lines[2] : null;
	}

	/** The labels of the commands that the screen offers, e.g. "Back,Show,Unsure". */
	String commands() throws Exception
	{
		Vector commands = (Vector) this.hidden("getCommands", this.screen());
		StringBuffer labels = new StringBuffer();
		for (int i = 0; i < commands.size(); i++)
		{
			labels.append(i > 0 ? "," : "").append(((Command) commands.elementAt(i)).getLabel());
		}
		return labels.toString();
	}

	/** Presses the command with this label on the current screen and waits for the screen that follows. */
	void press(String label) throws Exception
	{
		Displayable before = this.screen();
		Vector commands = (Vector) this.hidden("getCommands", before);
		for (int i = 0; i < commands.size(); i++)
		{
			Command command = (Command) commands.elementAt(i);
			if (command.getLabel().equals(label))
			{
				this.midlet.commandAction(command, before);
				if (command.getCommandType() != Command.BACK)
				{
					this.awaitScreenOtherThan(before);
				}
				return;
			}
		}
		fail(label + " is not offered: " + this.commands());
	}

	/** Shows the answer if it is hidden, then goes on to the next question. */
	void next() throws Exception
	{
		if (this.answer() == null)
		{
			this.press("Show");
		}
		this.press("Next");
	}

	private void awaitScreenOtherThan(Displayable before) throws InterruptedException
	{
		for (int i = 0; i < 400 && (this.screen() == null || this.screen() == before); i++)
		{
			Thread.sleep(5);
		}
		assertTrue("the screen did not change", this.screen() != null && this.screen() != before);
	}

	private Object hidden(String method, Displayable displayable) throws Exception
	{
		Method getter = Displayable.class.getDeclaredMethod(method);
		getter.setAccessible(true);
		return getter.invoke(displayable);
	}
}
