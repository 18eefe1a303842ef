// Stand-in for Brigadier's message interface (the text of a command reply).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
