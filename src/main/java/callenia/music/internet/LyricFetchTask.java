/*
 * Downloads one song's lyric on a background thread, then on the main thread stores a non-blank
 * result in MusicDatabase and broadcasts it through the owning Lyric object. Each task adds itself
 * to the owner's pendingTasks before running and removes itself after delivering, and the owner is
 * asked to stop once none remain.
 */
package callenia.music.internet;

import android.os.AsyncTask;

import callenia.core.StringUtils;

class LyricFetchTask extends AsyncTask {
    final Lyric lyric;
    String artist;
    String album;
    String title;

    public LyricFetchTask(Lyric lyric, String artist, String album, String title) {
        this.lyric = lyric;
        this.artist = artist;
        this.album = album;
        this.title = title;
    }

    protected String fetchLyric(Void... params) {
        return lyric.downloadLyric(artist, album, title);
    }

    protected void updateProgress(Void... values) {
    }

    protected void deliverLyric(String text) {
        if (!StringUtils.isNullOrBlank(text)) {
            // The owner is passed as the Context here, and getInstance switches it to the
            // application context.
            MusicDatabase.getInstance(lyric).saveLyric(artist, album, title, text);
            lyric.broadcastLyric(artist, album, title, text);
        }
        // This runs even when no text came back, so a failed download still counts toward letting
        // the owner stop.
        lyric.pendingTasks.remove(this);
        if (lyric.pendingTasks.isEmpty()) {
            lyric.stopSelf();
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return fetchLyric((Void[]) params);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        updateProgress((Void[]) values);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverLyric((String) result);
    }

    @Override
    protected void onPreExecute() {
        lyric.pendingTasks.add(this);
    }
}
