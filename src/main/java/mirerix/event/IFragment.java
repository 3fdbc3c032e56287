package mirerix.event;

/** Fragment Interface */
public interface IFragment
{
  /** Notifies any locale change. */
  public void onChangeLocale();  
  /**
   * Notifies that this fragment is being selected
   */
  public void onTabSelected(int position);
  
  /**
   * Notifies that this fragment is being non-selected 
   */
  public void onTabUnSelected(int position);  
}
