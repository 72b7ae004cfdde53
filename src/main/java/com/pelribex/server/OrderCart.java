package com.pelribex.server;

/**
 * The ordering screen as its embedded lists see it: the class list reports the class picked, the
 * dish list reports a dish added, and both ask for the ordered count to be shown again.
 */
public interface OrderCart {
	/** A dish class (cItemClasID) was picked in the class list. */
	void onItemClassSelected(String cKey);

	/** Shows the ordered count again. */
	void refreshOrderCount();

	/** The transition for a screen the dish list opened. */
	void applyBottomTransition();

	/** A dish was added: shows it flying into the order. */
	void onItemAdded(String name, String price);
}
