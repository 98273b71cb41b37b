package com.nordatia.hbj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/** Base of the app's tests: the stand-in server runs once per JVM and the app is pointed at it. */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

	/** Keeps the stand-in server out of Robolectric's sandboxes, so that every test sees one server. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("stubserver.").build();
		}
	}

	@BeforeClass
	public static void startServer() {
		String url = "http://127.0.0.1:" + StubServer.start(0);
		System.setProperty("hbj.server", url);
		System.setProperty("hbj.update", url);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until cond holds: server answers arrive on it from other threads. */
	protected static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for half a second, for answers that bring nothing to wait for. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 25; i++) {
			idle();
			Thread.sleep(20);
		}
	}

	interface Step {
		void run() throws Exception;
	}

	/** Runs step with every connection refused, as with no network. */
	protected static void offline(Step step) throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		through(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed.getLocalPort())), step);
	}

	/** Runs step with every request answered by body (HTTP 200), as a server gone wrong would. */
	protected static void answering(String body, Step step) throws Exception {
		network(body, new CountDownLatch(0), step);
	}

	/**
	 * Runs step with every request held until release opens, then answered by body (HTTP 200), or
	 * failed (HTTP 500) when body is null: a slow network.
	 */
	protected static void network(final String body, final CountDownLatch release, Step step) throws Exception {
		HttpServer net = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		net.createContext("/", ex -> {
			try {
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] b = String.valueOf(body).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(body == null ? 500 : 200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		net.start();
		try {
			through(new Proxy(Proxy.Type.HTTP, net.getAddress()), step);
		} finally {
			release.countDown();
			net.stop(0);
		}
	}

	private static void through(final Proxy proxy, Step step) throws Exception {
		ProxySelector old = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(proxy);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			step.run();
		} finally {
			ProxySelector.setDefault(old);
		}
	}
}
