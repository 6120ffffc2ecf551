package callenia.music.internet;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the web-service stand-in of stubs/ on a free port and points this JVM's HTTP proxy at it,
 * waits for the services' downloads, and drops the app's database singleton so that each test
 * starts on its own application's cache.
 */
final class HostSupport {

	private static Process stub;

	/** Starts the stand-in once for this JVM; it stops when the JVM exits. */
	static void startStub() throws Exception {
		if (stub != null) {
			return;
		}
		// Port 0 lets the server pick a free port. Its first output line ends with that port, as
		// in "listening on 41234".
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/WebServices.java", "0")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// The server process is destroyed when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
		String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		// Plain HTTP requests from this JVM go through the proxy, so the app's real host names
		// reach the local server.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", line.substring(line.lastIndexOf(' ') + 1));
	}

	/** Waits for each pending task's background part, then runs its result on the main looper. */
	static void finish(List pendingTasks) throws Exception {
		// Each task waits at most 20 seconds. The loop walks a copy, so changes to pendingTasks
		// during the wait don't affect it.
		for (Object task : new ArrayList(pendingTasks)) {
			((AsyncTask)task).get(20, TimeUnit.SECONDS);
		}
		// Results posted to the main looper run only when it is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void resetDatabase() throws Exception {
		// The private static field "instance" is set to null, so the next getInstance call builds
		// a new database.
		Field instance = MusicDatabase.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
