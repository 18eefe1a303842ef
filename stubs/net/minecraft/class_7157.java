// Stand-in for Minecraft's command registry access; the stand-in commands need nothing from it.
package net.minecraft;

public class class_7157 {
}
