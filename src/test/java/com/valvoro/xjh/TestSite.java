package com.valvoro.xjh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valvoro.htmlhandler.JsJobHandler;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import jobsite.JobSite;

/** Starts the stand-in job site once, points the handlers at it, and waits for the app's worker threads. */
final class TestSite {
	private static HttpServer server;

	static void start() throws IOException {
		if (server == null) {
			server = JobSite.start("stubs/jobsite/jobs.tsv", 0);
		}
		System.setProperty(JsJobHandler.SITE, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Points the handlers at a port where nothing listens, as when the site is down. */
	static void down() throws IOException {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty(JsJobHandler.SITE, "http://127.0.0.1:" + closed.getLocalPort());
	}

	/** Runs the main looper, where the worker threads post their results, until done holds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		waitFor(done, true);
	}

	/** Waits, without running the main looper, until the app's worker threads have ended. */
	static void waitWorkers() throws InterruptedException {
		waitFor(TestSite::workersDone, false);
	}

	private static boolean workersDone() {
		return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith("com.valvoro."));
	}

	private static void waitFor(BooleanSupplier done, boolean idle) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			if (idle) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits until the screen's progress dialog is closed, that is, its load has been shown, and its worker has ended. */
	static void waitLoaded() throws InterruptedException {
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && workersDone());
	}
}
