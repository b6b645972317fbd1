/*
 * Interface that declares no methods.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

public interface PlaceholderListener {

}
