/*
 * A route list entry holding a title and a zone code; it never reports itself as a section.
 */
package org.renrero.gastepote;

public class RutasItem implements rutaItem
{
  public final String title;
  public final int codeZona;

  public RutasItem(String title, int code)
  {
    this.title = title;
    this.codeZona = code;
  }

  public boolean isSection() {
    return false;
  }
}
