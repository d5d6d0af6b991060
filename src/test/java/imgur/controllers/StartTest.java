/*
 * Starts further copies of the program with startMain against prepared settings files and checks
 * what is read back, written and shown. The last test drives the WindowBorder of the main and help
 * windows with synthetic mouse events.
 */
package imgur.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import imgur.pack.Main;
import imgur.pack.Methods;
import imgur.pack.WindowBorder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class StartTest extends ProgramTest
{
	@Test
	void startMakesSettingsAndFolderAndReadsThemBack() throws Exception
	{
		// With no settings file, start writes a fresh one that holds a new 128-character hash.
		Files.delete(settings());
		MainController first = startMain().thisController;

		String message = Files.readString(Paths.get("stubs/data/devmsg-all.txt")).trim();
		waitFor(() -> get(() -> first.activityBox.getText().contains(message)));
		assertTrue(new File(Methods.getProgramPath() + "Galleries").isDirectory());
		String written = text(settings());
		assertTrue(written.matches("(?s).*\nh=[A-Za-z0-9]{128}\n.*"));

		// Only defaultLink is changed, so the hash must survive the restart unchanged.
		Files.writeString(settings(), written.replaceAll("defaultLink=.*", "defaultLink=pics"));
		MainController next = startMain().thisController;
		assertEquals(first.getHash(), next.getHash());
		assertEquals("pics", next.linkBox.getText());
	}

	@Test
	void shortOrBadSettingsKeepTheRestAsItWas() throws Exception
	{
		// A two-line file leaves the rest at its defaults: the link funny and a newly made hash.
		Files.writeString(settings(), "useCustomPath=false\ncustomPath=none\n");
		MainController started = startMain().thisController;
		assertEquals("funny", started.getDefaultLink());
		assertEquals(128, started.getHash().length());

		// Reading ends at a thread count that is no number, before the hash
		Files.writeString(settings(), "useCustomPath=false\ncustomPath=none\ndefaultLink=cats\nthreadCount=x\nh=abc\nreportStats=true");
		started = startMain().thisController;
		assertEquals("cats", started.getDefaultLink());
		assertNotEquals("abc", started.getHash());
	}

	@Test
	void malformedFirstLineShowsPopupAndStillStarts() throws Exception
	{
		Files.writeString(settings(), "useCustomPath=maybe\ncustomPath=none\ndefaultLink=cats\nthreadCount=2\nh=abc\nreportStats=true");
		Main started = startMain();

		// A bad first line shows a popup, yet the later lines are still read and the window still
		// shows.
		popup("Error in Settings file, line one");
		assertTrue(started.getPrimaryStage().isShowing());
		assertEquals("cats", started.thisController.linkBox.getText());
	}

	@Test
	void borderDragsMinimisesAndCloses() throws Exception
	{
		Stage stage = main.getPrimaryStage();
		// The border is the root group's second child, after the page, in the order Main adds
		// them.
		WindowBorder border = (WindowBorder) ((Group) stage.getScene().getRoot()).getChildren().get(1);
		double x = stage.getX();
		fx(() -> {
			Event.fireEvent(border.getTop(), mouse(MouseEvent.MOUSE_PRESSED, x + 10));
			Event.fireEvent(border.getTop(), mouse(MouseEvent.MOUSE_DRAGGED, x + 60));
		});
		// The window moves by the mouse's screen delta: pressed at x+10 and dragged to x+60 gives
		// x+50.
		assertEquals(x + 50, stage.getX(), 0.5);

		menu("Help");
		Node help = node("helpTextArea");
		WindowBorder helpBorder = (WindowBorder) ((Group) help.getScene().getRoot()).getChildren().get(1);
		// Clicking the help border's close image hides the help window.
		fx(() -> Event.fireEvent(helpBorder.closeImg, mouse(MouseEvent.MOUSE_CLICKED, 0)));
		assertFalse(help.getScene().getWindow().isShowing());

		// The first child of the border's right box is the minimise control.
		fx(() -> Event.fireEvent(((HBox) border.getRight()).getChildren().get(0), mouse(MouseEvent.MOUSE_CLICKED, 0)));
		assertTrue(stage.isIconified());
		// Restoring the window lets later tests find it as before.
		fx(() -> stage.setIconified(false));
	}

	static MouseEvent mouse(EventType<MouseEvent> type, double screenX)
	{
		// Only screen x carries meaning in these tests; the event is one primary click with the
		// primary button down and no pick result.
		return new MouseEvent(type, 0, 0, screenX, 0, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, false, null);
	}
}
