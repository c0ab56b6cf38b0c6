/*
 * Static fields that the canvas, the MIDlet and the worker threads read and write directly instead
 * of passing values to each other. state selects the screen shown, and MultipartUpload clears
 * loading and sets photoPosted when its request ends.
 */
package TorleNia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

// State shared by the canvas and the server requests
public final class AppState
{
    static int imageWidth;
    static int imageHeight;
    static boolean loading;
    static PhotoManagerCanvas canvas;
    static int state;
    static List albumList = new List("Albums", List.IMPLICIT);
    static Command albumBackCommand = new Command("Back", Command.BACK, 0);
    static String userId;
    static String accessToken;
    static String responseText;
    static String loginMessage = "Please login to facebook to see your photos";
    static boolean likePosted;
    static boolean commentPosted;
    static boolean photoPosted;
    static boolean tagPosted;
    static String[] friendIds;
    static String[] friendNames;
}
