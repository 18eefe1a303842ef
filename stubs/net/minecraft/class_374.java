// Stand-in for Minecraft's toast manager; only its type is needed here.
package net.minecraft;

public class class_374 {
}
