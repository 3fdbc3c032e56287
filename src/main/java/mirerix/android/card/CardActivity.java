/*
 * Hosts a card screen with a single Registration tab and keeps the most recently constructed
 * instance in a static field.
 */
package mirerix.android.card;

import mirerix.android.PagerTabActivity;

public class CardActivity extends PagerTabActivity {

	public static CardActivity THIS;
	
	public CardActivity() {
		add("Registration", new CardRegistrationFragment());
		THIS = this;
	}
}
