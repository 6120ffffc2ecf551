package callenia.music.internet;

import android.os.AsyncTask;

import callenia.core.StringUtils;

class ArtworkTask extends AsyncTask {
	
	public ArtworkTask(Artwork artwork, String artist, String album) {
		super();
		this.artwork = artwork;
		this.artist = artist;
		this.album = album;
	}
	
	final Artwork artwork;
	String artist;
	String album;
	
	protected void onProgressStep(Void... avoid) {  }

	protected String downloadInBackground(Void... avoid) {
		return artwork.downloadArtwork(artist, album);
	}

	protected void handleResult(String result) {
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
	
	protected void onProgressUpdate(Object... avoid) {
		onProgressStep((Void[])avoid);
	}
	
	protected Object doInBackground(Object... avoid) {
		return downloadInBackground((Void[])avoid);
	}
	
	protected void onPostExecute(Object obj) {
		handleResult((String)obj);
	}
}
