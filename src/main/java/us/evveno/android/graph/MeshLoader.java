/*
 * Builds 3D meshes for the pages of a requested region on a pool of three background threads.
 * loadMesh returns the region at once and queues each page that is neither cached nor pending. The
 * listener gets onStart when the pending set goes from empty to one page, and onStop when it
 * empties again unless loading was cancelled. Each task builds into the shared MeshCache with a
 * new MeshBuffer over the shared evaluation context, marks its page cached and reports it.
 * Failures are logged and kept as lastError. shutdown cancels the context and stops the pool.
 */
package us.evveno.android.graph;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import cb.ErrorInfo;
import compute.MeshBuffer;
import core.EvalContext;
import mesh.MeshCache;
import paging.MeshSet;
import paging.MeshSource;
import paging.Page3D;
import paging.PageCache;
import paging.VertexSource;
import us.evveno.android.CommonApplication;
import us.evveno.android.lib.AppServices;

public class MeshLoader {

	private final ThreadPoolExecutor executor;
	/**
	 * Pages in flight, keyed by page key, are guarded by the loader's own monitor in loadMesh and
	 * in the task's finally block.
	 */
	private final Map pendingMeshes = new HashMap();
	private final PageCache repository;
	private final VertexSource vertexSource;
	private final MeshSource meshSource;
	private final GraphControlListener listener;
	private final EvalContext settings;
	private final MeshCache meshCache = new MeshCache();
	/**
	 * Written from worker threads and read by the UI through getLastError.
	 */
	private ErrorInfo lastError;

	MeshLoader(PageCache repository, VertexSource vertexSource, MeshSource meshSource, GraphControlListener listener) {
		this.repository = repository;
		this.vertexSource = vertexSource;
		this.meshSource = meshSource;
		this.listener = listener;
		settings = AppServices.createEvalContext();
		// With an unbounded queue nothing is rejected while the pool runs, so the discard policy
		// only drops tasks after shutdown.
		executor = new ThreadPoolExecutor(3, 3, 10L, TimeUnit.SECONDS, new LinkedBlockingDeque());
		// Even core threads end after being idle for 10 seconds.
		executor.allowCoreThreadTimeOut(true);
		executor.setRejectedExecutionHandler(new java.util.concurrent.ThreadPoolExecutor.DiscardPolicy());
	}

	private void enqueue(Page3D page) {
		if (page.cached) {
			return;
		}
		// A page already pending is not queued twice.
		if (!pendingMeshes.containsKey(page.key)) {
			// onStart fires only for the first page of a busy period.
			if (listener != null && pendingMeshes.isEmpty()) {
				listener.onStart();
			}
			pendingMeshes.put(page.key, page);
			executor.execute(new MeshLoadTask(page));
		}
	}

	public ErrorInfo getLastError() {
		return lastError;
	}

	public synchronized MeshSet loadMesh(long minX, long maxX, long minY, long maxY) {
		final MeshSet region = repository.getRegion(minX, maxX, minY, maxY);
		for (int i = 0; i < region.rowCount; i++) {
			for (Page3D page : region.getRow(i, false, false)) {
				enqueue(page);
			}
		}
		return region;
	}

	public VertexSource getVertexSource() {
		return vertexSource;
	}

	public void shutdown() {
		// The context is cancelled first so that running tasks see isCancelled, skip marking their
		// page cached and skip onStop.
		settings.cancel();
		executor.shutdownNow();
	}

	public class MeshLoadTask implements Runnable {

		private final Page3D request;

		MeshLoadTask(Page3D request) {
			this.request = request;
		}

		@Override
		public void run() {
			Log.i("Mesh3DLoader", "Start vertices for: " + request.key);
			try {
				// A normal build and any Exception both leave the block early. StackOverflowError
				// and NoSuchMethodError fall through to the shared logging below, while other
				// Errors pass through the finally block and propagate.
				loaded: {
					Error error;
					try {
						meshCache.build(request, meshSource, new MeshBuffer(settings), vertexSource);
						// A cancelled build is not marked cached or reported.
						if (!settings.isCancelled()) {
							request.cached = true;
							if (listener != null) {
								listener.onEvent(request);
							}
						}
						break loaded;
					} catch (Exception e1) {
						// Failures during cancellation are expected and not recorded.
						if (!settings.isCancelled()) {
							CommonApplication.getLogger().logError("Mesh3DLoader", "printPage", e1);
							lastError = new ErrorInfo(vertexSource.text, e1);
						}
						break loaded;
					} catch (StackOverflowError soe) {
						error = soe;
					} catch (NoSuchMethodError nse) {
						error = nse;
					}
					CommonApplication.getLogger().logError("Mesh3DLoader", "printPage", error);
					lastError = new ErrorInfo(vertexSource.text, error);
				}
			} finally {
				// This holds the same lock as loadMesh, so a new batch cannot start while the last
				// page is removed.
				synchronized (MeshLoader.this) {
					pendingMeshes.remove(request.key);
					if (listener != null && pendingMeshes.isEmpty() && !settings.isCancelled()) {
						listener.onStop();
					}
				}
			}
			Log.i("Mesh3DLoader", "Loaded vertices for: " + request.key);
		}
	}
}
