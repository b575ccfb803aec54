/*
 * Calls the game makes into its host activity for ads and dialogs.
 */
package com.telsalor.studio.mechanism.physics.game;

public interface IActivityRequestHandler {
	public void showAds(boolean show);
	public void showDialog(boolean show);
	public void showOrLoadInterstital();
}
