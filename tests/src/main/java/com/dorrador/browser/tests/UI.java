package com.dorrador.browser.tests;

import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Runs test code on the user interface thread.
 */
public class UI {

	public static void waitForWindow() {
		// getWorkbench cannot be called before the workbench runs, so that is checked first.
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

	/**
	 * The value and the error leave syncExec through one-element arrays. Runtime exceptions and
	 * Errors are rethrown unchanged, so assertion failures keep their type. Checked exceptions are
	 * wrapped.
	 */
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

	/**
	 * Runs later on the user interface thread, for code that opens a dialog and waits for it.
	 */
	public static void async(Runnable runnable) {
		PlatformUI.getWorkbench().getDisplay().asyncExec(runnable);
	}

	/**
	 * Waits until the condition, checked on the user interface thread, holds; fails after 20 seconds.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!get(() -> condition.getAsBoolean())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(100);
		}
	}

	/**
	 * Waits for the dialog with the title, presses its button with the label and returns the dialog's texts.
	 */
	public static String press(String title, String button) {
		Shell[] shell = new Shell[1];
		waitFor("dialog " + title, () -> {
			for (Shell candidate : PlatformUI.getWorkbench().getDisplay().getShells()) {
				// If several visible shells share the title, the last one wins.
				if (!candidate.isDisposed() && candidate.isVisible() && title.equals(candidate.getText())) {
					shell[0] = candidate;
				}
			}
			return shell[0] != null;
		});
		StringBuilder texts = new StringBuilder();
		Button found = get(() -> find(shell[0], button, texts));
		// pressed later: a button may open the next dialog and wait for it
		boolean[] pressed = new boolean[1];
		async(() -> {
			pressed[0] = true;
			found.notifyListeners(SWT.Selection, new Event());
		});
		// This waits only until the press has begun, since its listener may block in a nested
		// dialog. The pause then lets the press settle.
		waitFor("the press", () -> pressed[0]);
		sleep(300);
		return texts.toString();
	}

	/**
	 * Label texts are gathered in tree order. A direct button match replaces an earlier one, while
	 * a nested match counts only if none was found yet. Mnemonic ampersands are dropped before
	 * comparing.
	 */
	private static Button find(Composite parent, String label, StringBuilder texts) {
		Button result = null;
		for (Control child : parent.getChildren()) {
			if (child instanceof org.eclipse.swt.widgets.Label) {
				texts.append(((org.eclipse.swt.widgets.Label) child).getText()).append('\n');
			} else if (child instanceof Button && ((Button) child).getText().replace("&", "").equals(label)) {
				result = (Button) child;
			} else if (child instanceof Composite) {
				Button inner = find((Composite) child, label, texts);
				result = result == null ? inner : result;
			}
		}
		return result;
	}

	/**
	 * The visible widget of the type in any open shell whose text is the text (any text for null).
	 */
	public static <T extends Control> T widget(Class<T> type, String text) {
		return get(() -> {
			for (Shell shell : PlatformUI.getWorkbench().getDisplay().getShells()) {
				T found = widget(shell, type, text);
				if (found != null) {
					return found;
				}
			}
			return null;
		});
	}

	private static <T extends Control> T widget(Composite parent, Class<T> type, String text) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && child.isVisible() && (text == null || text.equals(text(child)))) {
				return type.cast(child);
			} else if (child instanceof Composite) {
				T found = widget((Composite) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String text(Control control) {
		if (control instanceof Button) {
			return ((Button) control).getText().replace("&", "");
		}
		// Controls other than buttons and texts have no text here, so they match only a null text.
		return control instanceof Text ? ((Text) control).getText() : null;
	}

	/**
	 * The item at the path of labels in the menu, each menu filled as when it is shown.
	 */
	public static MenuItem menuItem(Menu menu, String... path) {
		MenuItem found = null;
		for (String label : path) {
			// The Show event fills menus that are built when they open.
			menu.notifyListeners(SWT.Show, new Event());
			found = null;
			for (MenuItem item : menu.getItems()) {
				// Text after a tab is the accelerator. The last matching item wins, and a label
				// with no match makes getMenu throw.
				if (item.getText().replace("&", "").split("\t")[0].equals(label)) {
					found = item;
				}
			}
			menu = found.getMenu();
		}
		return found;
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt flag is restored so callers can still see it.
			Thread.currentThread().interrupt();
		}
	}
}
