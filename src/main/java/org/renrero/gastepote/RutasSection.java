/*
 * A section header row of the routes dialog, with a fixed title, that always reports itself as a
 * section.
 */
package org.renrero.gastepote;

public class RutasSection implements rutaItem
{
  public final String title;

  public RutasSection(String title)
  {
    this.title = title;
  }

  public boolean isSection() {
    return true;
  }
}
