package com.belvelix.clear.commands;

import com.belvelix.clear.BELVELIXClear;

import org.bukkit.command.CommandSender;

/** Sends a command past the licence check, as BELVELIXClearCommand.onCommand does once the licence is valid. */
public final class Commands {

    private Commands() {
    }

    public static boolean run(BELVELIXClear plugin, CommandSender sender, String... args) {
        // The cast requires the executor to be the command class; calling executeCommand skips the
        // licence check in onCommand.
        return ((BELVELIXClearCommand) plugin.getCommand("psgopclear").getExecutor()).executeCommand(sender, args);
    }
}
