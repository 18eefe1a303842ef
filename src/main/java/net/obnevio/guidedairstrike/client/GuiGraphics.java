/*
 * Draws rectangles and text for a GUI by passing the wrapped MatrixStack, together with each
 * call's arguments, to AbstractGui or FontRenderer methods. The stack is fixed at construction, so
 * every draw goes through that one stack, and equality and hashing depend on it alone.
 */
package net.obnevio.guidedairstrike.client;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.Objects;

import net.minecraft.client.gui.AbstractGui;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.util.IReorderingProcessor;
import net.minecraft.util.text.ITextComponent;

/** Wraps a MatrixStack behind a GuiGraphics-style drawing API. */
public final class GuiGraphics {
    private final MatrixStack pose;

    public GuiGraphics(MatrixStack pose) { this.pose = pose; }
    public MatrixStack pose() { return pose; }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof GuiGraphics)) return false;
        GuiGraphics other = (GuiGraphics) object;
        // Two wrappers are equal exactly when their stacks are equal, which keeps equals
        // consistent with hashCode.
        return Objects.equals(this.pose, other.pose);
    }

    @Override
    public int hashCode() { return Objects.hash(pose); }

    void fill(int x1, int y1, int x2, int y2, int color) { AbstractGui.func_238467_a_(pose, x1, y1, x2, y2, color); }
    void drawString(FontRenderer font, String text, int x, int y, int color, boolean shadow) {
        // The shadow flag chooses between two different font calls.
        if (shadow) font.func_238405_a_(pose, text, x, y, color);
        else font.func_238421_b_(pose, text, x, y, color);
    }
    void drawString(FontRenderer font, ITextComponent text, int x, int y, int color, boolean shadow) {
        // The component is converted with func_241878_f, and the result goes to whichever
        // drawString overload fits its type.
        drawString(font, text.func_241878_f(), x, y, color, shadow);
    }
    void drawString(FontRenderer font, IReorderingProcessor text, int x, int y, int color, boolean shadow) {
        if (shadow) font.func_238407_a_(pose, text, x, y, color);
        else font.func_238422_b_(pose, text, x, y, color);
    }
    void drawCenteredString(FontRenderer font, ITextComponent text, int x, int y, int color) {
        // This always draws with shadow and subtracts half of func_238414_a_'s value, using
        // integer division: a value of 41 at x 100 gives 41 / 2 = 20, so x becomes 80.
        drawString(font, text, x - font.func_238414_a_(text) / 2, y, color, true);
    }
}
