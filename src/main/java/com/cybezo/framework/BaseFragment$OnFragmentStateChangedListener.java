package com.cybezo.framework;

/**
 * Receives the resume, pause and destroy events of one fragment.
 */
public abstract interface BaseFragment$OnFragmentStateChangedListener
{
  public abstract void onFragmentResumed();

  public abstract void onFragmentDestroyed();

  public abstract void onFragmentPaused();
}
