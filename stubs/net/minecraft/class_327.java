// Stand-in for Minecraft's text renderer: every character is 6 pixels wide, a line is 9 high, and text wraps at
// spaces (a word longer than the width is cut).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public final int field_2000 = 9;

    /** Stand-in hook: the width of a string. */
    int width(String text) {
        return text.length() * 6;
    }

    public int method_30880(class_5481 text) {
        return width(text.text());
    }

    public List<class_5481> method_1728(class_2561 text, int maxWidth) {
        List<class_5481> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String joined = line.length() == 0 ? word : line + " " + word;
                if (width(joined) <= maxWidth) {
                    line.setLength(0);
                    line.append(joined);
                    continue;
                }
                if (line.length() > 0) lines.add(new class_5481(line.toString()));
                line.setLength(0);
                while (width(word) > maxWidth && word.length() > 1) {
                    int fits = Math.max(1, maxWidth / 6);
                    lines.add(new class_5481(word.substring(0, fits)));
                    word = word.substring(fits);
                }
                line.append(word);
            }
            lines.add(new class_5481(line.toString()));
        }
        return lines;
    }
}
