/*
 * Shows a coloured orb icon that either stays fixed or blinks on a Swing timer before settling
 * back. setStatus with a fixed Config sets the icon and remembers it as the resting state. A
 * blinking Config starts a BlinkAction that alternates the default black orb with the Config's
 * icon and then restores the last fixed state, unless it is continuous. Each setStatus call first
 * stops any blink still running.
 */
package se.fennevik.tradingclient.common.util;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Timer;

import org.openide.util.ImageUtilities;

public class StatusLabel extends JLabel {

    static final ImageIcon BLUE = ImageUtilities.loadImageIcon("se/fennevik/tradingclient/main/resources/orb-blue.png", false);
    static final ImageIcon GREEN = ImageUtilities.loadImageIcon("se/fennevik/tradingclient/main/resources/orb-green.png", false);
    static final ImageIcon ORANGE = ImageUtilities.loadImageIcon("se/fennevik/tradingclient/main/resources/orb-orange.png", false);
    static final ImageIcon PURPLE = ImageUtilities.loadImageIcon("se/fennevik/tradingclient/main/resources/orb-purple.png", false);
    static final ImageIcon RED = ImageUtilities.loadImageIcon("se/fennevik/tradingclient/main/resources/orb-red.png", false);
    static final ImageIcon YELLOW = ImageUtilities.loadImageIcon("se/fennevik/tradingclient/main/resources/orb-yellow.png", false);
    static final ImageIcon DEFAULT_ICON = ImageUtilities.loadImageIcon("se/fennevik/tradingclient/main/resources/orb-black.png", false);
    /**
     * Milliseconds between blink frames.
     */
    private int blinkInterval = 200;
    private Timer t;
    
    public interface Config {
        ImageIcon getIcon();
        int blinks();
        boolean isContinious();
        boolean isFixed();
    }

    /**
     * blinks counts colour frames: 0 means fixed, and Integer.MAX_VALUE means blink until the next
     * setStatus.
     */
    public static enum Type implements Config {

        DEFAULT(DEFAULT_ICON, 0),
        GREEN_NO_BLINK(GREEN, 0),
        GREEN_CONTINIOUS(GREEN, Integer.MAX_VALUE),
        GREEN_ONE_BLINK(GREEN, 1),
        GREEN_TWO_BLINK(GREEN, 2),
        BLUE_NO_BLINK(BLUE, 0),
        BLUE_CONTINIOUS(BLUE, Integer.MAX_VALUE),
        BLUE_ONE_BLINK(BLUE, 1),
        BLUE_TWO_BLINK(BLUE, 2),
        ORANGE_NO_BLINK(ORANGE, 0),
        ORANGE_CONTINIOUS(ORANGE, Integer.MAX_VALUE),
        ORANGE_ONE_BLINK(ORANGE, 1),
        ORANGE_TWO_BLINK(ORANGE, 2),
        PURPLE_NO_BLINK(PURPLE, 0),
        PURPLE_CONTINIOUS(PURPLE, Integer.MAX_VALUE),
        PURPLE_ONE_BLINK(PURPLE, 1),
        PURPLE_TWO_BLINK(PURPLE, 2),
        RED_NO_BLINK(RED, 0),
        RED_CONTINIOUS(RED, Integer.MAX_VALUE),
        RED_ONE_BLINK(RED, 1),
        RED_TWO_BLINK(RED, 2),
        YELLOW_NO_BLINK(YELLOW, 0),
        YELLOW_CONTINIOUS(YELLOW, Integer.MAX_VALUE),
        YELLOW_ONE_BLINK(YELLOW, 1),
        YELLOW_TWO_BLINK(YELLOW, 2),;
        private final ImageIcon icon;
        private final int blinks;

        private Type(ImageIcon icon, int blinks) {
            this.icon = icon;
            this.blinks = blinks;
        }

        public ImageIcon getIcon() {
            return icon;
        }

        public int blinks() {
            return blinks;
        }

        public boolean isContinious() {
            return blinks == Integer.MAX_VALUE;
        }

        public boolean isFixed() {
            return blinks == 0;
        }
    }
    /**
     * The resting icon restored after a finite blink. Only fixed types update it.
     */
    private Config lastFixedState = Type.DEFAULT;

    public StatusLabel() {
        setIcon(DEFAULT_ICON);
        setMinimumSize(new Dimension(16, 16));
    }

    public void setStatus(final Config type) {
            // Stopping first keeps two blink timers from competing over the icon.
            if (t != null) t.stop();
            if(type.isFixed()) {
                setIcon(type.getIcon());
                lastFixedState = type;
            } else {
                BlinkAction ba = new BlinkAction(type, lastFixedState);
                // A Swing Timer fires on the event thread, so every icon change after the first
                // frame happens there.
                t = new Timer(blinkInterval, ba);
                t.start();
            }

    }

    class BlinkAction implements ActionListener {

        int noOfExecutions;
        final Config type;
        final Config endType;

        BlinkAction(Config type, Config endType) {
            // Two frames per blink. For MAX_VALUE the int product overflows to -2, which still
            // alternates, and the continuous check keeps the blink from stopping.
            noOfExecutions = type.blinks() * 2;
            this.type = type;
            this.endType = endType;
            // Shows the first frame at once instead of after one interval. For blinks of 1 or more
            // the count stays non-negative here, so the null event never reaches the stop branch.
            actionPerformed(null);
        }

        public void actionPerformed(ActionEvent ae) {
            // Even counts show the default orb and odd counts the colour. ONE_BLINK starts at 2:
            // default now, colour at 200 ms, default at 400 ms with the count at -1, and then the
            // timer stops and the fixed state returns.
            if (noOfExecutions % 2 == 0) {
                setIcon(endType.getIcon());
                setIcon(DEFAULT_ICON);
            } else {
                setIcon(type.getIcon());
            }
            noOfExecutions--;
            if(!type.isContinious() && noOfExecutions < 0) {
                ((Timer)ae.getSource()).stop();
                // Going through setStatus sets the resting icon and keeps it as lastFixedState.
                setStatus(endType);
            }
            
        }
    }
}
