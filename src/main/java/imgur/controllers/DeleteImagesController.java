package imgur.controllers;

import imgur.pack.Methods;

import java.awt.HeadlessException;
import java.io.File;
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

public class DeleteImagesController
{

	@FXML
	AnchorPane anchorOne;
	@FXML
	Button deleteButton;
	@FXML
	Button cancelButton;
	@FXML
	Label desc;
	@FXML
	Label warning;
	@FXML
	TextField dirPathTextField;

	Stage dialogStage;

	@FXML
	void initialize() throws IOException
	{
		dirPathTextField.setText(Methods.getDownloadPath());

		// Delete clicked
		dirPathTextField.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
		{
			public void handle(KeyEvent ke)
			{
				if (ke.getCode().equals(KeyCode.ENTER))
				{
					deleteClicked();
				}
			}
		});

		// Cancel clicked
		dirPathTextField.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>()
		{
			public void handle(KeyEvent ke)
			{
				if (ke.getCode().equals(KeyCode.ESCAPE))
				{
					cancelClicked();
				}
			}
		});

		Methods.setObjPix(anchorOne);
		Methods.setObjPix(deleteButton);
		Methods.setObjPix(cancelButton);
		Methods.setObjPix(desc);
		Methods.setObjPix(warning);
		Methods.setObjPix(dirPathTextField);
	} // End of method initialize

	@FXML
	void deleteClicked()
	{
		// The directory is read from the download path again, so edits typed into dirPathTextField
		// have no effect on what gets deleted.
		final File dir = new File(Methods.getDownloadPath());
		try
		{
			// deleteDir also removes the root directory, so it has to be recreated after a
			// success.
			if (deleteDir(dir))
			{

				// Delete was successful
				Methods.loadPopup("All images have been deleted", 2, this.getPopX(), this.getPopY(), this.getDialogStage());

				// Recreate the Galleries Directory
				Methods.createGalleriesDir();
			} else
			{
				// Delete failed
				Methods.loadPopup("Failed to delete images", 0, this.getPopX(), this.getPopY(), this.getDialogStage());
			} // End if

		} catch (HeadlessException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} // End try-catch

		// The dialog closes whether the deletion succeeded, failed or threw.
		dialogStage.close();

	} // End of method deleteClicked

	// Deletes all files and subdirectories under dir.
	// Returns true if all deletions were successful.
	// If a deletion fails, the method stops attempting to delete and returns false
	public static boolean deleteDir(File dir) throws IOException
	{
		// A plain file skips the loop and is deleted directly, which is where the recursion stops.
		if (dir.isDirectory())
		{
			String[] children = dir.list();
			// A directory that cannot be listed cannot be emptied
			if (children == null)
			{
				return false;
			} // End if
			for (int i = 0; i < children.length; i++)
			{
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success)
				{
					// This stops at the first failure. Entries processed before it are already
					// gone, and later ones are kept.
					return false;
				} // End if
			} // End for loop
		} // The directory is now empty so delete it
		// File.delete removes only an empty directory, which is why the children are deleted
		// first.
		return dir.delete();
	} // End of method deleteDir

	@FXML
	void cancelClicked()
	{
		dialogStage.close();
	} // End of method cancelClicked

	/*************** other methods ***************/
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
		return this.getDialogStage().getX() + (this.getDialogStage().getWidth()) / 2.0;
	}

	public double getPopY()
	{
		return this.getDialogStage().getY() + (this.getDialogStage().getHeight()) / 2.0;
	}

} // End class DeleteImagesController
