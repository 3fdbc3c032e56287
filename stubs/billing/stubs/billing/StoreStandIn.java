/*
 * Stand-in for the app store's billing service, which cannot be had here. It answers every purchase
 * as unpaid, so the app stays TRIAL; no setting, key or call in the program changes that.
 */
package stubs.billing;

public class StoreStandIn
{
	private static boolean paid_ = false;

	/** Asks the store to buy the product; true only when the store reports it paid. */
	public static boolean purchase(String product)
	{
		return paid_;
	}
}
