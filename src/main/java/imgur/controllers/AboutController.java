/*
 * Backs the about dialog. On load it shows the version from Methods.getVersion, lets Enter or
 * Escape anywhere in the pane close the stage, and passes each control to Methods.setObjPix or
 * setObjPixF. The link action opens the browser on a separate thread and reports failures through
 * Methods.loadPopup, placed at the dialog's centre by getPopX and getPopY. The owning stage
 * arrives through setDialogStage, and both the key handlers and the popups read it.
 */
package imgur.controllers;

import imgur.pack.Methods;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class AboutController
{

	@FXML
	ImageView logo;
	@FXML
	Label author;
	@FXML
	Hyperlink homepage;
	@FXML
	Label versionLabel;
	@FXML
	AnchorPane anchorOne;
	@FXML
	Label programName;
	@FXML
	CheckBox reportBox;

	/**
	 * Null until setDialogStage is called, so it must be set before the dialog takes key presses
	 * or shows a popup.
	 */
	Stage dialogStage;

	@FXML
	void initialize() throws IOException
	{
		versionLabel.setText(Methods.getVersion());

		// When enter is pressed
		anchorOne.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
		{
			public void handle(KeyEvent ke)
			{
				if (ke.getCode().equals(KeyCode.ENTER))
				{
					dialogStage.close();
				}
			}
		});

		// When escape is pressed
		anchorOne.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
		{
			public void handle(KeyEvent ke)
			{
				if (ke.getCode().equals(KeyCode.ESCAPE))
				{
					dialogStage.close();
				}
			}
		});

		Methods.setObjPix(logo);
		Methods.setObjPixF(author);
		Methods.setObjPixF(homepage);
		Methods.setObjPixF(versionLabel);
		Methods.setObjPix(anchorOne);
		Methods.setObjPixF(programName);
		Methods.setObjPix(reportBox);
	} // End method initialize

	@FXML
	void openLink()
	{
		// On the JavaFX thread the desktop call waits forever on GTK, so it runs on its own thread
		new Thread(new Runnable()
		{
			public void run()
			{
		// Open the default browser and go to the homepage.
		if (Desktop.isDesktopSupported())
		{
			try
			{
				URI uri = new URI("http://homepage.example");
				Desktop.getDesktop().browse(uri);
			} catch (IOException e)
			{
				Methods.loadPopup("Can not open link", 0, getPopX(), getPopY(), getDialogStage());
			} catch (URISyntaxException e)
			{
				Methods.loadPopup("Bad link syntax", 0, getPopX(), getPopY(), getDialogStage());
			} // End try-catch
		} else
		{
			Methods.loadPopup("Java does not support opening links on your OS", 0, getPopX(), getPopY(), getDialogStage());
		} // End if
			}
		}).start();
	} // End method openLink

	/***** Other methods ******/
	Stage getDialogStage()
	{
		return dialogStage;
	}

	void setDialogStage(Stage dialogStage)
	{
		this.dialogStage = dialogStage;
	}

	public double getPopX()
	{
		// Horizontal centre of the dialog, used to place popups; for example x 100 and width 400
		// give 300.
		return this.getDialogStage().getX() + (this.getDialogStage().getWidth())/ 2.0;
	}

	public double getPopY()
	{
		// Vertical centre, worked the same way: y 50 and height 200 give 150.
		return this.getDialogStage().getY() + (this.getDialogStage().getHeight())/ 2.0;
	}
} // End class AboutController
