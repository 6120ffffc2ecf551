/*
 * Service that answers artist, album and title requests with lyric text. A cached lyric is trimmed
 * and broadcast at once. Otherwise, if lyrics are enabled and no matching LyricFetchTask is
 * pending, it starts one. downloadLyric scrapes the lyric box from a page keyed by artist and
 * title. The service stops itself when no task is pending.
 */
package callenia.music.internet;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import callenia.core.StringUtils;

public class Lyric extends Service {
	
	final List pendingTasks = new ArrayList();
	
	/**
	 * Cuts everything from the break marker on and saves the shorter text back, so later reads
	 * skip the cut. For example, "abc<div class='lyricsbreak'>x" becomes "abc".
	 */
	private String trimLyric(String artist, String album, String title, String lyric) {
		if (lyric.contains("<div class='lyricsbreak'")) {
			lyric = lyric.substring(0, lyric.indexOf("<div class='lyricsbreak'"));
			MusicDatabase.getInstance(this).saveLyric(artist, album, title, lyric);
		}
		return lyric;
	}
	
	private void fetchLyric(String artist, String album, String title) {
		String lyric = MusicDatabase.getInstance(this).getLyric(artist, album, title);
		if (lyric != null) {
			broadcastLyric(artist, album, title, trimLyric(artist, album, title, lyric));
			if (pendingTasks.isEmpty()) {
				stopSelf();
			}
		} else if (Settings.isLyricEnabled(this)) {
			Iterator iterator = pendingTasks.iterator();
			do {
				if (!iterator.hasNext()) {
					new LyricFetchTask(this, artist, album, title).execute(new Void[0]);
					return;
				}
				LyricFetchTask task = (LyricFetchTask)iterator.next();
				// A duplicate needs all three fields to match, compared null-safely.
				if (StringUtils.equalsNullSafe(task.artist, artist) && StringUtils.equalsNullSafe(task.album, album) && StringUtils.equalsNullSafe(task.title, title)) {
					return;
				}
			} while (true);
		} else if (pendingTasks.isEmpty()) {
			stopSelf();
		}
	}
	
	final String downloadLyric(String artist, String album, String title) {
		try {
			String url = "http://lyrics.wikia.com/{0}:{1}"
						.replace("{0}", URLEncoder.encode(artist, "UTF-8").replace("+", "%20"))
						.replace("{1}", URLEncoder.encode(title, "UTF-8").replace("+", "%20"));
			String page = PageDownloader.downloadText(url);
			if (page != null) {
				int box = page.indexOf("<div class='lyricbox'>");
				if (box >= 0) {
					int start = box + "<div class='lyricbox'>".length();
					int end = page.indexOf("<div", start);
					if (end >= 0) {
						// end - 1 drops the character just before the next <div. Math.max keeps
						// the range valid when that div starts right at start, giving an empty
						// string.
						String lyric = page.substring(start, Math.max(start, end - 1));
						// only accept text that holds encoded characters
						if (lyric.contains(";&#")) {
							return lyric;
						}
					}
				}
			}
		} catch (UnsupportedEncodingException unsupportedencodingexception) { }
		return null;
	}
	
	final void broadcastLyric(String artist, String album, String title, String lyric) {
		Intent intent = new Intent("callenia.music.internet.lyric.CONTENT");
		intent.putExtra("artist", artist);
		intent.putExtra("album", album);
		intent.putExtra("title", title);
		intent.putExtra("lyric", lyric);
		sendBroadcast(intent);
	}
	
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		fetchLyric(intent.getStringExtra("artist"), intent.getStringExtra("album"), intent.getStringExtra("title"));
		return Service.START_NOT_STICKY;
	}
	
}
