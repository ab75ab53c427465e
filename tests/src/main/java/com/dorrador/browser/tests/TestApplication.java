/*
 * The test thread waits for the window, runs AllTests through JUnitCore and always closes the
 * workbench afterwards, which lets Application.start return on the main thread. The volatile
 * result carries the outcome across threads, and the main thread prints each failure and a
 * passed/failed line.
 */
package com.dorrador.browser.tests;

import com.dorrador.browser.launcher.Application;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.update.internal.scheduler.UpdateSchedulerPlugin;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the program through its own Application and, once its window is open,
 * runs the tests on a background thread, then closes the workbench.
 */
public class TestApplication implements IApplication {

	private volatile Result result;

	public Object start(IApplicationContext context) throws Exception {
		// the automatic-updates prompt of the start has a test of its own
		UpdateSchedulerPlugin.getDefault().getPluginPreferences().setValue("enabled", true);
		Thread runner = new Thread("tests") {
			public void run() {
				try {
					UI.waitForWindow();
					result = new JUnitCore().run(AllTests.class);
				} finally {
					UI.run(() -> PlatformUI.getWorkbench().close());
				}
			}
		};
		// Daemon threads, so neither keeps the JVM running once start returns.
		runner.setDaemon(true);
		runner.start();
		Thread watchdog = new Thread("watchdog") {
			public void run() {
				try {
					// If the tests are still running after 30 minutes (1,800,000 ms), the watchdog
					// prints the runner's stack and halts the VM with status 1, skipping shutdown
					// hooks, since the workbench would otherwise stay open.
					runner.join(30 * 60 * 1000);
				} catch (InterruptedException e) {
					return;
				}
				if (runner.isAlive()) {
					for (StackTraceElement element : runner.getStackTrace()) {
						System.out.println("\tat " + element);
					}
					System.out.println("The tests hung.");
					System.out.println("0 passed, 1 failed");
					Runtime.getRuntime().halt(1);
				}
			}
		};
		watchdog.setDaemon(true);
		watchdog.start();
		new Application().start(context);
		// A null result means the runner stopped before JUnit returned, for example if the wait
		// for the window threw; this is reported as one failure.
		if (result == null) {
			System.out.println("0 passed, 1 failed");
			return 1;
		}
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED " + failure.getTestHeader());
			System.out.println(failure.getTrace());
		}
		System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, " + result.getFailureCount() + " failed");
		// Exit status is EXIT_OK only when every test passed, otherwise 1.
		return result.wasSuccessful() ? IApplication.EXIT_OK : Integer.valueOf(1);
	}

	public void stop() {
	}
}
