/*
 * Holds an item list plus a current position that starts at zero.
 */
package app.network;

import java.util.ArrayList;

public final class IndexedList extends Object {
	public ArrayList items;
	public int position = 0;
}
