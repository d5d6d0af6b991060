package imgur.controllers;

import imgur.pack.Methods;

import java.io.IOException;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

/**
 * Popup showing a message and its kind; OK, Enter or Escape closes it.
 */
public class PopupController
{

	@FXML
	AnchorPane anchorOne;
	@FXML
	Label kind;
	@FXML
	Label message;
	@FXML
	Button okButton;

	Stage dialogStage;

	@FXML
	void initialize() throws IOException
	{
		// When enter or escape is pressed
		anchorOne.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
		{
			public void handle(KeyEvent ke)
			{
				if (ke.getCode().equals(KeyCode.ENTER) || ke.getCode().equals(KeyCode.ESCAPE))
				{
					dialogStage.close();
				} // End if
			}
		});

		Methods.setObjPix(anchorOne);
		Methods.setObjPixF(kind);
		Methods.setObjPix(message);
		Methods.setObjPix(okButton);
	} // End method initialize

	// Type 0 is an error, 2 a success or notice
	public void set(String message, int type)
	{
		this.message.setText(message);
		kind.setText(type == 0 ? "Error" : "Notice");
	} // End method set

	@FXML
	void okClicked()
	{
		dialogStage.close();
	} // End method okClicked

	/********** other methods ****************************************************/

	public void setDialogStage(Stage dialogStage)
	{
		this.dialogStage = dialogStage;
	}

} // End class PopupController
