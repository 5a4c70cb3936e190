package unlimited.http;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the visible components from top to bottom. Each one is stretched to the inner width of
 * the container and gets its preferred height.
 */
class VerticalLayout implements LayoutManager
{
  private int gap = 0;

  public VerticalLayout()
  {
    this(0);
  }

  public VerticalLayout(int gap)
  {
    // A negative gap is stored as 0.
    if (gap < 0) this.gap = 0; else this.gap = gap;
  }

  /**
   * Nothing is kept per component. Each layout pass reads the components straight from the
   * container.
   */
  public void addLayoutComponent(String name, Component comp)
  {
  }

  public void layoutContainer(Container target)
  {
    // extract the insets and overall size available
    Insets insets = target.getInsets();
    // figure out the width of the components to be set. Seeing as we're
    // filling horizontally, this is the usable width of the panel
    int w = target.getSize().width - insets.left - insets.right;
    // figure out how many components there are
    int n = target.getComponentCount();
    // if there are none, then give up
    if (n == 0) return;
    // start at the top of the panel
    int y = insets.top;
    // start at the left of the panel
    Component c;
    Dimension d;
    int x = insets.left;
    // lay all of the components out
    for (int i = 0; i < n; i++)
    {
      // get component i, if it is not visible, then skip it
      c = target.getComponent(i);
      // Hidden components take up neither space nor a gap.
      if (!c.isVisible()) continue;
      // get the prefered height of the component, at this point we already
      // know the width
      d = c.getPreferredSize();
      // set the bounds - leaving 'gap' pixels between
      // each component vertically
      c.setBounds(x, y, w, d.height);
      y += (d.height + this.gap);
    }
  }

  public Dimension minimumLayoutSize(Container target)
  {
    // extract the insets, height and width all start at zero
    Insets insets = target.getInsets();
    int w = 0, h = 0, shown = 0;
    // figure out how many components there are
    int n = target.getComponentCount();
    for (int i = 0; i < n; i++)
    {
      // get component i, if it is not visible, then skip it
      Component c = target.getComponent(i);
      if (!c.isVisible()) continue;
      shown++;
      // get the minimum dimension of component i
      Dimension d = c.getMinimumSize();
      // width is the max of our current width or component i's
      // minimum
      w = Math.max(w, d.width);
      // the height is our current height plus the heigh of component i
      h += d.height;
    }
    // the final size is the height and width plus size of the insets
    // which are left, right, top and bottom and add to that the size
    // of the gaps between the components
    w += insets.left + insets.right;
    // The gap is added once for every visible component, as layoutContainer places them. For
    // example, 3 visible components with gap 5 add 15 px.
    h += insets.top + insets.bottom + this.gap*shown;
    // return the result
    return new Dimension(w, h);
  }

  public Dimension preferredLayoutSize(Container target)
  {
    // extract the insets, height and width all start at zero
    Insets insets = target.getInsets();
    int w = 0, h = 0, shown = 0;
    // figure out how many components there are
    int n = target.getComponentCount();
    for (int i = 0; i < n; i++)
    {
      // get component i, if it is not visible, then skip it
      Component c = target.getComponent(i);
      if (!c.isVisible()) continue;
      shown++;
      // get the preferred dimension of component i
      Dimension d = c.getPreferredSize();
      // width is the max of our current width or component i's
      // preferred width
      w = Math.max(w, d.width);
      // the height is our current height plus the heigh of component i
      h += d.height;
    }
    // the final size is the height and width plus size of the insets
    // which are left, right, top and bottom and add to that the size
    // of the gaps between the components
    w += insets.left + insets.right;
    h += insets.top + insets.bottom + this.gap*shown;
    // return the result
    return new Dimension(w, h);
  }

  public void removeLayoutComponent(Component comp)
  {
  }

  /**
   * The array is always exactly as long as the number of slots in use, so each add copies the
   * whole array.
   */
  class IntList
  {
    /**
     * The array of integers stored in the list
     */
    int[] items = new int[0];

    /**
     * Adds an item to this list, resizing the internal array accordingly.
     * @param item The item to add.
     */
    public void add(int item)
    {
      int[] resized = new int[items.length + 1];
      System.arraycopy(items, 0, resized, 0, items.length);
      items = resized;
      items[items.length - 1] = item;
    }

    /**
     * Removes an item from the list by shifting the following items
     * down one place and dropping the last slot.
     * @param item The item to remove
     */
    public void remove(int item)
    {
      // Only the first matching value is shifted out.
      int remove = -1;
      for(int i = 0; i < items.length; i ++)
      {
        if(items[i] == item)
        {
          remove = i;
          break;
        }
      }

      if(remove != -1)
      {
        System.arraycopy(items, remove + 1, items, remove,
                         items.length - remove - 1);
        int[] resized = new int[items.length - 1];
        System.arraycopy(items, 0, resized, 0, resized.length);
        items = resized;
      }
    }

    /**
     * Returns the number of items in this list.
     */
    public int size()
    {
      return items.length;
    }

    /**
     * Adds all of the elements contained within the array to this
     * array.
     * @param added The array to add.
     */
    public void addAll(int[] added)
    {
      // The old length is saved before items is replaced, because it is the offset where the new
      // values are copied in.
      int length = items.length;
      int[] newArray = new int[items.length + added.length];
      System.arraycopy(items, 0, newArray, 0, items.length);
      items = newArray;
      System.arraycopy(added, 0, items, length, added.length);
    }

    /**
     * Clears the contents of this list, reseting it to an empty array.
     */
    public void clear()
    {
      items = new int[0];
    }

    /**
     * Returns the array representation of this list.
     */
    public int[] toArray()
    {
      // Returns the backing array itself, so writes to it change this list.
      return items;
    }
  }
}
