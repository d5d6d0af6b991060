package imgur.controllers;

import imgur.pack.Methods;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

/**
 * Dialog telling that a newer version is out, with its link; Close, Enter or Escape closes it.
 */
public class UpdateController
{

	@FXML
	AnchorPane anchorOne;
	@FXML
	Label versionLabel;
	@FXML
	Hyperlink updateLink;
	@FXML
	Button closeButton;

	Stage dialogStage;

	String link;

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
		Methods.setObjPixF(versionLabel);
		Methods.setObjPix(updateLink);
		Methods.setObjPix(closeButton);
	} // End method initialize

	@FXML
	void openLink()
	{
		// Open the default browser at the update link, on its own thread as AboutController does
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Desktop.getDesktop().browse(new URI(link));
				} catch (Exception e)
				{
					Methods.loadPopup("Can not open link", 0, getPopX(), getPopY(), getDialogStage());
				} // End try-catch
			}
		}).start();
	} // End method openLink

	@FXML
	void closeClicked()
	{
		dialogStage.close();
	} // End method closeClicked

	public void setVersionNumber(String version)
	{
		versionLabel.setText("Version " + version + " is out");
	} // End method setVersionNumber

	public void setUpdateLink(String link)
	{
		this.link = link;
		updateLink.setText(link);
	} // End method setUpdateLink

	/********** other methods ****************************************************/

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

} // End class UpdateController
