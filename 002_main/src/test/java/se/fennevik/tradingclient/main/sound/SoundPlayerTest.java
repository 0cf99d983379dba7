/*
 * Checks which sound an order event in an order table picks: the ORDER sound option, unless the
 * table has a sound of its own. The two user sounds point at paths that do not exist, so no audio
 * plays, and the test tells the pick from the exception that SoundPlayer logs. A handler on that
 * logger collects the text of each logged exception. setUp registers the sounds and the handler,
 * and tearDown removes them and the ORDER preference. The checks run on the EDT.
 */
package se.fennevik.tradingclient.main.sound;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import se.fennevik.cf.fms.common.UpdateOp;
import se.fennevik.cf.fms.service.PrivateOrderWrap;
import se.fennevik.cf.scs.EventType;
import se.fennevik.cf.scs.PrivateChannel;
import se.fennevik.marketmodel.PrivateOrder;
import se.fennevik.marketmodel.Side;
import se.fennevik.tradingclient.main.ExchangeFixture;
import se.fennevik.tradingclient.main.components.order.TCOrderTable;
import se.fennevik.tradingclient.main.settings.SettingsUtil;
import se.fennevik.tradingclient.main.settings.SoundPanel;

/**
 * The sound an order event plays, as the order table asks the player. The user sounds point at
 * missing files, so the player's warning names the file it picked (nothing can be heard here).
 */
public class SoundPlayerTest {

    /**
     * One entry per log record that SoundPlayer publishes: the thrown exception's toString, which
     * for a missing file is expected to hold its path. A record without an exception adds "null".
     */
    private final List<String> picked = new ArrayList<>();
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord r) {
            picked.add(String.valueOf(r.getThrown()));
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    /**
     * The field keeps a strong reference to the named logger; java.util.logging holds loggers
     * weakly, so the handler could otherwise be lost along with the logger.
     */
    private final Logger log = Logger.getLogger(SoundPlayer.class.getName());
    private PrivateChannel channel;

    @Before
    public void setUp() throws Exception {
        channel = ExchangeFixture.loggedIn().getPrivateChannel();
        // Both sounds point at files that do not exist, so playing them fails and the failure
        // names the file.
        UserDefinedSoundsHolder.addSound("ProbeOrder", "/nonexistent/probe-order.wav");
        UserDefinedSoundsHolder.addSound("ProbeTable", "/nonexistent/probe-table.wav");
        log.addHandler(handler);
    }

    @After
    public void tearDown() {
        log.removeHandler(handler);
        // Sounds are removed by number, looked up by name, so the names added in setUp must still
        // be registered here.
        for (String name : new String[]{"ProbeOrder", "ProbeTable"}) {
            UserDefinedSoundsHolder.removeSound(UserDefinedSoundsHolder.getSounds().get(name).getNumber());
        }
        // Drops the ORDER option so later tests see its default again.
        SettingsUtil.getSoundPref().remove(SoundPanel.SoundOption.ORDER.toString());
    }

    private void orderEvent(TCOrderTable table) {
        // Cleared before each event so the assertions see only the warnings of this one event.
        picked.clear();
        table.orderReceived(channel, UpdateOp.ADD, new PrivateOrderWrap(new PrivateOrder("ACME", Side.BUY), channel),
                EventType.SINGLE_RECEIVE);
    }

    @Test
    public void orderEventPlaysTheOptionSoundUnlessTheWindowHasItsOwn() throws Throwable {
        try {
            // invokeAndWait wraps any failure in InvocationTargetException; rethrowing the cause
            // shows the assertion error itself.
            SwingUtilities.invokeAndWait(this::playOrderEvents); // tables live on the EDT
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private void playOrderEvents() {
        TCOrderTable table = new TCOrderTable();
        SettingsUtil.getSoundPref().put(SoundPanel.SoundOption.ORDER.toString(), "ProbeOrder");
        orderEvent(table);
        assertTrue(picked.toString(), picked.toString().contains("probe-order.wav"));

        // The table's own sound must replace the option sound, not play as well, hence the
        // assertFalse below.
        table.setSoundEffect(UserDefinedSoundsHolder.getSounds().get("ProbeTable"));
        orderEvent(table);
        assertTrue(picked.toString(), picked.toString().contains("probe-table.wav"));
        assertFalse(picked.toString().contains("probe-order.wav"));

        // the window's choice is kept with its settings
        Properties p = new Properties();
        // With prefix "t" the choice is stored by name under "t.soundEffectName". readSettings
        // must resolve it to the very instance held by UserDefinedSoundsHolder, as assertSame
        // checks.
        table.writeSettings(p, "t");
        assertEquals("ProbeTable", p.getProperty("t.soundEffectName"));
        TCOrderTable restored = new TCOrderTable();
        restored.readSettings(p, "t");
        assertSame(UserDefinedSoundsHolder.getSounds().get("ProbeTable"), restored.getSoundEffect());

        // an internal sound with no audio device (or one) must not break the event
        SettingsUtil.getSoundPref().put(SoundPanel.SoundOption.ORDER.toString(), InternalSound.DING.name());
        orderEvent(new TCOrderTable());
        // Nothing is asserted here: the step passes when neither the order event nor
        // SoundPlayer.test() throws.
        SoundPlayer.test();
    }
}
