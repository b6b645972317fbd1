/*
 * Callback with a single no-argument notification, onFinished.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

public interface FinishCallback
{
	void onFinished();
}
