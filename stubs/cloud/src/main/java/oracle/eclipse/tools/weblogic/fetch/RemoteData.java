// Stand-in for the remote-data fetch framework: content that load() fetches, in a Job or in the caller's thread,
// with Sapphire listeners told of new content or of a failed fetch.
package oracle.eclipse.tools.weblogic.fetch;

import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.sapphire.Listener;

public abstract class RemoteData<T> {

	public static class Event extends org.eclipse.sapphire.Event {
		private final RemoteData<?> data;

		Event(RemoteData<?> data) {
			this.data = data;
		}

		public RemoteData<?> data() {
			return data;
		}
	}

	public static class ContentEvent extends Event {
		ContentEvent(RemoteData<?> data) {
			super(data);
		}
	}

	public static class FetchFailedEvent extends Event {
		FetchFailedEvent(RemoteData<?> data) {
			super(data);
		}
	}

	private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
	private volatile T content;
	private volatile boolean available, fetchFailed, disposed;
	private volatile Object container;
	private Job job;

	protected abstract T load() throws Exception;

	public boolean available() {
		return available;
	}

	public boolean fetchFailed() {
		return fetchFailed;
	}

	public boolean disposed() {
		return disposed;
	}

	public T content() {
		return content;
	}

	public Object container() {
		return container;
	}

	public void setContainer(Object container) {
		this.container = container;
	}

	public void fetch(boolean background) {
		fetch(background, null);
	}

	/** A failed background fetch is not run again until clear(): the refresh its failure starts would fetch without end. */
	public void fetch(boolean background, IProgressMonitor monitor) {
		if (disposed || background && fetchFailed) {
			return;
		}
		if (!background) {
			run();
			return;
		}
		synchronized (this) {
			if (job == null) {
				job = Job.create("Fetching " + getClass().getSimpleName(), m -> { //$NON-NLS-1$
					run();
					return Status.OK_STATUS;
				});
			}
			// a running job runs once more after it ends, so the newest state is always loaded
			job.schedule();
		}
	}

	private void run() {
		Event event;
		try {
			T loaded = load();
			synchronized (this) {
				content = loaded;
				available = true;
				fetchFailed = false;
			}
			event = new ContentEvent(this);
		} catch (Exception e) {
			fetchFailed = true;
			ILog.of(RemoteData.class).error("Fetch failed: " + getClass().getName(), e); //$NON-NLS-1$
			event = new FetchFailedEvent(this);
		}
		if (!disposed) {
			final Event e = event;
			for (Listener l : listeners) {
				SafeRunner.run(() -> l.handle(e));
			}
		}
	}

	public synchronized void clear() {
		content = null;
		available = false;
		fetchFailed = false;
	}

	public void dispose() {
		disposed = true;
		clear();
		listeners.clear();
	}

	public void attach(Listener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void detach(Listener listener) {
		listeners.remove(listener);
	}
}
