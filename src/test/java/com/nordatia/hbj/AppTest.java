package com.nordatia.hbj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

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
}
