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
	
	private String trimLyric(String s, String s1, String s2, String s3) {
		if (s3.contains("<div class='lyricsbreak'")) {
			s3 = s3.substring(0, s3.indexOf("<div class='lyricsbreak'"));
			MusicDatabase.getInstance(this).saveLyric(s, s1, s2, s3);
		}
		return s3;
	}
	
	private void fetchLyric(String s, String s1, String s2) {
		String s3 = MusicDatabase.getInstance(this).getLyric(s, s1, s2);
		if (s3 != null) {
			broadcastLyric(s, s1, s2, trimLyric(s, s1, s2, s3));
			if (pendingTasks.isEmpty()) {
				stopSelf();
			}
		} else if (Settings.isLyricEnabled(this)) {
			Iterator iterator = pendingTasks.iterator();
			do {
				if (!iterator.hasNext()) {
					LyricFetchTask task = new LyricFetchTask(this, s, s1, s2);
					task.execute(new Void[0]);
					return;
				}
				LyricFetchTask task1 = (LyricFetchTask)iterator.next();
				if (StringUtils.equalsNullSafe(task1.artist, s) && StringUtils.equalsNullSafe(task1.album, s1) && StringUtils.equalsNullSafe(task1.title, s2)) {
					return;
				}
			} while (true);
		} else if (pendingTasks.isEmpty()) {
			stopSelf();
		}
	}
	
	final String downloadLyric(String s, String s1, String s2) {
		try {
			String s3 = URLEncoder.encode(s, "UTF-8");
			String s4 = "http://lyrics.wikia.com/{0}:{1}";
			String s5 = s4.replace("{0}", s3.replace("+", "%20"));
			String s6 = s5.replace("{1}", URLEncoder.encode(s2, "UTF-8").replace("+", "%20"));
			String s7 = PageDownloader.downloadText(s6);
			if (s7 != null) {
				int i = s7.indexOf("<div class='lyricbox'>");
				if (i >= 0) {
					int j = i + "<div class='lyricbox'>".length();
					int k = s7.indexOf("<div", j);
					if (k >= 0) {
						String s8 = s7.substring(j, Math.max(j, k - 1));
						// only accept text that holds encoded characters
						if (s8.contains(";&#")) {
							return s8;
						}
					}
				}
			}
		} catch (UnsupportedEncodingException unsupportedencodingexception) { }
		return null;
	}
	
	final void broadcastLyric(String s, String s1, String s2, String s3) {
		Intent intent = new Intent("callenia.music.internet.lyric.CONTENT");
		intent.putExtra("artist", s);
		intent.putExtra("album", s1);
		intent.putExtra("title", s2);
		intent.putExtra("lyric", s3);
		sendBroadcast(intent);
	}
	
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public int onStartCommand(Intent intent, int i, int j) {
		String s = intent.getStringExtra("artist");
		String s1 = intent.getStringExtra("album");
		String s2 = intent.getStringExtra("title");
		fetchLyric(s, s1, s2);
		return 2;
	}
	
}
