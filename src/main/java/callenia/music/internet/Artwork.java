/*
 * Service that answers artist and album requests with an image file path. It first checks the
 * database record and whether that file still exists, and broadcasts the path if so. Otherwise, if
 * artwork is enabled and no task for the same pair is pending, it starts an ArtworkTask. That task
 * runs downloadArtwork in the background, then saves, broadcasts and deregisters itself. The
 * service stops itself once pendingTasks is empty.
 */
package callenia.music.internet;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import callenia.core.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Artwork extends Service {
	
	/**
	 * Holds running ArtworkTask instances. They add themselves in onPreExecute and remove
	 * themselves in handleResult, both on the main thread.
	 */
	final List pendingTasks = new ArrayList();
	
	private String resolvePath(String path) {
		return path;
	}
	
	final void stopIfIdle() {
		if (pendingTasks.isEmpty()) {
			stopSelf();
		}
	}
	
	private void fetchArtwork(String artist, String album) {
		String image = MusicDatabase.getInstance(this).getImage(artist, album);
		if (image != null && new File(resolvePath(image)).exists()) {
			broadcastLocation(artist, album, resolvePath(image));
			stopIfIdle();
		} else if (Settings.isArtworkEnabled(this)) {
			Iterator iterator = pendingTasks.iterator();
			// Scans the pending tasks. A match on both artist and album ends the request without a
			// new download; reaching the end starts one.
			do {
				if (!iterator.hasNext()) {
					// execute runs onPreExecute immediately on this thread, so the task is listed
					// before the next request is handled.
					new ArtworkTask(this, artist, album).execute(new Void[0]);
					return;
				}
				ArtworkTask task = (ArtworkTask)iterator.next();
				if (StringUtils.equalsNullSafe(task.artist, artist) && StringUtils.equalsNullSafe(task.album, album)) {
					return;
				}
			} while (true);
		} else {
			stopIfIdle();
		}
	}
	
	/**
	 * Returns the saved file's absolute path, or null when the info page, folder or connection
	 * fails.
	 */
	final String downloadArtwork(String artist, String album) {
		// List position ranks the sizes, so a higher index means a larger image.
		List sizes = Arrays.asList("small", "medium", "large", "extralarge", "mega");
		HttpURLConnection connection = null;
		try {
			String url = "http://ws.audioscrobbler.com/2.0/?method=album.getinfo&api_key=YOUR_LASTFM_API_KEY&artist={0}&album={1}&format=json"
						.replace("{0}", URLEncoder.encode(artist, "UTF-8")).replace("{1}", URLEncoder.encode(album, "UTF-8"));
			String info = PageDownloader.downloadText(url);
			if (info == null) {
				return null;
			}
			String imageUrl = null;
			// pick the image with the largest known size
			try {
				JSONArray images = new JSONObject(info).getJSONObject("album").getJSONArray("image");
				// Starting below -1 means even an image whose size is unknown (index -1) is taken
				// when no better one exists. With "medium" (1) then "large" (2), the large URL
				// wins.
				int largest = -2;
				for (int index = 0; index < images.length(); index++) {
					int size = sizes.indexOf(images.getJSONObject(index).getString("size"));
					if (size > largest) {
						imageUrl = images.getJSONObject(index).getString("#text");
						largest = size;
					}
				}
			} catch (JSONException jsonexception) { }
			connection = (HttpURLConnection)new URL(imageUrl).openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream inputstream = connection.getInputStream();
			File folder = new File(Settings.getDownloadFolder(this));
			folder.mkdirs();
			// Gives up when the folder still is not a directory after mkdirs.
			if (!folder.isDirectory() || !folder.exists()) {
				inputstream.close();
				return null;
			}
			// Keeps the dot. For example, ".../cover.png" gives ".png".
			String extension = imageUrl.substring(imageUrl.lastIndexOf('.'));
			// Drops every non-word character. For example, "AC/DC" plus "Back in Black" gives
			// "ACDCBackinBlack".
			String name = (artist + album).replaceAll("\\W+", "");
			// number the name until it does not clash with an existing file
			File file = new File(folder.getAbsolutePath() + "/" + name + extension);
			// Tries name.png, then name1.png, name2.png and so on until a name is free.
			for (int number = 1; file.exists(); number++) {
				file = new File(folder.getAbsolutePath() + "/" + name + number + extension);
			}
			FileOutputStream fileoutputstream = new FileOutputStream(file);
			try {
				byte buffer[] = new byte[1024];
				int read;
				while ((read = inputstream.read(buffer)) != -1) {
					fileoutputstream.write(buffer, 0, read);
				}
			} finally {
				// Both streams are closed even when a read or write throws.
				fileoutputstream.close();
				inputstream.close();
			}
			return file.getAbsolutePath();
		} catch (MalformedURLException malformedurlexception) {
			return null;
		} catch (UnsupportedEncodingException unsupportedencodingexception) {
			return null;
		} catch (IOException ioexception) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
	
	final void broadcastLocation(String artist, String album, String image) {
		// Receivers get the artist, album and image path extras under this action.
		Intent intent = new Intent("callenia.music.internet.artwork.LOCATION");
		intent.putExtra("artist", artist);
		intent.putExtra("album", album);
		intent.putExtra("image", image);
		sendBroadcast(intent);
	}
	
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		fetchArtwork(intent.getStringExtra("artist"), intent.getStringExtra("album"));
		// The system does not restart the service after killing it.
		return Service.START_NOT_STICKY;
	}

	
}
