// Stand-in for Minecraft's in-game HUD; only its type is needed here.
package net.minecraft;

public class class_329 {
}
