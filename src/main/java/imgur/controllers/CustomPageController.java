package imgur.controllers;

import imgur.pack.Methods;

import java.io.IOException;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class CustomPageController
{

	@FXML
	Button okButton;
	@FXML
	Button cancelButton;
	@FXML
	Label note;
	@FXML
	TextField pageBox;
	@FXML
	AnchorPane anchorOne;

	// For getting the custom page entered

	int customPageNumber = 0;

	/**
	 * Always true; nothing in this class sets it to false, not even Cancel.
	 */
	boolean useCustomPage = true;
	
	Stage dialogStage;

	@FXML
	void initialize() throws IOException
	{
		// OK
		pageBox.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
		{
			public void handle(KeyEvent ke)
			{
				if (ke.getCode().equals(KeyCode.ENTER))
				{
					okClicked();
				}
			}
		});

		// Cancel
		pageBox.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
		{
			public void handle(KeyEvent ke)
			{
				if (ke.getCode().equals(KeyCode.ESCAPE))
				{
					cancelClicked();
				}
			}
		});

		Methods.setObjPix(okButton);
		Methods.setObjPix(cancelButton);
		Methods.setObjPix(note);
		Methods.setObjPix(pageBox);
		Methods.setObjPix(anchorOne);

	} // End of method initialize

	private boolean checkInput(int pageNumber)
	{
		// Zero is accepted and only negatives are refused.
		if (pageNumber < 0)
		{
			Methods.loadPopup("Enter a positive number", 0, getPopX(), getPopY(), getDialogStage());
			return false;
		} // Else do nothing
		return true;
	} // End of method checkInput

	@FXML
	void okClicked()
	{
		// If parsing fails, for example on empty or non-numeric text, -1 remains and checkInput
		// rejects it with a popup while the dialog stays open.
		int pageNumber = -1;
		// Set the custom page variable
		try
		{
			pageNumber = Integer.parseInt(pageBox.getText());
		} catch (Exception e)
		{
			// Wrong format
			e.printStackTrace();
		} // End try-catch

		// Check if the pageNumber is correct
		if (checkInput(pageNumber))
		{
			// Change customPageNumber to pageNumber
			customPageNumber = pageNumber;
		
			// Close the dialogStage
			dialogStage.close();
		} // else do nothing
	} // End of method okClicked

	@FXML
	void cancelClicked()
	{
		// Cancel keeps customPageNumber at its earlier value, which is 0 unless an OK succeeded
		// before.
		dialogStage.close();
	} // End of method cancelClicked

	/****** Other methods **********/
	Stage getDialogStage()
	{
		return dialogStage;
	}

	void setDialogStage(Stage dialogStage)
	{
		this.dialogStage = dialogStage;
	}

	public int getCustomPageNumber()
	{
		return customPageNumber;
	}

	public boolean getUseCustomPage()
	{
		return useCustomPage;
	}

	public double getPopX()
	{
		return this.getDialogStage().getX() + (this.getDialogStage().getWidth()) / 2.0;
	}

	public double getPopY()
	{
		return this.getDialogStage().getY() + (this.getDialogStage().getHeight()) / 2.0;
	}

} // End of class CustomPageController
