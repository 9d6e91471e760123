/*
 * Declares callbacks to set the scene, create a Command and handle one.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public interface MenuListener {
    public abstract void setScene(GameScene gamescene, boolean flag);

    public abstract Command createCommand(String s, int i, int j);

    public abstract void handleCommand(Command command);
}
