// Stand-in for the sprite library's animation: with no art, it shows the sprite frame of its own id.
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Animation
{
    private Sprite sprite;
    private int id;

    public Animation(Sprite sprite, int id)
    {
        this.sprite = sprite;
        this.id = id;
    }

    public void draw(Graphics g, int x, int y, int flags, boolean loop)
    {
        sprite.drawFrame(g, id, 1, x, y, flags);
    }
}
