/*
 * Builds a modal message box: a title bar over wrapped, scrollable body text and up to two
 * buttons, packed into a stack that fills its parent. Both buttons are always created, but only
 * the ones requested are placed in the window. The caller calls buildDialog first, then reads the
 * buttons through the getters to set their text and attach click listeners. The getters return
 * null until buildDialog has run.
 */
package app.progress;

import app.assets.Assets;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.StringBuilder;

public class InfoDialogBuilder {

    private String tag = InfoDialogBuilder.class.getSimpleName();
    private boolean dismissed = false;
    private boolean closable = false;

    private Window dialogWindow;
    private Table buttonTable;
    TextButton confirmButton;
    TextButton cancelButton;

    public InfoDialogBuilder() {}

    /**
     * The window gets two rows, the scroll pane and then the button row, and sits in a padded
     * table inside the returned stack. The window and both buttons are kept in fields for the
     * getters. The body label is 380 wide inside a 400 wide pane, leaving 20 for the 10 wide
     * scroll bar.
     */
    public Stack buildDialog(Skin skin, String title, StringBuilder stringBuilder,
                               boolean isConfirmButton, boolean isCancelButton) {

        Gdx.app.log(tag, "buildInfoDialog()");
        Table mainTable = new Table();
        Stack dialogStack = new Stack();
        // The fixed 480 by 800 size holds only until a parent lays the stack out, because
        // fill-parent then resizes it to the parent.
        dialogStack.setSize(480f, 800f);
        dialogStack.setFillParent(true);
        // Body text
        Label.LabelStyle bodyLabelStyle = new Label.LabelStyle();
        bodyLabelStyle.font =  Assets.INSTANCE.fonts.textFont;
        bodyLabelStyle.fontColor = Color.BLACK;
        // Dialog box
        Window.WindowStyle dialogWindowStyle = new Window.WindowStyle();
        dialogWindowStyle.titleFont = Assets.INSTANCE.fonts.titleFont;
        dialogWindowStyle.titleFontColor = Color.BLACK;
        dialogWindowStyle.background = skin.getDrawable("dark_white_rect_up");
        dialogWindow = new Window("", dialogWindowStyle);
        // Being modal, the window stops touches from reaching the actors behind it while it is
        // shown.
        dialogWindow.setModal(true);
        // Create table for title.
        Table titleTable = dialogWindow.getTitleTable();
        // Clearing removes the window's built-in title content, so only the centered label with
        // the red background below is shown.
        titleTable.clear();
        Label.LabelStyle titleStyle = new Label.LabelStyle();
        titleStyle.font = Assets.INSTANCE.fonts.titleFont;
        titleStyle.fontColor = Color.BLACK;
        titleStyle.background = skin.getDrawable("red_rect_up");
        Label labelTitle = new Label(title, titleStyle);
        labelTitle.setAlignment(Align.center);
        titleTable.add(labelTitle).width(300).height(60);
        //Create table for buttons.
        buttonTable = new Table();
        confirmButton = new TextButton(Assets.INSTANCE.cancelButtonText, skin, "dark_green_btn");
        cancelButton = new TextButton(Assets.INSTANCE.cancelText, skin, "dark_green_btn");
        // Buttons are placed left to right, confirm then cancel. The 10 pixel left pad on cancel
        // keeps the gap between them when both are shown.
        if (isConfirmButton) buttonTable.add(confirmButton).width(120).padTop(30).padBottom(10).bottom();
        if (isCancelButton) buttonTable.add(cancelButton).width(120).padLeft(10).padTop(30).padBottom(10).bottom();
        // Add content to custom dialog body.
        Table contentTable = new Table();
        Label bodyLabel = new Label(stringBuilder, bodyLabelStyle);
        bodyLabel.setWrap(true);
        contentTable.add(bodyLabel).width(380).padTop(20);
        ScrollPane scrollPane = new ScrollPane(contentTable);
        scrollPane.setFadeScrollBars(false);
        //ScrollPane styling.
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        Image imgBackground = new Image(skin, "dark_gray_rect");
        Image imgScroll = new Image(skin, "light_gray_rect");
        scrollPaneStyle.vScroll = imgScroll.getDrawable();
        // The min widths make the track and the knob 10 pixels wide.
        scrollPaneStyle.vScroll.setMinWidth(10);
        scrollPaneStyle.vScrollKnob = imgBackground.getDrawable();
        scrollPaneStyle.vScrollKnob.setMinWidth(10);
        // apply style.
        scrollPane.setStyle(scrollPaneStyle);
        //Add scroll pane to dialog window.
        dialogWindow.add(scrollPane).width(400).padTop(30).row();
        dialogWindow.add(buttonTable);
        //Add window contents to table.
        mainTable.add(dialogWindow).padTop(10).padBottom(10);
        //Add table to stack.
        dialogStack.addActor(mainTable);

        dialogStack.pack();
        return dialogStack;
    }

    public TextButton getConfirmButton() {
        return confirmButton;
    }

    public TextButton getCancelButton() {
        return cancelButton;
    }

    public Window getDialogWindow() {
        return dialogWindow;
    }
}
