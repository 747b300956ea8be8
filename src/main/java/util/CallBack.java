/*
 * A callback with one method, which takes no arguments and returns nothing.
 */
package util;

public interface CallBack {
	public void call();
}
