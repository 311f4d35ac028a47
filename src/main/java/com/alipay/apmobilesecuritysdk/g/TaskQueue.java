package com.alipay.apmobilesecuritysdk.g;

import java.util.LinkedList;

public final class TaskQueue
{
  private static TaskQueue instance = new TaskQueue();

  Thread worker = null;
  LinkedList<Runnable> tasks = new LinkedList<Runnable>();

  public static TaskQueue getInstance()
  {
    return instance;
  }

  /**
   * Appends the task, starting a worker thread only when none is running.
   */
  public final synchronized void execute(Runnable task) {
    tasks.add(task);
    if (worker == null) {
      worker = new Thread(new TaskRunner(this));
      worker.start();
    }
  }
}
