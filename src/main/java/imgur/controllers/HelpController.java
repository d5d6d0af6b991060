/*
 * Backs the help dialog: on load it fills the text area with example inputs and troubleshooting
 * notes, lets Enter or Escape anywhere in the pane close the stage, and passes both nodes to
 * Methods.setObjPix.
 */
package imgur.controllers;

import imgur.pack.Methods;

import java.io.IOException;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class HelpController
{

	@FXML
	TextArea helpTextArea;
	@FXML
	AnchorPane anchorOne;

	/**
	 * Set through setDialogStage; the key filters close it, so it must be set before the dialog
	 * takes keyboard input.
	 */
	Stage dialogStage;

	@FXML
	void initialize() throws IOException
	{
		// The text is fixed here at load, and nothing else in this controller changes it.
		helpTextArea.setText("Examples of what can be typed in:"

		+ "\nhttp://imgur.com/r/funny" + "\nm.imgur.com/r/funny" + "\nhttp://reddit.com/r/funny" 
		+ "\nreddit.com/r/funny/.compact" + "\nfunny" + "\nhttp://imgur.com/a/N3q8r"

		+ "\n\nErrors:" 
		+ "\n*Make sure imgur isn't down for maintenance"
		+ "\n\n-If you get a connection error, restart the download from the current page you are on, but uncheck \"Stop when Duplicate found\"."
		+ "\n\n-If your download stops for an extended amount of time, restart the download from the current page you are on, but uncheck \"Stop when Duplicate found\"."
		+ "\n\n-If your page numbers number are quickly rising without downloading any images, the gallery is probably finished downloading.");

		// Ok
		anchorOne.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
			{
				public void handle(KeyEvent ke)
				{
					if (ke.getCode().equals(KeyCode.ENTER))
					{
						dialogStage.close();
					} // End if

				}
			});

			// Cancel
			anchorOne.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
				{
					public void handle(KeyEvent ke)
					{
						if (ke.getCode().equals(KeyCode.ESCAPE))
						{
							dialogStage.close();
						} // End if
					}
				});

				Methods.setObjPix(helpTextArea);
				Methods.setObjPix(anchorOne);
			} // End method initialize

	/************** Other methods ************/

			Stage getDialogStage()
			{
				return dialogStage;
			}

		void setDialogStage(Stage dialogStage)
			{
				// Call this before showing the dialog so that the Enter and Escape handlers have a
				// stage to close.
				this.dialogStage = dialogStage;
			}

		}
