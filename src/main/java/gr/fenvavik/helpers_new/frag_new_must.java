/*
 * Declares one callback, shown, with no arguments or result.
 */
package gr.fenvavik.helpers_new;

public interface frag_new_must {
	public void shown();
}
