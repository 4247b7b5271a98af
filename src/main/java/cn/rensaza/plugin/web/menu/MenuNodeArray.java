/*
 * Keeps menu nodes in the elements array and size count inherited from ArrayBase, offering
 * list-style access, insertion and removal typed to MenuNode plus a linear lookup by node id.
 * MenuNode uses it for its children and finds a child by id through get(String).
 */
package cn.rensaza.plugin.web.menu;

import cn.rensaza.common.component.array.ArrayBase;

import java.lang.reflect.Array;

public class MenuNodeArray extends ArrayBase {

	private static final long serialVersionUID = 200511110101002003L;

    public MenuNode[] toArray() {
        MenuNode[] result = new MenuNode[size];
        System.arraycopy(elements, 0, result, 0, size);
        return result;
    }

    /**
     * Reuses the given array when it is large enough, otherwise allocates one of exactly size;
     * when it is larger, the slot after the last node is set to null to mark the end.
     */
    public MenuNode[] toArray(MenuNode[] a) {
        if (a.length < size)
            a = (MenuNode[])Array.newInstance(MenuNode.class,size);
        System.arraycopy(elements, 0, a, 0, size);
        if(a.length > size) a[size] = null;
        return a;
    }

    public MenuNode get(int index) {
        RangeCheck(index);
        return (MenuNode)elements[index];
    }

    public MenuNode set(int index, MenuNode element) {
        RangeCheck(index);
        MenuNode oldValue = (MenuNode)elements[index];
        elements[index] = element;
        return oldValue;
    }

    public boolean add(MenuNode record) {
        ensureCapacity(size + 1);
        elements[size++] = record;
        return true;
    }

    /**
     * Both bulk adds append in order and return true only when at least one node was added.
     */
    public boolean add(MenuNode[] record) {
          int num = record.length;
          ensureCapacity(size + num);
          System.arraycopy(record, 0, elements, size, num);
          size += num;
          return num != 0;
    }

    public boolean add(MenuNodeArray set) {
        int num = set.size;
        ensureCapacity(size + num);
        System.arraycopy(set.elements, 0, elements, size, num);
        size += num;
        return num != 0;
    }

    /**
     * Accepts an index equal to size, which appends; other positions shift the tail one slot
     * right.
     */
    public void add(int index, MenuNode record) {
        if (index <=size && index >= 0) {
            ensureCapacity(size+1);
            System.arraycopy(elements, index, elements, index + 1, size - index);
            elements[index] = record;
            size++;
        }
        else throw new IndexOutOfBoundsException("记录越界，记录数量["+String.valueOf(size)+"]，增加的记录编号："+String.valueOf(index));
    }

    /**
     * Shifts the tail left and clears the freed last slot.
     */
    public MenuNode remove(int index) {
        RangeCheck(index);
        MenuNode oldValue = (MenuNode)elements[index];
        int numMoved = size - index - 1;
        if (numMoved > 0)
            System.arraycopy(elements, index+1, elements, index,numMoved);
        elements[--size] = null; // Let gc do its work
        return oldValue;
    }

    /**
     * Removes only the first element equal to the given node; a null or absent node changes
     * nothing.
     */
    public void remove(MenuNode record){
      if( record==null ) return;
      for(int ii=0; ii<size; ii++){
        if(record.equals(elements[ii])){
          remove(ii);
          break;
        }
      }
    }

    /**
     * Linear scan returning the first node whose id exactly equals id, or null; addMenuNode relies
     * on it to reuse existing children.
     */
    public MenuNode get(String id){
        for(int ii=0; ii<size; ii++){
            String nid = ((MenuNode)elements[ii]).getId();
            if(nid.compareTo(id)==0)
                return (MenuNode)elements[ii];
        }
        return null;
    }
}
