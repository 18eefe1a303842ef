// Stand-in for Minecraft's ordered text: one laid-out line of text, here its plain string.
package net.minecraft;

public record class_5481(String text) {
}
