// Stand-in for the sprite library. The art is missing: each frame is a blank rectangle whose size
// comes from the .AF data, one "id width height" line a frame.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class Sprite
{
    private Hashtable frames = new Hashtable();

    public static byte[] loadData(String resource) throws IOException
    {
        InputStream in = Sprite.class.getResourceAsStream(resource);
        if (in == null)
        {
            throw new IOException("No resource " + resource);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1)
        {
            out.write(b);
        }
        in.close();
        return out.toByteArray();
    }

    public void init(byte[] data, boolean unused)
    {
        String text = new String(data);
        int start = 0;
        while (start < text.length())
        {
            int end = text.indexOf('\n', start);
            if (end == -1)
            {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            start = end + 1;
            int first = line.indexOf(' ');
            int second = line.lastIndexOf(' ');
            if (line.length() == 0 || line.charAt(0) == '#' || first == second)
            {
                continue;
            }
            int[] size = {Integer.parseInt(line.substring(first + 1, second).trim()), Integer.parseInt(line.substring(second + 1))};
            frames.put(Integer.valueOf(line.substring(0, first)), size);
        }
    }

    private int[] frame(int id)
    {
        int[] size = (int[]) frames.get(Integer.valueOf(id));
        if (size == null)
        {
            throw new IllegalArgumentException("No frame " + id);
        }
        return size;
    }

    public int frameWidth(int id)
    {
        return frame(id)[0];
    }

    public int frameHeight(int id)
    {
        return frame(id)[1];
    }

    public void drawFrame(Graphics g, int id, int variant, int x, int y, int flags)
    {
        int[] size = frame(id);
        g.setColor(0x4a7fbf);
        g.fillRect(x, y, size[0], size[1]);
        g.setColor(0xffffff);
        g.drawRect(x, y, size[0] - 1, size[1] - 1);
    }

    public void release()
    {
        frames.clear();
    }
}
