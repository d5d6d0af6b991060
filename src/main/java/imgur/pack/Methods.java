/*
 * Holds the static helpers the app shares: scaling sizes to the font, building download and
 * settings paths, saving downloaded images, fetching web pages, showing popups, and reading and
 * writing the settings file. Almost every method reads or writes through the static
 * mainController, so it must be set before any helper other than the scaling ones runs. Downloads
 * follow a fixed order: the galleries folder is created first, then the gallery folder, then the
 * files inside it. The settings file is written and read by line position in one fixed order.
 */
package imgur.pack;

import imgur.controllers.MainController;
import imgur.controllers.PopupController;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Scanner;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class Methods {
	/**
	 * Shared controller that supplies the settings, the activity log and the popup position; it is
	 * never set in this class.
	 */
	public static MainController mainController;
	
	public Methods() {
		
	}
	
	
	// Returns a pixel scale of the argument
	public static double getPix(double unit)
	{
		// The scale factor is 1/16 of the rounded height of an empty text node in the default
		// font. At height 16, getPix(21) gives 21; at height 20, it gives 21 * 1.25 = 26.25.
		return (0.0625 * Math.rint(new Text("").getLayoutBounds().getHeight())) * unit;
	}
	
	// Returns a pixel scale of the argument
	public static int getPix(int unit)
	{
		// Same factor as the double version, but the product is truncated toward zero, so at
		// height 20 getPix(21) gives 26, not 26.25.
		return (int) ((0.0625 * Math.rint(new Text("").getLayoutBounds().getHeight())) * unit);
	}
	
	// Downloads an image from url and saves as fileName
	public static void downloadImage(URL url, String fileName, String altDir)	
	{
		// Makes sure the base folder exists; the altDir subfolder must already exist or the
		// FileOutputStream below throws.
		createGalleriesDir();
		 
		BufferedInputStream input = null;
		BufferedOutputStream output = null;
		try
		{
			// Gets url and sets up input stream and streams together
			input = new BufferedInputStream(url.openStream());
			FileOutputStream fileOutputStream = new FileOutputStream(getDownloadPath() + altDir + File.separator + fileName);
			output = new BufferedOutputStream(fileOutputStream);
			
			// Copies in 10 KB chunks until read returns -1 at end of stream.
			byte data[] = new byte[10240];
	        int count;
	        
	        while ((count = input.read(data, 0, data.length)) >= 0)
	        	output.write(data, 0, count);
	        
	        output.close();
	        input.close();
	        fileOutputStream = null;
		}
		catch(Exception e)
		{
			// Failures are reported to the activity log and swallowed, so callers cannot tell
			// whether the file was saved.
			e.printStackTrace();
			mainController.appendActivity("ERROR: Failed to save image: " + fileName);
		}
		finally
		{
			// Closes what a failure left open; closing a closed stream does nothing
			try { if (output != null) output.close(); } catch (IOException e) { }
			try { if (input != null) input.close(); } catch (IOException e) { }
		}
	}
	
	
	// Returns the string version of the program
	public static String getVersion() 
	{
		// Joins the three version parts with dots, for example {1, 4, 2} gives "1.4.2".
		return MainController.userVersion[0] + "." + MainController.userVersion[1] + "." + MainController.userVersion[2];
	}
	
	
	// Gets the path of the directory containing the executable calling this method
	public static String getProgramPath()
	{
		// The code source location is the jar file, or the classes folder when run unpacked, so
		// its parent folder is where the program sits.
		URL mainArgUrl = Main.class.getProtectionDomain().getCodeSource().getLocation();
		
		String decodePath = null;
	       try{
	            // Decodes URL escapes such as %20 back to spaces, so paths with spaces resolve on
	            // disk.
	            decodePath = URLDecoder.decode(mainArgUrl.getFile(), "UTF-8");
	        }catch(UnsupportedEncodingException e){
	        	Methods.loadPopup("Failed to decode path", 0, mainController.getPopX(), mainController.getPopY(), mainController.main.getPrimaryStage());
	            e.printStackTrace();
	        }
		
		// The returned path always ends with a separator, and callers append names directly to it.
		String parPath = new File(decodePath).getParentFile().getPath();
		parPath += File.separator;
		return parPath;
	}
	
	/**
	 * The default path ends with a separator, but the custom path is returned exactly as stored,
	 * with nothing appended.
	 */
	public static String getDownloadPath() {
		if(!mainController.getUseCustomPath())
			return getProgramPath() + getMainImgDirName() + File.separator;
		else 
			return mainController.getCustomPath();
	}
	
	// Gets the name of the directory that contains all of the downloaded IMG directories
	public static String getMainImgDirName()
	{
		return "Galleries";
	}
	
	
	// Creates the directory that holds all downloaded galleries
	public static void createGalleriesDir()
	{
		// The default folder is made with mkdir, because its parent, the program folder, already
		// exists. A custom path may need several missing parents, so mkdirs is used there.
		if(!mainController.getUseCustomPath()) {
		if (!new File(getProgramPath() + getMainImgDirName()).exists())
		{
			String pathTemp = getProgramPath();
			String workingDir = pathTemp + File.separator + getMainImgDirName() + File.separator;
			new File(workingDir).mkdir();
		}
		}
		else {
			if(!(new File(mainController.getCustomPath()).exists())) {
				new File(mainController.getCustomPath()).mkdirs();
			}
		}
	}
	
	
	// Creates a directory with the name of a gallery hash
	public static void createDir(String dirHash) throws IOException
	{	
		createGalleriesDir();
		
		String pathTemp = getProgramPath();
		// For the custom path, dirHash is appended straight to the stored path, so that path must
		// end with a separator to get a subfolder.
		String workingDir = pathTemp + File.separator + getMainImgDirName() + File.separator + dirHash + File.separator;
		if(mainController.getUseCustomPath())
			workingDir = mainController.getCustomPath() + dirHash;
		
		// mkdir's result is ignored, so a folder that already exists is not an error.
		new File(workingDir).mkdir();
	}
	
	// Loads a popup window with the specified message and type
	public static void loadPopup(final String message, final int type, final double xPos, final double yPos, final Stage primaryStage) {
		// Runs on the JavaFX application thread
		Platform.runLater(new Runnable() {
			// Because the popup is built inside runLater, loadPopup can be called from any thread
			// and returns before the popup is shown.
			public void run() {
				try {
					// New group and FXML loader
					Group root = new Group();
			        FXMLLoader loader = new FXMLLoader();
			        // Set location and load
					loader.setLocation(MainController.class.getResource("/imgur/fxml/Popup.fxml"));
			        AnchorPane page = loader.load();
			        
			        // Add page to group and create a scene
			        root.getChildren().add(page);
			        Scene connectionScene = new Scene(root);
			        
			        // initStyle, initModality and initOwner must be called before the stage is
			        // shown, or JavaFX throws.
			        final Stage connectionDialogStage = new Stage();
					connectionDialogStage.setScene(connectionScene);
					connectionScene.getStylesheets().add("/imgur/fxml/style.css"); 
					
					// Set title, style and modality of the dialog stage
					connectionDialogStage.setTitle("");
					connectionDialogStage.initStyle(StageStyle.UNDECORATED);
					connectionDialogStage.initModality(Modality.WINDOW_MODAL);
					 
					// Sets Main Window icon
					connectionDialogStage.getIcons().add(new Image("/imgur/images/icon.png"));
					// Sets the owner of connection dialog
					connectionDialogStage.initOwner(primaryStage);
					
					// Centres the popup on (xPos, yPos) using the FXML preferred size; for
					// example, a 400-wide page at xPos 800 is placed at x = 600.
					connectionDialogStage.setX(xPos - page.getPrefWidth()/2);
					connectionDialogStage.setY(yPos - page.getPrefHeight()/2);
					
					// The border is added after the page, so it is drawn on top and supplies the
					// drag bar and close button for the undecorated stage.
					WindowBorder windowBorder = new WindowBorder("", (int) page.getPrefWidth(), connectionDialogStage);
					
					root.getChildren().add(windowBorder);
					
					PopupController popupController = loader.getController();
					popupController.setDialogStage(connectionDialogStage);
					// The controller exists only after load() has run; type is passed through
					// unchanged, and every call in this class passes 0.
					popupController.set(message, type);
					
					connectionDialogStage.showAndWait();
			    } catch (Exception e) {
			    	e.printStackTrace();
			    }
			}	
		});
		
	}
	
	// Returns the body of a GET request to url, or null if the response has no body
	public static String getResponse(String url) throws ClientProtocolException, IOException {
		String ret = "";
		
		// A new client is made for each request and closed in finally, even when the handler
		// throws.
		CloseableHttpClient httpclient = HttpClients.createDefault();
		try {
			HttpGet method = new HttpGet(url);
			// Sends a fixed browser User-Agent string on every request.
			method.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:29.0) Gecko/20120101 Firefox/29.0");
			ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

		        public String handleResponse(
		                final HttpResponse response) throws ClientProtocolException, IOException {
		            int status = response.getStatusLine().getStatusCode();
		            // Only 2xx statuses return a body; any other status becomes a
		            // ClientProtocolException thrown to the caller.
		            if (status >= 200 && status < 300) {
		                HttpEntity entity = response.getEntity();
		                return entity != null ? EntityUtils.toString(entity) : null;
		            } else {
		                throw new ClientProtocolException("Unexpected response status: " + status);
		            }
		        }

		    };
		    ret = httpclient.execute(method, responseHandler);
		}
		finally {
			httpclient.close();
		}
		
		return ret;
	}
	
	public static String getSettingsPath() {
		// The settings file sits next to the program, whatever download path is chosen.
		return getProgramPath() + "Settings1.txt";
	}

	static void checkSettings() {
		File settings = new File(getSettingsPath());
		// If the file is missing, it is written from the controller's current values, so a first
		// run reads back those defaults.
		if(!settings.exists())
			writeSettings();	
	}
	
	public static void writeSettings() {
		try {
			// FileWriter truncates any existing file, so every save rewrites all six lines.
			FileWriter writeRead = new FileWriter(getSettingsPath());
			BufferedWriter setWriter = new BufferedWriter(writeRead);
		
			// The order here must match readSettings, which ignores the keys and reads by line
			// position.
			setWriter.write("useCustomPath=" + mainController.getUseCustomPath());
			setWriter.newLine();
			setWriter.write("customPath=" + mainController.getCustomPath());
			setWriter.newLine();
			setWriter.write("defaultLink=" + mainController.getDefaultLink());
			setWriter.newLine();
			setWriter.write("threadCount=" + mainController.getThreadCount());
			setWriter.newLine();
			setWriter.write("h=" + mainController.getHash());
			setWriter.newLine();
			setWriter.write("reportStats=" + mainController.isReportStats());
			
			setWriter.close();
		} catch(Exception e) {
			Methods.loadPopup("Cannot write settings file", 0, mainController.getPopX(), mainController.getPopY(), mainController.main.getPrimaryStage());
			e.printStackTrace();
		}
	}

	public static void readSettings() {
		checkSettings();
		
		File settings = new File(getSettingsPath());
		Scanner settingsReader = null;
		
		try{
			settingsReader = new Scanner(settings);
			// Each line is split at its first "=", so a value may contain "=" and may be empty.
			// A line without "=" makes readLine[1] throw, which is caught below, skipping all
			// later lines; settings already applied stay, and the user is told.
			String[] readLine = settingsReader.nextLine().split("=", 2);
			
			// Checks if custom path will be used by default
			if(readLine[1].equals("false"))
				mainController.setUseCustomPath(false);
			else if(readLine[1].equals("true"))
				mainController.setUseCustomPath(true);
			else
				Methods.loadPopup("Error in Settings file, line one", 0, mainController.getPopX(), mainController.getPopY(), mainController.main.getPrimaryStage());
			
			// Checks what the secondary default path is
			readLine = settingsReader.nextLine().split("=", 2);
			// The value "none" leaves the controller's custom path unchanged.
			if(!readLine[1].equals("none")) {
				mainController.setCustomPath(readLine[1]);
				System.out.println("Set Custom Path: " + readLine[1]);
			}
			
			// Checks what the default link is
			if(settingsReader.hasNextLine()) {
				// Lines three to six are read only if present, so a file with just the first two
				// lines still loads.
				readLine = settingsReader.nextLine().split("=", 2);		
				mainController.setDefaultLink(readLine[1]);
			}
			
			// Checks how many threads normally used
			if(settingsReader.hasNextLine()) {
				readLine = settingsReader.nextLine().split("=", 2);		
				// A value that is not a number throws NumberFormatException, which reaches the
				// general catch and shows the error popup.
				mainController.setThreadCount(Integer.parseInt(readLine[1]));
			}
			
			// Reads the stored hash
			if(settingsReader.hasNextLine()) {
				readLine = settingsReader.nextLine().split("=", 2);		
				mainController.setHash(readLine[1]);
			}
			
			if(settingsReader.hasNextLine()) {
				readLine = settingsReader.nextLine().split("=", 2);		
				// Any value other than exactly "true", including an empty one, turns stats
				// reporting off.
				if(readLine[1].equals("true"))
					mainController.setReportStats(true);
				else
					mainController.setReportStats(false);
			}		
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// This also catches a missing first or second line, because nextLine throws when there
			// is no line.
			Methods.loadPopup("Error in Settings file", 0, mainController.getPopX(), mainController.getPopY(), mainController.main.getPrimaryStage());
			e.printStackTrace();
		} finally {
			if(settingsReader != null)
				settingsReader.close();
		}
		
	}
	
	// SCALE BASED SIZE METHODS
	public static Label setObjPixF(Label object)
	{
		// Scales the font size along with size and position, using the same factor as getPix. The
		// setObjPix methods below do the same without touching the font.
		object.setFont(new Font(object.getFont().getName(), getPix(object.getFont().getSize())));

		// Each call multiplies the node's current values again, so apply it only once per node.
		// Every setObjPix and setObjPixF returns the same node so calls can be chained.
		object.setPrefSize(getPix(object.getPrefWidth()), getPix(object.getPrefHeight()));
		object.setLayoutX(getPix(object.getLayoutX())); object.setLayoutY(getPix(object.getLayoutY()));
		
		return object;
	}
	
	public static Label setObjPix(Label object)
	{
		object.setPrefSize(getPix(object.getPrefWidth()), getPix(object.getPrefHeight()));
		object.setLayoutX(getPix(object.getLayoutX())); object.setLayoutY(getPix(object.getLayoutY()));
		
		return object;
	}

	public static ImageView setObjPix(ImageView object)
	{
		// An ImageView's size comes from its fit width and height, so those are scaled instead of
		// a preferred size.
		object.setFitHeight(getPix(object.getFitHeight())); object.setFitWidth(getPix(object.getFitWidth()));
		object.setLayoutX(getPix(object.getLayoutX())); object.setLayoutY(getPix(object.getLayoutY()));
		
		return object;
	}

	public static Hyperlink setObjPix(Hyperlink object)
	{
		object.setPrefSize(getPix(object.getPrefWidth()), getPix(object.getPrefHeight()));
		object.setLayoutX(getPix(object.getLayoutX())); object.setLayoutY(getPix(object.getLayoutY()));
		
		return object;
	}
	
	public static Hyperlink setObjPixF(Hyperlink object)
	{
		object.setFont(new Font(object.getFont().getName(), getPix(object.getFont().getSize())));

		object.setPrefSize(getPix(object.getPrefWidth()), getPix(object.getPrefHeight()));
		object.setLayoutX(getPix(object.getLayoutX())); object.setLayoutY(getPix(object.getLayoutY()));
		
		return object;
	}
	
	public static AnchorPane setObjPix(AnchorPane object)
	{
		// Only the size is scaled here; the pane's position is left as it is.
		object.setPrefSize(getPix(object.getPrefWidth()), getPix(object.getPrefHeight()));
		
		return object;
	}

	public static TextField setObjPix(TextField object)
	{
		object.setPrefSize(getPix(object.getPrefWidth()), getPix(object.getPrefHeight()));
		object.setLayoutX(getPix(object.getLayoutX())); object.setLayoutY(getPix(object.getLayoutY()));
		
		return object;
	}
	
	public static TextArea setObjPix(TextArea object)
	{
		object.setPrefSize(getPix(object.getPrefWidth()), getPix(object.getPrefHeight()));
		object.setLayoutX(getPix(object.getLayoutX())); object.setLayoutY(getPix(object.getLayoutY()));
		
		return object;
	}

	public static Button setObjPix(Button object)
	{
		object.setPrefSize(getPix(object.getPrefWidth()), getPix(object.getPrefHeight()));
		object.setLayoutX(getPix(object.getLayoutX())); object.setLayoutY(getPix(object.getLayoutY()));
		
		return object;
	}
	
	public static CheckBox setObjPix(CheckBox object)
	{
		object.setPrefSize(getPix(object.getPrefWidth()), getPix(object.getPrefHeight()));
		object.setLayoutX(getPix(object.getLayoutX())); object.setLayoutY(getPix(object.getLayoutY()));
		
		return object;
	}
	
	public static ProgressBar setObjPix(ProgressBar object)
	{
		object.setPrefSize(getPix(object.getPrefWidth()), getPix(object.getPrefHeight()));
		object.setLayoutX(getPix(object.getLayoutX())); object.setLayoutY(getPix(object.getLayoutY()));
		
		return object;
	}

	public static Separator setObjPix(Separator object)
	{
		object.setPrefSize(getPix(object.getPrefWidth()), getPix(object.getPrefHeight()));
		object.setLayoutX(getPix(object.getLayoutX())); object.setLayoutY(getPix(object.getLayoutY()));
		
		return object;
	}

}
