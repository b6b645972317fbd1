/*
 * PlaceholderListener given to the details list adapter. It holds its fragment and declares no
 * methods of its own.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

class ShopProductDetailsListener implements PlaceholderListener
{
	final ShopProductDetailsFragment fragment;
	
	ShopProductDetailsListener(ShopProductDetailsFragment fragment) {
		this.fragment = fragment;
	}

}
