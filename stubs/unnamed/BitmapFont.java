// Stand-in for the bitmap font library. The glyph art is missing, so text is drawn with the device
// font in the glyphs' one colour, white.
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class BitmapFont
{
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public BitmapFont(byte[] data, String characters, boolean unused)
    {
    }

    public int stringWidth(String text)
    {
        return font.stringWidth(text);
    }

    public void drawText(Graphics g, String text, int x, int y, int anchor)
    {
        g.setFont(font);
        g.setColor(0xffffff);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // Breaks the text into lines at spaces to fit the width and the height, centring each line when
    // the anchor has HCENTER
    public void drawWrapped(Graphics g, String text, int x, int y, int width, int height, int anchor)
    {
        String[] words = text.split(" ");
        String line = null;
        int lineY = y;
        for (int i = 0; i <= words.length; i++)
        {
            if (i < words.length && (line == null || font.stringWidth(line + " " + words[i]) <= width))
            {
                line = line == null ? words[i] : line + " " + words[i];
                continue;
            }
            if (lineY + font.getHeight() <= y + height)
            {
                int lineX = (anchor & Graphics.HCENTER) != 0 ? x + (width - font.stringWidth(line)) / 2 : x;
                drawText(g, line, lineX, lineY, 0);
            }
            lineY += font.getHeight();
            line = i < words.length ? words[i] : null;
        }
    }
}
