// Stand-in for the host: the one vanilla command the mod's configs run through the server, give.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

final class VanillaCommands {
    private VanillaCommands() {
    }

    /** give <targets> <item> [count] (op level 2). */
    static void register(CommandDispatcher<class_2168> dispatcher) {
        // Unlike vanilla give, which takes several players and refuses more than a hundred full
        // stacks, the target here is one player and the count has no upper bound.
        dispatcher.register(class_2170.method_9247("give").requires(s -> s.method_9259(2))
                .then(class_2170.method_9244("targets", class_2186.method_9305())
                        .then(class_2170.method_9244("item", new ItemArgument())
                                .executes(ctx -> give(ctx, 1))
                                .then(class_2170.method_9244("count", IntegerArgumentType.integer(1))
                                        .executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "count")))))));
    }

    private static int give(CommandContext<class_2168> ctx, int count) throws CommandSyntaxException {
        class_3222 player = class_2186.method_9315(ctx, "targets");
        class_2960 id = ctx.getArgument("item", class_2960.class);
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(id), count);
        String name = stack.method_7964().getString();
        if (!player.method_7270(stack) || !stack.method_7960()) {
            player.method_7328(stack, false);
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470(
                "Gave " + count + " [" + name + "] to " + player.method_7334().getName()), true);
        return 1;
    }

    /** An item id (the namespace defaults to minecraft); an unknown item is a syntax error. */
    private static final class ItemArgument implements ArgumentType<class_2960> {
        @Override
        public class_2960 parse(StringReader reader) throws CommandSyntaxException {
            // Reads only a bare id up to the next space, while vanilla's item argument also takes
            // item data after the id.
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') {
                reader.skip();
            }
            String text = reader.getString().substring(start, reader.getCursor());
            class_2960 id = class_2960.method_12829(text.contains(":") ? text : "minecraft:" + text);
            if (id == null || !class_7923.field_41178.method_10250(id)) {
                reader.setCursor(start);
                throw reader.error("Unknown item '" + text + "'");
            }
            return id;
        }
    }
}
