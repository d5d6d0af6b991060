package imgur.pack;

import imgur.controllers.MainController;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads the images of an album. Its downloadPage and finish serve GalleryDownloader too.
 */
public class AlbumDownloader {
	// One image of a page, as stubs/StandInServer.java writes it: hash, extension, uploaded name
	static final Pattern IMAGE = Pattern.compile("data-hash=\"(\\w+)\" data-ext=\"(\\.\\w+)\" data-name=\"([^\"]*)\"");
	
	public AlbumDownloader(MainController main, String link, String html, Semaphore downloadS) throws Exception
	{
		main.stop = false;
		String album = link.substring(link.lastIndexOf('/') + 1);
		Methods.createDir(album);
		main.appendActivity("Downloading album: " + album);
		
		List<Thread> threads = new ArrayList<Thread>();
		downloadPage(main, html, album, downloadS, threads);
		finish(main, threads, "Album finished: " + album);
	}
	
	// Starts a thread for each image the page lists, never more at once than downloadS has permits.
	// Returns how many images the page lists, or -1 when Stop or a duplicate ended the download.
	static int downloadPage(final MainController main, String html, final String folder, final Semaphore downloadS, List<Thread> threads) throws Exception
	{
		int found = 0;
		Matcher image = IMAGE.matcher(html);
		while (image.find())
		{
			found++;
			String name = URLDecoder.decode(image.group(3), "UTF-8");
			final String fileName = (main.getOriginialName() && !name.isEmpty() ? name : image.group(1)) + image.group(2);
			final File file = new File(Methods.getDownloadPath() + folder + File.separator + fileName);
			
			// An image already on disk is skipped, or ends the download
			if (file.exists())
			{
				if (main.getStopDuplicate())
				{
					main.appendActivity("Duplicate found: " + fileName);
					return -1;
				}
				continue;
			}
			
			downloadS.acquire();
			if (main.stop)
			{
				downloadS.release();
				return -1;
			}
			final URL url = new URL("http://i.imgur.com/" + image.group(1) + image.group(2));
			Thread thread = new Thread(new Runnable() {
				public void run() {
					Methods.downloadImage(url, fileName, folder);
					// Several threads count, so one at a time
					synchronized (main) {
						if (file.exists())
							main.updateDownloadCount(1);
					}
					downloadS.release();
				}
			});
			threads.add(thread);
			thread.start();
		}
		return found;
	}
	
	// Waits for the running images. After Stop, stopClicked swaps the buttons back itself.
	static void finish(MainController main, List<Thread> threads, String line) throws InterruptedException
	{
		for (Thread thread : threads)
			thread.join();
		
		if (main.stop)
			main.appendActivity("Download stopped");
		else
		{
			main.appendActivity(line);
			main.stateSwap();
		}
	}
}
