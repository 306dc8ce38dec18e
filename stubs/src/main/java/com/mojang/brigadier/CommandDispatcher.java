// Stand-in for the host: com.mojang.brigadier.CommandDispatcher
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

/**
 * Parses a command line down the tree (a matching literal wins over the arguments; nodes whose
 * requirement fails are invisible; a redirect continues with the target's children), keeps the
 * parse that reads furthest, then runs the command of the last node read.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>(null, s -> true, null) {
        @Override
        public String getName() {
            return "";
        }

        @Override
        public void parse(StringReader reader, Map<String, Object> arguments) {
        }
    };

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseChildren(root, new StringReader(input), new HashMap<>(), source);
        if (parse.cursor < input.length()) {
            if (parse.error != null) {
                throw parse.error;
            }
            if (parse.cursor == 0) {
                throw new CommandSyntaxException("Unknown or incomplete command", input, 0);
            }
            // The node read last stops before a space; the unread argument starts after it.
            throw new CommandSyntaxException("Incorrect argument for command", input, parse.cursor + 1);
        }
        if (parse.command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, parse.cursor);
        }
        return parse.command.run(new CommandContext<>(source, parse.arguments));
    }

    /** How far one way down the tree got, the command found there and the first error met beyond it. */
    private record Parse<S>(int cursor, Command<S> command, Map<String, Object> arguments,
                            CommandSyntaxException error) {
    }

    private Parse<S> parseChildren(CommandNode<S> node, StringReader reader, Map<String, Object> arguments,
                                   S source) {
        Parse<S> best = null;
        CommandSyntaxException firstError = null;
        if (reader.canRead()) {
            for (CommandNode<S> child : candidates(node, reader)) {
                if (!child.canUse(source)) {
                    continue;
                }
                StringReader r = new StringReader(reader);
                Map<String, Object> args = new HashMap<>(arguments);
                try {
                    child.parse(r, args);
                    if (r.canRead() && r.peek() != ' ') {
                        throw r.error("Expected whitespace to end one argument, but found trailing data");
                    }
                } catch (CommandSyntaxException e) {
                    if (firstError == null) {
                        firstError = e;
                    }
                    continue;
                }
                Parse<S> here = new Parse<>(r.getCursor(), child.getCommand(), args, null);
                if (r.canRead()) {
                    r.skip();
                    CommandNode<S> next = child.getRedirect() != null ? child.getRedirect() : child;
                    Parse<S> deeper = parseChildren(next, r, args, source);
                    here = deeper.cursor > r.getCursor() ? deeper
                            : new Parse<>(here.cursor, here.command, args, deeper.error);
                }
                if (best == null || here.cursor > best.cursor) {
                    best = here;
                }
            }
        }
        return best != null ? best : new Parse<>(reader.getCursor(), null, arguments, firstError);
    }

    /** The literal named by the next word if there is one, else every argument child. */
    private List<CommandNode<S>> candidates(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        CommandNode<S> literal = node.getChild(space < 0 ? rest : rest.substring(0, space));
        if (literal instanceof LiteralCommandNode<S>) {
            return List.of(literal);
        }
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode<S>)) {
                arguments.add(child);
            }
        }
        return arguments;
    }
}
