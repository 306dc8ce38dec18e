// Stand-in for the host: EntityArgumentType (only the single-player form: a player name)
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2186 implements ArgumentType<String> {
    public static class_2186 method_9305() {
        return new class_2186();
    }

    /** The online player named by the argument. */
    public static class_3222 method_9315(CommandContext<class_2168> ctx, String name) throws CommandSyntaxException {
        String playerName = ctx.getArgument(name, String.class);
        class_3222 player = ctx.getSource().method_9211().method_3760().method_14566(playerName);
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Reads only an unquoted player name, unlike the game's argument, which also parses
        // selectors such as @p and UUIDs.
        return reader.readUnquotedString();
    }
}
