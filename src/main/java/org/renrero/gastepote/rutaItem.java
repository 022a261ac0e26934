/*
 * The row type RutasAdapter lists; isSection decides which layout a row uses and whether it can be
 * chosen.
 */
package org.renrero.gastepote;

/**
 * A row of the routes dialog: a route or a section header.
 */
public interface rutaItem {
	public boolean isSection();
}
