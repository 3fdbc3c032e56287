package mirerix.util;

import java.io.Serializable;

/**
 * This class manages an integer array.
 * 
 */
public class IntegerArray
        implements Serializable
{
      public static final long serialVersionUID = SerialVersionUID.GENERATE(IntegerArray.class);
      
    /**
     * The integer array
     */
    private int[] integers_ = new int[0];
    
    /**
     * Constructor
     */
    public IntegerArray() 
    {
    } //end IntegerArray
    
    /**
     * Return the number of integers in this array.
     */
    public int size() 
    {
        return integers_.length;
    } //end size
    
    /**
     * Get whether this array is empty
     */
    public boolean isEmpty() 
    {
        return (integers_.length == 0);
    } //end isEmpty        
    
    /**
     * Get one element specified by the index.
     */
    public int get(int i) 
    {
        // An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException.
        return integers_[i];
    } //end get      
    
    /**
     * See if a value exists in the array.
     */
    public boolean contains(int value) 
    {
        if (size() == 0) {
            return false;
        } //end if
        for (int i=0; i<integers_.length; i++) 
        {
            if (integers_[i] == value) {
                return true;
            } //end if
        } //end for
        return false;
    } //end contains
    
    /**
     * Add a value to this array without
     * duplicating any values.
     */
    public boolean add(int value) 
    {
        // A value already present is not added again, and the call returns false.
        if (contains(value)) {
            return false;
        } //end if
        // Each add copies the whole array, so building n values costs O(n^2).
        int[] ii = new int[integers_.length+1];
        for (int i=0; i<integers_.length; i++) {
            ii[i] = integers_[i];
        } //end for
        ii[integers_.length] = value;
        integers_ = ii;
        return true;
    } //end add

    /**
     * Remove a value from the integer list.
     */
    public boolean remove(int value)
    {
        if (contains(value))
        {
            // Values are unique, so exactly one slot is removed and length-1 fits.
            int[] ii = new int[integers_.length-1];
            int k = 0;
            for (int i = 0; i < integers_.length; i++)
            {
                if (integers_[i] != value)
                {
                    ii[k++] = integers_[i];
                } //end if                
            } //end for
            integers_ = ii;
            return true;
        } //end if
        return false;
    } //end remove

    
    /**
     * Return list as a plain array
     */
    public int[] toArray() 
    {
        // This is the internal array itself; writing to it changes this object and can break the
        // no-duplicates rule.
        return integers_;
    } //end toArray      
    
    /**
     * Overriding the standard toString method.
     */
    public String toString() 
    {
        String str = "[";
        for (int i=0; i<integers_.length; i++) 
        {
            if (i > 0) {
                str += ",";
            } //end if
            str += integers_[i];
        } //end for
        str += "]";
        return str;
    } //end toString     
} //end IntegerArray
