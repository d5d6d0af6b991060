package imgur.pack;

import imgur.controllers.MainController;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

public class Main extends Application {
	public MainController thisController;
	
	private Stage primaryStage;
	
	public static void main(String[] args)
	{
		launch(args);
	}
	
	// Loads the main window
	@Override
	public void start(Stage primaryStage) throws Exception
	{
		this.primaryStage = primaryStage;
		
		// New group and FXML loader
		Group root = new Group();
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(Main.class.getResource("/imgur/fxml/Main.fxml"));
		// The controller gets Main before its initialize runs, since that may already show a popup
		loader.setControllerFactory(new Callback<Class<?>, Object>() {
			public Object call(Class<?> type) {
				thisController = new MainController();
				thisController.setMain(Main.this);
				return thisController;
			}
		});
		AnchorPane page = loader.load();
		
		// Add page to group and create a scene
		root.getChildren().add(page);
		Scene scene = new Scene(root);
		scene.getStylesheets().add("/imgur/fxml/style.css");
		
		primaryStage.setScene(scene);
		primaryStage.setTitle("Gallery Downloader");
		primaryStage.initStyle(StageStyle.UNDECORATED);
		primaryStage.getIcons().add(new Image("/imgur/images/icon.png"));
		
		// The stage is undecorated, so this border supplies dragging, minimise and close
		root.getChildren().add(new WindowBorder("Gallery Downloader", (int) page.getPrefWidth(), primaryStage));
		
		primaryStage.show();
	}
	
	// Closing the main window ends the program, download threads included
	@Override
	public void stop()
	{
		System.exit(0);
	}
	
	public Stage getPrimaryStage()
	{
		return primaryStage;
	}
}
