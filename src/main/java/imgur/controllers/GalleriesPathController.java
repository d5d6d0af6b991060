/*
 * Backs a dialog for choosing a custom galleries folder. The user types a path or picks one with a
 * directory chooser, which fills the text field and ticks the checkbox. Save copies the checkbox
 * state and a path ending in the file separator into the public fields useCustomPath and
 * customPath, while Cancel only sets cancelWasClicked. Callers read those fields after the stage
 * closes. dialogStage must be set first, because the chooser and the close calls use it.
 */
package imgur.controllers;

import imgur.pack.Methods;

import java.io.File;
import java.io.IOException;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

public class GalleriesPathController
{

	@FXML
	AnchorPane anchorOne;
	@FXML
	ImageView folderImageView;
	@FXML
	Button okButton;
	@FXML
	Button cancelButton;
	@FXML
	TextField customPathTextField;
	@FXML
	CheckBox useCustomPathCheckBox;
	@FXML
	Label desc;

	public boolean cancelWasClicked = false;

	Stage dialogStage;

	MainController main;

	/**
	 * Both keep their defaults, false and null, until Save runs; a cancelled dialog leaves them
	 * untouched.
	 */
	public boolean useCustomPath;
	public String customPath;

	@FXML
	void initialize() throws IOException
	{
		// Save
		customPathTextField.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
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
		customPathTextField.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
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
		Methods.setObjPix(folderImageView);
		Methods.setObjPix(cancelButton);
		Methods.setObjPix(okButton);
		Methods.setObjPix(customPathTextField);
		Methods.setObjPix(useCustomPathCheckBox);
		Methods.setObjPix(desc);
	} // End method initilize

	@FXML
	void saveClicked()
	{
		useCustomPath = useCustomPathCheckBox.isSelected();
		customPath = getPath();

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

	@FXML
	void folderClicked()
	{
		DirectoryChooser dc = new DirectoryChooser();
		dc.setTitle("Default Galleries Path");
		dc.setInitialDirectory(new File(Methods.getDownloadPath()));
		// showDialog blocks until the chooser closes and returns null if the user backs out.
		File choice = dc.showDialog(this.getDialogStage());

		// Nothing chosen
		if (choice == null)
		{
			return;
		} // End if

		// Make sure that the path ends with the file separator
		if (!choice.toString().endsWith(File.separator))
		{
			this.setPath(choice.toString() + File.separator);
		} else
		{
			this.setPath(choice.toString());
		} // End if

	} // End of method folderClicked

	public void setPath(String path)
	{
		customPathTextField.setText(path);
		// Setting a path also ticks the checkbox, so a folder picked in the chooser is saved as
		// active without a second click.
		useCustomPathCheckBox.setSelected(true);
	} // End of method setPath

	String getPath()
	{
		String path = customPathTextField.getText();
		// Appends the separator when it is missing. On Unix "/home/u/pics" becomes
		// "/home/u/pics/", and an empty field yields just the separator.
		if (!path.endsWith(File.separator))
		{
			path = path + File.separator;
		} // End if
		return path;
	} // End method getPath

	/********** other methods ****************************************************/

	Stage getDialogStage()
	{
		return dialogStage;
	}

	void setDialogStage(Stage dialogStage)
	{
		this.dialogStage = dialogStage;
	}

} // End of class
