/*
 * Receives a change at one position with its payload, and a reset.
 */
package unnamed;

public abstract interface Callback
{
  public abstract void onChanged(int position, Object payload);
  public abstract void reset();
}
