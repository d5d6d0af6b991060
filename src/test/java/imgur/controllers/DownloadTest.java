package imgur.controllers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import imgur.pack.Methods;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

class DownloadTest extends ProgramTest
{
	@Test
	void galleryIsSavedPageByPage() throws Exception
	{
		download("funny");

		String[] files = files("funny");
		// Seven images at three a page fill pages 0 to 2, so the empty page 3 ends the loop, and
		// that is the page the label shows.
		assertEquals(7, files.length);
		// Each file is named by the hash of its bytes
		for (String name : files)
		{
			byte[] bytes = Files.readAllBytes(Paths.get(Methods.getDownloadPath(), "funny", name));
			assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes)).substring(0, 7) + ".png", name);
		}
		assertEquals("Page: 3", controller.pageLabel.getText());
		assertEquals("Downloaded: 7", controller.downloadedLabel.getText());
		assertTrue(controller.activityBox.getText().contains("Gallery finished: funny"));
		assertTrue(controller.stopButton.isDisabled());
	}

	@Test
	void everyFormOfALinkBecomesAPageLink()
	{
		// A bare name becomes a gallery link with a trailing slash and its spaces encoded as %20;
		// a full link loses its trailing slash, m. and .compact, and gallery/ becomes a/.
		assertEquals("http://imgur.com/r/funny/", controller.fixURL(" funny "));
		assertEquals("http://imgur.com/r/two%20words/", controller.fixURL("two words"));
		assertEquals("http://imgur.com/r/funny", controller.fixURL("imgur.com/r/funny/"));
		assertEquals("http://imgur.com/r/funny", controller.fixURL("m.imgur.com/r/funny"));
		assertEquals("http://imgur.com/r/funny", controller.fixURL("http://reddit.com/r/funny/.compact"));
		assertEquals("http://imgur.com/a/N3q8r", controller.fixURL("http://imgur.com/gallery/N3q8r"));
	}

	@Test
	void albumIsSavedUnderItsHash() throws Exception
	{
		download("imgur.com/gallery/N3q8r");

		assertEquals(2, files("N3q8r").length);
		assertTrue(controller.activityBox.getText().contains("Album finished: N3q8r"));
	}

	@Test
	void badLinkShowsPopupAndIsReported() throws Exception
	{
		download("nosuchgallery");

		popup("Cannot dowload from: http://imgur.com/r/nosuchgallery/");
		// The test polls for the report because it cannot know when it reaches the log; the JSON
		// escapes each slash as \/.
		waitFor(() -> text(REPORTS).contains("\"link\":\"http:\\/\\/imgur.com\\/r\\/nosuchgallery\\/\""));
	}

	@Test
	void stopStartsNoNewImageAndWaitsForRunningOnes() throws Exception
	{
		// An image thread holds its permit until it has counted its image, and counts under this lock
		synchronized (controller)
		{
			startDownload("funny");
			waitFor(() -> files("funny").length == 1);
			fx(() -> controller.stopClicked());
			// With one thread, the one running image thread is held by the lock, and the button is
			// expected to read Wait (1).
			waitFor(() -> get(() -> controller.stopButton.getText().equals("Wait (1)")));
		}
		waitFor(() -> get(() -> !controller.downloadButton.isDisabled() && controller.stopButton.getText().equals("Stop")));
		// The pause gives any image wrongly started after Stop time to reach the disk.
		Thread.sleep(500);
		assertEquals(1, files("funny").length);
		assertTrue(controller.activityBox.getText().contains("Download stopped"));

		download("funny");
		// Duplicates are skipped by default, so a second run keeps the first file and fetches the
		// other six.
		assertEquals(7, files("funny").length);
	}

	@Test
	void duplicateStopsTheDownloadOrIsSkipped() throws Exception
	{
		download("funny");
		String[] files = files("funny");
		Arrays.sort(files);
		// With one file removed, Stop on duplicate ends the run at the first existing file it
		// meets, before the missing image is fetched, so six remain.
		new File(Methods.getDownloadPath() + "funny", files[0]).delete();

		fx(() -> controller.duplicateBox.setSelected(true));
		download("funny");
		assertEquals(6, files("funny").length);
		assertTrue(controller.activityBox.getText().contains("Duplicate found"));

		fx(() -> controller.duplicateBox.setSelected(false));
		download("funny");
		assertEquals(7, files("funny").length);
		// With duplicates skipped, only the missing image is fetched, and the count covers this
		// run only.
		assertEquals("Downloaded: 1", controller.downloadedLabel.getText());
	}

	@Test
	void originalNamesNameTheFiles() throws Exception
	{
		fx(() -> controller.originalNameBox.setSelected(true));
		download("http://imgur.com/a/N3q8r");

		String[] files = files("N3q8r");
		Arrays.sort(files);
		// The file names come from each image's URL-decoded data-name plus its extension.
		assertArrayEquals(new String[] { "harbour.png", "lagoon.png" }, files);
	}

	@Test
	void customPageStartsTheGalleryThereAndTakesOnlyPositiveNumbers() throws Exception
	{
		later(() -> controller.customCheckBox.fire());
		TextField pageBox = node("pageBox");
		// Both a negative number and text are refused, each with the same popup.
		refused(pageBox, "okButton", "Enter a positive number", "-1", "two");
		fx(() -> pageBox.setText("2"));
		click(pageBox, "okButton");
		waitFor(() -> get(() -> !pageBox.getScene().getWindow().isShowing()));

		download("funny");
		// Starting at page 2 leaves only the seventh image, since page 3 lists none.
		assertEquals(1, files("funny").length);
		assertTrue(controller.activityBox.getText().contains("Page 2"));
	}

	@Test
	void viewMakesTheFolderWithoutBlockingTheWindow() throws Exception
	{
		// The file manager is the desktop's; the tests run without one
		fx(() -> controller.viewClicked());

		// The folder has to exist after View, even though no file manager opens.
		assertTrue(new File(Methods.getDownloadPath()).isDirectory());
	}

	@Test
	void reportsAreSentOnlyWhenTurnedOn() throws Exception
	{
		String before = text(REPORTS);
		download("imgur.com/a/N3q8r");
		waitFor(() -> text(REPORTS).length() > before.length());
		// Only the text this download added is checked.
		String report = text(REPORTS).substring(before.length());
		assertTrue(report.contains("\"api\":\"/api/1.0/user\""));
		assertTrue(report.contains("\"hash\":\"" + controller.getHash() + "\""));

		fx(() -> controller.setReportStats(false));
		String after = text(REPORTS);
		download("imgur.com/a/N3q8r");
		// The test cannot wait for nothing to happen, so it pauses long enough for a report to
		// arrive if one were sent.
		Thread.sleep(1000);
		assertEquals(after, text(REPORTS));
	}
}
