/*
 * Dispatches a parsed Command to the handler registered for its action name and turns lookup or
 * JSON errors into result codes. A static table maps each CommandType name to one shared handler
 * instance and is filled once, when the class is first initialised. runCommand looks up the
 * handler by getAction() and returns whatever that handler produces.
 */
package com.tencent.automationlib.impl.accessibility.commands;

import com.tencent.automationlib.impl.accessibility.commands.handler.Drag;
import com.tencent.automationlib.impl.accessibility.commands.handler.Key;
import com.tencent.automationlib.impl.accessibility.commands.handler.Kill;
import com.tencent.automationlib.impl.accessibility.commands.handler.Pinch;
import com.tencent.automationlib.impl.accessibility.commands.handler.Scroll;
import com.tencent.automationlib.impl.accessibility.commands.handler.StartActivity;
import com.tencent.automationlib.impl.accessibility.commands.handler.Swipe;
import com.tencent.automationlib.impl.accessibility.commands.handler.TakeScreenshot;
import com.tencent.automationlib.impl.accessibility.commands.handler.Touch;
import com.tencent.automationlib.impl.accessibility.exceptions.CommandNotFoundException;

import java.util.HashMap;

import org.json.JSONException;

public class CommandExecutor {

    private static final String TAG = CommandExecutor.class.getSimpleName();
    /**
     * Handlers are shared by every executor and command, so they must keep no per-command state.
     * Creating them here also initialises CommandHandler, which reads Solo at that moment.
     */
    private static HashMap<String, CommandHandler> commandHandlers = new HashMap<String, CommandHandler>();

    static {
        commandHandlers.put(CommandType.TOUCH, new Touch());
        commandHandlers.put(CommandType.KEY, new Key());
        commandHandlers.put(CommandType.KILL, new Kill());
        commandHandlers.put(CommandType.DRAG, new Drag());
        commandHandlers.put(CommandType.PINCH, new Pinch());
        commandHandlers.put(CommandType.SCROLL, new Scroll());
        commandHandlers.put(CommandType.SWIPE, new Swipe());
        commandHandlers.put(CommandType.START_ATY, new StartActivity());
        commandHandlers.put(CommandType.TAKE_SCREENSHOT, new TakeScreenshot());

    }

    /**
     * 通过command的name来获取相应的command handler
     */
    private CommandHandler getCommandHandler(String commandKey) throws CommandNotFoundException {
        // A name absent from the table, such as "tap", throws CommandNotFoundException instead of
        // returning null.
        CommandHandler commandHandler = commandHandlers.get(commandKey);
        if (commandHandler != null) {
            return commandHandler;
        } else {
            throw new CommandNotFoundException("can not find the Command which name is: " + commandKey);
        }
    }

    /**
     * An unknown action gives INVALID, and unparseable text or a missing action gives FAIL. Other
     * exceptions, such as runtime errors from a handler, pass through to the caller.
     */
    public CommandResult runCommand(Command command) {
        CommandResult result = null;

        try {
            result = getCommandHandler(command.getAction()).execute(command);
        } catch (CommandNotFoundException e) {
            result = new CommandResult(ResultEnums.INVALID);
            e.printStackTrace();
        } catch (JSONException e) {
            result = new CommandResult(ResultEnums.FAIL);
            e.printStackTrace();
        }

        return result;
    }

}
