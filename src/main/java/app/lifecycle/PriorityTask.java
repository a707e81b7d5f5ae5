/*
 * An async task for a Kit that reports a fixed priority of 3 and hands all dependency, error and
 * completion tracking to a TaskDelegate. Dependencies may be added only while status is 1, before
 * the task is running. createTimingMetric names each metric after the kit's identifier.
 */
package app.lifecycle;

import common.TimingMetric;

import concurrency.Dependency;
import concurrency.ManagedAsyncTask;
import concurrency.PriorityProvider;
import concurrency.Task;
import concurrency.TaskDelegate;

import android.os.SystemClock;

public final class PriorityTask extends ManagedAsyncTask implements Dependency, PriorityProvider, Task
{
  public final TaskDelegate dependencies = new TaskDelegate();
  public final Kit kit;

  public PriorityTask(Kit kit)
  {
    this.kit = kit;
  }

  @Override
  public final boolean isFinished()
  {
    return dependencies.isFinished();
  }

  @Override
  public final int getPriority()
  {
    return 3;
  }

  @Override
  public final boolean areDependenciesMet()
  {
    return dependencies.areDependenciesMet();
  }

  @Override
  public final int compareTo(Object other)
  {
    // Objects that do not report a priority are compared as priority 2; the result is the ordinal
    // of the other object's priority minus the ordinal of this task's priority, 3.
    return app.usen.codes.StatusCodes.ordinal(other instanceof PriorityProvider ? ((PriorityProvider)other).getPriority() : 2) - app.usen.codes.StatusCodes.ordinal(3);
  }

  @Override
  public final void setError(Throwable error)
  {
    dependencies.setError(error);
  }

  @Override
  public final void markFinished()
  {
    dependencies.markFinished();
  }

  public final void addDependency(Task task)
  {
    if (status != 1)
      throw new IllegalStateException("Must not add Dependency after task is running");
    dependencies.addDependency(task);
  }

  public final TimingMetric createTimingMetric(String name)
  {
    // Produces names such as identifier.startup, and starts timing with a zero duration unless the
    // metric is disabled.
    TimingMetric metric = new TimingMetric(kit.getIdentifier() + "." + name);
    synchronized (metric)
    {
      if (!metric.disabled)
      {
        metric.start = SystemClock.elapsedRealtime();
        metric.duration = 0L;
      }
    }
    return metric;
  }
}
