package com.ralravan.panelclient.controls;

/**
 * Listener for progress and tracking events of a {@link Croller}.
 */
public interface CrollerListener {
	/**
	 * Called with the Croller that changed and its new progress value.
	 */
	void onProgressChanged(Croller progressDialog, int progress);

	void onStartTracking(Croller progressDialog);

	void onStopTracking(Croller progressDialog);
}
