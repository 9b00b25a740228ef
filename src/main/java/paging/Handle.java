/*
 * Carries one mutable flag, shared, which is false until set.
 */
package paging;

public class Handle {
	public boolean shared;
}
