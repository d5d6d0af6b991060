/*
 * Backs a dialog for editing a default link. The text field is the only store for the link. Enter
 * or Save closes the stage and keeps the field's text. Escape or Cancel sets cancelWasClicked
 * before closing. Afterwards a caller reads getCancelWasClicked and getDefaultLink, and it can
 * prefill the field beforehand with setDefaultLink.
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

public class DefaultLinkController
{

	@FXML
	AnchorPane anchorOne;
	@FXML
	TextField defaultLinkTextField;
	@FXML
	TextArea helpBox;
	@FXML
	Button saveButton;
	@FXML
	Button cancelButton;

	/**
	 * Stays false unless cancel is chosen; the caller checks it to decide whether to take the
	 * field text.
	 */
	public boolean cancelWasClicked = false;

	Stage dialogStage;

	@FXML
	void initialize() throws IOException
	{
		// Save
		defaultLinkTextField.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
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
		defaultLinkTextField.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
		{
			public void handle(KeyEvent ke)
			{
				if (ke.getCode().equals(KeyCode.ESCAPE))
				{
					cancelClicked();
				} // End if
			}
		});

		Methods.setObjPix(anchorOne);
		Methods.setObjPix(defaultLinkTextField);
		Methods.setObjPix(helpBox);
		Methods.setObjPix(saveButton);
		Methods.setObjPix(cancelButton);
	} // End method initialize

	@FXML
	void saveClicked()
	{
		// Writes the field's own text back into it, so saving leaves the value as typed for
		// getDefaultLink to return.
		setDefaultLink(defaultLinkTextField.getText());

		dialogStage.close();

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

	public String getDefaultLink()
	{
		return defaultLinkTextField.getText();
	} // End method getDefaultLink

	public void setDefaultLink(String link)
	{
		defaultLinkTextField.setText(link);
	} // End method setDefaultLink

	/********** other methods ****************************************************/

	Stage getDialogStage()
	{
		return dialogStage;
	}

	void setDialogStage(Stage dialogStage)
	{
		// Must be set before any key press or button, because both save and cancel close this
		// stage.
		this.dialogStage = dialogStage;
	}

} // End class
