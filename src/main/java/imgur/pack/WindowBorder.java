/*
 * Draws a custom title bar for an undecorated stage, made of a draggable strip along the top, a
 * white title label and clickable minimise and close images. The three parts are placed in one
 * BorderPane that sits over the window's content. Every size is given in font-scaled units from
 * Methods.getPix, and the bar height is computed once, when the class loads. Dragging, minimising
 * and closing act on the stage passed to the constructor.
 */
package imgur.pack;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.ToolBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

public class WindowBorder extends BorderPane {
	public ImageView closeImg;
	
	/**
	 * Shared by every instance; it is 21 scaled units, worked out once when the class is first
	 * used.
	 */
	private static int borderHeight = Methods.getPix(21);
	
	public WindowBorder(String windowTitle, int prefWidth, Stage primaryStage) {
		this.setStyle("-fx-background-color: transparent;");		
		this.setCenter(new WindowTitleBox(windowTitle, prefWidth));
		this.setTop(new WindowToolbar(prefWidth, primaryStage));
		this.setRight(new WindowButtons(primaryStage));
	}
	
	public class WindowToolbar extends ToolBar {
		private double initX = 0, initY = 0;
		private Stage primaryStage;
		
		public WindowToolbar(int prefWidth, Stage primaryStage) {
			this.primaryStage = primaryStage;
			this.setStyle("-fx-background-color: transparent;");
			
			this.setPrefHeight(borderHeight);
			this.setMinHeight(borderHeight);
			this.setMaxHeight(borderHeight);
			
			this.setPrefWidth(prefWidth);
			this.setMinWidth(prefWidth);
			this.setPrefWidth(prefWidth);
			
			// Drag the window by the toolbar
			setOnMousePressed(new EventHandler<MouseEvent>() {
				@Override public void handle(MouseEvent event) {
					// Stores the cursor's offset from the window corner; for example, a window at
					// x = 100 pressed at screen x = 130 gives initX = 30.
					initX = (event.getScreenX() - primaryStage.getX());
					initY = (event.getScreenY() - primaryStage.getY());
				}
			});
						
			setOnMouseDragged(new EventHandler<MouseEvent>() {
				@Override public void handle(MouseEvent event) {
					// Keeps that offset while dragging, so with initX = 30, dragging to screen x =
					// 200 moves the window to x = 170.
					primaryStage.setX(event.getScreenX() - initX);
					primaryStage.setY(event.getScreenY() - initY);
				}
			});
		}
	}
	
	public class WindowButtons extends HBox {
		
		public WindowButtons(Stage primaryStage) {
			this.setSpacing(Methods.getPix(5));
			// The negative top padding lifts the buttons by one bar height, into the toolbar row.
			this.setPadding(new Insets(-1 * borderHeight,0,0,0));
			
			// Add minimise button
			Image minimiseImg = new Image("imgur/images/minimize.png");
			ImageView minimiseButton = new ImageView();
			minimiseButton.setImage(minimiseImg);
			// Starts from the image's own pixel size, which setObjPix then scales.
			minimiseButton.setFitHeight(minimiseImg.getHeight());
			minimiseButton.setFitWidth(minimiseImg.getWidth());
			minimiseButton = Methods.setObjPix(minimiseButton);
			
			minimiseButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override 
				public void handle(MouseEvent e) {
					primaryStage.setIconified(true);
				}
			});	
			
			this.getChildren().add(minimiseButton);
		
			// Add close button
			Image close = new Image("imgur/images/close.png");
			closeImg = new ImageView();
			closeImg.setImage(close);
			closeImg.setFitHeight(close.getHeight());
			closeImg.setFitWidth(close.getWidth());
			closeImg = Methods.setObjPix(closeImg);
			
			closeImg.setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override 
				public void handle(MouseEvent e) {
					primaryStage.close();
				}
			});	
			
			this.getChildren().add(closeImg);
				
		}	
	}
	
	public class WindowTitleBox extends HBox {
		
		public WindowTitleBox(String windowTitle, int prefWidth) {
			// The negative top inset pulls the title up into the bar row, and the left inset
			// indents it.
			this.setPadding(new Insets(Methods.getPix(-16),0,0, Methods.getPix(14)));
			
			this.getChildren().add(new WindowTitle(windowTitle, prefWidth));		
		}
	
		public class WindowTitle extends Label {	
			
			public WindowTitle(String windowTitle, int prefWidth) {
				// Leaves room for the buttons and the insets; at a scale factor of 1, a width of
				// 400 gives 400 - 63 - 14 - 10 = 313.
				this.setMaxWidth(prefWidth - Methods.getPix(63) - Methods.getPix(14) - Methods.getPix(10));
				this.setTextFill(Color.WHITE);
				this.setText(windowTitle);		
			}
				
		}	
	}	
}
