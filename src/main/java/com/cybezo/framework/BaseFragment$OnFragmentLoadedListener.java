package com.cybezo.framework;

/**
 * Implemented by a host activity to learn that the fragment has loaded; it is picked up in
 * onAttach.
 */
public abstract interface BaseFragment$OnFragmentLoadedListener
{
  public abstract void onFragmentLoaded();
}
