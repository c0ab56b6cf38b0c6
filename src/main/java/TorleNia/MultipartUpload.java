/*
 * The constructor builds the whole request body in memory: one text part per entry of params, then
 * the file part. send then posts that body on a new thread. When the request ends, run records
 * success as HTTP 200 in AppState.photoPosted and clears AppState.loading. It then picks the next
 * screen: state 25 or 23 depending on where the upload started, or state 20 with a network-problem
 * status on the canvas.
 */
package TorleNia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// Posts one file and some text fields as multipart/form-data, then returns to the screen it came from,
// or tells of a failure
public final class MultipartUpload implements Runnable
{
    /**
     * The Content-Type header and every delimiter in the body use this same boundary. The body is
     * not scanned for it, so the boundary must not occur in any value or in the file bytes.
     */
    private static final String BOUNDARY = "----PhotoManagerBoundary7d4a6d158c9";
    private String url;
    private byte[] body;
    private boolean fromCameraScreen;

    public MultipartUpload(String url, Hashtable params, String fieldName, String fileName, String mimeType, byte[] fileBytes, boolean fromCameraScreen)
    {
        this.url = url;
        this.fromCameraScreen = fromCameraScreen;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuffer head = new StringBuffer();
        Enumeration keys = params.keys();
        while (keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();
            // Each text part is a delimiter line, a Content-Disposition line naming the key, a
            // blank line, the value and a CRLF. Hashtable order is unspecified, so the parts can
            // come out in any order.
            head.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + params.get(key) + "\r\n");
        }
        head.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"\r\n");
        head.append("Content-Type: " + mimeType + "\r\n\r\n");
        // getBytes uses the platform default encoding, so how non-ASCII keys, values or file names
        // are sent depends on the device charset.
        byte[] headBytes = head.toString().getBytes();
        // The CRLF ends the file data, and the boundary with two trailing dashes closes the body.
        byte[] tailBytes = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();
        out.write(headBytes, 0, headBytes.length);
        out.write(fileBytes, 0, fileBytes.length);
        out.write(tailBytes, 0, tailBytes.length);
        body = out.toByteArray();
    }

    /**
     * Returns at once; the result is seen only through AppState once run has finished.
     */
    public void send()
    {
        new Thread(this).start();
    }

    public void run()
    {
        HttpConnection hc = null;
        OutputStream os = null;
        try
        {
            hc = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
            hc.setRequestMethod(HttpConnection.POST);
            hc.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            os = hc.openOutputStream();
            os.write(body);
            os.flush();
            // Only 200 counts as success, so any other status, even another 2xx, is treated like a
            // network failure.
            AppState.photoPosted = hc.getResponseCode() == HttpConnection.HTTP_OK;
        }
        catch (IOException e)
        {
            AppState.photoPosted = false;
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (os != null)
                {
                    os.close();
                }
                if (hc != null)
                {
                    hc.close();
                }
            }
            catch (IOException e)
            {
            }
        }
        // These steps run after the connection is closed, on success and after an IOException
        // alike.
        AppState.loading = false;
        if (AppState.photoPosted)
        {
            // An upload from the camera screen returns to state 25, and any other upload to 23.
            AppState.state = fromCameraScreen ? 25 : 23;
        }
        else
        {
            AppState.canvas.statusType = 3;
            AppState.canvas.statusMessage = "There is some network problem.Please try again";
            AppState.state = 20;
        }
    }
}
