// Stand-in for afinal's net.tsz.afinal.http.HttpHandler: a running download that can be stopped.
package net.tsz.afinal.http;

public class HttpHandler {

	private volatile boolean stopped;

	/** Stops the transfer; no further callbacks are made. */
	public void stop() {
		stopped = true;
	}

	public boolean isStop() {
		return stopped;
	}
}
