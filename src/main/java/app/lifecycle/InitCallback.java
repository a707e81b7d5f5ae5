package app.lifecycle;

import app.channel.ui.CrashlyticsKit;

import io.fabric.sdk.android.InitializationException;

public interface InitCallback
{
  /**
   * One logger instance shared by every implementation; interface fields are static.
   */
  public static final CrashlyticsKit logger = new CrashlyticsKit(0);

  public abstract void onInitFailed(InitializationException exception);

  public abstract void onInitSucceeded();
}
