// Stand-in for Minecraft's world render state: the entity render states collected for one frame.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_11658 {
    public final List<class_10017> field_61735 = new ArrayList<>();
}
