package mirerix.util;

import java.util.Comparator;

/**
 * Table comparator used to sort the rows when retrieving them
 * out of the memory table.
 * 
 */
class MemoryTableComparator
        implements Comparator
{
      
      /**
       * Sort indices
       */
      private int[] sortIndices_ = null;
      
      /**
       * The number of columns
       */
      private int columns_ = 0;
      
      /**
       * Construction setup for this comparator.
       */
      public MemoryTableComparator(int columns, int[] sortIndices) 
      {
            setup(columns, sortIndices);
      } //end MemoryTableComparator
      
      /**
       * Compare the two rows of data.
       */
      public int compare(Object first, Object second) 
      {
            // Columns are compared in the order listed; the first difference decides.
            for (int i=0; i<sortIndices_.length; i++) 
            {
                  int index = sortIndices_[i];
                  Object o1 = ((Object[]) first)[index];
                  Object o2 = ((Object[]) second)[index];
                  // A null or non-Comparable value sorts after a Comparable one; two such values tie.
                  if (!(o1 instanceof Comparable) || !(o2 instanceof Comparable)) 
                  {
                        if (o1 instanceof Comparable) 
                        {
                              return -1;
                        } //end if
                        if (o2 instanceof Comparable) 
                        {
                              return 1;
                        } //end if
                        continue;
                  } //end if
                  Comparable c1 = (Comparable) o1;
                  Comparable c2 = (Comparable) o2;
                  // Values in one column must be of mutually comparable types, or compareTo throws
                  // ClassCastException.
                  int value = c1.compareTo(c2);
                  if (value != 0) 
                  {
                        return value;
                  } //end if
            } //end for
            return 0;
      } //end compare          
      
      /**
       * Setup the sort indices.
       */
      private void setup(int columns, int[] sortIndices) 
      {
            // The caller's array is kept, not copied, so later changes to it alter the sort.
            sortIndices_ = sortIndices;
            // Null or empty indices sort by every column left to right, e.g. 3 columns gives
            // {0,1,2}.
            if (sortIndices_ == null || sortIndices.length == 0) 
            {
                  sortIndices_ = new int[columns];
                  for (int i=0; i<sortIndices_.length; i++) 
                  {
                        sortIndices_[i] = i;
                  } //end for
            } //end if
            // columns_ only sizes that default list.
            columns_ = columns;
      } //end setup      
} //end MemoryTableComparator
