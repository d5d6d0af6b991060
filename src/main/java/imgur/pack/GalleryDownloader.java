/*
 * Walks a gallery one page at a time, passing each page's html to AlbumDownloader.downloadPage so
 * that all image threads collect in one list, then waits for them with AlbumDownloader.finish.
 */
package imgur.pack;

import imgur.controllers.MainController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Downloads the images of a gallery page by page, until a page lists no image.
 */
public class GalleryDownloader {
	
	public GalleryDownloader(MainController main, String link, String html, Semaphore downloadS) throws Exception
	{
		main.stop = false;
		if (link.endsWith("/"))
			link = link.substring(0, link.length() - 1);
		String gallery = link.substring(link.lastIndexOf('/') + 1);
		Methods.createDir(gallery);
		main.appendActivity("Downloading gallery: " + gallery);
		
		List<Thread> threads = new ArrayList<Thread>();
		int page = main.getCustomState() ? main.getCustomPageNumber() : 0;
		int found;
		// A page with no image (0), or a stop or duplicate (-1), ends the loop; pages listing 3,
		// 3, 1 and 0 images are read as pages 0 to 3.
		do
		{
			main.setCustomPageLabel("Page: " + page);
			main.appendActivity("Page " + page);
			// Page 0 is the html handed in
			if (page > 0)
				html = Methods.getResponse(link + "/page/" + page);
			found = AlbumDownloader.downloadPage(main, html, gallery, downloadS, threads);
			page++;
		} while (found > 0 && !main.stop);
		
		AlbumDownloader.finish(main, threads, "Gallery finished: " + gallery);
	}
}
