package app.lifecycle;

import app.channel.ui.CrashlyticsKit;

import io.fabric.sdk.android.InitializationException;

public interface InitCallback
{
  /**
   * One do-nothing callback shared by every implementation; interface fields are static.
   */
  public static final CrashlyticsKit EMPTY = new CrashlyticsKit(0);

  public abstract void onInitFailed(InitializationException exception);

  public abstract void onInitSucceeded();
}
