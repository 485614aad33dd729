/*
 * A form with one text field for entering a name, prefilled from the controller's playerName. The
 * form is its own command listener, and its OK command calls the controller's insertHighScore.
 * getText and setText read and replace what the field holds.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class InputForm extends Form implements CommandListener {

    private GameManager controller;

    private TextField textField;
    private Command okCommand;

    public InputForm(GameManager controller) {
        // The title, the field label and the OK label come from StringTable entries 7, 8 and 13.
        super(StringTable.strings[7]);

        this.controller = controller;

        // Starts with the controller's playerName and accepts at most 12 characters of any
        // kind.
        this.textField = new TextField(
                StringTable.strings[8],
                this.controller.playerName, 12, TextField.ANY);

        append(textField);

        this.okCommand = new Command(StringTable.strings[13],
                Command.OK, 0);
        this.addCommand(this.okCommand);
        this.setCommandListener(this);
    }

    public void setText(String str) {
        this.textField.setString(str);
    }

    public String getText() {
        return this.textField.getString();
    }

    public void commandAction(Command command, Displayable displayable) {
        // Any other command delivered to this listener is ignored.
        if (command == this.okCommand) {
            this.controller.insertHighScore();
        }
    }
}
