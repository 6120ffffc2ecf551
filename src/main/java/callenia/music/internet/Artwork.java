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
	
	final List pendingTasks = new ArrayList();
	
	private String resolvePath(String s) {
		return s;
	}
	
	final void stopIfIdle() {
		if (pendingTasks.isEmpty()) {
			stopSelf();
		}
	}
	
	private void fetchArtwork(String artist, String album) {
		String s = MusicDatabase.getInstance(this).getImage(artist, album);
		if (s != null && new File(resolvePath(s)).exists()) {
			broadcastLocation(artist, album, resolvePath(s));
			stopIfIdle();
		} else if (Settings.isArtworkEnabled(this)) {
			Iterator iterator = pendingTasks.iterator();
			do {
				if (!iterator.hasNext()) {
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
	
	final String downloadArtwork(String s, String s1) {
		List list = Arrays.asList("small", "medium", "large", "extralarge", "mega");
		HttpURLConnection connection = null;
		try {
			String s2 = "http://ws.audioscrobbler.com/2.0/?method=album.getinfo&api_key=YOUR_LASTFM_API_KEY&artist={0}&album={1}&format=json"
						.replace("{0}", URLEncoder.encode(s, "UTF-8")).replace("{1}", URLEncoder.encode(s1, "UTF-8"));
			String s3 = PageDownloader.downloadText(s2);
			if (s3 == null) {
				return null;
			}
			String s4 = null;
			// pick the image with the largest known size
			try {
				JSONArray jsonarray = (new JSONObject(s3)).getJSONObject("album").getJSONArray("image");
				int k = -2;
				for (int l = 0; l < jsonarray.length(); l++) {
					int i1 = list.indexOf(jsonarray.getJSONObject(l).getString("size"));
					if (i1 > k) {
						s4 = ((JSONObject)jsonarray.getJSONObject(l)).getString("#text");
						k = i1;
					}
				}
			} catch (JSONException jsonexception) { }
			String s7 = s4;
			connection = (HttpURLConnection)(new URL(s7)).openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream inputstream = connection.getInputStream();
			File file = new File(Settings.getDownloadFolder(this));
			file.mkdirs();
			if (!file.isDirectory() || !file.exists()) {
				inputstream.close();
				return null;
			}
			String s5 = s7.substring(s7.lastIndexOf('.'));
			String s6 = new StringBuilder(String.valueOf(s)).append(s1).toString().replaceAll("\\W+", "");
			// number the name until it does not clash with an existing file
			File file1 = new File(new StringBuilder(String.valueOf(file.getAbsolutePath())).append("/").append(s6).append(s5).toString());
			for (int j = 1; file1.exists(); j++) {
				file1 = new File(new StringBuilder(String.valueOf(file.getAbsolutePath())).append("/").append(s6)
						.append(Integer.toString(j)).append(s5).toString());
			}
			FileOutputStream fileoutputstream = new FileOutputStream(file1);
			try {
				byte abyte0[] = new byte[1024];
				int i;
				while ((i = inputstream.read(abyte0)) != -1) {
					fileoutputstream.write(abyte0, 0, i);
				}
			} finally {
				fileoutputstream.close();
				inputstream.close();
			}
			return file1.getAbsolutePath();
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
	
	final void broadcastLocation(String s, String s1, String s2) {
		Intent intent = new Intent("callenia.music.internet.artwork.LOCATION");
		intent.putExtra("artist", s);
		intent.putExtra("album", s1);
		intent.putExtra("image", s2);
		sendBroadcast(intent);
	}
	
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public int onStartCommand(Intent intent, int i, int j) {
		fetchArtwork(intent.getStringExtra("artist"), intent.getStringExtra("album"));
		return Service.START_NOT_STICKY;
	}

	
}
