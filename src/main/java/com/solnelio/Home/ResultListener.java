package com.solnelio.Home;

/**
 * Delivers three int values in one call; no range is set here.
 */
public abstract interface ResultListener
{
  public abstract void onResult(int first, int second, int third);
}
