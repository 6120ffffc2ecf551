/*
 * Runs one artwork download off the main thread for the owning service. It registers in
 * pendingTasks before starting. On completion it stores and broadcasts a non-blank path,
 * deregisters, and lets the service stop if idle. The untyped AsyncTask overrides only cast and
 * forward to the typed methods.
 */
package callenia.music.internet;

import android.os.AsyncTask;

import callenia.core.StringUtils;

class ArtworkTask extends AsyncTask {
	
	public ArtworkTask(Artwork artwork, String artist, String album) {
		this.artwork = artwork;
		this.artist = artist;
		this.album = album;
	}
	
	final Artwork artwork;
	String artist;
	String album;
	
	protected void onProgressStep(Void... values) {  }

	protected String downloadInBackground(Void... params) {
		return artwork.downloadArtwork(artist, album);
	}

	protected void handleResult(String result) {
		// A null or blank result means the download failed: nothing is saved or broadcast, but the
		// task is still removed.
		if (!StringUtils.isNullOrBlank(result)) {
			MusicDatabase.getInstance(artwork).saveImage(artist, album, result);
			artwork.broadcastLocation(artist, album, result);
		}
		artwork.pendingTasks.remove(this);
		artwork.stopIfIdle();
	}
	
	protected void onPreExecute() {
		artwork.pendingTasks.add(this);
	}
	
	protected void onProgressUpdate(Object... values) {
		onProgressStep((Void[])values);
	}
	
	protected Object doInBackground(Object... params) {
		return downloadInBackground((Void[])params);
	}
	
	protected void onPostExecute(Object result) {
		handleResult((String)result);
	}
}
