/*
 * Draws one cell of the match board, centred on its x and y. A state number picks the image: 0 the
 * icon, 1 the base and 3 the wrong mark, while 2 draws nothing. A separate selected flag adds the
 * selection image underneath. GameBoard's initGrid creates the cells and drives them through the
 * setters below, and paint also reads the owner's game state.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Cell {
    private Image selectionImage;
    private Image iconImage;
    private Image baseImage;
    private Image wrongImage;
    public int x;
    public int y;
    private boolean selected;
    /**
     * The setters below change this value, and conceal and markConcealed both set it to 2, which
     * paint's switch passes over.
     */
    private int state;
    private final GameBoard owner;

    public Cell(GameBoard owner, GameBoard board, int x, int y) {
        this.owner = owner;
        this.x = x;
        this.y = y;
        state = 0;
        try {
            iconImage = Image.createImage("/images/icon.png");
            baseImage = Image.createImage("/images/iconBase.png");
            selectionImage = Image.createImage("/images/iconSelection.png");
            wrongImage = Image.createImage("/images/iconWrong.png");
        } catch (IOException ioException) {
        }
    }
    public final void paint(Graphics graphics) {
        // While the game is in state 0 the highlight is dropped at paint time, so a cell selected
        // then is neither shown nor kept selected.
        if (owner.game.state == 0) {
            selected = false;
        }
        // The selection image is drawn before the state image so that the icon covers it.
        if(selected){
        	graphics.drawImage(selectionImage, x, y,
                        Graphics.HCENTER|Graphics.VCENTER);
        }

        switch(state){
            case 0:
                graphics.drawImage(iconImage, x, y,
                        Graphics.HCENTER|Graphics.VCENTER);
                break;
            case 1:
                graphics.drawImage(baseImage, x, y,
                        Graphics.HCENTER|Graphics.VCENTER);
                break;
            case 3:
                graphics.drawImage(wrongImage, x, y,
                        Graphics.HCENTER|Graphics.VCENTER);
                break;
            default:
        }
    }

    public final void select() {
        selected = true;
    }

    public final void deselect() {
        selected = false;
    }

    public final void showIcon() {
        state = 0;
    }

    public final void conceal() {
        state = 2;
    }
    
    public final void showWrong(){
    	state = 3;
    }

    public final void markConcealed() {
        state = 2;
    }

    public final void showBase() {
        state = 1;
    }
}
