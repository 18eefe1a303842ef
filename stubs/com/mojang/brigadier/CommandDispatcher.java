// Stand-in for Brigadier's dispatcher: literal trees, parsed word by word, gated by each node's requirement.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        // Replaces a same-named root; Brigadier merges the two trees instead.
        roots.put(command.getLiteral(), command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Strips a leading slash, which Brigadier's dispatcher does not.
        String line = input.startsWith("/") ? input.substring(1) : input;
        Map<String, LiteralArgumentBuilder<S>> level = roots;
        LiteralArgumentBuilder<S> node = null;
        for (String word : line.trim().split("\\s+")) {
            LiteralArgumentBuilder<S> next = level.get(word);
            if (next == null || !next.getRequirement().test(source)) {
                throw new CommandSyntaxException(node == null ? "Unknown command: " + word : "Incorrect argument: " + word);
            }
            node = next;
            level = next.getChildren();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command: " + line);
        }
        return node.getCommand().run(new CommandContext<>(source, line));
    }
}
