// Stand-in for Minecraft's game options: HUD hidden, perspective, mouse sensitivity and inverted mouse.
package net.minecraft;

public class class_315 {
    public boolean field_1842;
    private class_5498 perspective = class_5498.field_26664;
    private final class_7172<Double> mouseSensitivity = new class_7172<>(0.5);
    private final class_7172<Boolean> invertMouseY = new class_7172<>(false);

    public class_5498 method_31044() { return perspective; }
    public void method_31043(class_5498 perspective) { this.perspective = perspective; }
    public class_7172<Double> method_42495() { return mouseSensitivity; }
    public class_7172<Boolean> method_42438() { return invertMouseY; }
}
