package pandora;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Help and about: the text under the title, and a back command that shows returnTo again.
 */
public final class InfoScreen extends Form implements CommandListener {

    public Princess midlet;
    public Displayable returnTo;

    public InfoScreen(String title, String text) {
        super(title);
        append(text);
        addCommand(new Command("\u8fd4\u56de", Command.BACK, 1));
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        Display.getDisplay(midlet).setCurrent(returnTo);
    }
}
