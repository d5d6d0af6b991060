package imgur.controllers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import imgur.pack.Methods;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

class SettingsTest extends ProgramTest
{
	@Test
	void downloadPathIsSavedAndUsedAndCancelKeepsIt() throws Exception
	{
		// The path ends in a separator because download paths are joined to folder names by plain
		// concatenation.
		String custom = Files.createTempDirectory("galleries") + File.separator;
		menu("Change Download Path");
		TextField path = node("customPathTextField");
		fx(() -> {
			path.setText(custom);
			((CheckBox) path.getScene().lookup("#useCustomPathCheckBox")).setSelected(true);
		});
		click(path, "okButton");
		// The settings file keeps useCustomPath and customPath on consecutive lines, as key=value
		// pairs.
		waitFor(() -> text(settings()).contains("useCustomPath=true\ncustomPath=" + custom + "\n"));

		download("imgur.com/a/N3q8r");
		// The album must land in the custom folder, not in the default one.
		assertEquals(2, new File(custom, "N3q8r").list().length);

		menu("Change Download Path");
		TextField again = node("customPathTextField");
		assertEquals(custom, again.getText());
		fx(() -> again.setText("/elsewhere/"));
		click(again, "cancelButton");
		// Cancel must write nothing, so after a pause the saved path is still the temporary folder
		// and not /elsewhere/.
		Thread.sleep(300);
		assertTrue(text(settings()).contains("customPath=" + custom + "\n"));
	}

	@Test
	void defaultLinkIsShownAndSaved() throws Exception
	{
		menu("Change Default Link");
		TextField link = node("defaultLinkTextField");
		fx(() -> link.setText("pics"));
		click(link, "saveButton");

		waitFor(() -> get(() -> controller.linkBox.getText().equals("pics")));
		assertTrue(text(settings()).contains("defaultLink=pics\n"));
	}

	@Test
	void threadCountIsCheckedSavedAndBoundsTheDownloads() throws Exception
	{
		menu("Threaded Download");
		TextField field = node("threadField");
		// Zero and a non-number are both refused.
		refused(field, "saveButton", "Enter a number greater than 0", "0", "many");
		fx(() -> field.setText("3"));
		click(field, "saveButton");
		waitFor(() -> text(settings()).contains("threadCount=3\n"));

		// An image thread holds its permit until it has counted its image, and counts under this lock
		synchronized (controller)
		{
			startDownload("funny");
			// Three permits let exactly three image threads start; each finishes its file and then
			// blocks on the lock with its permit held, so after the pause no fourth file has
			// appeared.
			waitFor(() -> files("funny").length == 3);
			Thread.sleep(500);
			assertEquals(3, files("funny").length);
		}
		waitFor(() -> get(() -> !controller.downloadButton.isDisabled()));
		// Once the lock is released the permits return and all seven images follow.
		assertEquals(7, files("funny").length);
	}

	@Test
	void deleteImagesEmptiesTheFolder() throws Exception
	{
		download("imgur.com/a/N3q8r");
		menu("Delete Images");
		click(node("deleteButton"), "deleteButton");

		popup("All images have been deleted");
		assertArrayEquals(new String[0], new File(Methods.getDownloadPath()).list());
		// deleteDir returns false for a folder that does not exist.
		assertFalse(DeleteImagesController.deleteDir(new File(Methods.getDownloadPath(), "none")));
	}

	@Test
	void updateCheckComparesVersionsAndTellsWhenItFails() throws Exception
	{
		Path version = Paths.get("stubs/data/version.txt");
		Path away = Paths.get("target/version.txt");
		try
		{
			// The stand-in offers 2.0.14
			for (int[] older : new int[][] { { 2, 0, 13 }, { 1, 9, 99 } })
			{
				// The version is copied into userVersion in place, because that is the array the
				// update check reads.
				System.arraycopy(older, 0, MainController.userVersion, 0, 3);
				menu("Check for Updates");
				Hyperlink link = node("updateLink");
				assertEquals("http://homepage.example/download", link.getText());
				assertEquals("Version 2.0.14 is out", ((Label) link.getScene().lookup("#versionLabel")).getText());
				fx(() -> link.fire());
				// Opening the browser fails here, so openLink shows its popup.
				popup("Can not open link");
				click(link, "closeButton");
			}
			// A version equal to or above 2.0.14 in any field gets the newest-version popup: 2.1.0
			// has a higher minor number and 3.0.0 a higher major one.
			for (int[] same : new int[][] { { 2, 0, 14 }, { 2, 1, 0 }, { 3, 0, 0 } })
			{
				System.arraycopy(same, 0, MainController.userVersion, 0, 3);
				menu("Check for Updates");
				popup("You have the newest version");
			}

			Files.move(version, away);
			menu("Check for Updates");
			popup("Failed to check for updates");
		} finally
		{
			// Restoring the file and the starting version 2.0.13 lets later tests see the same
			// setup.
			if (Files.exists(away))
				Files.move(away, version);
			System.arraycopy(new int[] { 2, 0, 13 }, 0, MainController.userVersion, 0, 3);
		}
	}

	@Test
	void aboutShowsTheVersionAndSavesTheReportChoice() throws Exception
	{
		menu("About");
		CheckBox report = node("reportBox");
		// About shows userVersion, which is 2.0.13 at the start of each test.
		assertEquals("2.0.13", ((Label) report.getScene().lookup("#versionLabel")).getText());
		assertTrue(report.isSelected());
		fx(() -> ((Hyperlink) report.getScene().lookup("#homepage")).fire());
		popup("Java does not support opening links on your OS");

		fx(() -> {
			report.setSelected(false);
			// The report choice reaches the settings file once the About window is hidden.
			report.getScene().getWindow().hide();
		});
		waitFor(() -> text(settings()).contains("reportStats=false"));
	}

	@Test
	void helpShowsTheHelpText() throws Exception
	{
		menu("Help");
		TextArea help = node("helpTextArea");
		assertTrue(help.getText().startsWith("Examples of what can be typed in:"));
	}
}
