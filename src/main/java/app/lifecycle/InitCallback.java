package app.lifecycle;

import io.fabric.sdk.android.InitializationException;

public interface InitCallback
{
  /**
   * One do-nothing callback shared by every implementation; interface fields are static.
   */
  public static final FabricDefaults EMPTY = new FabricDefaults(0);

  public abstract void onInitFailed(InitializationException exception);

  public abstract void onInitSucceeded();
}
