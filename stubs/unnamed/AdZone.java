// Stand-in for the ad service: it shows no ad. An ad zone shown at "end" ends the app, as the
// service does once its closing ad is dismissed.
package unnamed;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class AdZone
{
    public AdZone(MIDlet midlet, Hashtable params)
    {
        if ("end".equals(params.get("showAt")))
        {
            midlet.notifyDestroyed();
        }
    }
}
