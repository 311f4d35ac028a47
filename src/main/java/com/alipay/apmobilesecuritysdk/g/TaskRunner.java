package com.alipay.apmobilesecuritysdk.g;

import android.os.Process;

final class TaskRunner
  implements Runnable
{
  final TaskQueue queue;

  TaskRunner(TaskQueue queue)
  {
    this.queue = queue;
  }

  public final void run() {
    try {
      Process.setThreadPriority(0);
      // Runs tasks in insertion order on this thread, stopping once the list is empty. The next
      // task is taken, and worker cleared when there is none, under the lock execute() holds.
      while (true) {
        Runnable task;
        synchronized (queue) {
          task = queue.tasks.pollFirst();
          if (task == null) {
            queue.worker = null;
            return;
          }
        }
        try {
          task.run();
        } catch (Exception e) {
          // a failing task is skipped; the worker goes on with the next one
        }
      }

    }
    catch (Exception e)
    {
      // an unexpected failure ends the worker; the next execute() starts a new one
    }
    finally
    {
      synchronized (queue) {
        if (this.queue.worker == Thread.currentThread())
          this.queue.worker = null;
      }
    }
  }
}
