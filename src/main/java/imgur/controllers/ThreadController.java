/*
 * Backs a dialog for setting how many downloads run at once. The caller prefills the field with
 * setThreadCount. Enter or Save parses the field and closes the stage only when it holds an
 * integer of at least 1; otherwise a popup centred on the dialog states the rule and the dialog
 * stays open. Escape or Cancel sets cancelWasClicked and closes. The chosen value is not stored
 * separately: getThreadCount parses the field text again whenever the caller asks.
 */
package imgur.controllers;

import imgur.pack.Methods;

import java.io.IOException;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class ThreadController
{

	@FXML
	AnchorPane anchorOne;
	@FXML
	TextField threadField;
	@FXML
	TextArea infoBox;
	@FXML
	Button saveButton;
	@FXML
	Button cancelButton;

	// For when cancel button is clicked
	public boolean cancelWasClicked = false;

	Stage dialogStage;

	@FXML
	void initialize() throws IOException
	{
		// Save
		threadField.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
		{
			public void handle(KeyEvent ke)
			{
				if (ke.getCode().equals(KeyCode.ENTER))
				{
					saveClicked();
				} // End if
			}
		});

		// Cancel
		threadField.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
		{
			public void handle(KeyEvent ke)
			{
				if (ke.getCode().equals(KeyCode.ESCAPE))
				{
					cancelClicked();
				} // End if
			}
		});

		infoBox.setText("Threaded downloading allows more than one image to be downloaded a time."
				+ "\nThe number you enter below, will be the number of images that will download at one time."
				+ "\nThis will allow you to download images faster, but you will reach a point of diminishing returns."
				+ "\nThe recommended max thread count is 20."

				+ "\n\nNote: When you press the stop button, all current images being downloaded must finish before you can start downloading again.");

		Methods.setObjPix(anchorOne);
		Methods.setObjPix(threadField);
		Methods.setObjPix(infoBox);
		Methods.setObjPix(saveButton);
		Methods.setObjPix(cancelButton);
	} // End method initialize

	/**
	 * Rejects counts below 1 with a popup. A failed parse leaves -1, which lands here too, so
	 * non-numeric text gets the same message.
	 */
	private boolean checkInput(int threadCount)
	{
		if (threadCount < 1)
		{
			Methods.loadPopup("Enter a number greater than 0", 0, this.getPopX(), this.getPopY(), this.getDialogStage());
			return false;
		} // Else do nothing
		return true;
	} // End method checkInput

	@FXML
	void saveClicked()
	{
		// Check the input
		int threadCount = -1;
		try
		{
			threadCount = Integer.parseInt(threadField.getText());
		} catch (Exception e)
		{
			// Wrong format
			e.printStackTrace();
		} // End try-catch

		if (checkInput(threadCount))
		{
			dialogStage.close();
		} // End if
	} // End method saveClicked

	@FXML
	void cancelClicked()
	{
		cancelWasClicked = true;

		dialogStage.close();
	} // End of method cancelClicked

	public boolean getCancelWasClicked()
	{
		return cancelWasClicked;
	} // End of method getCancelWasClicked

	/******** Other Methods ***************************************************************/

	public int getThreadCount()
	{
		// Reads the field again rather than a saved value; text that is not an integer throws
		// NumberFormatException.
		return Integer.valueOf(threadField.getText());
	} // End method getThreadCount

	public void setThreadCount(int count)
	{
		threadField.setText(String.valueOf(count));
	} // End method setThreadCount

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
		// Popups are centred on the dialog: x 200 with width 300 gives 350.
		return this.getDialogStage().getX() + (this.getDialogStage().getWidth())/ 2.0;
	}

	public double getPopY()
	{
		return this.getDialogStage().getY() + (this.getDialogStage().getHeight())/ 2.0;
	}

}
