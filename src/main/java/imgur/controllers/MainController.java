/*
 * Controller for the main window of a downloader that fetches a page, decides whether it is a
 * gallery or an album, and hands it to the matching downloader. initialize lays out and scales the
 * widgets, loads settings, creates a random 128-character hash if none is stored yet and writes
 * the settings back. A download, started by the button or by Enter in the link box, runs
 * determineGalleryAlbum on a background thread with a new Semaphore sized to the thread-count
 * setting. Stop sets the public stop flag and a watcher thread polls that semaphore until all
 * permits are back before re-enabling the buttons. Worker-thread UI updates go through
 * Platform.runLater, and the settings menu opens modal dialogs whose results are read after
 * showAndWait and saved with Methods.writeSettings.
 */
package imgur.controllers;

import imgur.pack.AlbumDownloader;
import imgur.pack.GalleryDownloader;
import imgur.pack.Main;
import imgur.pack.Methods;
import imgur.pack.WindowBorder;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Semaphore;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Side;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.json.simple.JSONObject;

/**
 * Methods.mainController points at this instance after initialize, so the static helpers in
 * Methods can reach it.
 */
public class MainController {

    @FXML TextField linkBox;
    @FXML TextArea activityBox;

    @FXML Button downloadButton;
    @FXML Button stopButton;
    @FXML Button viewButton;

    @FXML Label downloadedLabel;
    @FXML CheckBox customCheckBox;
    @FXML Label pageLabel;
    @FXML CheckBox duplicateBox;
    @FXML CheckBox originalNameBox;
    @FXML ImageView settingsButton;
    @FXML AnchorPane anchorOne;
    @FXML ImageView logo;

    /**
     * Public so code holding this controller can see a stop request; stopClicked is where this
     * class sets it to true.
     */
    public boolean stop = false;

    /**
     * Reset to 0 at the start of every download and raised through updateDownloadCount, which also
     * refreshes the label.
     */
    int downloadCounter = 0;
    int pageNumber = 0;
    /**
     * Filled from the Custom Page dialog when the user confirms it, and read back through
     * getCustomPageNumber.
     */
    int customPageNumber;
    /**
     * Holds "none" only until initialize replaces it with Methods.getDownloadPath().
     */
    String customPath = "none";
    boolean useCustomPath = false;
    String defaultLink = "funny";
    /**
     * "0" marks that no hash exists yet; initialize generates a new one only while the value is
     * still "0" after readSettings.
     */
    String hash = "0";
    /**
     * threadCount is the saved setting; currentThreadCount is copied from it when a download
     * starts, so stopClicked waits for the permit count of the running download even if the
     * setting changes meanwhile.
     */
    int threadCount = 1;
    int currentThreadCount = 1;
    /**
     * Checked inside postLink and postBadLink when their threads run, so turning it off stops any
     * later report.
     */
    boolean reportStats = true;

    /**
     * Replaced by a new Semaphore on every download; stopClicked treats any permit still held as a
     * download in progress.
     */
    Semaphore downloadS;

    /**
     * Has to be set through setMain before anything that opens a popup, since getPopX, getPopY and
     * every dialog owner read main.getPrimaryStage().
     */
    public Main main;

    //Build global variables
    public static int[] userVersion = new int[3];
    /**
     * Height of an empty Text node's layout bounds, rounded to the nearest whole number by
     * Math.rint.
     */
    final double rem = Math.rint(new Text("").getLayoutBounds().getHeight());

    /**
     * Runs after the FXML fields are injected. The settings are read after the default path is set
     * and written after the hash is generated, so both the default path and a fresh hash get
     * saved.
     */
    public void initialize(){
        //Build global info
        userVersion[0] = 2;
        // With these values getVersion returns "2.0.13", which checkNewVersion compares component
        // by component against the remote version.
        userVersion[1] = 0;
        userVersion[2] = 13;

        // Set before any other Methods call in this method.
        Methods.mainController = this;
        Methods.createGalleriesDir();
        //load dev message, on its own thread so a slow server does not hold up the window
        new Thread(new Runnable() {public void run() {loadDevMessage();}}).start();

        //Set Sizes
        anchorOne.setPrefSize(Methods.getPix(236), Methods.getPix(458));
        // Each size and position is a base value passed through Methods.getPix. The base numbers
        // keep the column aligned: widgets at x 18 and width 200 end at 218, the same right edge
        // as the stop button (132 + 86) and the settings icon (193 + 25).
        logo.setFitHeight(Methods.getPix(71));
        logo.setFitWidth(Methods.getPix(200));
        logo.setLayoutX(Methods.getPix(18));
        logo.setLayoutY(Methods.getPix(35));
        linkBox.setPrefSize(Methods.getPix(200), Methods.getPix(25));
        linkBox.setLayoutX(Methods.getPix(18));
        linkBox.setLayoutY(Methods.getPix(110));
        downloadButton.setPrefSize(Methods.getPix(86), Methods.getPix(25));
        downloadButton.setLayoutX(Methods.getPix(18));
        downloadButton.setLayoutY(Methods.getPix(141));
        stopButton.setPrefSize(Methods.getPix(86), Methods.getPix(25));
        stopButton.setLayoutX(Methods.getPix(132));
        stopButton.setLayoutY(Methods.getPix(141));
        viewButton.setPrefSize(Methods.getPix(86), Methods.getPix(25));
        viewButton.setLayoutX(Methods.getPix(18));
        viewButton.setLayoutY(Methods.getPix(172));
        settingsButton.setFitHeight(Methods.getPix(25));
        settingsButton.setFitWidth(Methods.getPix(25));
        settingsButton.setLayoutX(Methods.getPix(193));
        settingsButton.setLayoutY(Methods.getPix(172));
        duplicateBox.setPrefSize(Methods.getPix(200), Methods.getPix(17));
        duplicateBox.setLayoutX(Methods.getPix(18));
        duplicateBox.setLayoutY(Methods.getPix(201));
        originalNameBox.setPrefSize(Methods.getPix(200), Methods.getPix(17));
        originalNameBox.setLayoutX(Methods.getPix(18));
        originalNameBox.setLayoutY(Methods.getPix(222));
        customCheckBox.setPrefSize(Methods.getPix(200), Methods.getPix(17));
        customCheckBox.setLayoutX(Methods.getPix(18));
        customCheckBox.setLayoutY(Methods.getPix(243));
        pageLabel.setPrefSize(Methods.getPix(200), Methods.getPix(17));
        pageLabel.setLayoutX(Methods.getPix(18));
        pageLabel.setLayoutY(Methods.getPix(262));
        downloadedLabel.setPrefSize(Methods.getPix(200), Methods.getPix(17));
        downloadedLabel.setLayoutX(Methods.getPix(18));
        downloadedLabel.setLayoutY(Methods.getPix(280));
        activityBox.setPrefSize(Methods.getPix(209), Methods.getPix(146));
        activityBox.setLayoutX(Methods.getPix(11));
        activityBox.setLayoutY(Methods.getPix(295));

        // Set before readSettings, so the default can be replaced by whatever the settings file
        // supplies.
        customPath = Methods.getDownloadPath();
        System.out.println("Default Custom path: " + customPath);
        Methods.readSettings();
        //Create Hash if needed
        if (hash.equals("0")){
            Random random = new Random();
            // 128 characters, each picked uniformly from the 62-character alphabet below with
            // nextInt(characters.length()).
            int stringlen = 128;
            String characters = "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM1234567890";
            char[] text = new char[stringlen];
            for (int i = 0; i < stringlen; i++)
            {
                text[i] = characters.charAt(random.nextInt(characters.length()));
            }
            setHash(new String(text));
        }
        // Written after the hash step so that a newly generated hash is saved straight away.
        Methods.writeSettings();
        displayDefaultLink();

        //Add listener to enter on link box
        linkBox.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>(){
            @Override
            public void handle(KeyEvent event){
                // An event filter on the text field sees the key before the field handles it, and
                // Enter starts the same path as the Download button.
                if (event.getCode() == KeyCode.ENTER){
                    downloadClicked();
                }
            }
        });
    }

    /**
     * Reads the Custom Page check box directly, not customPageNumber.
     */
    public boolean getCustomState()
    {
        return customCheckBox.isSelected();
    }

    int getPageNumber()
    {
        return pageNumber;
    }

    void setPageNumber(int set)
    {
        pageNumber = set;
    }

    public boolean getStopDuplicate()
    {
        return duplicateBox.isSelected();
    }

    public boolean getOriginialName()
    {
        return originalNameBox.isSelected();
    }

    int getDownloadCounter()
    {
        return downloadCounter;
    }

    void setDownloadCounter(int set)
    {
        downloadCounter = set;
    }

    /**
     * Safe to call from download threads: the label change is queued onto the JavaFX thread.
     */
    public void setCustomPageLabel(final String temText)
    {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                pageLabel.setText(temText);
            }
        });
    }

    /**
     * Flips each button's disabled state, so calls must come in pairs. downloadClicked makes the
     * first flip (download off, stop on), and the end of a download or a failure path has to flip
     * it back.
     */
    public void stateSwap()
    {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if(downloadButton.isDisabled())
                {
                    downloadButton.setDisable(false);
                }
                else
                {
                    downloadButton.setDisable(true);
                }
                if(stopButton.isDisable())
                {
                    stopButton.setDisable(false);
                }
                else
                {
                    stopButton.setDisable(true);
                }

            }
        });
    }

    /**
     * The counter changes on the caller's thread, while the label reads getDownloadCounter only
     * when the queued runnable runs, so it shows the value current at that moment.
     */
    public void updateDownloadCount(int add)
    {
        setDownloadCounter(getDownloadCounter() + add);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                downloadedLabel.setText("Downloaded: " + getDownloadCounter());
            }
        });
    }

    /**
     * Replaces the whole activity text; appendActivity adds a line after a newline instead.
     */
    void setActivity(final String s)
    {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                activityBox.setText(s);
            }
        });
    }

    public void appendActivity(final String s)
    {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                activityBox.appendText("\n" + s);
            }
        });
    }

    /**
     * Joins the three version parts with dots, e.g. {2, 0, 13} gives "2.0.13".
     */
    public static String getVersion()
    {
        return userVersion[0] + "." + userVersion[1] + "." + userVersion[2];
    }

    public void setCustomPath(String custom)
    {
        customPath = custom;
    }

    public String getCustomPath()
    {
        return customPath;
    }

    public boolean getUseCustomPath()
    {
        return useCustomPath;
    }

    public void setUseCustomPath(boolean set)
    {
        useCustomPath = set;
    }

    public void setMain(Main main)
    {
        this.main = main;
    }

    public void setSemaphore(Semaphore set)
    {
        downloadS = set;
    }


    /**
     * The steps run in order: the buttons are swapped first so the download cannot be clicked
     * twice, the count is cleared, and the page check then goes to its own thread.
     */
    @FXML
    void downloadClicked()
    {
        System.out.println("Download Clicked");
        stateSwap();
        setActivity("Determining if Gallery or Album...");
        setDownloadCounter(0);
        // The counter was just set to 0, so this adds zero and only refreshes the label to
        // "Downloaded: 0".
        updateDownloadCount(downloadCounter);
        determineGalleryAlbum();
    }

    /**
     * Returns at once; the wait for running workers happens on a separate thread so the JavaFX
     * thread is never blocked.
     */
    @FXML
    public void stopClicked()
    {
        System.out.println("Stop Clicked");
        stop = true;
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                stopButton.setText("Wait...");
                stopButton.setDisable(true);
            }
        });

        Runnable waitThreadEnd = new Runnable() {
            @Override
            public void run() {
                // Permits below currentThreadCount mean some worker still holds one. With 4
                // threads and 1 free permit the button reads "Wait (3)"; the loop ends when all 4
                // are free.
                while (downloadS.availablePermits() < currentThreadCount) {
                    try {
                        Thread.sleep(300L);
                        final int imagesLeft = (currentThreadCount - downloadS.availablePermits());
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                stopButton.setText("Wait (" + imagesLeft + ")");
                            }
                        });
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        stopButton.setText("Stop");
                        stopButton.setDisable(false);
                        // The stop button was just enabled and download is still disabled, so this
                        // flip leaves download enabled and stop disabled again.
                        stateSwap();
                    }
                });
            }
        };
        new Thread(waitThreadEnd).start();
    }

    @FXML
    void viewClicked()
    {
        System.out.println("View Clicked");
        // Makes sure the galleries folder exists before asking the desktop to open the download
        // path.
        Methods.createGalleriesDir();
        //On the JavaFX thread the desktop call waits forever on GTK, so it runs on its own thread
        new Thread(new Runnable() {public void run() {
        try {
            Desktop.getDesktop().open(new File(Methods.getDownloadPath()));
        } catch (IOException e) {
            Methods.loadPopup("Failed to launch directory", 0, getPopX(), getPopY(), main.getPrimaryStage());
            e.printStackTrace();
        }
        }}).start();
    }

    /**
     * Builds the JSON report and posts it on a new thread. The check boxes are sent as "1" or "0",
     * and the date is sent as eight digits in yyyyMMdd form.
     */
    void postLink(final String link, final String isGallery)
    {
        Runnable post = new Runnable() {public void run() {if (isReportStats()) {
            JSONObject obj = new JSONObject();
            obj.put("hash", hash);
            obj.put("device", "P");
            obj.put("threads", currentThreadCount);
            obj.put("default_link", defaultLink);
            if (getStopDuplicate()) {
                obj.put("stop_duplicate", "1");
            } else {
                obj.put("stop_duplicate", "0");
            }
            if (getOriginialName()) {
                obj.put("original_name", "1");
            } else {
                obj.put("original_name", "0");
            }
            obj.put("program_version", getVersion());
            obj.put("is_gallery", isGallery);
            obj.put("link", link);

            Date dNow = new Date();
            SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd");
            String todaysDate = ft.format(dNow);
            System.out.println(todaysDate);
            obj.put("datestamp", todaysDate);

            // A new client is built for each report and closed in the finally block, so no
            // connection outlives the call.
            HttpClient httpClient = HttpClientBuilder.create().build();
            HttpPost request = new HttpPost("http://downloader.example:5000/api/1.0/user");
            ResponseHandler<String> handler = new BasicResponseHandler();
            try {
                request.setEntity(new StringEntity(obj.toString()));
                request.setHeader("Content-type", "application/json");
                // BasicResponseHandler throws an HttpResponseException, a kind of IOException, for
                // status codes of 300 and above, so a rejected post ends in the catch below; the
                // body is discarded.
                httpClient.execute(request, handler);
                request.releaseConnection();
            }
            catch (IOException re) {
                System.out.println("IOException from " + link + " with ");
            }
            finally {
                HttpClientUtils.closeQuietly(httpClient);
            }
        }}};
        new Thread(post).start();
    }

    /**
     * Reports a link whose page could not be fetched, sending only the hash, the link and the
     * device field, and only while reporting is on.
     */
    private void postBadLink(final String link)
    {
        Runnable postBadLink = new Runnable() {
            public void run() {if (isReportStats()) {
                HttpClient httpClient = HttpClientBuilder.create().build();
                HttpPost request = new HttpPost("http://downloader.example:5000/api/1.0/bad");
                ResponseHandler<String> handler = new BasicResponseHandler();
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("hash", hash);
                    obj.put("link", link);
                    obj.put("device", "P");
                    request.setEntity(new StringEntity(obj.toString()));
                    request.setHeader("Content-type", "application/json");
                    httpClient.execute(request, handler);
                    request.releaseConnection();
                }
                catch (IOException re) {
                    System.out.println("IOException from " + link + " with ");
                }
                finally {
                    HttpClientUtils.closeQuietly(httpClient);
                }
            }
            }};
        new Thread(postBadLink).start();
    }


    /**
     * The url is grabbed from the link box and its HTML content is fetched.
     * A gallery is determined by finding the string gallery.outsideInit(); within the html content,
     * otherwise the link is treated as an album.
     *
     * The matching downloader is then started with the html content.
     * If the content can't be fetched, a Popup is loaded.
     */

    void determineGalleryAlbum() {
        Runnable determineGalleryAlbum = new Runnable() {
            @Override
            public void run() {
                // The raw text is normalised first, so a bare name or a gallery link reaches
                // getResponse as a full URL.
                String link = fixURL(linkBox.getText());

                String htmlContent = null;
                Scanner scanner;
                String html;

                try {
                    // Any failure here undoes the button swap from downloadClicked with stateSwap,
                    // shows a popup and an activity message, reports the link and stops before any
                    // semaphore is made.
                    htmlContent = Methods.getResponse(link);
                    scanner = new Scanner(htmlContent);
                    html = "";
                }
                catch(Exception e) {
                    e.printStackTrace();
                    Methods.loadPopup("Cannot dowload from: " + link, 0, getPopX(), getPopY(), main.getPrimaryStage());
                    postBadLink(link);
                    stateSwap();
                    setActivity("Cannot dowload from: " + link);
                    return;
                }

                // Rebuilds the page as one string with a "\n" after every line; the same string is
                // later passed to the downloader.
                while (scanner.hasNextLine() || scanner.hasNext()) {
                    html = html + scanner.nextLine() + "\n";
                } //convert the scanner to a string
                scanner.close();
                scanner = new Scanner(html);

                //see if html source for url is an album or gallery
                String gallerySearchForImages = null;
                int numStringResults = 0;
                // findWithinHorizon with horizon 0 searches the whole remaining input, so the loop
                // runs at most once. The unescaped dot in the pattern matches any character, and
                // the bracketed ( ) ; match literally. An empty page skips the loop and leaves the
                // result null.
                while ((scanner.hasNext() || scanner.hasNextLine()) && numStringResults != 1) {
                    gallerySearchForImages = scanner.findWithinHorizon("gallery.outsideInit[(][)][;]", 0);
                    numStringResults++;
                }
                scanner.close();

                // Not finding the marker is the only way a page is treated as an album.
                Boolean isGallery = true;
                if (gallerySearchForImages == null) {
                    isGallery = false;
                }

                // A fresh semaphore with one permit per configured thread; currentThreadCount
                // records that number so stopClicked knows how many permits a finished download
                // returns.
                downloadS = new Semaphore(getThreadCount()); //setup the program for semaphores (used for threads)
                currentThreadCount = threadCount; //set the current threads to the setting put in settings
                try {
                    if (isGallery)
                    {
                        //GALLERY
                        postLink(link, "1");
                        // Both branches report the link first and then construct the downloader
                        // with the same semaphore. If construction throws, the catch below shows a
                        // popup and swaps the buttons back.
                        new GalleryDownloader(main.thisController, link, html, downloadS);//link to send data, html content for finding the indexes of images
                    } else {
                        //ALBUM
                        postLink(link, "0");
                        new AlbumDownloader(main.thisController, link, html, downloadS);
                    }
                }catch (Exception e){
                    Methods.loadPopup("Cannot download images", 0, getPopX(), getPopY(), main.getPrimaryStage());
                    e.printStackTrace();
                    stateSwap();
                }
            }
        };
        new Thread(determineGalleryAlbum).start();
    }

    public int getCustomPageNumber() {
        return customPageNumber;
    }

    String fixURL(String str) {
        str = str.trim();
        // Only one trailing slash is removed, and it is removed before spaces are encoded as %20.
        if (str.endsWith("/")) {
            str = str.substring(0, str.length() - 1);
        }
        String trimmed = str.trim();
        trimmed = trimmed.replace(" ", "%20");
        if (trimmed.contains("/.compact")) {
            trimmed = trimmed.replace("/.compact", "");
        }

        String fixed = trimmed.replace("imgur.com/gallery/", "imgur.com/a/");
        if (fixed.contains(".com/r/") || fixed.contains(".com/a/")) {
            if (!fixed.startsWith("http://") && !fixed.startsWith("https://"))
                fixed = "http://" + fixed;
            if (fixed.contains("reddit.com/r/"))
                fixed = fixed.replace("reddit.com/r/", "imgur.com/r/");
            fixed = fixed.replace("m.imgur.com", "imgur.com");
            return fixed;
        }
        return "http://imgur.com/r/" + fixed + "/";
    }

    @FXML
    void customPageClicked() {
        // Runs only when the click leaves the box selected; unchecking opens no dialog and leaves
        // customPageNumber unchanged.
        if (customCheckBox.isSelected()) {
            try {
                //Show customPage fxml in a new window
                //make root nodes
                Group splashRoot = new Group();
                //create scene loader
                FXMLLoader fxmlLoader = new FXMLLoader();
                //select fxml for overlay loading
                fxmlLoader.setLocation(MainController.class.getResource("/imgur/fxml/CustomPage.fxml"));
                AnchorPane myPane = null;
                //attempt to load the fxml file
                myPane = fxmlLoader.load();
                //add pane to root set
                splashRoot.getChildren().add(myPane);

                Scene scene = new Scene(splashRoot);
                Stage stage = new Stage();
                stage.setScene(scene);
                scene.getStylesheets().add("/imgur/fxml/style.css");
                stage.setTitle("Custom Page");
                stage.initStyle(StageStyle.UNDECORATED);
                stage.initModality(Modality.WINDOW_MODAL);
                stage.getIcons().add(new Image("/imgur/images/icon.png"));
                stage.initOwner(main.getPrimaryStage());
                //set the position of the popup stage
                stage.setX(getPopX() - (myPane.getPrefWidth() / 2.0));
                stage.setY(getPopY() - (myPane.getPrefHeight() / 2.0));

                //Add windowBorder Group to group
                WindowBorder windowBorder = new WindowBorder("Custom Page", (int) myPane.getPrefWidth(), stage);
                splashRoot.getChildren().add(windowBorder);

                //Set default information in dialog stage
                CustomPageController controller = fxmlLoader.getController();
                controller.setDialogStage(stage);

                // showAndWait blocks until the dialog closes, so the controller's answer is read
                // only after the user has chosen.
                stage.showAndWait();
                // If the dialog does not confirm a custom page, the check box and the stored page
                // number are left as they were.
                if (controller.getUseCustomPage()) {
                    customCheckBox.setSelected(true);
                    customPageNumber = controller.getCustomPageNumber();
                    System.out.println("CUSTOM PAGE SET: " + customPageNumber);
                }
            } catch (Exception e) {
                Methods.loadPopup("Failed to open Custom Page window", 0, getPopX(), getPopY(), main.getPrimaryStage());
                e.printStackTrace();
            }
        }
    }

    public String getDefaultLink(){return defaultLink;}
    /**
     * Changing the default link also updates the link box and saves settings at once.
     */
    public void setDefaultLink(String set){defaultLink=set;displayDefaultLink();Methods.writeSettings();}
    /**
     * Unlike setDefaultLink, setThreadCount does not save; the Threaded Download dialog saves
     * after calling it.
     */
    public int getThreadCount(){return threadCount;}
    public void setThreadCount(int set){threadCount=set;}

    void displayDefaultLink(){
        linkBox.setText(getDefaultLink());
    }

    /**
     * Stores both path values together and saves them, so the flag and the path are written in one
     * step.
     */
    void setCustomPathData(boolean useCustomPath, String customPath){
        this.useCustomPath = useCustomPath;
        this.customPath = customPath;
        Methods.writeSettings();
    }

    /**
     * Builds a new context menu with seven items on every click of the settings icon; each item
     * opens its own modal dialog or runs a check.
     */
    @FXML
    void loadSettingsPopup()
    {
        /////////MENU ITEMS!!!!!
        ContextMenu menu = new ContextMenu();

        MenuItem item1 = new MenuItem("Change Download Path");
        item1.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                //Show GalleriesPath fxml in a new window
                try {
                    //make root nodes
                    Group splashRoot = new Group();
                    //create scene loader
                    FXMLLoader fxmlLoader = new FXMLLoader();
                    //select fxml for overlay loading
                    fxmlLoader.setLocation(MainController.class.getResource("/imgur/fxml/GalleriesPath.fxml"));
                    AnchorPane myPane = null;
                    //attempt to load the fxml file
                    myPane = fxmlLoader.load();
                    //add pane to root set
                    splashRoot.getChildren().add(myPane);

                    Scene scene = new Scene(splashRoot);
                    Stage stage = new Stage();
                    stage.setScene(scene);
                    scene.getStylesheets().add("/imgur/fxml/style.css");
                    stage.setTitle("Change Images Path");
                    stage.initStyle(StageStyle.UNDECORATED);
                    stage.initModality(Modality.WINDOW_MODAL);
                    stage.getIcons().add(new Image("/imgur/images/icon.png"));
                    stage.initOwner(main.getPrimaryStage());
                    //set the position of the popup stage
                    stage.setX(getPopX() - (myPane.getPrefWidth() / 2.0));
                    stage.setY(getPopY() - (myPane.getPrefHeight() / 2.0));

                    //Add windowBorder Group to group
                    WindowBorder windowBorder = new WindowBorder("Change Images Path", (int) myPane.getPrefWidth(), stage);
                    splashRoot.getChildren().add(windowBorder);

                    //Set default information in dialog stage
                    GalleriesPathController controller = fxmlLoader.getController();
                    // The path dialog is pre-filled only when a custom path is already in use.
                    if(useCustomPath)
                    {
                        controller.useCustomPath = useCustomPath;
                        controller.setPath(customPath);
                    }
                    controller.setDialogStage(stage);

                    //WAIT FOR USER TO CLOSE WINODW!
                    stage.showAndWait();

                    // Nothing is saved when the dialog was cancelled.
                    if (!controller.cancelWasClicked)
                    {
                        setCustomPathData(controller.useCustomPath, controller.customPath);
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        });

        MenuItem item2 = new MenuItem("Change Default Link");
        item2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                //Show DefaultLink fxml in a new window
                try {
                    //make root nodes
                    Group splashRoot = new Group();
                    //create scene loader
                    FXMLLoader fxmlLoader = new FXMLLoader();
                    //select fxml for overlay loading
                    fxmlLoader.setLocation(MainController.class.getResource("/imgur/fxml/DefaultLink.fxml"));
                    AnchorPane myPane = null;
                    //attempt to load the fxml file
                    myPane = fxmlLoader.load();
                    //add pane to root set
                    splashRoot.getChildren().add(myPane);

                    Scene scene = new Scene(splashRoot);
                    Stage stage = new Stage();
                    stage.setScene(scene);
                    scene.getStylesheets().add("/imgur/fxml/style.css");
                    stage.setTitle("Change Default Link");
                    stage.initStyle(StageStyle.UNDECORATED);
                    stage.initModality(Modality.WINDOW_MODAL);
                    stage.getIcons().add(new Image("/imgur/images/icon.png"));
                    stage.initOwner(main.getPrimaryStage());
                    //set the position of the popup stage
                    stage.setX(getPopX() - (myPane.getPrefWidth() / 2.0));
                    stage.setY(getPopY() - (myPane.getPrefHeight() / 2.0));

                    //Add windowBorder Group to group
                    WindowBorder windowBorder = new WindowBorder("Change Default Link", (int) myPane.getPrefWidth(), stage);
                    splashRoot.getChildren().add(windowBorder);

                    //Set default information in dialog stage
                    DefaultLinkController controller = fxmlLoader.getController();
                    controller.setDefaultLink(getDefaultLink());
                    controller.setDialogStage(stage);

                    //WAIT FOR USER TO CLOSE WINODW!
                    stage.showAndWait();

                    if (!controller.getCancelWasClicked())
                    {
                        // setDefaultLink also refreshes the link box and saves settings.
                        setDefaultLink(controller.getDefaultLink());
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        });

        MenuItem item3 = new MenuItem("Threaded Download");
        item3.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                //Show Thread fxml in a new window
                try {
                    //make root nodes
                    Group splashRoot = new Group();
                    //create scene loader
                    FXMLLoader fxmlLoader = new FXMLLoader();
                    //select fxml for overlay loading
                    fxmlLoader.setLocation(MainController.class.getResource("/imgur/fxml/Thread.fxml"));
                    AnchorPane myPane = null;
                    //attempt to load the fxml file
                    myPane = fxmlLoader.load();
                    //add pane to root set
                    splashRoot.getChildren().add(myPane);

                    Scene scene = new Scene(splashRoot);
                    Stage stage = new Stage();
                    stage.setScene(scene);
                    scene.getStylesheets().add("/imgur/fxml/style.css");
                    stage.setTitle("Threaded Download");
                    stage.initStyle(StageStyle.UNDECORATED);
                    stage.initModality(Modality.WINDOW_MODAL);
                    stage.getIcons().add(new Image("/imgur/images/icon.png"));
                    stage.initOwner(main.getPrimaryStage());
                    //set the position of the popup stage
                    stage.setX(getPopX() - (myPane.getPrefWidth() / 2.0));
                    stage.setY(getPopY() - (myPane.getPrefHeight() / 2.0));

                    //Add windowBorder Group to group
                    WindowBorder windowBorder = new WindowBorder("Threaded Download", (int) myPane.getPrefWidth(), stage);
                    splashRoot.getChildren().add(windowBorder);

                    //Set default information in dialog stage
                    ThreadController controller = fxmlLoader.getController();
                    controller.setThreadCount(getThreadCount());
                    controller.setDialogStage(stage);

                    //WAIT FOR USER TO CLOSE WINODW!
                    stage.showAndWait();

                    if (!controller.getCancelWasClicked())
                    {
                        // The new thread count takes effect on the next download, when
                        // determineGalleryAlbum copies it into currentThreadCount.
                        setThreadCount(controller.getThreadCount());
                        Methods.writeSettings();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        });

        MenuItem item4 = new MenuItem("Delete Images");
        item4.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                //Show DeleteImages fxml in a new window
                try {
                    //make root nodes
                    Group splashRoot = new Group();
                    //create scene loader
                    FXMLLoader fxmlLoader = new FXMLLoader();
                    //select fxml for overlay loading
                    fxmlLoader.setLocation(MainController.class.getResource("/imgur/fxml/DeleteImages.fxml"));
                    AnchorPane myPane = null;
                    //attempt to load the fxml file
                    myPane = fxmlLoader.load();
                    //add pane to root set
                    splashRoot.getChildren().add(myPane);

                    Scene scene = new Scene(splashRoot);
                    Stage stage = new Stage();
                    stage.setScene(scene);
                    scene.getStylesheets().add("/imgur/fxml/style.css");
                    stage.setTitle("Delete Images");
                    stage.initStyle(StageStyle.UNDECORATED);
                    stage.initModality(Modality.WINDOW_MODAL);
                    stage.getIcons().add(new Image("/imgur/images/icon.png"));
                    stage.initOwner(main.getPrimaryStage());
                    //set the position of the popup stage
                    stage.setX(getPopX() - (myPane.getPrefWidth() / 2.0));
                    stage.setY(getPopY() - (myPane.getPrefHeight() / 2.0));

                    //Add windowBorder Group to group
                    WindowBorder windowBorder = new WindowBorder("Delete Images", (int) myPane.getPrefWidth(), stage);
                    splashRoot.getChildren().add(windowBorder);

                    //Set default information in dialog stage
                    DeleteImagesController controller = fxmlLoader.getController();
                    controller.setDialogStage(stage);

                    //WAIT FOR USER TO CLOSE WINODW!
                    stage.showAndWait();

                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        });

        MenuItem item5 = new MenuItem("Check for Updates");
        item5.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e)
            {
                System.out.println("Check");
                try {
                    // A true result means the Update window has already been shown, so a popup
                    // appears only when no newer version exists; failures raise IOException and
                    // give the error popup.
                    boolean newAvailable = checkNewVersion();
                    if(!newAvailable)
                    {
                        Methods.loadPopup("You have the newest version", 2, getPopX(), getPopY(), main.getPrimaryStage());
                    }
                } catch (IOException e1) { Methods.loadPopup("Failed to check for updates", 0, getPopX(), getPopY(), main.getPrimaryStage());e1.printStackTrace();}
            }
        });

        MenuItem item6 = new MenuItem("About");
        item6.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e)
            {
                //Show About fxml in a new window
                //make root nodes
                Group splashRoot = new Group();
                //create scene loader
                FXMLLoader fxmlLoader = new FXMLLoader();
                //select fxml for overlay loading
                fxmlLoader.setLocation(MainController.class.getResource("/imgur/fxml/About.fxml"));
                AnchorPane myPane = null;
                //attempt to load the fxml file
                try {
                    myPane = fxmlLoader.load();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                //add pane to root set
                splashRoot.getChildren().add(myPane);

                Scene scene = new Scene(splashRoot);
                Stage stage = new Stage();
                stage.setScene(scene);
                scene.getStylesheets().add("/imgur/fxml/style.css");
                stage.setTitle("About");
                stage.initStyle(StageStyle.UNDECORATED);
                stage.initModality(Modality.WINDOW_MODAL);
                stage.getIcons().add(new Image("/imgur/images/icon.png"));
                stage.initOwner(main.getPrimaryStage());
                //set the position of the popup stage
                stage.setX(getPopX() - (myPane.getPrefWidth() / 2.0));
                stage.setY(getPopY() - (myPane.getPrefHeight() / 2.0));

                //Add windowBorder Group to group
                WindowBorder windowBorder = new WindowBorder("", (int) myPane.getPrefWidth(), stage);
                splashRoot.getChildren().add(windowBorder);

                //Set default information in dialog stage
                AboutController controller = fxmlLoader.getController();
                controller.setDialogStage(stage);
                // The box starts from the current setting and is saved after the window closes,
                // however it was closed.
                controller.reportBox.setSelected(isReportStats());

                //WAIT FOR USER TO CLOSE WINODW!
                stage.showAndWait();

                setReportStats(controller.reportBox.isSelected());
                Methods.writeSettings();
            }});
        MenuItem item7 = new MenuItem("Help");
        item7.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e)
            {
                //Show Help fxml in a new window
                try
                {
                    //make root nodes
                    Group splashRoot = new Group();
                    //create scene loader
                    FXMLLoader fxmlLoader = new FXMLLoader();
                    //select fxml for overlay loading
                    fxmlLoader.setLocation(MainController.class.getResource("/imgur/fxml/Help.fxml"));
                    AnchorPane myPane;
                    //attempt to load the fxml file
                    myPane = fxmlLoader.load();
                    //add pane to root set
                    splashRoot.getChildren().add(myPane);

                    Scene scene = new Scene(splashRoot);
                    Stage stage = new Stage();
                    stage.setScene(scene);
                    scene.getStylesheets().add("/imgur/fxml/style.css");
                    stage.setTitle("Help");
                    stage.initStyle(StageStyle.UNDECORATED);
                    stage.initModality(Modality.WINDOW_MODAL);
                    stage.getIcons().add(new Image("/imgur/images/icon.png"));
                    stage.initOwner(main.getPrimaryStage());
                    //set the position of the popup stage
                    stage.setX(getPopX() - (myPane.getPrefWidth() / 2.0));
                    stage.setY(getPopY() - (myPane.getPrefHeight() / 2.0));

                    //Add windowBorder Group to group
                    WindowBorder windowBorder = new WindowBorder("Help", (int) myPane.getPrefWidth(), stage);
                    splashRoot.getChildren().add(windowBorder);

                    //Set default information in dialog stage
                    HelpController controller = fxmlLoader.getController();
                    controller.setDialogStage(stage);

                    //WAIT FOR USER TO CLOSE WINODW!
                    stage.showAndWait();

                } catch (Exception re)
                {
                    Methods.loadPopup("Failed to open Help window", 0, getPopX(), getPopY(), main.getPrimaryStage());
                    re.printStackTrace();
                }
            }});

        //Show Popup!
        menu.getItems().addAll(item1, item2, item3, item4, item5, item6, item7);
        // Anchors the menu below the settings icon with no offset.
        menu.show(getSettingsButton(), Side.BOTTOM, 0, 0);
    }

    ImageView getSettingsButton(){return settingsButton;}

    /**
     * Builds the settings file name by appending Settings1.txt to Methods.getProgramPath().
     */
    String getSettingsPath() {
        return Methods.getProgramPath() + "Settings1.txt";
    }

    public String getHash()
    {
        return hash;
    }

    public void setHash(String hash)
    {
        this.hash = hash;
    }

    public boolean isReportStats()
    {
        return reportStats;
    }

    public void setReportStats(boolean set)
    {
        reportStats = set;
    }

    /**
     * Runs on its own thread from initialize; it touches the UI only through appendActivity, which
     * queues the work onto the JavaFX thread.
     */
    private void loadDevMessage()
    {
        String message = "";
        Scanner scanner;
        try
        {
            URL devURL = new URL("http://downloader.example/programming/ImgurGalleryDownloader/devmsg-all.txt");
            scanner = new Scanner(devURL.openStream(),"UTF-8");
            while (scanner.hasNextLine() || scanner.hasNext()) {
                message = message + scanner.nextLine() + "\n";
            }
            scanner.close();

            // A message that is empty or holds only a blank line is not shown.
            if (!message.equals("") && !message.equals("\n"))
            {
                appendActivity("Message from Developer");
                appendActivity(message);
            }
        } catch (MalformedURLException re) {
            System.out.println("ERROR: Faield to open Global Dev Message URL");
            re.printStackTrace();
        } catch (IOException re){
            System.out.println("ERROR: Faield to open Global Dev Stream");
            re.printStackTrace();
        }
    }

    /**
     * Reads the remote text as one line with the line breaks removed and expects
     * "major.minor.patch,link". It returns true only after showing the Update window for a newer
     * version.
     */
    public boolean checkNewVersion() throws IOException {
        System.out.println("Start check");

        String message = "";
        Scanner scanner;
        URL versionURL = new URL("https://downloader.example/programming/ImgurGalleryDownloader/version.txt");
        scanner = new Scanner(versionURL.openStream(),"UTF-8");
        while (scanner.hasNextLine() || scanner.hasNext()) {
            message = message + scanner.nextLine();
        }
        scanner.close();

        // split[0] is the version and split[1] the update link; a text without a comma or with
        // fewer than three version parts fails inside the try below and comes out as an
        // IOException.
        String[] split = message.split(",");
        String[] versionNumber = split[0].split("\\.");

            try {
                //Build the Update window
                //make root nodes
                Group splashRoot = new Group();
                //create scene loader
                FXMLLoader fxmlLoader = new FXMLLoader();
                //select fxml for overlay loading
                fxmlLoader.setLocation(MainController.class.getResource("/imgur/fxml/Update.fxml"));
                AnchorPane myPane;
                //attempt to load the fxml file
                myPane = fxmlLoader.load();
                //add pane to root set
                splashRoot.getChildren().add(myPane);

                Scene scene = new Scene(splashRoot);
                Stage stage = new Stage();
                stage.setScene(scene);
                scene.getStylesheets().add("/imgur/fxml/style.css");
                stage.setTitle("Update");
                stage.initStyle(StageStyle.UNDECORATED);
                stage.initModality(Modality.WINDOW_MODAL);
                stage.getIcons().add(new Image("/imgur/images/icon.png"));
                stage.initOwner(main.getPrimaryStage());
                //set the position of the popup stage
                stage.setX(getPopX() - (myPane.getPrefWidth() / 2.0));
                stage.setY(getPopY() - (myPane.getPrefHeight() / 2.0));

                //Add windowBorder Group to group
                WindowBorder windowBorder = new WindowBorder("Update", (int) myPane.getPrefWidth(), stage);
                splashRoot.getChildren().add(windowBorder);

                //Set default information in dialog stage
                UpdateController controller = fxmlLoader.getController();
                controller.setDialogStage(stage);
                controller.setVersionNumber(split[0]);
                controller.setUpdateLink(split[1]);

                //Compare the remote version with the current one
                boolean bigNumberUpdate = false;
                // Compares part by part from the most significant: remote 2.1.0 against 2.0.13 is
                // newer because the minor part 1 > 0, while 2.0.9 is not newer since 9 < 13.
                if(Integer.parseInt(versionNumber[0]) > userVersion[0])
                {bigNumberUpdate =true;}
                boolean mediumNumberUpdate = false;
                if(Integer.parseInt(versionNumber[0]) == userVersion[0] && Integer.parseInt(versionNumber[1]) > userVersion[1])
                {mediumNumberUpdate=true;}
                boolean smallNumberUpdate = false;
                if(Integer.parseInt(versionNumber[0]) == userVersion[0] && Integer.parseInt(versionNumber[1]) == userVersion[1] && Integer.parseInt(versionNumber[2]) > userVersion[2])
                {smallNumberUpdate=true;}

                // When the remote version is not newer, the window built above is never shown and
                // the method reports false.
                if(!bigNumberUpdate && !mediumNumberUpdate && !smallNumberUpdate)
                {
                    return false;
                }

                //WAIT FOR USER TO CLOSE WINDOW!
                stage.showAndWait();
                return true;
            } catch (Exception e) {
                //A version text that can't be read or a window that can't be loaded is a failed check
                throw new IOException(e);
            }
    }

    /**
     * Horizontal centre of the main window; getPopY gives the vertical centre the same way, and
     * together they place popups and dialogs.
     */
    public double getPopX()
    {
        return main.getPrimaryStage().getX() + (main.getPrimaryStage().getWidth() / 2.0);
    }

    public double getPopY(){
        return main.getPrimaryStage().getY() + (main.getPrimaryStage().getHeight() / 2.0);
    }
}
