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
      // Runs tasks in insertion order on this thread, stopping once the list is empty; finally
      // then clears worker.
      while (!queue.tasks.isEmpty()) {
        Object task = queue.tasks.pollFirst();
        if (task != null)
          ((Runnable)task).run();
      }

    }
    catch (Exception e)
    {
      // a failing task ends the worker; the next execute() starts a new one
    }
    finally
    {
      this.queue.worker = null;
    }
  }
}
