package app.lifecycle;

import io.fabric.sdk.android.InitializationException;

public interface InitCallback
{
  /**
   * One logger instance shared by every implementation; interface fields are static.
   */
  public static final FabricDefaults logger = new FabricDefaults(0);

  public abstract void onInitFailed(InitializationException exception);

  public abstract void onInitSucceeded();
}
