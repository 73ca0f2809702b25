package com.solnelio.Home;

/**
 * Delivers the available like, super like and message counts in one call.
 */
public abstract interface ResultListener
{
  public abstract void onResult(int availableLikes, int availableSuperLikes, int availableMessages);
}
