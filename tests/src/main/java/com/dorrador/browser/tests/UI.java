package com.dorrador.browser.tests;

import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Runs test code on the user interface thread.
 */
public class UI {

	public static void waitForWindow() {
		while (!PlatformUI.isWorkbenchRunning() || get(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow()) == null) {
			sleep(200);
		}
	}

	public static void run(Runnable runnable) {
		get(() -> {
			runnable.run();
			return null;
		});
	}

	public static <T> T get(Callable<T> callable) {
		Object[] value = new Object[1];
		Throwable[] error = new Throwable[1];
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(() -> {
			try {
				value[0] = callable.call();
			} catch (Throwable e) {
				error[0] = e;
			}
		});
		if (error[0] instanceof RuntimeException) {
			throw (RuntimeException) error[0];
		} else if (error[0] instanceof Error) {
			throw (Error) error[0];
		} else if (error[0] != null) {
			throw new RuntimeException(error[0]);
		}
		@SuppressWarnings("unchecked")
		T result = (T) value[0];
		return result;
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
