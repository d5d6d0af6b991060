package imgur.controllers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import imgur.pack.Main;
import imgur.pack.Methods;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the stand-in of stubs/ and the program, as Main joins it, once for all tests, and drives
 * the program where a user would.
 */
abstract class ProgramTest
{
	interface Action
	{
		void run() throws Exception;
	}

	static final Path REPORTS = Paths.get("stubs/data/reports.log");

	static Main main;
	static MainController controller;

	@BeforeAll
	static void startProgram() throws Exception
	{
		if (main != null)
			return;
		Process standIn = new ProcessBuilder("java", "stubs/StandInServer.java", "stubs/data").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(standIn::destroy));
		waitFor(() -> {
			try (Socket socket = new Socket("127.0.0.1", 5000)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		Platform.startup(() -> {});
		Platform.setImplicitExit(false);
		main = startMain();
		controller = main.thisController;
	}

	@BeforeEach
	void reset() throws Exception
	{
		fx(() -> {
			for (Window window : new ArrayList<Window>(Window.getWindows()))
				if (window != main.getPrimaryStage())
					window.hide();
			Methods.mainController = controller;
			controller.duplicateBox.setSelected(false);
			controller.originalNameBox.setSelected(false);
			controller.customCheckBox.setSelected(false);
			controller.setThreadCount(1);
			controller.setReportStats(true);
			controller.setCustomPathData(false, controller.getCustomPath());
		});
		DeleteImagesController.deleteDir(new File(Methods.getDownloadPath()));
	}

	static Path settings()
	{
		return Paths.get(Methods.getSettingsPath());
	}

	static Main startMain() throws Exception
	{
		Main started = new Main();
		fx(() -> started.start(new Stage()));
		return started;
	}

	static void fx(Action action) throws Exception
	{
		get(() -> {
			action.run();
			return null;
		});
	}

	static <T> T get(Callable<T> action) throws Exception
	{
		FutureTask<T> task = new FutureTask<T>(action);
		Platform.runLater(task);
		return task.get(30, TimeUnit.SECONDS);
	}

	// For what opens a dialog and waits for it to close
	static void later(Action action)
	{
		Platform.runLater(() -> {
			try {
				action.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 150 && !condition.call(); i++)
			Thread.sleep(100);
		assertTrue(condition.call());
	}

	// The node with this fx:id in a showing window, once there is one
	static <T extends Node> T node(String id) throws Exception
	{
		return node(id, found -> true);
	}

	@SuppressWarnings("unchecked")
	static <T extends Node> T node(String id, Predicate<Node> which) throws Exception
	{
		Callable<Node> find = () -> get(() -> {
			for (Window window : new ArrayList<Window>(Window.getWindows()))
			{
				Node found = window.isShowing() ? window.getScene().lookup("#" + id) : null;
				if (found != null && which.test(found))
					return found;
			}
			return null;
		});
		waitFor(() -> find.call() != null);
		return (T) find.call();
	}

	// Clicks the button with this fx:id in the window of the node
	static void click(Node inWindow, String button) throws Exception
	{
		fx(() -> ((ButtonBase) inWindow.getScene().lookup("#" + button)).fire());
	}

	// Types each wrong value and clicks the button; each gives the popup with this message
	static void refused(TextField field, String button, String message, String... wrong) throws Exception
	{
		for (String value : wrong)
		{
			fx(() -> field.setText(value));
			click(field, button);
			popup(message);
		}
	}

	// Waits for the popup with this message and closes it
	static void popup(String message) throws Exception
	{
		click(node("message", found -> message.equals(((Label) found).getText())), "okButton");
	}

	// Opens the settings menu and chooses an item
	static void menu(String item) throws Exception
	{
		fx(() -> controller.loadSettingsPopup());
		later(() -> {
			for (Window window : new ArrayList<Window>(Window.getWindows()))
				if (window instanceof ContextMenu && window.isShowing())
				{
					window.hide();
					for (MenuItem menuItem : ((ContextMenu) window).getItems())
						if (menuItem.getText().equals(item))
							menuItem.fire();
					return;
				}
		});
	}

	// Types the link and clicks Download
	static void startDownload(String link) throws Exception
	{
		fx(() -> {
			controller.linkBox.setText(link);
			controller.downloadClicked();
		});
	}

	// The same, and returns when Download works again
	static void download(String link) throws Exception
	{
		startDownload(link);
		waitFor(() -> get(() -> !controller.downloadButton.isDisabled()));
	}

	static String[] files(String folder)
	{
		String[] names = new File(Methods.getDownloadPath() + folder).list();
		return names == null ? new String[0] : names;
	}

	static String text(Path file) throws Exception
	{
		return Files.exists(file) ? Files.readString(file) : "";
	}
}
