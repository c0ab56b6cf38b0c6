/*
 * Runs the network side of a MIDP photo app on background threads: execute stores a task number
 * and starts a thread whose run() picks a branch. Most branches call one of three request helpers.
 * Each helper opens an HTTP connection and turns error statuses into a status message with
 * AppState.state 20. On status 200 it reads the body and hands it to a parser chosen by a second,
 * helper-level task number. Replies are either Graph API JSON or '#'-separated key:value text read
 * with extractValue. Parsers fill public arrays on PhotoManagerCanvas and AppState and switch
 * screens. Later tasks index those arrays, so parseDetails must run before tasks 10 and 11, and
 * parseAlbums before album selection in commandAction.
 */
package TorleNia;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable so execute can move network work off the calling thread; CommandListener because it
 * registers itself on the lists and the form it shows.
 */
public final class ServerRequest implements  Runnable, CommandListener
{
    /**
     * Target of run() tasks 1, 2, 3, 14 and the default branch; only the URL constructor sets it.
     */
    private String url;
    /**
     * Size of the last chunk read by the request loops; at construction it is still 0 when the
     * initializer block below reads it.
     */
    private int lastread;
    /**
     * Written by execute before the thread starts and read once at the top of run() to pick a
     * branch.
     */
    private int task_id = 0;
    /**
     * Used to reach the Display and, in dispatch task 8, to hand a URL to the platform.
     */
    private MIDlet mid;
    /**
     * Error screen reused by run() task 3 whenever the POST fails; it is cleared before each use.
     */
    private Form form=new Form("Response");
    private PhotoManagerCanvas theCanvas;
    /**
     * Passed as the helper task number by run() tasks 1, 2 and the default branch. It starts at 0,
     * which matches none of requestAndDispatch's branches, and it is package-visible.
     */
    int responseType = 0;
    /**
     * Index into photoCache for task 14 and the p_index of the default branch; this class only
     * ever sets it to 0.
     */
    private int position=0;
    /**
     * Slots written by loadImage at p_index: likers and commenters use their list index, album
     * covers their album index, task 13 slot 0 and task 14 slot 10. An index of 200 or more makes
     * loadImage throw at its return.
     */
    private Image[] images = new Image[200];
    /**
     * Photos per page in the paging done by requestAndHandle task 6.
     */
    private int pageSize = 10;
    /**
     * Parsed profile-picture reply for dispatch tasks 4 and 5; pictureData below is the nested
     * picture.data object whose url is loaded.
     */
    private JSONObject responseJson;
    private JSONObject pictureJson;
    private JSONObject pictureData;
    /**
     * Filled with one row per liker by dispatch task 4 and emptied by the Back command.
     */
    private List likesList=new List("Liked by", List.IMPLICIT);
    /**
     * Filled with one row per commenter by dispatch task 5 and emptied by the Back command.
     */
    private List commentsList=new List("Comments", List.IMPLICIT);
    /**
     * Shared by both lists and the POST error form; commandAction compares against this one
     * instance.
     */
    private Command backCommand=new Command("Back",Command.BACK,1);
    /**
     * Login flag read from the login: key by parseAlbums and dispatch task 9; parseFriends uses a
     * local of the same name instead.
     */
    private int login;
    /**
     * Number of photo entries parsePhotos reads; parseAlbums sets it to the album count and task 6
     * then overwrites it with selectedCount.
     */
    private int albumSize=0;

    // Screens and commands created on construction but never kept
    {
        new Form("Album Response IS");
        // lastread has not been written yet, so this priority is 0.
        new Command("Back",Command.BACK,lastread);
        new Form("JsonEcxeption");
        new Form("albumResp");
        new Form("Friends Form");
        new List("NameList", List.IMPLICIT);
        new Form("Data Recieved");
        new Command("More..",Command.SCREEN,0);
        new ChoiceGroup("Pop Up choice", Choice.POPUP);
        new Form("Choice Form");
        new List("Friends List", List.IMPLICIT);
        new Form("AlbumImg");
        new Command("back",Command.BACK,0);
        new List("Album Pics", List.IMPLICIT);
        new Form("Preview Image");
        new Command("Back",Command.BACK,0);
    }

    /**
     * Leaves url null and position 0. Of run()'s branches, only 10 to 13 build their own URL, so
     * the others need the URL constructor.
     */
    public ServerRequest(MIDlet midlet, PhotoManagerCanvas theCanvas)
    {
        mid = midlet;
        this.theCanvas = theCanvas;
    }

    /**
     * Stores the URL that run() tasks 1, 2, 3, 14 and the default branch request, and resets
     * position to 0.
     */
    public ServerRequest(String url, boolean b, MIDlet midlet, PhotoManagerCanvas theCanvas, int id)
    {
        this.url = url;
        mid = midlet;
        this.theCanvas = theCanvas;
        position=0;
    }

    /**
     * Downloads url in 1500-byte chunks and decodes the bytes. With fullSize false it stores a
     * thumbnail from PhotoManagerCanvas.scaleImage in images[p_index]. With true it scales to a
     * fixed box, clears loading, sets state 23 and shows the canvas. Every Exception inside is
     * swallowed, so after a failure it returns whatever images[p_index] held before, null or an
     * earlier picture.
     */
    private Image loadImage(String url, int p_index, boolean fullSize) throws IOException {
        HttpConnection hc = null;
        DataInputStream dis = null;
        try {
            hc = (HttpConnection) Connector.open(url);

            dis = new DataInputStream(hc.openInputStream());
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[1500];
            int n;
            // read returns -1 only at the end of the stream, so bodies are read in full whether or
            // not a length header came with them.
            while ((n = dis.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            byte[] raw = buf.toByteArray();
            if (!fullSize) {
                // An OutOfMemoryError while decoding or scaling leaves the slot unchanged instead
                // of ending the thread.
                try {
                    images[p_index] = PhotoManagerCanvas.scaleImage(Image.createImage(raw, 0, raw.length), 100);
                } catch (OutOfMemoryError om) {
                }
            } else {
                Image img = Image.createImage(raw, 0, raw.length);

                // A landscape image gets a 360x360 box; anything else, squares included, gets
                // 360x640. So 800x600 maps to 360x360, while 600x800 and 500x500 map to 360x640.
                // Both numbers are also kept in AppState.
                if (img.getWidth() > img.getHeight()) {
                    AppState.imageWidth = 360;
                    AppState.imageHeight = 360;
                } else {
                    AppState.imageWidth = 360;
                    AppState.imageHeight = 640;
                }

                // Neither side is -1, so scaleImage stretches to exactly the box and does not keep
                // the aspect ratio.
                images[p_index] = scaleImage(img, AppState.imageWidth, AppState.imageHeight);
                // These steps happen only after a successful full-size decode; run() tasks 13 and
                // 14 do not switch screens themselves.
                AppState.loading = false;
                AppState.state = 23;
                Display.getDisplay(mid).setCurrent(theCanvas);
            }
        } catch (Exception ce) {
        } finally {
            if (hc != null) {
                hc.close();
            }
            if (dis != null) {
                dis.close();
            }
        }

        // This line is outside the try, so a p_index past the 200 slots throws here even though
        // the store above was caught.
        return images[p_index];

    }

    /**
     * Reads the data array of an album's photo list into five canvas arrays sized by albumSize,
     * then loads the first page. albumSize must not exceed the array length, or getJSONObject
     * throws JSONException. Task 6 keeps this true by taking the minimum with the array length
     * before calling here.
     */
    private void parsePhotos(String responseText) throws JSONException {

    	  JSONObject photosJson= new JSONObject(responseText);
    	  JSONArray photos=photosJson.getJSONArray("data");

    	  // All five arrays are replaced, so earlier entries are dropped, including the
    	  // commentNames that parseDetails filled.
    	  theCanvas.photoCache= new Image[albumSize];
		  theCanvas.pageImages= new Image[albumSize];
		  theCanvas.photoUrls= new String[albumSize];
		  theCanvas.commentNames= new String[albumSize];
		  theCanvas.photoIds= new String[albumSize];
    	  new Form("Album Photos");
    	  
    	  for(int i=0;i<albumSize;i++)
    	  {
    		  // An entry without source or id leaves null at that index.
    		  if(photos.getJSONObject(i).has("source"))
    		  {
    			  theCanvas.photoUrls[i]=photos.getJSONObject(i).getString("source");
    		  }
    		  
    		  if(photos.getJSONObject(i).has("id"))
    		  {
    			 theCanvas.photoIds[i]=photos.getJSONObject(i).getString("id");
    		  }
    		  
    	  } 
		
    	  // pageLength was set by task 6 just before this call.
    	  theCanvas.loadPhotos(theCanvas.pageLength, 0);

    }

    /**
     * Parses the '#'-separated reply for one photo's likes and comments into canvas arrays, then
     * clears loading and sets state 23. For example,
     * like_length:2#like_name0:A#like_id0:11#like_name1:B#like_id1:12#comment_length:0# yields two
     * like names and ids and three empty comment arrays. It is called on the HTTP 200 path of
     * requestText and of requestAndHandle task 9.
     */
    private void parseDetails(String responseText)
    {   
    // Without a like_length key, the previous likeLengthText is kept, so a count from an earlier
    // photo carries into the check below.
    if(responseText.indexOf("like_length")!=-1)
       {
           
           theCanvas.likeLengthText=extractValue(responseText,"like_length:");
          
       }
        
      
        if(Integer.parseInt(theCanvas.likeLengthText)>0)
        {
            int counterLimit = boundedCount(theCanvas.likeLengthText, responseText);
            // Writing the bounded count back keeps run() task 11, which loops to Integer.parseInt
            // of this string, within the lengths of likeNames and likeIds.
            theCanvas.likeLengthText = String.valueOf(counterLimit);
            theCanvas.likeNames = new String[counterLimit];
            theCanvas.likeIds = new String[counterLimit];
            for(int i=0; i<counterLimit; i++)
            {
                // Keys are numbered from 0, so entry i is read from like_name i and like_id i.
                theCanvas.likeNames[i]=extractValue(responseText,"like_name"+i+":");
                theCanvas.likeIds[i]=extractValue(responseText,"like_id"+i+":");
                
            }
        }
        
        // comment_length must be present and followed by '#'; unlike like_length, it has no
        // presence check.
        theCanvas.commentLength=extractValue(responseText,"comment_length:");
        
        int commentSize=boundedCount(theCanvas.commentLength, responseText);
        // Written back for the same reason as the like count: run() task 10 loops to this value
        // over commentIds.
        theCanvas.commentLength=String.valueOf(commentSize);
        // The three comment arrays are always reallocated, even to length 0, so comments from an
        // earlier photo never remain.
        theCanvas.commentMsgs= new String[commentSize];
        theCanvas.commentIds= new String[commentSize];
        theCanvas.commentNames= new String[commentSize];
        
        if(commentSize>0)
        {
         for(int i=0; i<commentSize; i++)
         {
             theCanvas.commentMsgs[i]=extractValue(responseText,"comment_msg"+i+":");
             theCanvas.commentIds[i]=extractValue(responseText,"comment_id"+i+":");
             theCanvas.commentNames[i]=extractValue(responseText,"comment_name"+i+":");
             
         }
        
        }
                   
        AppState.loading=false;
                AppState.state=23;
             
    }

    /**
     * Handles the text reply for the album list. With login above 0 and at least one album, it
     * saves the user id and token, sizes the album arrays and adds one album-list row per album.
     * With no albums it returns to the canvas with state 19. With login 0 or below it resets
     * storage slot 3 and shows the login message through state 20.
     */
    private void parseAlbums(String responseText) throws JSONException
    {
    	login= Integer.parseInt(extractValue(responseText, "login:"));
    	if(login>0)
    	{
   		 // albumSize set here is overwritten by requestAndHandle task 6 before parsePhotos reads
   		 // it.
   		 theCanvas.albumTotal=boundedCount(extractValue(responseText,"length:"), responseText);
   		 albumSize=theCanvas.albumTotal;
   		 if(theCanvas.albumTotal>0)
   		 {
   			if (responseText.indexOf("id") !=-1) 
   			{
    			// extractValue matches the first occurrence of id:, so the reply must list the
    			// user id before any key ending in id:, such as album_id0:.
    			AppState.userId = extractValue(responseText, "id:");
    			// Slot 0 holds the user id and slot 1 the token; dispatch task 9 writes the same
    			// two slots.
    			Storage.save(0, AppState.userId);

    		}
    		if (responseText.indexOf("name") !=-1)
    		{
    			extractValue(responseText,"name:");

    		}		
    		if (responseText.indexOf("token") !=-1) 
    		{
    			AppState.accessToken = extractValue(responseText,"token:");
    			Storage.save(1, AppState.accessToken);
    		}
   			
   			theCanvas.albumIds=new String[theCanvas.albumTotal];
   			theCanvas.albumNames=new String[theCanvas.albumTotal];
   			theCanvas.albumImageCounts=new String[theCanvas.albumTotal];
   			theCanvas.albumCoverIds=new String[theCanvas.albumTotal];
   			theCanvas.albumTypes=new String[theCanvas.albumTotal];
   			theCanvas.albumCovers=new Image[theCanvas.albumTotal];
   			
   		for(int i=0;i<theCanvas.albumTotal;i++)
   		{
   			theCanvas.albumIds[i]=extractValue(responseText, "album_id"+i+":");
   			theCanvas.albumNames[i]=extractValue(responseText, "album_name"+i+":");
   			theCanvas.albumImageCounts[i]=extractValue(responseText,"album_image_count"+i+":");
   			theCanvas.albumCoverIds[i]=extractValue(responseText,"album_cover_id"+i+":");
   			theCanvas.albumTypes[i]=extractValue(responseText,"album_type"+i+":");
   			
   			
				// A cover id containing zero marks an album without a cover; it gets the canvas
				// icon at once, and commandAction uses the same test to show the empty-album view.
				if(theCanvas.albumCoverIds[i].indexOf("zero")!=-1)
				{
   				theCanvas.albumCovers[i] = theCanvas.iconImage;
   				// Covers are requested synchronously on this thread, so rows are appended in album
   				// order, and commandAction uses a row's position as its album index.
   				AppState.albumList.append(theCanvas.albumNames[i], theCanvas.albumCovers[i]);
   				// The list is shown as soon as a coverless album is appended, before any later
   				// covers arrive.
   				Display.getDisplay(mid).setCurrent(AppState.albumList);
				}
				else
				{
   				  String albumCovUrl="https://graph.facebook.com/"+theCanvas.albumCoverIds[i]+"?access_token="+AppState.accessToken+"&&fields=picture";	
					// requestAndHandle task 4 fetches the cover's picture URL, loads a thumbnail
					// and appends the row for album i.
					requestAndHandle(albumCovUrl, 4, i);
				}
				
				
			}

		} 
		else 
		{
			AppState.loading = false;
			AppState.state = 19;
			Display.getDisplay(mid).setCurrent(theCanvas);

		}
	    }
	    else
	    {
	    	// The same slot 3 reset appears on the login-failure paths of the request helpers.
	    	Storage.save(3, "null");
	    	theCanvas.statusType=9;
	    	theCanvas.statusMessage="Please login to facebook & try again";
	    	AppState.state=20;
	    }

    }

    /**
     * Fetches urlString; on HTTP 200 it passes the body to parseDetails and returns it. Connection
     * failures and eight listed error statuses set a status message and state 20 and return null.
     * The login message and the slot 3 reset are chosen only when AppState.state is 9. Any other
     * status returns the empty string without parsing. In this class only run() task 13 calls it.
     */
    private String requestText(String urlString, int task_id, int p_index) throws JSONException
    {
    	
        HttpConnection c = null;
        InputStream is = null;
        int len;
        String response = "";
        try
        {
            try
            {
                // The true flag asks Connector for timeout exceptions, which arrive as IOException
                // and take the catch below.
                c = (HttpConnection) Connector.open(urlString, Connector.READ_WRITE,true);

            } catch (IOException iq) {
                if (AppState.state == 9) {
                    Storage.save(3, "null");
                    theCanvas.statusType = 9;
                    theCanvas.statusMessage = "Please login to facebook & try again";
                    AppState.state = 20;
                } else {
                    theCanvas.statusType = 3;
                    theCanvas.statusMessage = "There is some network problem.Please try again";
                    AppState.state = 20;
                }
               
                return null;
            }

        }
        catch(SecurityException se)
        {
            // SecurityException is what the platform throws when network permission is refused; it
            // gets the same messages as a failed open.
            if(AppState.state==9)
            {
                Storage.save(3, "null");
                theCanvas.statusMessage="Please login to facebook and try again";
                theCanvas.statusType=9;
                AppState.state=20;
            }
            else
            {
              theCanvas.statusType=3;
              theCanvas.statusMessage="There is some network problem.Please try again";
              AppState.state=20;
            }
         return null;
        }

        try
        {
            // The first getResponseCode call sends the request and may throw IOException, handled
            // by the catch at the end; later calls reuse the stored status.
            if(c.getResponseCode()==HttpConnection.HTTP_CLIENT_TIMEOUT)
            {
                if(AppState.state==9)
                {
                    Storage.save(3, "null");
                    theCanvas.statusMessage="Please login to facebook and try again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                }
            else
            {
              theCanvas.statusType=3;
              theCanvas.statusMessage="There is some network problem.Please try again";
              AppState.state=20;
              
            }
                return null;
            }
            else if(c.getResponseCode()==HttpConnection.HTTP_GATEWAY_TIMEOUT)
            {
               if(AppState.state==9)
                {
                    Storage.save(3, "null");
                    theCanvas.statusMessage="Please login to facebook and try again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                }
           else
            {
              theCanvas.statusType=3;
              theCanvas.statusMessage="There is some network problem.Please try again";
              AppState.state=20;
            }
                
                     return null;
            }
            else if(c.getResponseCode()==HttpConnection.HTTP_NOT_FOUND)
            {
                if(AppState.state==9)
                {
                    Storage.save(3, "null");
                    theCanvas.statusMessage="Please login to facebook and try again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                }
            else
            {
            theCanvas.statusType=3;
              theCanvas.statusMessage="There is Some Network Problem.Please Try Again";
             AppState.state=20;
            }
                return null;
            }
            else if(c.getResponseCode()==HttpConnection.HTTP_UNAVAILABLE)
            {
                if(AppState.state==9)
                {
                     Storage.save(3, "null");
                    theCanvas.statusMessage="Please login to facebook and try again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                }
                else
                {
                theCanvas.statusType=3;
              theCanvas.statusMessage="There is some network problem.Please try again";
             AppState.state=20;
             
                }
                return null;
            }
            else if(c.getResponseCode()==HttpConnection.HTTP_INTERNAL_ERROR)
            {
                 if(AppState.state==9)
                {
                    Storage.save(3, "null");
                    theCanvas.statusMessage="Please login to facebook and try again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                 }
            else
            {
                theCanvas.statusType=3;
              theCanvas.statusMessage="There is some network problem.Please try again";
             AppState.state=20;
           
            }
                 
                return null;
            }
            else if(c.getResponseCode()==HttpConnection.HTTP_REQ_TOO_LONG)
            {
                if(AppState.state==9)
                {
                    Storage.save(3, "null");
                    theCanvas.statusMessage="Please login to facebook and try again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                }
                else
                {
                    theCanvas.statusType=3;
                       theCanvas.statusMessage="There is some network problem.Please try again";
             AppState.state=20;
             
                }
                return null;
            }
            else if(c.getResponseCode()==HttpConnection.HTTP_UNSUPPORTED_TYPE)
            {
                if(AppState.state==9)
                {
                    Storage.save(3, "null");
                    theCanvas.statusMessage="Please login to facebook and try again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                }
                else
                {
                    theCanvas.statusType=3;
              theCanvas.statusMessage="There is some network problem.Please try again";
             AppState.state=20;
           
                }
                return null;

            }
             else if(c.getResponseCode()==HttpConnection.HTTP_BAD_REQUEST)
            {
                if(AppState.state==9)
                {
                    Storage.save(3, "null");
                    theCanvas.statusMessage="Please login to facebook and try again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                    }
                else
                {
                    theCanvas.statusType=3;
              theCanvas.statusMessage="There is some network problem.Please try again";
             AppState.state=20;
             
                }
                return null;

            }

            else if (c.getResponseCode() == HttpConnection.HTTP_OK)
            {
            	len = (int) c.getLength();
                is = c.openInputStream();
                int n;
                byte[] chunk = new byte[1500];
                ByteArrayOutputStream msgBuf = new ByteArrayOutputStream();
                // The body is gathered completely before parsing; new String uses the platform
                // default encoding, so non-ASCII text depends on the device.
                while ((n = is.read(chunk)) != -1)
                {
                    msgBuf.write(chunk, 0, n);
                    lastread = n;
                }
                response = new String(msgBuf.toByteArray());
                // Each successful read also leaves the raw text in AppState.responseText.
                AppState.responseText = response;
                msgBuf.close();
                try
                {
                    if(is!=null)
                    {
                    is.close();
                    }
                }
                catch (Throwable t)
                {
                    // A failure while closing the stream returns null without parsing, even though
                    // the body was already read.
                    if(AppState.state==9)
                    {
                    Storage.save(3, "null");
                    }
                    return null;
                }
               if (c != null)
                {
                    parseDetails(response);
                    
                }
                // Nulling c makes closeRequest in the finally block skip the connection.
                c.close();
                c = null;
               
            }
            else
            {
               // Statuses not listed above, a redirect for example, end here and the method
               // returns the empty string.
               if(AppState.state==9)
              {
               Storage.save(3, "null");
              }
            }
        }
        catch(IOException opt)
        {
            // Reached by read errors, timeouts and getResponseCode failures, with the same
            // messages as the status branches.
            if(AppState.state==9)
            {
                Storage.save(3, "null");
                theCanvas.statusMessage="Please Login To Facebook And Try Again";
                theCanvas.statusType=9;
                AppState.state=20;
            }
            else
            {
            theCanvas.statusType=3;
              theCanvas.statusMessage="There is Some Network Problem.Please Try Again";
             AppState.state=20;
            }
            return null;
        }
        finally
        {
            // Runs on every exit above, the early null returns included, closing whatever is still
            // open.
            closeRequest(is, c);
        }
      return response;
        
    }

    /**
     * Same request and error handling as requestText. On HTTP 200 it dispatches on task_id: 9
     * parses photo details, 6 sets up paging for an album's photos and parses them, and 4 loads
     * one album cover into the album list at p_index. It is called from parseAlbums for covers and
     * from run() task 12.
     */
    private String requestAndHandle(String urlString, int task_id, int p_index) throws JSONException
    {
    
        HttpConnection c = null;
        InputStream is = null;
        int len;
        String response = "";
        try
        {
            try
            {
                c = (HttpConnection) Connector.open(urlString, Connector.READ_WRITE,true);

            } catch (IOException iq) {
                if (AppState.state == 9) {
                    Storage.save(3, "null");
                    theCanvas.statusType = 9;
                    theCanvas.statusMessage = "Please login to facebook & try again";
                    AppState.state = 20;
                } else {
                    theCanvas.statusType = 3;
                    theCanvas.statusMessage = "There is some network problem.Please try again";
                    AppState.state = 20;
                }
               
                return null;
            }

        }
        catch(SecurityException se)
        {
            if(AppState.state==9)
            {
                Storage.save(3, "null");
                theCanvas.statusMessage="Please login to facebook and try again";
                theCanvas.statusType=9;
                AppState.state=20;
            }
            else
            {
              theCanvas.statusType=3;
              theCanvas.statusMessage="There is some network problem.Please try again";
              AppState.state=20;
            }
         return null;
        }

        try
        {
            if(c.getResponseCode()==HttpConnection.HTTP_CLIENT_TIMEOUT)
            {
                if(AppState.state==9)
                {
                    Storage.save(3, "null");
                    theCanvas.statusMessage="Please login to facebook and try again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                }
            else
            {
              theCanvas.statusType=3;
              theCanvas.statusMessage="There is some network problem.Please try again";
              AppState.state=20;
              
            }
                return null;
            }
            else if(c.getResponseCode()==HttpConnection.HTTP_GATEWAY_TIMEOUT)
            {
               if(AppState.state==9)
                {
                    Storage.save(3, "null");
                    theCanvas.statusMessage="Please login to facebook and try again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                }
           else
            {
              theCanvas.statusType=3;
              theCanvas.statusMessage="There is some network problem.Please try again";
              AppState.state=20;
            }
                
                     return null;
            }
            else if(c.getResponseCode()==HttpConnection.HTTP_NOT_FOUND)
            {
                if(AppState.state==9)
                {
                    Storage.save(3, "null");
                    theCanvas.statusMessage="Please login to facebook and try again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                }
            else
            {
            theCanvas.statusType=3;
              theCanvas.statusMessage="There is Some Network Problem.Please Try Again";
             AppState.state=20;
            }
                return null;
            }
            else if(c.getResponseCode()==HttpConnection.HTTP_UNAVAILABLE)
            {
                if(AppState.state==9)
                {
                     Storage.save(3, "null");
                    theCanvas.statusMessage="Please login to facebook and try again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                }
                else
                {
                theCanvas.statusType=3;
              theCanvas.statusMessage="There is some network problem.Please try again";
             AppState.state=20;
             
                }
                return null;
            }
            else if(c.getResponseCode()==HttpConnection.HTTP_INTERNAL_ERROR)
            {
                 if(AppState.state==9)
                {
                    Storage.save(3, "null");
                    theCanvas.statusMessage="Please login to facebook and try again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                 }
            else
            {
                theCanvas.statusType=3;
              theCanvas.statusMessage="There is some network problem.Please try again";
             AppState.state=20;
           
            }
                 
                return null;
            }
            else if(c.getResponseCode()==HttpConnection.HTTP_REQ_TOO_LONG)
            {
                if(AppState.state==9)
                {
                    Storage.save(3, "null");
                    theCanvas.statusMessage="Please login to facebook and try again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                }
                else
                {
                    theCanvas.statusType=3;
                       theCanvas.statusMessage="There is some network problem.Please try again";
             AppState.state=20;
             
                }
                return null;
            }
            else if(c.getResponseCode()==HttpConnection.HTTP_UNSUPPORTED_TYPE)
            {
                if(AppState.state==9)
                {
                    Storage.save(3, "null");
                    theCanvas.statusMessage="Please login to facebook and try again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                }
                else
                {
                    theCanvas.statusType=3;
              theCanvas.statusMessage="There is some network problem.Please try again";
             AppState.state=20;
           
                }
                return null;

            }
             else if(c.getResponseCode()==HttpConnection.HTTP_BAD_REQUEST)
            {
                if(AppState.state==9)
                {
                    Storage.save(3, "null");
                    theCanvas.statusMessage="Please login to facebook and try again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                    }
                else
                {
                    theCanvas.statusType=3;
              theCanvas.statusMessage="There is some network problem.Please try again";
             AppState.state=20;
             
                }
                return null;

            }


            else if (c.getResponseCode() == HttpConnection.HTTP_OK)
            {
            	len = (int) c.getLength();
                is = c.openInputStream();
                int n;
                byte[] chunk = new byte[1500];
                ByteArrayOutputStream msgBuf = new ByteArrayOutputStream();
                while ((n = is.read(chunk)) != -1)
                {
                    msgBuf.write(chunk, 0, n);
                    lastread = n;
                }
                response = new String(msgBuf.toByteArray());
                AppState.responseText = response;
                msgBuf.close();
                try
                {
                    if(is!=null)
                    {
                    is.close();
                    }
                }
                catch (Throwable t)
                {
                    if(AppState.state==9)
                    {
                    Storage.save(3, "null");
                    }
                    return null;
                }
               // The label lets the empty-cover-array case leave the task 4 branch before the list
               // gets its command and is shown.
               handled:
               if (c != null)
                {
                    if (task_id == 9)
                    {
                        parseDetails(response);
                    }
                    
                    if(task_id==6)
                    {
                    	// The count is the selected album's stated image count, limited by
                    	// boundedCount and by how many entries data actually holds, so parsePhotos
                    	// never reads past the array.
                    	theCanvas.selectedCount=Math.min(boundedCount(theCanvas.albumImageCounts[AppState.albumList.getSelectedIndex()], response), new JSONObject(response).getJSONArray("data").length());
                    	albumSize=theCanvas.selectedCount;
                    	// Paging example: 23 photos give fullPages 2 and remainder 3, so
                    	// totalPages 3, pageLength 10 and lastPageLength 3. 20 photos give 2 pages
                    	// of 10. 7 give one page of 7, and lastPageLength keeps its earlier value.
                    	if(theCanvas.selectedCount<pageSize)
                    	{
                    	theCanvas.totalPages=1;
                    	theCanvas.pageLength=theCanvas.selectedCount;
                    	}
                    	else
                    	{
                    		theCanvas.fullPages=theCanvas.selectedCount/pageSize;
                    		theCanvas.remainder=theCanvas.selectedCount%pageSize;

                    		if (theCanvas.remainder == 0)
                    		{
                    			theCanvas.totalPages = theCanvas.fullPages;
                    			theCanvas.pageLength = pageSize;
                    			theCanvas.lastPageLength = pageSize;
                    	
                            } 
                    		else 
                    		{
                    			theCanvas.totalPages = theCanvas.fullPages + 1;
                    			theCanvas.pageLength = pageSize;
                    			theCanvas.lastPageLength=theCanvas.remainder;
                    		}
                    	}

                    	parsePhotos(response);
                    	
                    } 
                    else if (task_id == 4)
                   {
                        // The album Back command sets albumListClosed, so covers still arriving
                        // after the user left are dropped instead of refilling the list.
                        if (!theCanvas.albumListClosed)
                        {
                            AppState.albumList.setFitPolicy(Choice.TEXT_WRAP_ON);
                            JSONObject coverJson = new JSONObject(response);

                            if (coverJson.has("picture"))
                            {
                            	// An empty albumCovers array takes the else branch below, which
                            	// reports an error and leaves through break handled.
                            	if (theCanvas.albumCovers.length > 0)
                                {
                                	try
                                	{
                                	// loadImage swallows its own errors, so a failed download
                                	// stores null or an older slot image here, and the row is
                                	// still appended.
                                	theCanvas.albumCovers[p_index] = loadImage (coverJson.getString("picture"), p_index,false);
                                	AppState.albumList.append(theCanvas.albumNames[p_index], theCanvas.albumCovers[p_index]);
                                	
                                	}
                                    catch(NegativeArraySizeException e){
                                	theCanvas.statusMessage="Please try again";
                                    AppState.state=20;
                                    
                                }
                                    
                            }
                            else
                            {
                                
                                theCanvas.statusMessage="There is some Network Problem Please Try again";
                                AppState.state=20;
                                // the list is left without its command and is not shown
                                break handled;
                                        
                            }
                            }
                            else
                            {
                                // A reply without picture falls back to the canvas icon, so the
                                // row still appears at its position.
                                theCanvas.albumCovers[p_index]=theCanvas.iconImage;
                                AppState.albumList.append(theCanvas.albumNames[p_index], theCanvas.albumCovers[p_index]);
                                
                            }
                          
                            // Per the MIDP Displayable contract, adding the same command again has
                            // no effect; the listener routes album selection and Back to
                            // commandAction.
                            AppState.albumList.addCommand(AppState.albumBackCommand);
                            AppState.albumList.setCommandListener(this);
                            
                             // While an album is open, cover arrivals only extend the list and do
                             // not take the screen away.
                             if(!theCanvas.albumOpen)
			     {
                        Display.getDisplay(mid).setCurrent(AppState.albumList);
                             }
                        }
                       
                    }

                }
                c.close();
                c = null;
               
            }
           
            else
            {
               if(AppState.state==9)
              {
               Storage.save(3, "null");
              }
            }
        }
        catch(IOException opt)
        {
            if(AppState.state==9)
            {
                Storage.save(3, "null");
                theCanvas.statusMessage="Please Login To Facebook And Try Again";
                theCanvas.statusType=9;
                AppState.state=20;
            }
            else
            {
            theCanvas.statusType=3;
              theCanvas.statusMessage="There is Some Network Problem.Please Try Again";
             AppState.state=20;
            }
            return null;
        }
        finally
        {
            closeRequest(is, c);
        }
      return response;
        
    }
    
    /**
     * Parses the friends text reply. Arrays are always reallocated to the bounded length. On a
     * successful login, each friend is copied into AppState, the canvas and the friend choice
     * group.
     */
    private void parseFriends(String friendResp){
    	
   		// login: and length: are both read before the login check, so both keys must be present
   		// even in a failed-login reply; this local login hides the field.
   		int login= Integer.parseInt(extractValue(friendResp, "login:"));
   		int len=boundedCount(extractValue(friendResp, "length:"), friendResp);
   		
   		AppState.friendIds=new String[len];
   		AppState.friendNames=new String[len];
   		theCanvas.friendCount=len;
   		theCanvas.friendIndex=len;
   		theCanvas.friendIds= new String[len];
		if(login>0)
		{
			if(len > 0)
			{
        		for(int i=0; i<len; i++)
        		{
        		 AppState.friendIds[i]= extractValue(friendResp, "frd_id"+i+":");
        		 AppState.friendNames[i]= extractValue(friendResp, "frd_name"+i+":");
      		     theCanvas.friendIds[i]=AppState.friendIds[i];
        		 // friendsAdded grows by one per friend and is not reset here.
        		 theCanvas.friendsAdded++;
      		    theCanvas.friendChoice.append(AppState.friendNames[i],null);
        		}
        	}
			else
			{
				// With no friends, an INFO alert stays up until dismissed, after which tagForm is
				// shown.
				Alert alert=new Alert("INFO"," No such friend found ! ",null,AlertType.INFO);
				 Display.getDisplay(mid).setCurrent(alert,theCanvas.tagForm);
			     alert.setTimeout(Alert.FOREVER);
			}

		// loading is cleared only after a successful login; the failure branch moves to state 9
		// instead.
		AppState.loading=false;
		}
   		else
	    	{
	    	theCanvas.statusMessage="Please login to facebook...";
	    	 Storage.save(3, "null");
	    	AppState.state=9;
	    	}

    }
    
    
    /**
     * Same request and error handling as the other helpers, with capitalised message wording. On
     * HTTP 200 it dispatches on task_id: 10 friends, 9 login, 8 pending friend update, 6 and 1
     * back to the canvas, 2 album list, 4 and 5 profile pictures for likes and comments, 15 album
     * update check. The checks for 10, 9, 8, 6 and 1 are separate ifs; 2, 4, 5 and 15 form one
     * else-if chain.
     */
    private String requestAndDispatch(String urlString, int task_id, int p_index) throws JSONException
    {
    
        HttpConnection c = null;
        InputStream is = null;
        int len;
        String responseText = "";
        try
        {
            try
            {
                c = (HttpConnection) Connector.open(urlString, Connector.READ_WRITE,true);

            } catch (IOException iq) {
                if (AppState.state == 9) {
                    Storage.save(3, "null");
                    theCanvas.statusType = 9;
                    theCanvas.statusMessage = "Please Login To Facebook And Try Again";
                    AppState.state = 20;
                } else {
                    theCanvas.statusType = 3;
                    theCanvas.statusMessage = "There is Some Network Problem.Please Try Again";
                    AppState.state = 20;
                }
               
                return null;
            }

        }
        catch(SecurityException se)
        {
            if(AppState.state==9)
            {
                Storage.save(3, "null");
                theCanvas.statusMessage="Please Login To Facebook And Try Again";
                theCanvas.statusType=9;
                AppState.state=20;
            }
            else
            {
              theCanvas.statusType=3;
              theCanvas.statusMessage="There is Some Network Problem.Please Try Again";
              AppState.state=20;
            }
         return null;
        }

        try
        {
            if(c.getResponseCode()==HttpConnection.HTTP_CLIENT_TIMEOUT)
            {
                if(AppState.state==9)
                {
                    Storage.save(3, "null");
                    theCanvas.statusMessage="Please Login To Facebook And Try Again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                }
            else
            {
              theCanvas.statusType=3;
              theCanvas.statusMessage="There is Some Network Problem.Please Try Again";
              AppState.state=20;
              
            }
                return null;
            }
            else if(c.getResponseCode()==HttpConnection.HTTP_GATEWAY_TIMEOUT)
            {
               if(AppState.state==9)
                {
                    Storage.save(3, "null");
                    theCanvas.statusMessage="Please Login To Facebook And Try Again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                }
           else
            {
              theCanvas.statusType=3;
              theCanvas.statusMessage="There is Some Network Problem.Please Try Again";
              AppState.state=20;
            }
                
                     return null;
            }
            else if(c.getResponseCode()==HttpConnection.HTTP_NOT_FOUND)
            {
                if(AppState.state==9)
                {
                    Storage.save(3, "null");
                    theCanvas.statusMessage="Please Login To Facebook And Try Again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                }
            else
            {
            theCanvas.statusType=3;
              theCanvas.statusMessage="There is Some Network Problem.Please Try Again";
             AppState.state=20;
            }
                return null;
            }
            else if(c.getResponseCode()==HttpConnection.HTTP_UNAVAILABLE)
            {
                if(AppState.state==9)
                {
                     Storage.save(3, "null");
                    theCanvas.statusMessage="Please Login To Facebook And Try Again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                }
                else
                {
                theCanvas.statusType=3;
              theCanvas.statusMessage="There is Some Network Problem.Please Try Again";
             AppState.state=20;
             
                }
                return null;
            }
            else if(c.getResponseCode()==HttpConnection.HTTP_INTERNAL_ERROR)
            {
                 if(AppState.state==9)
                {
                    Storage.save(3, "null");
                    theCanvas.statusMessage="Please Login To Facebook And Try Again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                 }
            else
            {
                theCanvas.statusType=3;
              theCanvas.statusMessage="There is Some Network Problem.Please Try Again";
             AppState.state=20;
           
            }
                 
                return null;
            }
            else if(c.getResponseCode()==HttpConnection.HTTP_REQ_TOO_LONG)
            {
                if(AppState.state==9)
                {
                    Storage.save(3, "null");
                    theCanvas.statusMessage="Please Login To Facebook And Try Again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                }
                else
                {
                    theCanvas.statusType=3;
                       theCanvas.statusMessage="There is Some Network Problem.Please Try Again";
             AppState.state=20;
             
                }
                return null;
            }
            else if(c.getResponseCode()==HttpConnection.HTTP_UNSUPPORTED_TYPE)
            {
                if(AppState.state==9)
                {
                    Storage.save(3, "null");
                    theCanvas.statusMessage="Please Login To Facebook And Try Again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                }
                else
                {
                    theCanvas.statusType=3;
              theCanvas.statusMessage="There is Some Network Problem.Please Try Again";
             AppState.state=20;
           
                }
                return null;

            }
        	     else if(c.getResponseCode()==HttpConnection.HTTP_BAD_REQUEST)
            {
                if(AppState.state==9)
                {
                    Storage.save(3, "null");
                    theCanvas.statusMessage="Please Login To Facebook And Try Again";
                    theCanvas.statusType=9;
                    AppState.state=20;
                    }
                else
                {
                    theCanvas.statusType=3;
              theCanvas.statusMessage="There is Some Network Problem.Please Try Again";
             AppState.state=20;
             
                }
                return null;

            }

            else if (c.getResponseCode() == HttpConnection.HTTP_OK)
            {
                len = (int) c.getLength();
                is = c.openInputStream();
                int n;
                byte[] chunk = new byte[1500];
                ByteArrayOutputStream msgBuf = new ByteArrayOutputStream();
                while ((n = is.read(chunk)) != -1)
                {
                    msgBuf.write(chunk, 0, n);
                    lastread = n;
                }
                responseText = new String(msgBuf.toByteArray());
                AppState.responseText = responseText;
                msgBuf.close();
                try
                {
                    if(is!=null)
                    {
                    is.close();
                    }
                }
                catch (Throwable t)
                {
                    if(AppState.state==9)
                    {
                    Storage.save(3, "null");
                    }
                    return null;
                }
               if (c != null)
                {
                 
                   // These are requestAndDispatch's own task numbers, separate from run()'s; run()
                   // task 10, for instance, sends 5 here.
                   if(task_id==10)
                   {
                	   parseFriends(responseText);
                   }
                   // The login reply uses the keys fb_user_id: and fb_user_token: rather than
                   // parseAlbums' id: and token:, but writes the same storage slots 0 and 1.
                   if (task_id == 9)
                    {
                       login= Integer.parseInt(extractValue(responseText, "login:"));
                	   
   						if(login>0)
   						{
   								AppState.userId=extractValue(responseText, "fb_user_id:");
   								AppState.accessToken=extractValue(responseText, "fb_user_token:");
   								Storage.save(0, AppState.userId);
            					Storage.save(1, AppState.accessToken);
            					AppState.loading=false;
            					AppState.state=3;
   						}
   						else
   						{
   							theCanvas.statusMessage="Please login to facebook...";
   							Storage.save(3, "null");
   							AppState.state=9;
   						}


                    }

                   if(task_id==8){
                	   
                	   // A non-numeric update: value throws NumberFormatException out of this
                	   // method.
                	   theCanvas.pendingCount=Integer.parseInt(extractValue(responseText, "update:"));
                	   if(theCanvas.pendingCount==0)
                	   {
                		   theCanvas.statusMessage="You Have not added any new freinds Recenlty. Update is Not required";
                		   theCanvas.statusType=3;
                		   AppState.loading=false;
                		   AppState.state=20;
                	   }
                	   else
                	   {
                           AppState.loading=false;
                           AppState.state=3;
                           try
                		   {
                			   // platformRequest passes the URL to the device, which may handle it
                			   // outside the MIDlet; the uid comes from the canvas.
                			   mid.platformRequest("http://app-server.example/birthday/update_new.php?uid="+theCanvas.fbUid);
                		   }
                		   catch(ConnectionNotFoundException e)
                		   {
                			   theCanvas.statusMessage="Network Connection Error. Please try again";
                               theCanvas.statusType=3;
                               AppState.state=20;

                		   }
                	   }
                	
                   }
                    
                   if(task_id==6)
                   {
                         
                	   // Only the screen changes here; the photo paging for task 6 is done by
                	   // requestAndHandle.
                	   AppState.state=3;
                	   Display.getDisplay(mid).setCurrent(theCanvas);
                    }
                   if(task_id==1)
                   {
                       AppState.state=3;
                       AppState.loading=false;
                       Display.getDisplay(mid).setCurrent(theCanvas);
                    }
                   if(task_id==2)
                   {

                      // parseAlbums may make one cover request per album on this same thread
                      // before this method returns.
                      parseAlbums(responseText);

                   }
                    else if (task_id == 4)
                    {
                        // Profile-picture reply for liker p_index, shaped as picture.data.url.
                        // getJSONObject throws JSONException if either level is missing, which
                        // also ends run() task 11's loop for all remaining likers.
                        theCanvas.showingLikes=true;
                        theCanvas.showingComments=false;
                        responseJson= new JSONObject(responseText);
                        pictureJson= responseJson.getJSONObject("picture");
                        pictureData= pictureJson.getJSONObject("data");
                        // The Back command sets returning, so pictures arriving after the user
                        // left are neither appended nor shown.
                        if(!theCanvas.returning)
                        {
                        if(pictureData.has("url"))
                        {
                        // likeNames must hold at least p_index+1 names, filled by parseDetails
                        // before run() task 11 starts.
                        likesList.append(theCanvas.likeNames[p_index],loadImage(pictureData.getString("url"), p_index,false));
                        
                        }
                      
                        likesList.addCommand(backCommand);
                        likesList.setCommandListener(this);
                        AppState.loading=false;

			    if(!theCanvas.returning)
			    {
			        
				Display.getDisplay(mid).setCurrent(likesList);
			    }
			     
			    
              }
		    }
		    
		    else if (task_id==5)
                    {
                        theCanvas.showingLikes=false;
                        theCanvas.showingComments=true;
                        commentsList.setFitPolicy(Choice.TEXT_WRAP_ON);
                        responseJson= new JSONObject(responseText);
                        pictureJson= responseJson.getJSONObject("picture");
                        pictureData= pictureJson.getJSONObject("data");
                        // Unlike the likes branch, a row is appended even when returning is set;
                        // only showing the list is skipped.
                        if(pictureData.has("url"))
                        {
                        
                        // Name and message share one row separated by five spaces; the
                        // TEXT_WRAP_ON policy above lets long messages wrap.
                        commentsList.append(theCanvas.commentNames[p_index]+"     "+theCanvas.commentMsgs[p_index],loadImage(pictureData.getString("url"), p_index,false));
                       
                        }
                        
                        commentsList.addCommand(backCommand);
                        commentsList.setCommandListener(this);
                        AppState.loading=false;

			    if(!theCanvas.returning){
				

				Display.getDisplay(mid).setCurrent(commentsList);

			    }

                    }
			    
                      
                    else if(task_id==15)
                    {
                    	// update:1 asks the user to update, with statusType 29; any other value
                    	// goes on to request the album list.
                    	int update= Integer.parseInt(extractValue(responseText, "update:"));
                    	if(update==1)
                    	{
                    		System.out.println("in checkupdate....");
                    		        AppState.loading=false;
                                	  theCanvas.statusMessage="You have made some changes with your album .Please update using update option";
                                	  theCanvas.statusType=29;
                                	  AppState.state=20;
                    	}
                    	else
                    	{System.out.println("in checkupdate..else..");
                    		theCanvas.requestAlbum();
                    	}
                    }
                   }
                // c is not nulled here, so closeRequest closes it again, which has no effect on a
                // closed MIDP connection.
                c.close();
               
            }
           
            else
            {
               if(AppState.state==9)
              {
               Storage.save(3, "null");
              }
            }
        }
        catch(IOException opt)
        {
            if(AppState.state==9)
            {
                Storage.save(3, "null");
                theCanvas.statusMessage="Please Login To Facebook And Try Again";
                theCanvas.statusType=9;
                AppState.state=20;
            }
            else
            {
            theCanvas.statusType=3;
              theCanvas.statusMessage="There is Some Network Problem.Please Try Again";
             AppState.state=20;
            }
            return null;
        }
        finally
        {
            closeRequest(is, c);
        }
      return responseText;
        
    }

    
    /**
     * Each call starts a new thread that shares this object's fields. run() reads task_id only
     * when it starts, so a second execute before then can change which branch the earlier thread
     * takes.
     */
    public final void execute(int id)
    {
        task_id = id;
        Thread thread = new Thread(this);
        try {
            thread.start();
        } catch (Exception e) {
        }
    }

    /**
     * Runs the task chosen by execute. Run task numbers differ from helper task numbers: 10 sends
     * dispatch 5 once per commenter, 11 sends dispatch 4 once per liker, 12 sends handle 6, and 13
     * sends text 9. Tasks 1, 2 and the default branch pass responseType. JSONException and
     * IOException are printed; other runtime exceptions end the thread unless a branch catches
     * them.
     */
    public final void run()
    {
    	String res="";
    	try
    	{
    	if (task_id == 1)
        {
    		 // When AppState.state is already 3, the task returns without a request; a successful
    		 // dispatch task 1 sets that same state.
    		 if(AppState.state==3)
             {
          	  return;
             }
          try
          {
               res= requestAndDispatch(this.url, this.responseType, 0);
              AppState.responseText=res;
              // null comes from the failure paths of requestAndDispatch, network errors included,
              // so their message is replaced by the login prompt.
              if(res==null)
              {
          		theCanvas.statusType=9;
              	theCanvas.statusMessage="You have not logged in to facebook. Please login";
              	AppState.state=20;
              }
         }
     catch(Exception e)
     {
     	e.printStackTrace();
     } 
        }
        else if (task_id == 2)
        {
        	// The assignment inside the condition stores null in AppState.responseText on failure,
        	// replacing the text the helper stored there.
        	if ((AppState.responseText = requestAndDispatch(this.url, this.responseType, 0)) == null )
                   {
                // Only failures that left statusType 3, the network case, get this message; login
                // failures keep theirs.
                if(theCanvas.statusType==3)
                {
                  theCanvas.statusType=3;
                  theCanvas.statusMessage="Check network Connection & try again";
                  AppState.state=20;
                  
                }
           }
               
        }
        
        else if (task_id == 3)
        {
            // The url string is also sent as the POST body
            OutputStream os = null;
            HttpConnection hc = null;
            boolean posted = false;
            try
            {
                hc = (HttpConnection) Connector.open(this.url);
                hc.setRequestMethod("POST");
                String postData = this.url;
                hc.setRequestProperty("Content-Length", " " + postData.length());
                os = hc.openOutputStream();
                os.write(postData.getBytes());
                os.flush();
                // Any status other than 200 becomes an exception, so the catch shows the error
                // form and posted stays false.
                if (hc.getResponseCode() != HttpConnection.HTTP_OK)
                {
                    throw new IOException("Post refused: " + hc.getResponseCode());
                }
                posted = true;
            }
            catch (Throwable t)
            {
                // The form is cleared first, so repeated failures show one message.
                form.deleteAll();
                form.append("\nNetwork failure in retrieving data from server. Try Again!");
                form.addCommand(backCommand);
                form.setCommandListener(this);
                Display.getDisplay(mid).setCurrent(form);
            }
            finally
            {
                try
                {
                    if (os != null)
                    {
                        os.close();
                    }
                }
                catch (Throwable t)
                {
                }
                try
                {
                    // hc is non-null once the open succeeded, so the dialog, the loading reset and
                    // state 23 also follow a failed POST, showing whatever statusMessage was set
                    // before.
                    if (hc != null)
                    {
                        // The modes are checked in order: commentPosting wins over likeMode, and
                        // likeMode over tagging. If none is set, the posted flags stay unchanged.
                        if (posted && theCanvas.commentPosting)
                        {
                            theCanvas.statusMessage = "Data Posted Successfully...";
                            AppState.likePosted = false;
                            AppState.commentPosted = true;
                        }
                        else if (posted && theCanvas.likeMode)
                        {
                            theCanvas.statusMessage = "Data Posted Successfully...";
                            AppState.likePosted = true;
                            AppState.commentPosted = false;
                        }
                        else if (posted && theCanvas.tagging)
                        {
                            theCanvas.statusMessage = "Data Posted Successfully...";
                            AppState.likePosted = false;
                            AppState.commentPosted = false;
                            AppState.tagPosted = true;
                        }
                        // Draws directly onto the canvas's paintGraphics from this background
                        // thread.
                        theCanvas.drawDialog(theCanvas.paintGraphics, theCanvas.statusMessage,
                                PhotoManagerCanvas.percentX(10), PhotoManagerCanvas.percentY(30),
                                PhotoManagerCanvas.percentX(70), PhotoManagerCanvas.percentY(40),
                                theCanvas.buttonSprites, null, false, false);
                        AppState.loading = false;
                        AppState.state = 23;
                        hc.close();
                    }
                }
                catch (Throwable t)
                {
                }
            }
        }
        
        else if (task_id == 10)
        {
        	// parseDetails must have run for the current photo first: commentLength and commentIds
        	// come from it, and the bounded count keeps i within commentIds.
        	for(int i=0; i<Integer.parseInt(theCanvas.commentLength); i++)
        	{
              	 String pictureUrl="https://graph.facebook.com/"+theCanvas.commentIds[i]+
              	  "?access_token="+AppState.accessToken+"&&fields=picture";   
				// Each request is synchronous, so comment rows are appended in comment order, one
				// request per commenter.
				this.requestAndDispatch(pictureUrl, 5, i);

        	}
        }
       else if (task_id == 11)
        {
           // Same pattern for likers, using likeLengthText and likeIds from parseDetails and
           // dispatch task 4.
           for(int i=0; i<Integer.parseInt(theCanvas.likeLengthText); i++)
           {
           String pictureUrl="https://graph.facebook.com/"+theCanvas.likeIds[i]+
                  "?access_token="+AppState.accessToken+"&&fields=picture";   
               	  this.requestAndDispatch(pictureUrl, 4, i);
           }
      }
    
    else if (task_id==12)
    {
 	   // photoIndex is the album row chosen in commandAction; requestAndHandle task 6 pages and
 	   // parses the reply.
 	   String photosUrl="https://graph.facebook.com/"+theCanvas.albumIds[theCanvas.photoIndex]+
		 "/photos?access_token="+AppState.accessToken+
		 "&&fields=source&&limit=200&&height=200&&width=240";
    	
   	    	this.requestAndHandle(photosUrl, 6, theCanvas.photoIndex);
    	
    }
    
    else if (task_id == 14)
    {
    	// Slot 10 of images holds this full-size load; on success loadImage also shows the canvas
    	// with state 23.
    	theCanvas.photoCache[position]=loadImage(url, 10, true);
    }
    
   else if(task_id == 13)
    {
	    try
	    {
		    // workImage loads first, which already switches to the canvas; the likes-and-comments
		    // request follows on the same thread.
		    theCanvas.usingImage = true;
		    theCanvas.workImage=loadImage(theCanvas.photoUrls[theCanvas.photoIndex], 0, true);
		    
		    String detailsUrl="https://app-server.example/fbmanager/jsonres.php?photo_id="
			    +theCanvas.photoIds[theCanvas.photoIndex]+"&&type=comments&&type1=likes&&token="+AppState.accessToken;

		    // On success requestText calls parseDetails, filling the arrays that run() tasks 10
		    // and 11 later loop over.
		    requestText(detailsUrl, 9, 0);
            }
	    catch(JSONException e)
	    {

	    theCanvas.statusMessage="Check Data connection..";
	    theCanvas.statusType=3;
	    AppState.state=20;
	    }

     }
    else
    {
    	this.requestAndDispatch(this.url, this.responseType, this.position);
    }

        }catch(JSONException e){
        	e.printStackTrace();
		}
        catch(IOException ie){
        	ie.printStackTrace();
        }

    }
    
    // A count cannot exceed the length of the response that lists its entries
    private static int boundedCount(String value, String responseText)
    {
        // Example: "5" with a 300-character reply gives 5, "-2" gives 0, and "100000" gives 300.
        // Non-numeric text throws NumberFormatException.
        int count = Integer.parseInt(value);
        if (count < 0)
        {
            return 0;
        }
        return Math.min(count, responseText.length());
    }

    // Closes what a request opened, on every way out of it
    private static void closeRequest(InputStream is, HttpConnection c)
    {
        // Both closes share one try, so an exception while closing the stream skips closing the
        // connection.
        try
        {
            if (is != null)
            {
                is.close();
            }
            if (c != null)
            {
                c.close();
            }
        }
        catch (IOException e)
        {
        }
    }

    // Returns the text between the key and the next '#'
    private static String extractValue(String arg, String key)
    {
        // Example: in login:1#length:3#, key length: starts at 8, its value at 15, and the next
        // '#' is at 16, giving "3". Only the first occurrence of the key counts. With no '#' after
        // it, end_index is -1 and substring throws.
        int start_index = arg.indexOf(key);
        int key_length = key.length();
        int end_index = arg.indexOf("#", start_index + key_length);
        return arg.substring(start_index + key_length, end_index);
    }
   
    /**
     * Handles commands from the likes, comments, error and album screens. Back returns to the
     * canvas and marks returning. A null command reopens the album list. The album Back command
     * closes the album list. Any other command, such as a list selection, opens the selected
     * album, but only when neither likes nor comments are showing.
     */
    public final void commandAction(Command c, Displayable arg1)
    {
    	new Alert("INFO","Album is Blank.Please upload Some Image & try again ",null,AlertType.INFO);
    	
    	// This check does not return, so after showing the album list a dismiss also runs the
    	// album-selection branch below.
    	if (c == Alert.DISMISS_COMMAND)
    	{
    	     Display.getDisplay(mid).setCurrent(AppState.albumList);
    	}
		if (c == backCommand) 
		{
			theCanvas.showingLikes=false;
			theCanvas.noImages=false;
			theCanvas.showingComments=false;
			// returning stops avatar replies still arriving from run() tasks 10 and 11 from
			// showing the lists again.
			theCanvas.returning=true;
			// Both lists are emptied so the next photo's likes and comments start fresh.
			likesList.deleteAll();
			commentsList.deleteAll();
			AppState.loading = false;
			Display.getDisplay(mid).setCurrent(theCanvas);
			AppState.state = 23;
			return;
		}
		if (c == null) 
		{

			theCanvas.showingLikes=false;
			theCanvas.noImages=false;
			theCanvas.showingComments=false;
			theCanvas.albumOpen=false;
			AppState.loading = false;
			Display.getDisplay(mid).setCurrent(AppState.albumList);
			return;
		}
		
		
		if (c == AppState.albumBackCommand)
		{
			theCanvas.noImages=false;
	        	// albumListClosed makes cover replies still in flight skip the list; pageStart is
	        	// reset for the next album.
	        	theCanvas.albumListClosed=true;
	        	theCanvas.albumOpen=false;
	        	AppState.loading=false;
	        	AppState.albumList.deleteAll();
                        theCanvas.pageStart=0;
                        Display.getDisplay(mid).setCurrent(theCanvas);
                        AppState.state=3;
                    
		}
		
		else
		{
			if (!theCanvas.showingLikes && !theCanvas.showingComments) 
	    	{

				// An IMPLICIT list reports a selection through commandAction with
				// List.SELECT_COMMAND, which ends up in this branch.
				if(AppState.albumList.isSelected(AppState.albumList.getSelectedIndex()))
				{
				theCanvas.pageStart=0;
				theCanvas.albumOpen=true;
				theCanvas.showingLikes=false;
				theCanvas.showingComments=false;
				theCanvas.clickedAlbum=false;
				
			    // The row position is used as the album index into albumCoverIds and, through
			    // run() task 12, into albumIds.
			    theCanvas.photoIndex=AppState.albumList.getSelectedIndex();
			   if(theCanvas.albumCoverIds[theCanvas.photoIndex].indexOf("zero")!=-1)
			   {
			    theCanvas.noImages=true;
			    AppState.state=23;
			    Display.getDisplay(mid).setCurrent(theCanvas);
			  
			    return;
	    	    }
			   else
			   {
			    theCanvas.noImages=false;
				// The canvas shows the loading message before execute(12) starts the photo request
				// on a new thread that reuses this object.
				AppState.loading=true;
		        theCanvas.statusMessage="Getting album data...";
	    		Display.getDisplay(mid).setCurrent(theCanvas);
		        AppState.state=12;
                                execute(12);
			   }
	    	}
				else
				{
					// No row is selected, so only the title changes and nothing opens.
					AppState.albumList.setTitle("Album has no image to display..");
				}
		}
	    else
	    	return;
		}
    }
    
    
    /**
     * Scales image to width by height by nearest-neighbour sampling. Passing -1 for one side
     * derives it from the other to keep the aspect ratio; 800x600 with width 360 and height -1
     * gives height 270.
     */
    private static Image scaleImage(Image image, int width, int height) {
        int img_width = image.getWidth();
        int img_height = image.getHeight();

        int new_width = width;
        int new_height = height;

        if (height == -1) {
            new_height = (new_width * img_height) / img_width;
        }
        if (width == -1) {
            new_width = (new_height * img_width) / img_height;
        }

        Image img = Image.createImage(new_width, new_height);
        Graphics g = img.getGraphics();

        // For each target pixel the clip is set to that pixel, and the source is drawn offset so
        // that source pixel x*img_width/new_width lands on x. Scaling 800 wide to 360, x=180
        // samples source x 400, drawn at dx -220. That is one drawImage per output pixel, 230400
        // for 360x640.
        for (int y = 0; y < new_height; y++) {
            for (int x = 0; x < new_width; x++) {
                g.setClip(x, y, 1, 1);
                int dx = x - (x * img_width / new_width);
                int dy = y - (y * img_height / new_height);
                g.drawImage(image, dx, dy, Graphics.LEFT | Graphics.TOP);
            }
        }
        // createImage(Image) returns an immutable copy of the mutable drawing buffer.
        return Image.createImage(img);
    }
	

}
